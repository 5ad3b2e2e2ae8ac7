package esa.isoc.persist.proposal;

import java.io.Serializable;

/** An instrument (table instrument): its one-letter code and its PGT name, e.g. J and JEMX1. */
public class Instrument implements Serializable {

  private String id;
  private String name;

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }
}
