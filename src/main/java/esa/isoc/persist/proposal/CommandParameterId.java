/*
 * Composite key of command parameters: the six parts of a command key, with the ED sequence number
 * named EDSequenceNumber here, plus a parameter ID. CommandParameter delegates its equals and
 * hashCode to this key, so every field below decides whether two parameters count as the same
 * entry in the command's HashSet. Values are set through setters after the empty constructor.
 */
package esa.isoc.persist.proposal;

import java.io.Serializable;
import java.util.Objects;

/** Key of a {@link CommandParameter}: the key of its command and the parameter ID. */
public class CommandParameterId implements Serializable {

  private String proposalId;
  private String observationNumber;
  private String instrumentId;
  private String EDName;
  private int EDSequenceNumber;
  private int setNumber;
  private String parameterId;

  public void setProposalId(String proposalId) {
    this.proposalId = proposalId;
  }

  public void setObservationNumber(String observationNumber) {
    this.observationNumber = observationNumber;
  }

  public void setInstrumentId(String instrumentId) {
    this.instrumentId = instrumentId;
  }

  public String getEDName() {
    return EDName;
  }

  public void setEDName(String EDName) {
    this.EDName = EDName;
  }

  public void setEDSequenceNumber(int EDSequenceNumber) {
    this.EDSequenceNumber = EDSequenceNumber;
  }

  public void setSetNumber(int setNumber) {
    this.setNumber = setNumber;
  }

  public String getParameterId() {
    return parameterId;
  }

  public void setParameterId(String parameterId) {
    this.parameterId = parameterId;
  }

  /**
   * Two keys that share all six command fields but differ in parameterId are different, so one
   * command can hold many parameters. Nulls match nulls.
   */
  public boolean equals(Object o) {
    if (!(o instanceof CommandParameterId)) {
      return false;
    }
    CommandParameterId c = (CommandParameterId) o;
    return Objects.equals(proposalId, c.proposalId) && Objects.equals(observationNumber, c.observationNumber)
        && Objects.equals(instrumentId, c.instrumentId) && Objects.equals(EDName, c.EDName)
        && EDSequenceNumber == c.EDSequenceNumber && setNumber == c.setNumber
        && Objects.equals(parameterId, c.parameterId);
  }

  /**
   * Uses the same seven fields as equals. A field changed after the parameter was added to a
   * HashSet changes this hash, and the set then no longer finds the parameter.
   */
  public int hashCode() {
    return Objects.hash(proposalId, observationNumber, instrumentId, EDName, EDSequenceNumber, setNumber, parameterId);
  }
}
