package esa.isoc.persist.iodb;

import java.io.Serializable;

/**
 * An event designator of the instrument operations database (table ed), such as the JEM-X data
 * taking EDs KEDATA and LEDATA: the duration, offset and version a new command takes from it.
 */
public class ED implements Serializable {

  private String name;
  private Integer duration;
  private Integer nextEDOffset;
  private Integer version;

  public String getName() {
    return name;
  }

  public Integer getDuration() {
    return duration;
  }

  public Integer getNextEDOffset() {
    return nextEDOffset;
  }

  public Integer getVersion() {
    return version;
  }
}
