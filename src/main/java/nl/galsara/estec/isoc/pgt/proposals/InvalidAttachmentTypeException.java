/*
 * Checked exception that Attachment throws when a file is empty or starts with neither a
 * PostScript nor a PDF header.
 */
package nl.galsara.estec.isoc.pgt.proposals;

public class InvalidAttachmentTypeException extends Exception {
    
    public InvalidAttachmentTypeException() {
        super();
    }
    
    public InvalidAttachmentTypeException( String errMsg ) {
        super( errMsg );
    }
}
