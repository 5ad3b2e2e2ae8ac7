package nl.galsara.estec.isoc.pgt.interfaces.external;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TextPrintable implements ISOCPrintable  {
    private String text;
    private final static Log log = LogFactory.getLog(TextPrintable.class.getName());
    
    
    public TextPrintable(String text) {
        this.text = text;
    }
    
    /**
     * Starts a new page and prints the text on it. Assumes that the text will
     * fit on the page.
     * @param printer the printer to print on.
     */
    @Override
    public void print(Printer printer) {
        try {
            printer.newPage();
            printer.printText(text);
        } catch (PageFullException e) {
            log.error(e.getMessage(), e);
        }
    }
    
    /**
     * Checks whether the text fits on a page using the page length calculator.
     * Text that does not fit is moved to a new page that is added to the printer.
     * @param printer the printer whose page length calculator is used
     */
    @Override
    public void checkPageLength(Printer printer) {
        try {
            printer.pageLengthCalculator.reset();
            printer.pageLengthCalculator.addText(text);
        } catch (PageFullException e) {
            // Use text position within PageLengthCalculator to
            // start another page
            if (e.textIndex != -1 && e.textIndex < text.length()) {
                String extra = text.substring(e.textIndex);
                // Get rid of any blanks at the start of the text
                extra = extra.trim();
                text = text.substring(0, e.textIndex);
                Printer.addPage(new TextPrintable(extra));
            }
        }
    }
}
