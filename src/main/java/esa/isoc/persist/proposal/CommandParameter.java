package esa.isoc.persist.proposal;

import java.io.Serializable;

/**
 * A parameter value of a {@link Command} (table command_param). Two parameters with the same key
 * are equal, so adding one that the command already has changes nothing.
 */
public class CommandParameter implements Serializable {

  private CommandParameterId id;
  private String category;
  private String valueType;
  private Integer sequenceNumber;
  private String value;

  CommandParameter() {
  }

  public CommandParameter(CommandParameterId id) {
    this.id = id;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  public void setValueType(String valueType) {
    this.valueType = valueType;
  }

  public void setSequenceNumber(Integer sequenceNumber) {
    this.sequenceNumber = sequenceNumber;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public boolean equals(Object o) {
    return o instanceof CommandParameter && id.equals(((CommandParameter) o).id);
  }

  public int hashCode() {
    return id.hashCode();
  }
}
