package nl.galsara.estec.isoc.pgt.interfaces.gui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * HelpManager: loads and displays the specific help for pgt panels <H2>pgt2</H2>
 *
 */
public class HelpManager {

	//provide a singleton
	private static HelpManager instance;
	
	//use a table to store old panels so not to load them twice
	protected static Hashtable panelTable;
	
	/**
	 * The table belongs to the single instance; showHelp creates the instance before it touches
	 * the table.
	 */
	private HelpManager() {
		panelTable = new Hashtable();
	}
	
	//logging
	private static Log log = LogFactory.getLog(HelpManager.class.getName());

	/**
	 * Reads the given resource into a string; on a read error the error message is appended instead,
	 * and a missing resource gives the error message alone.
	 */
	protected String loadFile(String pathname) {
	    //load file properly to stringbuffer and return it
		InputStream stream = getClass().getResourceAsStream (pathname);
		if (stream == null) {
			return "Error reading file " + pathname + ".\n" + "Error message: not found";
		}
		BufferedReader in = new BufferedReader (new InputStreamReader (stream));
		StringBuffer buf = new StringBuffer();
		//do reader
		try {
		// Each line read is followed by "\n", so non-empty text always ends with a newline.
		String line;
		while ((line = in.readLine()) != null) {
			buf.append(line);
			buf.append ("\n");
		}
		in.close();

		} catch (IOException e) {
			log.error ("Exception reading file: " + pathname + ". Msg: " + e.getMessage ());
			buf.append ("Error reading file " + pathname + ".\n" + "Error message: " + e.getMessage());
		}	
		return (buf.toString());
	}


	/**
	 * Shows the help frame for the given class, loading "/help/<SimpleName>.help" the first time.
	 */
	public static void showHelp(Class c, String title) {
		if (instance == null) instance = new HelpManager();
		String filename = c.getName();
		// Keeps the part after the last dot, e.g.
		// "nl.galsara.estec.isoc.pgt.interfaces.gui.pgt.AdminPGTFrame" gives "AdminPGTFrame.help". A
		// name without a dot gives -1+1 = 0 and is kept whole.
		filename = filename.substring(filename.lastIndexOf(".")+1) + ".help";
		// Frames are cached by file name, so the file is read only once. A later call with a
		// different title reuses the first frame and its title.
		HelpFrame help = (HelpFrame)panelTable.get (filename);
		if (help == null) {
			String text = instance.loadFile("/help/" + filename);
			help = new HelpFrame(title);
			help.setText(text);
			panelTable.put(filename, help);
		}
		help.setVisible (true);
	}
}
