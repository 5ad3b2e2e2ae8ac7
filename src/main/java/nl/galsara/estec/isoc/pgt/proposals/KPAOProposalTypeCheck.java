package nl.galsara.estec.isoc.pgt.proposals;

/**
 * ProposalTypeCheck object that does not allow a proposal that is not a KPAO
 */
public class KPAOProposalTypeCheck extends ProposalTypeCheck {

    /**
     * Constructor
     */
    public KPAOProposalTypeCheck() {
        this.allowedTypes = new String[] { "K" };
    }

}
