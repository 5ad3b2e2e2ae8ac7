package nl.galsara.estec.isoc.pgt.utils;

import java.io.PrintStream;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

////////////////////////////////////////////////////////////////////////
//
//    Contents:  A class which reports the code path (using trace messages)
//		 of an application to the screen and totally enables or 
//               disables debug output.
//
//               Print statements from the methods in this class are 
//		 only executed if the property Debug is set to enabled.
//
//               In order to print trace messages from some specific 
//               area of the software:
//
//               Place a label for this area in DebugKeys.java.
//               Put the code: 
//               Debug.o().entered(DebugKeys.ABC, "ClassName", 
//               "methodName"); at the top of each method of interest.
//
//		 Then put the code Debug.o().left(DebugKeys.ABC);  
//		 before each return statement in the method of interest.
//
//		 In order for the trace messages to actually be 
//	         printed it is necessary to put the line: 
//		 DebugList= ABC, for each area of the 
//		 software in the properties file.  
//
////////////////////////////////////////////////////////////////////////


public class Debug implements DebugKeys {

    private static final Log log = LogFactory.getLog(Debug.class.getName());

    /**
     * Static and shared by all instances. Every constructor reloads it from the properties.
     */
    private static boolean debugOn = true;
    /**
     * One instance per thread name. Threads with the same name share an instance and its indent.
     */
    private static Hashtable threadFileMap = new Hashtable();
    /**
     * Only ever added to. Reparsing the same DebugList in each constructor adds nothing new,
     * because a set ignores duplicates.
     */
    private static HashSet selected = new HashSet();
    
    private int indent = 0;

    // Choose an output path;
    private PrintStream logToScreen = System.out;

    // Generic singleton
    public static Debug out = new Debug();

    public Debug() {
	// Load the run mode each time an instance is created
	loadDebugMode();
    }

    /**
     * Unlabelled form. Pair it with left() so the indent returns to its starting level.
     */
    public void entered(String className, String methodName) {
	if (debugOn == true) {
	    printMessageConditionally(className + "." + methodName + " {");
	    indent++;
	}
    }

    public void entered(int debugLabel, String className, String methodName){
	if (debugOn == true) {
	    // A freshly boxed Integer matches the stored one through equals.
	    if ( selected.contains( new Integer(debugLabel) ) ) {
		printMessageConditionally(className + "." + methodName + " {");
		indent++;
	    }
	}
    }

    public void println(int debugLabel, String message) {
	if (debugOn == true) {
	    if ( selected.contains(new Integer(debugLabel)) ) {
		printMessageConditionally(message);
	    }
	}
    }
    

    public void left() {
	if (debugOn == true) {
	    indent--;
	    printMessageConditionally("}");
	}
    }

    /**
     * Must use the same label as the matching entered call, or the indent drifts.
     */
    public void left(int debugLabel) {
	if (debugOn == true) {
	    if ( selected.contains(new Integer(debugLabel)) ) {
		indent--;
		printMessageConditionally("}");
	    }
	}
    }

    /**
     * Creates the calling thread's instance on first use and returns the same one afterwards.
     */
    public static Debug o() {
	String threadName = Thread.currentThread().getName();
	Debug d = (Debug) threadFileMap.get(threadName);
	if (d == null) {
	    d = new Debug();
	    threadFileMap.put(threadName, d);
	}
	return d;
    }
    
    /**
     * Only the exact, case-sensitive value "enabled" turns output on. A missing, "disabled" or any
     * other value turns it off.
     */
    private void loadDebugMode () {
	String debugMode = PropertyKeys.getProperty("Debug");
	if (debugMode == null) {
	    debugOn = false;
	} else {
	    if (debugMode.equals("enabled")) {
		debugOn = true; //  Load the debugList
		String debugList = PropertyKeys.getProperty("DebugList");
		if (debugList != null) 
		    parseDebugList(debugList);
	    }
	    else if (debugMode.equals("disabled"))
		debugOn = false;
	    else { // The property has an unexpected value
		log.warn("Error in the properties file. Property: Debug= [" 
			+ debugMode + "]. You must set Debug to either enabled "
			+ "or disabled");
		log.info("Debug property not set, disabling debug output.");
		debugOn = false;
	    }
	
	}    
    }

    /**
     * Each token must be a field name of DebugKeys. For example, "MODE, SKY" selects 1 and 34, and
     * unknown names are reported and skipped.
     */
    public static void parseDebugList(String list){
	Class c = DebugKeys.class;
	StringTokenizer st = new StringTokenizer(list,DELIMITERS);
	while(st.hasMoreTokens()){
	    String label = st.nextToken().trim();
	    try{
		int labelValue  = c.getField(label).getInt(c);
		selected.add(new Integer(labelValue));
	    }catch(Exception error){
		System.out.println("ERROR: " + label + " not found in utils/DebugKeys.java");
	    }
	}
    }

    private void printMessageConditionally(String message) {
        if (logToScreen != null) 
        	logToScreen.println("  ".repeat(Math.max(indent, 0)) + message);
    }
        
    /*
     * Static method for debugging errors in ISOC when a logging framework is not available or can not be used.
     * Output is only written when the system property Debug is set to enabled.
     */
    public static void print(String message) {
    	
        // Reads a JVM system property, not the properties file used by loadDebugMode.
        String debugMode = System.getProperty("Debug");
        if ("enabled".equals(debugMode)) {
        	System.out.println(message);
        }
    }
    
    /**
     * Static method for debugging errors in unit tests.
     * Output is written to standard error stream.
     * 
     * To suppress the output of these messages use -DNoError (system property) at runtime.
     * 
     * @param message
     */
    public static void error(String message) {
    	
    	final String debugMode = System.getProperty("NoError");
        // Any value, even an empty one, suppresses the output.
        if (debugMode != null)
        	return;
    
        System.err.println(message);
    }
    
    // Command line argument delimeters for commands
    protected static final String DELIMITERS = ",";
}
