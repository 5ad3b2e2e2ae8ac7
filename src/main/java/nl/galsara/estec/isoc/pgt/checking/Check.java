/*
 * Contract for a validation rule bound to one class. Checker groups registered checks by
 * whichClass and calls check, preSave or preDelete on each check for an object of that exact
 * class. The constants are panel labels, each with a leading space.
 */
package nl.galsara.estec.isoc.pgt.checking;

public interface Check
{
   public static final String MAIN_PANEL       = " (Main Panel)";
   public static final String ADMIN_PANEL      = " (Admin Details Panel)";
   public static final String PROP_PANEL       = " (Proposal Details Panel)";
   public static final String OBS_PANEL        = " (Observation Details Panel)";
   public static final String DATARIGHTS_PANEL = " (Datarights Panel)";
   

   public Class<?> whichClass();

   public CheckMessage check( Object obj );

   public CheckMessage preSave( Object obj );

   public CheckMessage preDelete( Object obj );
}
