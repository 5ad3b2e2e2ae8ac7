package esa.isoc.persist.proposal;

import java.io.Serializable;

/** A status code of proposals (table prop_status), such as 'V'. */
public class ProposalStatus implements Serializable {

  private String id;
}
