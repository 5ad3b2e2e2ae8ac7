package nl.galsara.estec.isoc.pgt.interfaces.external;

/**
 * ISOCPrintable defines a user interface for a printer device
 */
public interface ISOCPrintable {
	/**
	 * May do nothing, as in PrintBlankPage, which leaves a page blank.
	 */
	void print(Printer printer);
	void checkPageLength(Printer printer);
}
