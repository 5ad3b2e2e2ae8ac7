package esa.isoc.persist.proposal;

import java.io.Serializable;
import java.util.Objects;

/**
 * Key of a {@link Multiyear} link: the follow-up proposal (a "66" scratch proposal or a
 * confirmation) and the multi-year proposal it belongs to.
 */
public class MultiyearId implements Serializable {

  private String my_id;
  private String propId;

  MultiyearId() {
  }

  public MultiyearId(String my_id, String propId) {
    this.my_id = my_id;
    this.propId = propId;
  }

  public String getMy_id() {
    return my_id;
  }

  public boolean equals(Object o) {
    return o instanceof MultiyearId && Objects.equals(my_id, ((MultiyearId) o).my_id)
        && Objects.equals(propId, ((MultiyearId) o).propId);
  }

  public int hashCode() {
    return Objects.hash(my_id, propId);
  }
}
