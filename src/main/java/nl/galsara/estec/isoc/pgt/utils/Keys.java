/*
 * Holds the shared Reference constants used across the program: observation table columns, sort
 * directions, schedule and perigee options, proposal types, subtypes and categories, key
 * programmes, dither patterns, instrument modes, prime instruments, statuses and observation
 * types. Each constant is built once, when the interface is first initialised, and every user then
 * shares that same object. Most constants pass three strings to the Reference constructor and some
 * pass two. Within several groups the third strings coincide between constants, so code that
 * compares only those strings cannot tell the paired constants apart.
 */
package nl.galsara.estec.isoc.pgt.utils;

/**
 * Fields declared in an interface are implicitly public, static and final, so the modifiers
 * written below add nothing. A class that implements Keys can use the constant names without
 * qualifying them.
 */
public interface Keys
{
    // ordered fields in observation tables
    public static final Reference OBS_PRIORITY = new Reference
        ("OBS_PRIORITY", "Priority", "priority");
    /**
     * The table-column constants use short lowercase words as their third strings, such as ra here
     * and dec and obstype below, while their first strings are upper case.
     */
    public static final Reference OBS_RA = new Reference
        ("RA", "Right Ascension", "ra");
    public static final Reference OBS_DEC = new Reference
        ("DEC", "Declination", "dec");
    /**
     * SKY_2x2 and SKY_10x10 are built with only two strings, unlike the table columns around them.
     * Their first strings read SKY_BIN_2 and SKY_BIN_10, not the field names.
     */
    public static final Reference SKY_2x2 = new Reference
        ("SKY_BIN_2", "2x2");
    public static final Reference SKY_10x10 = new Reference
        ("SKY_BIN_10", "10x10");
    /**
     * OBS_TYPE sits with the table columns and takes obstype as its third string. It is distinct
     * from the OBS_TYPE_NORMAL, OBS_TYPE_FIXED_TIME and OBS_TYPE_TOO constants further down, which
     * have no third string.
     */
    public static final Reference OBS_TYPE = new Reference
        ("OBS_TYPE", "Type", "obstype");
    /**
     * The third strings ASC and DESC of the two sort constants match the SQL keywords used in an
     * ORDER BY clause.
     */
    public static final Reference SORT_ASCENDING = new Reference
        ("ASCENDING", "Ascending", "ASC");
    public static final Reference SORT_DESCENDING = new Reference
        ("DESCENDING", "Descending", "DESC");

    // Operational Schedule Options
    public static final Reference SCHED_DEFAULT = new Reference
        ("SCHED_DEFAULT", "Schedule");
    /**
     * SCHED_GAPS is the second operational schedule option beside SCHED_DEFAULT. Neither has a
     * third string, so only the key and display text distinguish them.
     */
    public static final Reference SCHED_GAPS = new Reference
        ("SCHED_GAPS", "Fill in Gaps");

    // Perigee Attitude Options
    public static final Reference PERIGEE_PSF_1 = new Reference
        ("PERIGEE_PSF_1", "Use PSF 1st recommeded perigee attitude");
    /**
     * None of the four perigee attitude options has a third string, so they differ only in their
     * key and display text.
     */
    public static final Reference PERIGEE_PSF_2 = new Reference
        ("PERIGEE_PSF_2", "Use PSF 2nd recommeded perigee attitude");
    public static final Reference PERIGEE_LAST_POINTING = new Reference
        ("PERIGEE_LAST_POINTING", "Use last pointing for perigee attitude");
    public static final Reference PERIGEE_PREVIOUS_ATTITUDE = new Reference
        ("PERIGEE_PREVIOUS_ATTITUDE", "Use previous perigee attitude");

    // proposal/observation types
    public static final Reference PROP_TYPE_CP_POINTED = new Reference
        ("PROP_TYPE_CP_POINTED", "CP (Pointed)", "1");
    public static final Reference PROP_TYPE_OPEN_TIME = new Reference
        ("PROP_TYPE_OPEN_TIME", "Open Time", "2");
    public static final Reference PROP_TYPE_KEYPROG = new Reference
        ("PROP_TYPE_KEYPROG", "Data Rights Phase Subscription", "3");
    public static final Reference PROP_TYPE_TOO_INTAC = new Reference
        ("PROP_TYPE_TOO_INTAC", "TOO", "4");
    /**
     * The type strings are not in declaration order: PROP_TYPE_TOO takes 7 although it is declared
     * before PROP_TYPE_CALIBRATION, which takes 6. No type in this group uses 5, so position in
     * the list is no guide to the string.
     */
    public static final Reference PROP_TYPE_TOO = new Reference
        ("PROP_TYPE_TOO", "TOO (non TAC)", "7");
    public static final Reference PROP_TYPE_CALIBRATION = new Reference
        ("PROP_TYPE_CALIBRATION", "Calibration", "6");
    public static final Reference PROP_TYPE_ENGINEERING = new Reference
        ("PROP_TYPE_ENGINEERING", "Engineering", "8");
    public static final Reference PROP_TYPE_CP_SURVEY = new Reference
        ("PROP_TYPE_CP_SURVEY", "CP (Survey)", "9");

    /**
     * PROP_TYPE_KP_AO is the only proposal type whose third string is a letter, X, rather than
     * digits.
     */
    public static final Reference PROP_TYPE_KP_AO = new Reference
        ("PROP_TYPE_KP_AO", "Extra AO for Key Programme", "X");

    // proposal types
    public static final Reference PROP_SUBTYPE_IBIS = new Reference
        ("PROP_SUBTYPE_IBIS", "PI (IBIS)", "01");
    /**
     * The subtype strings are zero-padded to two digits and run from 01 to 15 in declaration
     * order. For example, 02 and 2 are different strings under any string comparison.
     */
    public static final Reference PROP_SUBTYPE_SPI = new Reference
        ("PROP_SUBTYPE_SPI", "PI (SPI)", "02");
    public static final Reference PROP_SUBTYPE_JEMX = new Reference
        ("PROP_SUBTYPE_JEMX", "PI (JEM-X)", "03");
    public static final Reference PROP_SUBTYPE_OMC = new Reference
        ("PROP_SUBTYPE_OMC", "PI (OMC)", "04");
    public static final Reference PROP_SUBTYPE_USA = new Reference
        ("PROP_SUBTYPE_USA", "PI (USA)", "05");
    public static final Reference PROP_SUBTYPE_RUSSIA = new Reference
        ("PROP_SUBTYPE_RUSSIA", "PI (Russia)", "06");
    public static final Reference PROP_SUBTYPE_ISDC = new Reference
        ("PROP_SUBTYPE_ISDC", "PI (ISDC)", "07");
    public static final Reference PROP_SUBTYPE_MS1 = new Reference
        ("PROP_SUBTYPE_MS1", "MS 1", "08");
    public static final Reference PROP_SUBTYPE_MS2 = new Reference
        ("PROP_SUBTYPE_MS2", "MS 2", "09");
    public static final Reference PROP_SUBTYPE_MS3 = new Reference
        ("PROP_SUBTYPE_MS3", "MS 3", "10");
    public static final Reference PROP_SUBTYPE_PROJSCI = new Reference
        ("PROP_SUBTYPE_PROJSCI", "Project Scientist", "11");
    public static final Reference PROP_SUBTYPE_RUSSIA_OT = new Reference
        ("PROP_SUBTYPE_RUSSIA_OT", "Russian", "12");
    public static final Reference PROP_SUBTYPE_GENERAL = new Reference
        ("PROP_SUBTYPE_GENERAL", "General", "13");
    public static final Reference PROP_SUBTYPE_GPS = new Reference
        ("PROP_SUBTYPE_GPS", "GPS", "14");
    public static final Reference PROP_SUBTYPE_GCDE = new Reference
        ("PROP_SUBTYPE_GCDE", "GCDE", "15");
    /**
     * PROP_SUBTYPE_FACILITY is the only subtype built with two strings, so it carries no numbered
     * code.
     */
    public static final Reference PROP_SUBTYPE_FACILITY = new Reference
        ("PROP_SUBTYPE_FACILITY", "Facility");

    // proposal category
    public static final Reference PROP_CAT_GALACTIC = new Reference
        ( "PROP_CAT_COMP_OBJ", "Galactic astronomy", "1");
    /**
     * PROP_CAT_GALACTIC and PROP_CAT_EXTRA_GALACTIC reuse both the first and third strings of
     * PROP_CAT_COMP_OBJ and PROP_CAT_AGN below and differ only in their display text. A lookup on
     * the key or the number therefore cannot tell the two groupings apart.
     */
    public static final Reference PROP_CAT_EXTRA_GALACTIC = new Reference
        ( "PROP_CAT_AGN", "Extragalactic astronomy", "2");

    // proposal category
    public static final Reference PROP_CAT_COMP_OBJ = new Reference
        ( "PROP_CAT_COMP_OBJ", "Compact Objects", "1");
    /**
     * This second category grouping continues the numbering with PROP_CAT_NUCLEO at 3 and
     * PROP_CAT_OTHER at 4, after the 1 and 2 it shares with the first grouping.
     */
    public static final Reference PROP_CAT_AGN = new Reference
        ( "PROP_CAT_AGN", "Extragalactic Objects", "2");
    public static final Reference PROP_CAT_NUCLEO = new Reference
        ( "PROP_CAT_NUCLEO", "Nucleosynthesis and diffuse emission", "3");
    public static final Reference PROP_CAT_OTHER = new Reference
        ( "PROP_CAT_OTHER", "Others", "4");

    // key programs

    // AO-6
    public static final Reference
        KEYPROG_GALACTIC_CENTER  = new Reference
        ( "KEYPROG_AO06_GALACTIC_CENTRE"
          , "AO-06 Galactic Center (0630000)", "1");
    /**
     * The key strings of the key programmes include AO06 and spell names in full, such as ECLIPTIC
     * here and CENTRE above, so they do not match the field names. Their third strings run from 1
     * to 6 in declaration order.
     */
    public static final Reference
        KEYPROG_NORTH_ECL_POLE = new Reference
        ( "KEYPROG_AO06_NORTH_ECLIPTIC_POLE"
          , "AO-06 North Ecliptic Pole (0631000)", "2");
    public static final Reference
        KEYPROG_CYGNUS_REGION = new Reference
        ( "KEYPROG_AO06_CYGNUS_REGION"
          , "AO-06 Cygnus Region (0632000)", "3");
    public static final Reference
        KEYPROG_INNER_GALACTIC_DISK  = new Reference
        ( "KEYPROG_AO06_INNER_GALACTIC_DISK"
          , "AO-06 Inner Galactic Disk (0633000)", "4");
    public static final Reference
        KEYPROG_SMC_47_TUC = new Reference
        ( "KEYPROG_AO06_SMC_47_TUC"
          , "AO-06 SMC/47 Tuc (0634000)", "5");
    public static final Reference
        KEYPROG_VIRGO_CLUSTER  = new Reference
        ( "KEYPROG_AO06_VIRGO_CLUSTER"
          , "AO-06 Virgo Cluster (0635000)", "6");

    // data dump medium
    public static final Reference DD_MEDIUM_NETWORK = new Reference
        ("DD_MEDIUM_NETWORK", "Network", "1");

    // source extension key
    public static final Reference SRC_EXT_POINT = new Reference
        ("SRC_EXT_POINT", "Point", "P");
    /**
     * The source extensions use the single letters P and D as their third strings.
     */
    public static final Reference SRC_EXT_DIFFUSE = new Reference
        ("SRC_EXT_DIFFUSE", "Diffuse", "D");

    // dither patterns
    public static final Reference DITHER_NO_PREF = new Reference
        ("DITHER_NO_PREF", "No Preference", "0");
    /**
     * The dither strings are not in declaration order: DITHER_STARE takes 3 while DITHER_HEX,
     * declared next, takes 1.
     */
    public static final Reference DITHER_STARE = new Reference
        ("DITHER_STARE", "Staring", "3");
    public static final Reference DITHER_HEX = new Reference
        ("DITHER_HEX", "Hexagonal", "1");
    public static final Reference DITHER_5x5 = new Reference
        ("DITHER_5x5", "5 x 5", "2");
    /**
     * DITHER_5x5_SEQ shares the third string 2 with DITHER_5x5, so only the key and display text
     * separate these two patterns.
     */
    public static final Reference DITHER_5x5_SEQ = new Reference
        ("DITHER_5x5_SEQ", "5 x 5 Rectangular", "2");
    public static final Reference DITHER_GPS = new Reference
        ("DITHER_GPS", "GPS", "4");
    public static final Reference DITHER_GCDE = new Reference
        ("DITHER_GCDE", "GCDE", "5");
    public static final Reference DITHER_CUSTOM = new Reference
        ("DITHER_CUSTOM", "Custom Pattern (e.g. scan)", "6");

    // standard instrument modes
    public static final Reference IBIS_MODE_STANDBY = new Reference
        ("IBIS_MODE_STANDBY", "Standby", "22");
    public static final Reference IBIS_MODE_STANDARD = new Reference
        ("IBIS_MODE_STANDARD", "Standard", "41");
    /**
     * The IBIS mode strings 41, 42 and 43 recur for modes of other instruments below, so a mode
     * string identifies a mode only together with its instrument.
     */
    public static final Reference IBIS_MODE_POLAR = new Reference
        ("IBIS_MODE_POLAR", "Polarimetry", "42");
    public static final Reference IBIS_MODE_PHOTON = new Reference
        ("IBIS_MODE_PHOTON", "Photon By Photon", "43");
    public static final Reference IBIS_MODE_DIAG = new Reference
        ("IBIS_MODE_DIAG", "Diagnostic", "99");
    /**
     * IBIS_MODE_NOT_USED carries the same string, 22, as IBIS_MODE_STANDBY. Each Not Used mode
     * below likewise repeats the string of another mode of the same instrument: 31 for SPI and
     * JEM-X, and 21 for OMC.
     */
    public static final Reference IBIS_MODE_NOT_USED = new Reference
        ("IBIS_MODE_NOT_USED", "Not Used", "22");
    public static final Reference SPI_MODE_CONF = new Reference
        ("SPI_MODE_CONF", "Configuration", "31");
    /**
     * SPI_MODE_PHOTON and SPI_MODE_EMCY take 41 and 42, the same strings IBIS uses for Standard
     * and Polarimetry.
     */
    public static final Reference SPI_MODE_PHOTON = new Reference
        ("SPI_MODE_PHOTON", "Photon By Photon", "41");
    public static final Reference SPI_MODE_EMCY = new Reference
        ("SPI_MODE_EMCY", "EMCY", "42");
    public static final Reference SPI_MODE_PSD_CAL = new Reference
        ("SPI_MODE_PSD_CAL", "PSD CAL", "61");
    public static final Reference SPI_MODE_NOT_USED = new Reference
        ("SPI_MODE_NOT_USED", "Not Used", "31");
    public static final Reference JEMX_MODE_SETUP = new Reference
        ("JEMX_MODE_SETUP", "Setup", "31");
    // For given observation, only one of JEM-X Data Taking or Diagnostic
    // Data Dump modes should be used
    public static final Reference JEMX_MODE_DATA_TAKING = new Reference
        ("JEMX_MODE_DATA_TAKING", "Data Taking", "40");
    public static final Reference JEMX_MODE_ECAL = new Reference
        ("JEMX_MODE_ECAL", "ECAL", "61");
    public static final Reference JEMX_MODE_DCAL = new Reference
        ("JEMX_MODE_DCAL", "DCAL", "51");
    /**
     * JEMX_MODE_DIAG_DUMP takes 51, the same string as JEMX_MODE_DCAL.
     */
    public static final Reference JEMX_MODE_DIAG_DUMP = new Reference
        ("JEMX_MODE_DIAG_DUMP", "Diag. Dump", "51");
    public static final Reference JEMX_MODE_NOT_USED = new Reference
        ("JEMX_MODE_NOT_USED", "Not Used", "31");

    /**
     * JEMX_MODE_SAFE_DORM is declared apart from the other JEM-X modes and has its own string, 23,
     * which no other mode in this interface uses.
     */
    public static final Reference JEMX_MODE_SAFE_DORM = new Reference
        ("JEMX_MODE_SAFE_DORM", "Safe Dormant", "23");

    public static final Reference OMC_MODE_STANDBY = new Reference
        ("OMC_MODE_STANDBY", "Standby", "21");
    public static final Reference OMC_MODE_NORMAL = new Reference
        ("OMC_MODE_NORMAL", "Normal Mode", "42");
    /**
     * OMC_MODE_FAST takes 41 and OMC_MODE_NORMAL, declared before it, takes 42, so for OMC the
     * order is the reverse of the declaration order.
     */
    public static final Reference OMC_MODE_FAST = new Reference
        ("OMC_MODE_FAST", "Fast Mode", "41");
    public static final Reference OMC_MODE_DC_CAL = new Reference
        ("OMC_MODE_DC_CAL", "DC CAL", "61");
    public static final Reference OMC_MODE_FF_CAL = new Reference
        ("OMC_MODE_FF_CAL", "FF CAL", "62");
    public static final Reference OMC_MODE_NOT_USED = new Reference
        ("OMC_MODE_NOT_USED", "Not Used", "21");

    // prime instruments
    public static final Reference PRIME_INST_IBIS = new Reference
        ("PRIME_INST_IBIS", "IBIS", "I");
    public static final Reference PRIME_INST_SPI = new Reference
        ("PRIME_INST_SPI", "SPI", "S");
    public static final Reference PRIME_INST_BOTH = new Reference
        ("PRIME_INST_BOTH", "BOTH", "B");
    public static final Reference PRIME_INST_NONE = new Reference
        ("PRIME_INST_NONE", "NONE", "N");
    public static final Reference PRIME_INST_JEMX1 = new Reference
        ("PRIME_INST_JEMX1", "JEMX1", "J");
    /**
     * Each prime instrument is coded as a single capital letter. JEMX2 takes K, the letter after
     * JEMX1's J.
     */
    public static final Reference PRIME_INST_JEMX2 = new Reference
        ("PRIME_INST_JEMX2", "JEMX2", "K");
    public static final Reference PRIME_INST_OMC = new Reference
        ("PRIME_INST_OMC", "OMC", "O");

    // observation/proposal status
    public static final Reference STATUS_REJECTED = new Reference
        ("STATUS_REJECTED", "Rejected", "0");
    /**
     * The status strings run from 0 to 5 in declaration order, with STATUS_REJECTED at 0 and
     * STATUS_COMPLETED at 5.
     */
    public static final Reference STATUS_RECEIVED = new Reference
        ("STATUS_RECEIVED", "Received", "1");
    public static final Reference STATUS_ACCEPTED = new Reference
        ("STATUS_ACCEPTED", "Accepted", "2");
    public static final Reference STATUS_APPROVED = new Reference
        ("STATUS_APPROVED", "Approved", "3");
    public static final Reference STATUS_AMALGAMATED = new Reference
        ("STATUS_AMALGAMATED", "Amalgamated", "4");
    public static final Reference STATUS_COMPLETED = new Reference
        ("STATUS_COMPLETED", "Completed", "5");

    // additional data processing medium
    public static final Reference DD_MEDIUM_DVD = new Reference
        ("DD_MEDIUM_DVD", "Hard Medium", "2");

    // Observation Types
    public static final Reference OBS_TYPE_NORMAL = new Reference
        ("OBS_TYPE_NORMAL", "Normal");
    /**
     * The three observation types are built with two strings, so unlike OBS_TYPE above they carry
     * no third string.
     */
    public static final Reference OBS_TYPE_FIXED_TIME = new Reference
        ("OBS_TYPE_FIXED_TIME", "Fixed Time");
    public static final Reference OBS_TYPE_TOO = new Reference
        ("OBS_TYPE_TOO", "TOO");


    // general
    public static final Reference NOT_SET = new Reference
        ("NOT_SET", "<select>");

    // -------------------- country keys --------------------

    public static final Reference COUNTRY_USA = new Reference
        ("USA", "USA");
}
