package esa.isoc.persist.proposal;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * An instrument command of an observation (table command): an event designator (ED) with its
 * duration, offset and version, and the parameter values it is sent with.
 */
public class Command implements Serializable {

  private CommandId id;
  private Integer duration;
  private Integer offset;
  private Integer version;
  private Set<CommandParameter> parameters = new HashSet<CommandParameter>();

  Command() {
  }

  public Command(CommandId id) {
    this.id = id;
  }

  public void setDuration(Integer duration) {
    this.duration = duration;
  }

  public void setOffset(Integer offset) {
    this.offset = offset;
  }

  public void setVersion(Integer version) {
    this.version = version;
  }

  /** The parameters; a parameter added here is saved with the command. */
  public Set<CommandParameter> getParameters() {
    return parameters;
  }
}
