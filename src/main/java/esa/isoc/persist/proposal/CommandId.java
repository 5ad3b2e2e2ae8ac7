/*
 * Composite key of commands, made of four strings and two ints that are filled through setters
 * after the empty constructor, since no constructor takes values. Equals and hashCode use all six
 * fields, so two keys built separately with the same values identify the same command in a map, a
 * set or a session.
 */
package esa.isoc.persist.proposal;

import java.io.Serializable;
import java.util.Objects;

/**
 * Key of a {@link Command}: proposal ID, observation number, instrument code, ED name, sequence
 * number and set number.
 */
public class CommandId implements Serializable {

  private String proposalId;
  private String observationNumber;
  private String instrumentId;
  private String EDName;
  private int sequenceNumber;
  private int setNumber;

  public String getProposalId() {
    return proposalId;
  }

  public void setProposalId(String proposalId) {
    this.proposalId = proposalId;
  }

  public String getObservationNumber() {
    return observationNumber;
  }

  public void setObservationNumber(String observationNumber) {
    this.observationNumber = observationNumber;
  }

  public void setInstrumentId(String instrumentId) {
    this.instrumentId = instrumentId;
  }

  public void setEDName(String EDName) {
    this.EDName = EDName;
  }

  public void setSequenceNumber(int sequenceNumber) {
    this.sequenceNumber = sequenceNumber;
  }

  public void setSetNumber(int setNumber) {
    this.setNumber = setNumber;
  }

  /**
   * Anything that is not a CommandId, null included, is unequal. Null strings match null strings
   * through Objects.equals, and the ints are compared by value.
   */
  public boolean equals(Object o) {
    if (!(o instanceof CommandId)) {
      return false;
    }
    CommandId c = (CommandId) o;
    return Objects.equals(proposalId, c.proposalId) && Objects.equals(observationNumber, c.observationNumber)
        && Objects.equals(instrumentId, c.instrumentId) && Objects.equals(EDName, c.EDName)
        && sequenceNumber == c.sequenceNumber && setNumber == c.setNumber;
  }

  /**
   * Hashes the same six fields that equals compares, so equal keys always give equal hashes.
   */
  public int hashCode() {
    return Objects.hash(proposalId, observationNumber, instrumentId, EDName, sequenceNumber, setNumber);
  }
}
