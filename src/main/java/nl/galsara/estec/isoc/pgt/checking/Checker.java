/*
 * Keeps a registry of Check implementations grouped by the class they validate. The registry is
 * loaded from a classpath resource named by the CheckRegister property when the shared instance is
 * first requested. check, checkPreSave and checkPreDelete look up the group for an object's exact
 * runtime class and run each check in registration order. Results collect in a shared message
 * list, status holds the highest level logged since the last reset, and reset clears both.
 */
package nl.galsara.estec.isoc.pgt.checking;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

import nl.galsara.estec.isoc.pgt.observations.SimbadClientCheck;
import nl.galsara.estec.isoc.pgt.utils.PropertyKeys;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;


public class Checker
{

   protected int status;
   /**
    * Each element is a Vector of Checks for one class, and its first element identifies that
    * class.
    */
   protected Vector allChecks = new Vector();
   /**
    * CheckMessages in logging order; only reset and removeLastMessage take them out.
    */
   protected Vector messages = new Vector();

   protected static Checker instance;

   protected static Log log = LogFactory.getLog( Checker.class.getName() );


   /**
    * Each line of the register resource must be a fully qualified name of a Check class with a
    * public no-argument constructor. An exception on any line ends the loop with earlier lines
    * still registered, and it is recorded as a FATAL_ERROR message.
    */
   protected void registerChecks()
   {
      Class c;

      String checkReg = PropertyKeys
            .getProperty( "CheckRegister" );

      if( checkReg == null )
      {
         log.error( "CheckRegister not defined in config file" );
      }
      else
      {
         log.info( "Using check register: " + checkReg );
      }

      try
      {
         BufferedReader data;
         InputStream inputStream = Checker.class.getResourceAsStream( checkReg );
         if( inputStream == null )
         {
            log.error( "Can't find file with check register: " + checkReg );
            throw new FileNotFoundException( checkReg );
         }

         data = new BufferedReader( new InputStreamReader( inputStream ) );

         try
         {
            String className;
            // Reads while the reader reports input is ready, and every line goes to Class.forName,
            // so a blank line fails and ends registration.
            while( data.ready() )
            {
               className = data.readLine();

               log.info( "className = " + className );
               c = Class.forName( className );
               register( (Check) c.newInstance() );
            }

         }
         catch( IOException e )
         {
            String errmsg = "Problem reading CheckRegister: " + e.getMessage();
            // Recorded as a message as well as logged, so status becomes FATAL_ERROR.
            logMessage( new CheckMessage( CheckMessage.FATAL_ERROR, errmsg, null ) );
            log.error( errmsg );
         }
         finally
         {
            data.close();
         }
      }
      catch( Exception e )
      {
         String errmsg = "Could not register checks. Cause: ";
         logMessage( new CheckMessage( CheckMessage.FATAL_ERROR, errmsg
               + e.getMessage(), null ) );
         log.error( errmsg );
         log.error( e.getMessage(), e );
      }
   }

   protected Checker()
   {
      status = CheckMessage.OKAY;
   }

   /**
    * Compares class names exactly, so a subclass of a registered class finds no checks. Throws
    * when no group exists; register relies on that to start a new group.
    */
   public Vector findChecks( Class c ) throws Exception
   {
      Enumeration e = allChecks.elements();
      boolean found = false;
      Vector theChecks = null;

      log.debug( "finding checks for class " + c.getName() );

      while( !found && e.hasMoreElements() )
      {
         theChecks = (Vector) e.nextElement();
         Check check = (Check) theChecks.elementAt( 0 );
         if( check.whichClass().getName().compareTo( c.getName() ) == 0 )
         {
            found = true;
         }
      }

      if( !found )
      {
         throw new Exception( "No checks found for " + c.getName() );
      }
      return( theChecks );
   }

   /**
    * Registration runs only on the first call, and later calls reuse the same instance and
    * registry.
    */
   public static Checker getInstance()
   {
      if( instance == null )
      {
         instance = new Checker();
         instance.registerChecks();
      }
      return( instance );
   }

   public void logMessage( CheckMessage m )
   {

      // OKAY messages are stored but not written to the log.
      if( m.level > CheckMessage.OKAY )
      {
         log.info( "Check msg: " + m.getRawMessage() );
      }

      messages.addElement( m );
      // status only rises here. Example: logging WARNING (2) and then INFO (1) leaves status at 2.
      if( m.level > status )
      {
         status = m.level;
      }
   }

   public boolean register( Check check )
   {

      Vector theChecks;

      try
      {
         theChecks = findChecks( check.whichClass() );
      }
      catch( Exception e )
      {
         // No group for this class yet, so a new one is created and appended.
         log.info( "Creating new check list for "
               + check.whichClass().getName() );
         theChecks = new Vector();
         allChecks.addElement( theChecks );
      }
      theChecks.addElement( check );
      log.info( "Registered check for " + check.whichClass().getName() );
      return( true );
   }

   public CheckMessage check( Object obj )
   {
      return new NormalCheck().doCheck( obj );
   }


   public CheckMessage checkPreSave( Object obj )
   {
      return new PreSaveCheck().doCheck( obj );
   }


   public CheckMessage checkPreDelete( Object obj )
   {
      return new PreDeleteCheck().doCheck( obj );
   
   }

   public int status()
   {
      return( status );
   }

   public void reset()
   {
      messages.removeAllElements();
      // Also clears the static SimbadClientCheck.isDown flag along with the messages and status.
      SimbadClientCheck.isDown = false;
      status = CheckMessage.OKAY;
   }

   /**
    * Tells the gui to go forward with the program or not.
    */
   public boolean canContinue()
   {
      return( true );
   }

   /**
    * Returns messages at or above level in logging order; level 0 returns all of them.
    */
   public CheckMessage[] messages( int level ) {
      Vector v = new Vector();
      Enumeration e = messages.elements();
      CheckMessage cm;
      while( e.hasMoreElements() ) {
         cm = (CheckMessage)e.nextElement();
         if( cm.level >= level ) {
            v.addElement( cm );
         }
      }
      CheckMessage[] msgs = new CheckMessage[v.size()];
      v.copyInto( msgs );
      return( msgs );
   }

   public int checkModes( Object obj )
   {
      return( 0 );
   }
   public int numberOfMessages()
   {
      return( messages.size() );
   }
   /**
    * Returns null when no messages are stored.
    */
   public CheckMessage removeLastMessage()
   {
      CheckMessage msg = null;
      if( messages.size() > 0 )
      {
         msg = (CheckMessage) messages.remove( messages.size() - 1 );
      }
      return( msg );
   }
   
   
   
   /**
    * Non-static, so subclasses use the enclosing Checker's registry and message list; each
    * subclass picks which Check method runs.
    */
   protected abstract class CheckBase
   {

      protected abstract CheckMessage realCheck( Check chk, Object obj );

      /**
       * Returns the OKAY message built here whatever the checks return; findings reach callers
       * only through the Checker's message list and status.
       */
      protected CheckMessage doCheck( Object obj ){
         CheckMessage chkmsg = new CheckMessage( obj );

         try
         {
            // An object whose class has no checks, or a null obj, lands in the catch below, which
            // logs a FATAL_ERROR. An exception from one check skips the remaining checks.
            Vector theChecks = findChecks( obj.getClass() );
            Enumeration e = theChecks.elements();
            while( e.hasMoreElements() )
            {
               Check check = (Check) e.nextElement();
               realCheck( check, obj );
            }
         }
         catch( Exception ex )
         {
            String errmsg = "Problem with check: " + ex.getMessage();
            logMessage( new CheckMessage( CheckMessage.FATAL_ERROR, errmsg, null ) );
            log.error( ex.getMessage(), ex );
         }

         return( chkmsg );
      }

   }

   protected class NormalCheck extends CheckBase
   {
      @Override
      public CheckMessage realCheck( Check chk, Object obj )
      {
         return chk.check( obj );
      }
   }
   
   protected class PreSaveCheck extends CheckBase
   {
      @Override
      public CheckMessage realCheck( Check chk, Object obj )
      {
         return chk.preSave( obj );
      }
   }
   
   
   protected class PreDeleteCheck extends CheckBase
   {
      @Override
      public CheckMessage realCheck( Check chk, Object obj )
      {
         return chk.preDelete( obj );
      }
   }
}
