package nl.galsara.estec.isoc.pgt.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * An abstract class that makes static constants available. If you need other
 * static constants please add them here based on their type.
 * 
 */
public abstract class Constants {
	
	/**
	 * NaN never equals itself, so test for this value with Double.isNaN rather than ==.
	 */
	public static final double MISSING_DBL = Double.NaN;
	
	/**
	 * This is an ordinary int value, so a real value of 1234567890 cannot be told apart from
	 * "missing".
	 */
	public static final int MISSING_INT = 1234567890;
	
	public static final String XMMMission = "XMM";
	
	public static final String SWIFTMission = "SWIFT";
	
	public static final String NuSTARMission = "NUSTAR";
	
	// The maximum allocation time for proposals from a specific mission.
	public static final Map<String, Integer> MISSION_SPECIFIC_MAX_ALLOCATION_TIME;
	static {
		// The keys are the mission constants above. An unknown mission gives null, and unboxing
		// that to int throws NullPointerException.
		Map<String, Integer> times = new HashMap<String, Integer>();
		times.put(XMMMission, 300);
		times.put(SWIFTMission, 150);
		times.put(NuSTARMission, 100);
		// Unmodifiable: put on this map throws UnsupportedOperationException.
		MISSION_SPECIFIC_MAX_ALLOCATION_TIME = Collections.unmodifiableMap(times);
	}

	// The minimum allocation time for proposals from a specific mission.
	public static final Map<String, Integer> MISSION_SPECIFIC_MIN_ALLOCATION_TIME;
	static {
		Map<String, Integer> times = new HashMap<String, Integer>();
		// Each minimum stays below its mission's maximum: 10 < 300, 1 < 150, 20 < 100.
		times.put(XMMMission, 10);
		times.put(SWIFTMission, 1);
		times.put(NuSTARMission, 20);
		MISSION_SPECIFIC_MIN_ALLOCATION_TIME = Collections.unmodifiableMap(times);
	}


}
