package nl.galsara.estec.isoc.pgt.checking;

/**
 * A check result with a severity level, text and the object it concerns.
 */
public final class CheckMessage {

   /** level for no message. */
   public static final int OKAY=0;

   /** level for an informative message. */
   public static final int INFO=1;

   /** level for a warning message. */
   public static final int WARNING=2;

   /** level for a NON fatal error. */
   public static final int NON_FATAL_ERROR=3;

   /** level for a fatal error. */
   public static final int FATAL_ERROR=4;

   public static String WARNING_TAG = "Failed : ";

   public static String INFO_TAG = "Info   : ";
   
   public static String OKAY_TAG = "";

   public static String FATAL_ERROR_TAG = "Error  : ";
   
   public static String NON_FATAL_ERROR_TAG = "Error (non-fatal): ";   
   
   /**
    * Indexed by level, so the order must match the level constants 0 to 4, and level must stay in
    * that range.
    */
   public static String[] TAGS = {OKAY_TAG,INFO_TAG,WARNING_TAG,NON_FATAL_ERROR_TAG,FATAL_ERROR_TAG};   
   

   //
   // The class itself. --------------------
   //

   /** the error level. */
   public int level;

   /** the message itself. */
   private String message;

   /** a reference to the object with the error. */
   public Object object;

   public CheckMessage( int level, String mesg, Object obj ) {
      this.level = level;
      this.message = mesg;
      this.object = obj;
   }

   /**
    * An OKAY message with empty text for obj.
    */
   public CheckMessage( Object obj ) {
      this.level = OKAY;
      this.message = new String();
      this.object = obj;
   }

   /** Returns the message without its level tag. */
   public String getRawMessage() {
      return( message );
   }
   
   /**
    * Prefixes the tag for the level; for example, WARNING gives "Failed : " followed by the text.
    */
   public String getMessage() {
      return(TAGS[level]+message);
   }

}
