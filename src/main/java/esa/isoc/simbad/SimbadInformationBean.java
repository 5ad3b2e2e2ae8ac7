package esa.isoc.simbad;

import java.io.Serializable;

import esa.isoc.util.sky.Position;

/**
 * What SIMBAD returned for a source name: its main identifier, J2000 position and object type.
 */
public class SimbadInformationBean implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String identifier;
  private final Position position;
  private final String objectType;

  public SimbadInformationBean(String identifier, Position position, String objectType) {
    this.identifier = identifier;
    this.position = position;
    this.objectType = objectType;
  }

  /** The J2000 position; never null. */
  public Position getPosition() {
    return position;
  }

  /** For example "M   1 (05:34:31.9, +22:00:52.2) SNR". */
  @Override
  public String toString() {
    return identifier + " " + position + " " + objectType;
  }
}
