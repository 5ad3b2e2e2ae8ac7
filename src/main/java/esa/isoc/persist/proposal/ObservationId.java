/*
 * Composite key of observations that pairs a proposal ID with an observation number, both held as
 * strings. A key can be built with its values or filled through setters after the empty
 * constructor.
 */
package esa.isoc.persist.proposal;

import java.io.Serializable;
import java.util.Objects;

/** Key of an {@link Observation}: the proposal ID and the observation number, e.g. "0001". */
public class ObservationId implements Serializable {

  private String propId;
  private String obsno;

  public ObservationId() {
  }

  public ObservationId(String propId, String obsno) {
    this.propId = propId;
    this.obsno = obsno;
  }

  public String getPropId() {
    return propId;
  }

  public void setPropId(String propId) {
    this.propId = propId;
  }

  public String getObsno() {
    return obsno;
  }

  public void setObsno(String obsno) {
    this.obsno = obsno;
  }

  /**
   * Null parts match null parts, and numbers are compared as text, so "0001" and "1" are different
   * keys.
   */
  public boolean equals(Object o) {
    return o instanceof ObservationId && Objects.equals(propId, ((ObservationId) o).propId)
        && Objects.equals(obsno, ((ObservationId) o).obsno);
  }

  public int hashCode() {
    return Objects.hash(propId, obsno);
  }
}
