/*
 * Holds one mission name and requested time, linked to its owning proposal; the public constructor
 * sets all three, and afterwards only the time and the proposal can change.
 */
package esa.isoc.persist.proposal;

import java.io.Serializable;

/** Time requested from another observatory (a mission) in coordination with a proposal. */
public class AdditionalCoordinatedTime implements Serializable {

  private Long id;
  private String missionName;
  private Integer requestedTime;
  private AbstractProposal proposal;

  /**
   * Leaves every field null; only code in this package can call it.
   */
  AdditionalCoordinatedTime() {
  }

  public AdditionalCoordinatedTime(String missionName, Integer requestedTime, AbstractProposal proposal) {
    this.missionName = missionName;
    this.requestedTime = requestedTime;
    this.proposal = proposal;
  }

  public String getMissionName() {
    return missionName;
  }

  public Integer getRequestedTime() {
    return requestedTime;
  }

  public void setRequestedTime(Integer requestedTime) {
    this.requestedTime = requestedTime;
  }

  public void setProposal(AbstractProposal proposal) {
    this.proposal = proposal;
  }
}
