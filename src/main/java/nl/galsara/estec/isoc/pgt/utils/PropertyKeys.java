package nl.galsara.estec.isoc.pgt.utils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

import javax.swing.JOptionPane;

import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.ComponentFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handles common keywords in Property file. If a specific keyword is required
 * it should be specified here.
 * <p/>
 * The properties are loaded lazily on first access and stored in the
 * system properties.
 */
public class PropertyKeys {
    /**
     * Created by the first call to getInstance. Every accessor calls getInstance first, so no
     * value is read before loading has run.
     */
    private static PropertyKeys instance = null;

    // keys +++++++++++++++++++++++++++++++++++++++++++++++
    
    //for online proposal.
    public static final String SIMBAD_CHECK = "SimbadCheck";
    public static final String PROPOSAL_SCHEMA = "ProposalSchema";
    public static final String PROPOSAL_INFO = "ProposalInfo";
    public static final String PROPOSAL_URL_TEMPLATE = "proposalDetailsURLTemplate";
    
    
    public static final String DEBUG = "Debug";  // show traces
    public static final String noErrorMode = "NoError"; // do not show warnings

    // server settings
    public static final String server = "Server";
    public static final String ports = "Ports";

    // gui configuration
    public static final String guiConfiguration = "GuiConfiguration";
    public static final String guiConfigDefault = "normal";
    public static final String guiConfigKPAO = "subscription";
    /**
     * guiConfigKPAO and guiConfigSubscription hold the same string, so a comparison against either
     * one matches both.
     */
    public static final String guiConfigSubscription = "subscription";


    public static final String propDir = "ProposalDirectory";
    public static final String mailDir = "MailDirectory";

    
    protected static final String properties = "Properties";
    public static final String mandatoryItemColour = "MandatoryItemColour";
    public static final String readOnlyItemColour = "readOnlyItemColour";
    public static final  String foreGroundreadOnlyItemColour = "foreGroundreadOnlyItemColour";

    // developer specific property keys
    public static final String PRV_SERVICE = "PRVService";
    public static final String CONFIG_FILE = "ConfigFile";
    public static final String CHECK_REGISTER = "CheckRegister";
    public static final String HELP_FILE_DIR = "HelpFileDirectory";
    public static final String INSTALL_DIR = "InstallDirectory";
    public static final String compatiblePGT = "CompatiblePGT";
    public static final String downloadUrlforCompatiblePGT = "downloadUrlPGT";
    public static final String mailTextFile = "MailTextFile";
    public static final String eMailprop = "ISOCpropAddress";
    public static final String eMailsmm = "ISOCsmmAddress";
    


    // proposal private information
    public static final String PRV_COUNTER_FILE = "PrvCounterFile";
    public static final String PRV_MAX_ARRAY_SIZE = "PrvMaxArraySize";

    // logger
    private static final Log log = LogFactory.getLog
            (PropertyKeys.class.getName());

    /**
     * Loads the properties file given by the system property "Properties",
     * or the default "/pgt.properties" resource if none could be read, on
     * top of the current system properties.
     */
    protected PropertyKeys() {
        // initialise properties with system property defaults
        Properties props = new Properties(System.getProperties());

        // overwrite settings with specific properties input file
        String filename = System.getProperty(properties);
        // Values loaded below override the current system properties, which stay reachable as
        // defaults of props. After System.setProperties, System.getProperty finds both, but keySet
        // on the table lists only the loaded keys.
        boolean fileFound = false;
        if (filename == null) {
            log.info("No properties file specified " +
                    "(use '-DProperties=' commandline option)");
        } else {
            try (FileInputStream inputStream = new FileInputStream(filename)) {
                props.load(new BufferedInputStream(inputStream));
                fileFound = true;
                log.info("Using properties file: " + filename);
            } catch (IOException e) {
                log.warn("Unable to open properties file: " + filename);
            }
        }

        // if no properties file is specified, try to use default file
        if (!fileFound) {
            // The leading slash makes getResourceAsStream look up the name at the classpath root
            // rather than in this class's package.
            String defaultPropsFile = "/pgt.properties";
            log.info("Using default properties: " + defaultPropsFile);
            try (InputStream defaultProps = getClass().getResourceAsStream(defaultPropsFile)) {
                // If the resource is missing the stream is null. Reading through the
                // BufferedInputStream then throws an IOException, which is only logged, so only
                // the system properties remain.
                log.info
                    ("Trying to load resource as stream: "+ defaultProps);
                // open the properties file
                props.load(new BufferedInputStream
                           (defaultProps));
                log.info(props);
            } catch (IOException e) {
                log.error("Unable to locate default properties: " +
                        e.getMessage());
            }
        }

        // store current properties for future use
        System.setProperties(props);
    }

    /**
     * Loads once. The instance is assigned before the CCSPropertyReader hook runs, so a reader
     * that calls back into this class reuses it instead of loading again. The hook runs after the
     * file has been loaded.
     */
    public static PropertyKeys getInstance() {
        if (instance == null) {
            instance = new PropertyKeys();

            // The property CCSPropertyReader defines the class that
            // shall read the properties from a system specific
            // properties server. The class shall implement the
            // method readProperties() that does this
            try	{
                String ccsPropRdr = System.getProperty("CCSPropertyReader");

                // The named class needs a public no-argument constructor and a public no-argument
                // readProperties(). Any of the caught failures is logged and not rethrown.
                if (ccsPropRdr != null)	{
                    Class<?> cl = Class.forName(ccsPropRdr);
                    Method readProps = cl.getMethod("readProperties", (Class[]) null);
                    readProps.invoke(cl.newInstance(), (Object[]) null);
                }
            } catch (ClassNotFoundException e) {
                log.error(e.getMessage(), e);
            } catch (NoSuchMethodException e) {
                log.error(e.getMessage(), e);
            } catch (InvocationTargetException e) {
                log.error(e.getMessage(), e);
            } catch (IllegalAccessException e) {
                log.error(e.getMessage(), e);
            } catch (InstantiationException e) {
                log.error(e.getMessage(), e);
            }
            
        }
        return instance;
    }

    /**
     * Never returns null. A missing key logs a warning and yields the text "[undefined]", which
     * callers receive as an ordinary value.
     */
    public static String getProperty(String key) {
        getInstance();
        String prop = System.getProperty(key);
        if (prop == null) {
            log.warn("No property definition for key '" + key + "'.");
            return "[undefined]";
        } else {
            return prop;
        }
    }

    /**
     * Unlike the one-argument form, a missing key returns def without any warning.
     */
    public static String getProperty(String key, String def) {
        getInstance();
        return System.getProperty(key, def);
    }

    /**
     * This method takes the name of a Property and returns its value
     * as an int. If the string is not an Integer a RuntimeException
     * will be thrown.
     *
     * @param key String
     * @return int
     */
    public static int getIntProperty(String key) {
        // A missing key fails in getStringProperty before parsing. Text such as "12 " with a
        // trailing space is not an integer here and throws.
        getInstance();

        String property = getStringProperty(key);
        try {
            return Integer.parseInt(property);
        } catch (NumberFormatException e) {
            throw new RuntimeException("Property is not an integer: " + key);
        }
    }
    
    
    /**
     * Accepts whatever Double.parseDouble does, e.g. "1e3" gives 1000.0. Surrounding whitespace is
     * tolerated.
     */
    public static double getDoubleProperty(String key) {
        getInstance();

        String property = getStringProperty(key);
        try {
            return Double.parseDouble(property);
        } catch (NumberFormatException e) {
            throw new RuntimeException("Property is not a double: " + key);
        }
    }


    /**
     * Strict form: a missing key calls ComponentFactory.showConfirmDialog with a warning, then
     * throws a RuntimeException once that call returns.
     */
    public static String getStringProperty(String key)  {
        // initialises the properties if they have not yet been done
        getInstance();

        // check whether the property has been specified, if not an error
        // has occurred. Therefore give a warning and throw an exception
        String property = System.getProperty(key);
        if (property == null) {
            ComponentFactory.showConfirmDialog(null,
                                         "The Property  >> " + key+ " <<" + "\n" + "has not been defined in your Properties file." + "\n" + "Please add it to this file."
                                         , "Warning",
                                         JOptionPane.DEFAULT_OPTION,
                                         JOptionPane.WARNING_MESSAGE);
             throw new RuntimeException("Property is not defined: " + key);
        }     	  
         return property;
    }

    /**
     * Only "true", in any letter case, gives true; "yes" or "1" give false. A missing key throws
     * as in getStringProperty.
     */
    public static boolean getBooleanProperty(String key) {
        getInstance();

        String value = getStringProperty(key);
        return Boolean.valueOf(value).booleanValue();
    } 
}
