package nl.galsara.estec.isoc.pgt.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

////////////////////////////////////////////////////////////////////////
//
//    Contents:   Read keywords from a configuration file (on the classpath)
//                and return values for them.  
//               
//    Type:       Public class.
//
//    Output:     Returns values to calling programs when requested.
//                  
//    Restrictions and Assumptions:
//      1.  All keywords and values are strings.
//		2.	The configuration file is loaded as a class resource.
//      
////////////////////////////////////////////////////////////////////////
public class JarConfigReader implements DebugKeys {

	// Data members 

	// Command line argument delimeters for commands 
	protected static final String DELIMITERS = ",";

	// Keywords and values stored in tabular form.
	private Properties properties = new Properties();

	private static final Log log = LogFactory.getLog(JarConfigReader.class.getName());
	
	// Singleton
	protected static JarConfigReader instance;

	// get the configuration filename from the system.
	protected static String configFile = PropertyKeys.getProperty("ConfigFile");
	
	/**
	 * configFile is read once, during class initialisation, so later property changes do not
	 * affect the instance.
	 */
	public static JarConfigReader getInstance() {
		if ( instance == null) {
			instance = new JarConfigReader(configFile);
		}
		return instance;
	}

	/**
	 * Assuming that the calling program has access to the names of the configuration files in the jar, these can be
	 * read and processed.
	 * 
	 * @param filename
	 *            Name for configuration file.
	 */
	protected JarConfigReader(String filename) {

		// A name without a leading "/" resolves relative to this class's package. With a
		// leading "/", it resolves from the classpath root.
		try (InputStream inStream = this.getClass().getResourceAsStream(filename)) {

			// A missing resource gives null rather than an exception, so it is turned into an
			// error here.
			if (inStream == null) {
				log.error("Unable to find configuration file: " + filename);
				throw new RuntimeException("Unable to find configuration file: " + filename);
			}

			// Properties.load reads the stream as ISO 8859-1.
			properties.load(inStream);

			// Report properties during development 
			log.info("Using config file: " + filename);
			if (log.isDebugEnabled()) {
				log.debug("Printing properties:");
				// Goes to standard output, not to the log.
				properties.list(System.out);
			}
		}
		catch (NullPointerException e) {
			// Reached when, for example, configFile is null, because getResourceAsStream then
			// throws NullPointerException.
			log.error("Failed to open config file: " + filename, e);
			throw new RuntimeException("NullPointerException opening config file: " + filename);
		}
		catch (IOException e) {
			log.error("IO exception reading config file: " + filename);
			throw new RuntimeException("IOException opening config file " + filename);
		}
	}

	/**
	 * Gets the definition belonging to the tag.
	 * 
	 * @return the value as a String, or an empty string if the tag is not defined.
	 */
	protected String getDefinition(String tag) {
		// A missing tag becomes "", so callers cannot tell a missing tag from one defined as
		// empty.
		String value = properties.getProperty(tag);
		if (value == null) {
			log.debug("Printing properties:");
			value = "";
		}
		return value;
	}

	/**
	 * Gets a string from the configuration file.
	 * 
	 * @param tag
	 *            is provided by the user and corresponds exactly to the variablename used in the definition of the
	 *            global variable in question.
	 */
	public String readString(String tag) {
		return getDefinition(tag);
	}

	/**
	 * Reads a sequence of strings from the configuration file. Method is used to read string sequences that should
	 * later be interpreted as other data types.
	 * 
	 * @param tag
	 *            the key of the comma separated sequence
	 * @return Returns the sequence in an array of Strings.
	 */
	public String[] readStrings(String tag) {

		String value = getDefinition(tag);

		// Parse the string to retrieve all of the elements 

		StringTokenizer st = new StringTokenizer(value, DELIMITERS);
		// StringTokenizer skips empty tokens, so "a, b,,c" gives {"a","b","c"}. A missing tag
		// gives an empty array.
		String[] strings = new String[st.countTokens()];
		int i = 0;
		while (st.hasMoreTokens()) {
			// The trim removes the spaces around each comma-separated item.
			strings[i++] = st.nextToken().trim();
		}
		return strings;
	}

	/******************************************************************************/
	// Determines whether or not a tag is present in the config file. 
	//
	// Returns 'true' if the given tag is defined, i.e. if there is some 
	//                                             string defining it
	//         'false' if the tag is not defined or the string is of zero length.

	public boolean isDefined(String tag) {
		boolean defined = false;
		String str = getDefinition(tag);

		// A value made only of whitespace still counts as defined.
		if (str.length() > 0) {
			defined = true;
		}
		return defined;
	}

}
