package nl.galsara.estec.isoc.pgt.interfaces.gui.pgt;

/** Static version information. */
public interface PGTVersionInfo extends BasePGTVersionInfo
{
    /** Announcement Of Opportunity issue we are in (e.g. 8). */
    public static final int AO_ISSUE = 20;

    /** Label of Announcement Of Opportunity. */
    public static final String AO_STRING = "20";

    /** Version string (e.g. "8"). */
    public static final String PGT_VERSION_STRING = "20";
    
    /** Issue date of PGT. */
    public static final String PGT_ISSUE_DATE = "March 1th, 2022";

    /** The date after which the AO will start accepting proposals. */
    public static final String AO_START_DATE = "March 1st, 2022";
    
    /** The date after which the AO will not accept proposals anymore. */
    public static final String AO_END_DATE = "April 9th, 2022";
    
    /** The type of scientific proposal submissible in this AO. */
    public static final String AO_TYPE = "observing proposals";
}
