package esa.isoc.persist.proposal;

import java.util.HashSet;
import java.util.Set;

/** A normal proposal, with the subscriptions that hold data rights on it. */
public class Proposal extends AbstractProposal {

  private Set<ProposalSubscription> subscribers = new HashSet<ProposalSubscription>();

  public void addToSubscribers(ProposalSubscription subscription) {
    subscribers.add(subscription);
  }
}
