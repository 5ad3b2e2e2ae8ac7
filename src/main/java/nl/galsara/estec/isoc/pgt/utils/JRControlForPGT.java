/*
 * Extends JRControl without changing its behaviour, adding only a debug log message each time an
 * instance is constructed.
 */
package nl.galsara.estec.isoc.pgt.utils;

import nl.galsara.estec.isoc.phs.print.JRControl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * PGT specific subclass of JRControl
 */
public class JRControlForPGT extends JRControl {
		
	private final static Log log = LogFactory.getLog(JRControlForPGT.class);

	public JRControlForPGT() {
		// Logged only after the inherited no-argument constructor has finished without throwing.
		log.debug("Constructed");
	}

}
