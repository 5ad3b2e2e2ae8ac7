package esa.isoc.persist.proposal;

import java.io.Serializable;

/** A scientific category of proposals (table prop_category), found by its PGT key, e.g. PROP_CAT_AGN. */
public class ProposalCategory implements Serializable {

  private String id;
  private String pldKey;
}
