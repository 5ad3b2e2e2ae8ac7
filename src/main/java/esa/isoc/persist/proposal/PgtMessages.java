package esa.isoc.persist.proposal;

import java.io.Serializable;

/** The warnings of the PGT's checks for a proposal (table pgt_messages). */
public class PgtMessages implements Serializable {

  private String propId;
  private String messages;

  PgtMessages() {
  }

  public PgtMessages(String propId) {
    this.propId = propId;
  }

  public void setMessages(String messages) {
    this.messages = messages;
  }
}
