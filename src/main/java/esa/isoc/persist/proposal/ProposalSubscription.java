package esa.isoc.persist.proposal;

import java.util.HashSet;
import java.util.Set;

/** A subscription proposal: data rights on sources of the normal proposals it is associated with. */
public class ProposalSubscription extends AbstractProposal {

  private Set<Proposal> parents = new HashSet<Proposal>();

  /** Replaces the associated proposals as a whole. */
  public void setParents(Set<Proposal> parents) {
    this.parents = parents;
  }
}
