package nl.galsara.estec.isoc.pgt.utils;

////////////////////////////////////////////////////////////////////////
//
//    Contents:   A list of keys which are used to turn on selected
//		  debugging output. 
//               
//    Type:       Interface
//
//    Output:     None.
//
//    Restrictions and Assumptions:
//                in order to add more labels for debug output, you
//		  MUST add your new label to the bottom of the following
//		  list. Otherwise you will overwrite existing keys and 
//		  cause confusion.
//
////////////////////////////////////////////////////////////////////////

public interface DebugKeys {

/**
 * parseDebugList looks these up by field name, so the names are what goes in DebugList. Selection
 * then works by value, so every value must be unique: a shared value would switch both labels on
 * together. Append new labels at the end with the next number, 53.
 */
public static final int MODE = 1;
public static final int FACTORY = 2;
public static final int SCHED_FRAME = 3;
public static final int DATABASE = 4;
public static final int REV = 5;
public static final int PERIGEE = 6;
public static final int SLEWSET = 7;
public static final int SLEWRESULT = 8;
public static final int DOGLEG = 9;
public static final int VISIBLE = 10;
public static final int FILE_LOCATOR = 11;
public static final int SPACECRAFT = 12;
public static final int WRAPPER = 13;
public static final int JJCCHK = 14;
public static final int JJSTPS = 15;
public static final int JJORBIT = 16;
public static final int JJDITHER = 17;
public static final int STATISTICS = 18;
public static final int CONFIG = 19;
public static final int PSF = 20;
public static final int PSF_API = 21;
public static final int POSITION = 22;
public static final int INTERVAL = 23;
public static final int SLEW = 24;
public static final int EVENT_LIST = 25;
public static final int SCHEDULE_SESSION = 26;
public static final int PARAMETER = 27;
/**
 * General purpose area, not tied to a single subsystem.
 */
public static final int GEN = 28; // General purpose area. 
public static final int SCHEDULE = 29;
public static final int SUMMARY = 30;
public static final int TABLE_FILE = 31;
public static final int MENUBAR = 32;
public static final int MEDIATOR = 33;
public static final int SKY = 34;
public static final int SKYMAP = 35;
public static final int SKYDISPLAY = 36;
public static final int SKYBIN = 37;
public static final int FDAPPL = 38;
public static final int FDVAR = 39;
public static final int HORIZONTAL_SCHEDULE_RULE = 40;
public static final int HORIZONTAL_SKY_RULE = 41;
public static final int POP_UP_SLEW_MENU = 42;
public static final int MISALIGN = 43;
public static final int RMU = 44;
public static final int POS_RECORDS = 45;
public static final int DB_SCHEDULING_API = 46;
public static final int EXTERNAL_PROCESS = 47;
public static final int POINTING = 48;
public static final int EXPOSURE = 49;
public static final int EXPOSURE_ED = 50;
public static final int HANDOVER_FREEZE = 51;
public static final int MISALIGN_DATA = 52;

}//End DebugKeys
