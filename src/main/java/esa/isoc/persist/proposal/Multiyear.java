package esa.isoc.persist.proposal;

import java.io.Serializable;

/** A link between a multi-year proposal and its follow-up (table multiyear). */
public class Multiyear implements Serializable {

  private MultiyearId id;

  public MultiyearId getId() {
    return id;
  }

  public void setId(MultiyearId id) {
    this.id = id;
  }
}
