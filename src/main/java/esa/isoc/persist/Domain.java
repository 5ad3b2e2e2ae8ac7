package esa.isoc.persist;

import java.io.Serializable;

/**
 * An entry of the domain table: a named setting of the proposal database, such as the active
 * JEM-X unit ("activeJEMX") or the current AO of a proposal type ("isoc.AO.2").
 */
public class Domain implements Serializable {

  private String id;

  private String value;

  public String getValue() {
    return value;
  }
}
