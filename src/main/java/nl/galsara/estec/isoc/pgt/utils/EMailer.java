package nl.galsara.estec.isoc.pgt.utils;

import esa.isoc.util.FileMgr;
import esa.isoc.util.GMTDateFormat;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

////////////////////////////////////////////////////////////////////////
//
//    Contents:  Create an e-mail request so it can be sent.
//
//    Outputs:   A mail request file (and optional attachment file)
//               in the given mail directory. 
//
////////////////////////////////////////////////////////////////////////

public class EMailer {

    private static Log log = LogFactory.getLog(EMailer.class.getName());

    /**
     * Writes destination, subject and logging as the first three lines, followed by the message.
     * Returns false on IOException.
     */
    public static boolean createEMail(String destination, String subject, 
				      String logging, String message, 
				      String mailPath, File attachment) {
	GMTDateFormat formatter;

	// Colons are not valid in Windows file names. Only an os.name of exactly "Windows 2000" gets
	// the underscore form.
	if (System.getProperty("os.name").equals("Windows 2000")) {
	    formatter = new GMTDateFormat("yyyy-MM-dd.HH_mm_ss.SSS");
	}
	else
	    formatter = new GMTDateFormat("yyyy-MM-dd.HH:mm:ss.SSS");
	try {
	    // One timestamp for both files, so the .att and .mail names differ only in extension.
	    // Names are unique only to the millisecond.
	    Date now = new Date();

	    if (attachment != null) {
		File file = new File(mailPath+"/mail-"+ formatter.format(now) + ".att");
		// The attachment is moved, not copied, and this happens before the .mail file exists.
		FileMgr.move(attachment, file);
	    }
	    File outspec = new File(mailPath+"/mail-"+ formatter.format(now) + ".mail");
	    try (DataOutputStream out = new DataOutputStream(
				   new BufferedOutputStream(
							    new FileOutputStream(outspec)))) {
		// writeBytes keeps only the low byte of each char, so characters outside Latin-1 are
		// altered.
		out.writeBytes(destination+"\n");
		// A subject of several lines is written as one, so that the third line stays the logging.
		out.writeBytes(subject.replace('\n', ' ')+"\n");
		out.writeBytes(logging+"\n");
		out.writeBytes(message);
	    }
	}
	catch (IOException e) {
		log.error(e.getMessage(),e);
	    return false;
	}
	return true;
    }
}
