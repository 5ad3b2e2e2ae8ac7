package nl.galsara.estec.isoc.pgt.taskmanagement.pldtask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Proposal Loader class that is able run the ProposalLoader Daemon implemented as Singleton
 * @see ProposalLoader
 */
public class PLD {
	
    private static Log log = LogFactory.getLog(PLD.class.getName());

    static {    

        // Seems to be needed to avoid X11 errors in JasperReports...
        String headlessAWT = "java.awt.headless";        
        // The property is set only when the command line left it unset. An explicit value is kept.
        if(System.getProperties().getProperty(headlessAWT) == null) {
            log.info("Setting system property '" + headlessAWT + "' to true to prevent JasperReport X11 errors");
            System.setProperty(headlessAWT, "true");
        } else if(!Boolean.valueOf(System.getProperty(headlessAWT))) { 
            log.warn("System property '" + headlessAWT + "' is false. Are you sure this is intended?");
        } 
    }
        
    /**
     * Class executor
     * @param args This parameter is not currently used but must be supplied to comply with the Main signature
     */
    public static void main(String[] args) {
    	// Any RuntimeException, including a failure while building the loader, ends the process
    	// with exit status 1.
    	try {
    		ProposalLoader ldr = ProposalLoader.getInstance();
    		ldr.run();
    	} catch (RuntimeException e) {
    		log.error("Runtime error occurred, quitting.\nError: " + e.getMessage(), e);
    		System.exit(1);
    	}
    }
}
