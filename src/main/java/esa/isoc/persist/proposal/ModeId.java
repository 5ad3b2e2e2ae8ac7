package esa.isoc.persist.proposal;

import java.io.Serializable;
import java.util.Objects;

/** Key of a {@link Mode}: the instrument code and the mode name. */
public class ModeId implements Serializable {

  private String instrumentId;
  private String name;

  public String getName() {
    return name;
  }

  public boolean equals(Object o) {
    return o instanceof ModeId && Objects.equals(instrumentId, ((ModeId) o).instrumentId)
        && Objects.equals(name, ((ModeId) o).name);
  }

  public int hashCode() {
    return Objects.hash(instrumentId, name);
  }
}
