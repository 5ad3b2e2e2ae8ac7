package nl.galsara.estec.isoc.pgt.proposals;

/**
 * ProposalTypeCheck object that does not allow a proposal if it is not a normal proposal
 */
public class NormalProposalTypeCheck extends ProposalTypeCheck {

    /**
     * Constructor
     */
    public NormalProposalTypeCheck() {
        this.allowedTypes = new String[] { "2", "4" };
    }

}
