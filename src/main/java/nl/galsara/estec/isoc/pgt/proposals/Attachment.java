package nl.galsara.estec.isoc.pgt.proposals;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Represents a scientific justification attached to a proposal.
 * The attachment is held as a byte array with meta data
 * such as the filename and filetype. Only PS (type code "ps") or
 * PDF (type code "pdf") are allowed.
 */
public class Attachment implements Serializable {
    
    private static final String PS_ID = "%!PS";
    private static final String PDF_ID = "%PDF";
    private byte[] data;
    private String filename;
    private String filetype;
    private String fullFileName;
    static final long serialVersionUID = 3596813324541240172L;
    private static Log log = LogFactory.getLog( Attachment.class.getName() );
    
    
    /**
    * Check the ID tag in the file to see if it is a valid file type.
    * @param file the file to check
    * @throws InvalidAttachmentTypeException if the file is not of an allowed type
    * @throws IOException if there is a problem opening/reading the file
    */
    protected void checkFileType( File file ) throws IOException, InvalidAttachmentTypeException {
        String line;
        try ( BufferedReader br = new BufferedReader( new FileReader( file ) ) ) {
            line = br.readLine();
        }
        if ( line == null ) {
            throw new InvalidAttachmentTypeException( "Invalid file" );
        }
        else if ( line.startsWith( Attachment.PS_ID ) ) {
            filetype = "ps";
        }
        else if ( line.startsWith( Attachment.PDF_ID ) ) {
            filetype = "pdf";
        }
        else {
            throw new InvalidAttachmentTypeException( "Not a PostScript or PDF file" );
        }
    }
    
    /**
    * Constructs a new attachment object from a file on disk.
    * @param file the file to add to the proposal
    * @throws InvalidAttachmentTypeException if the file is not a PostScript or PDF file
    * @throws IOException if there is a problem reading the file
    */
    public Attachment( File file ) throws IOException, InvalidAttachmentTypeException {
        checkFileType( file );
        int length = (int)( file.length() );
        log.info( "Attachment: " + file.getAbsolutePath() + " is " + length + " bytes long" );
        try ( FileInputStream fis = new FileInputStream( file ) ) {
            this.data = new byte[ length ];
            int read = fis.readNBytes( this.data, 0, length );
            log.debug( "Attachment: total bytes read = " + read );
        }
        this.filename = file.getName();
        this.fullFileName = file.getAbsolutePath();
    }
    
    /**
    * Writes the attachment contents to a file.
    * @param file the file to write to
    * @throws IOException if there is a problem opening/writing the file
    */
    public void write( File file ) throws IOException {
        log.info( "Attachment: writing file " + file.getAbsolutePath() );
        try ( FileOutputStream fos = new FileOutputStream( file ) ) {
            fos.write( data );
        }
        log.debug( "Attachment written" );
    }
    
    /**
    * Returns the filename (without path) of the attachment.
    * @return the filename
    */
    public String getFilename() {
        return filename;
    }
    
    /**
    * Returns the full path filename of the attachment.
    * @return the full path filename
    */
    public String getFullFileName() {
        return fullFileName;
    }
    
    /**
    * Returns the filetype, gives the format of the stored data
    * @return the filetype
    */
    public String getFiletype() {
        return filetype;
    }
}
