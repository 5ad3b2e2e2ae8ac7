package nl.galsara.estec.isoc.pgt.proposals;

/**
 * Class for checking whether the proposal type is allowed or not.
 * This one is a specialisation to cover the subscription proposals,
 * which are of type 3.
 */

public class SubscriptionProposalTypeCheck extends ProposalTypeCheck {

  public SubscriptionProposalTypeCheck() {
    super();
    // Only type "3" passes, and any other non-null type is rejected.
    allowedTypes = new String[1];
    allowedTypes[0] = "3";
  }
  
}
