/*
 * Checks a proposal's type against allowed type strings that a subclass fills in. check, also
 * called by preSave and preDelete, compares the type with each entry; a match gives OKAY, a null
 * type a plain message, and any other type a fatal error logged through the Checker singleton.
 */
package nl.galsara.estec.isoc.pgt.proposals;

import nl.galsara.estec.isoc.pgt.checking.Check;
import nl.galsara.estec.isoc.pgt.checking.CheckMessage;
import nl.galsara.estec.isoc.pgt.checking.Checker;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Abstract class for checking whether the proposal type is allowed or not.
 */

public abstract class ProposalTypeCheck implements Check {

    private static Log log = LogFactory.getLog(ProposalTypeCheck.class.getName());
    /**
     * Stays null until a subclass constructor assigns it; check throws while it is null.
     */
    protected String[] allowedTypes = null;
    
    @Override
    public Class whichClass() {
        Class c = null;
        String className = "nl.galsara.estec.isoc.pgt.proposals.Proposal";
        try {
            c = Class.forName(className);
        } catch (Exception e) {
            // A failed lookup is only logged, so whichClass then returns null.
            log.error("Class [" + className + "] not found");
        }
        return c;
    }
        
    @Override
    public CheckMessage check(Object o) {
        if (allowedTypes == null)
                throw new RuntimeException("Allowed type is null- programming error.");
        // Any object that is not a Proposal makes this cast throw ClassCastException.
        Proposal prop = (Proposal) o;
        String type = prop.getProposalType();
        if (type == null) {
            // be happy, do nothing
            return new CheckMessage(prop);
        } else {
                for (int i = 0; i < allowedTypes.length; i++) {
                        // The match is exact and case-sensitive; with allowed types {"3"}, type
                        // "3" passes but "03" does not.
                        if (type.equals(allowedTypes[i])) {
                                CheckMessage checkMsg = new CheckMessage(
                                                CheckMessage.OKAY, "Type '" + type
                                                                + "' is registered as allowed.", prop);
                                log.info("Type '" + type+ "' is registered as allowed."); 
                                return checkMsg;
                        }
                }
                CheckMessage checkMsg = new CheckMessage(CheckMessage.FATAL_ERROR, "Type '" + type
                                + "' is not an allowed proposal type.", prop);
                Checker.getInstance().logMessage(checkMsg);
                return checkMsg;
        }
    }

    @Override
    public CheckMessage preSave( Object o ) {
        // Saving and deleting apply the same rule as check.
        return check(o);
    }
  
    @Override
    public CheckMessage preDelete( Object o ) {
        return check(o);
    }
    
    
    
}
