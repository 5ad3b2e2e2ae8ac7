/*
 * Holds the editable data of one observation request: identifier, status text, requested duration,
 * fixed-time and dither settings, the target Source and five Instrument objects, each built around
 * a Mode. The constructors seed defaults from the Keys references. The copy constructor shares the
 * other object's references, while clone gives fresh copies of the source and instruments. equals
 * compares the data field by field instead of by identity. Several getters read fixed character
 * positions of the identifier string, so they need an identifier long enough for those positions.
 */
package nl.galsara.estec.isoc.pgt.observations;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

import nl.galsara.estec.isoc.pgt.interfaces.external.Printer;
import nl.galsara.estec.isoc.pgt.utils.Debug;
import nl.galsara.estec.isoc.pgt.utils.Keys;
import nl.galsara.estec.isoc.pgt.utils.Reference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Super-class for observations.
 */
public class Observation  implements Serializable, Keys, Cloneable
{
	
	
	static final long serialVersionUID = -3973328749209017281L;
	
	private static Log log = LogFactory.getLog(Observation.class.getName());

	/**
	 * Defaults to a single zero. setReqDuration stores the caller's array as given, so equals
	 * (through Arrays.equals) also compares array lengths.
	 */
	protected int[] requestedDuration=new int [1];
	protected boolean fixedTime=false;
	protected Date startFixedTime;
	protected int ditherOrientFrom;
	protected int ditherOrientTo;
	protected Source theSource;
	protected Instrument ibis ;
	protected Instrument spi;
	protected Instrument jemx1;
	protected Instrument jemx2;
	protected Instrument omc;
	protected String identifier;
	/**
	 * Kept in step with status: setStatus overwrites it with the status GUI text.
	 */
	protected String state; // redundant field - see status
	protected Reference ditherPattern;
	protected String descDitherPattern; // Freetext, defines what dither has been chosen
	protected String descTOO;
	protected Reference primeInst;
	protected String descFixedTime;
	protected Reference status;
	protected Reference obsType;
	protected int gStartPoint;
	protected int gEndPoint;
	protected boolean coordinatedFlag;
	protected boolean standardDitherPattern;
	
	
	
	public Observation() {
		// One shared empty string fills every text field, so equals can call equals on them
		// without null checks.
		String dummy=new String();
		identifier=dummy;
		state=dummy;
		status=NOT_SET;
		ditherPattern=DITHER_STARE;
		descTOO=dummy;
		primeInst=PRIME_INST_BOTH;
		descFixedTime=dummy;
		theSource=new Source();
		
		// Default set-up: JEMX1 starts in data-taking mode and JEMX2 in safe/dormant mode.
		ibis = new Instrument("IBIS", new Mode(IBIS_MODE_STANDARD), true, true);
		spi = new Instrument("SPI", new Mode(SPI_MODE_PHOTON), true, true);
		jemx1 = new Instrument("JEMX1", new Mode(JEMX_MODE_DATA_TAKING), true, false);
		jemx2 = new Instrument("JEMX2", new Mode(JEMX_MODE_SAFE_DORM), true, false);
		omc = new Instrument("OMC", new Mode(OMC_MODE_NORMAL), true, false);
		
		obsType = NOT_SET;
		ditherOrientFrom = 0;
		// The default dither orientation range covers the full 0 to 360 span.
		ditherOrientTo = 360;
		coordinatedFlag = false;
		descDitherPattern = dummy;
	}
	
	/**
	 * Same defaults as the no-argument constructor, except that the JEMX modes are given by the
	 * caller. Neither argument may be null, since equals is called on both.
	 */
	public Observation(Reference defaultJEMX1, Reference defaultJEMX2) {
		String dummy=new String();
		identifier=dummy;
		state=dummy;
		status=NOT_SET;
		ditherPattern=DITHER_STARE;
		descTOO=dummy;
		primeInst=PRIME_INST_BOTH;
		descFixedTime=dummy;
		theSource=new Source();

		ibis = new Instrument("IBIS", new Mode(IBIS_MODE_STANDARD), true, true);
		spi = new Instrument("SPI", new Mode(SPI_MODE_PHOTON), true, true);
		
		// a JEMX in safe/dormant mode by default starts out unselected
		jemx1 = new Instrument("JEMX1", new Mode(defaultJEMX1), !defaultJEMX1.equals(JEMX_MODE_SAFE_DORM), false);
		jemx2 = new Instrument("JEMX2", new Mode(defaultJEMX2), !defaultJEMX2.equals(JEMX_MODE_SAFE_DORM), false);
		
		omc = new Instrument("OMC", new Mode(OMC_MODE_NORMAL), true, false);
		
		obsType = NOT_SET;
		ditherOrientFrom = 0;
		ditherOrientTo = 360;
		descDitherPattern = dummy;
		coordinatedFlag = false;
	}
	
	/**
	 * Observation Copy constructor
	 * @param o
	 */
	public Observation(Observation o) {
		// Every value is handed over by reference, including the duration array, Source and
		// Instruments, so later changes to those objects show in both observations. Use clone for
		// independent copies.
		setIdentifier(o.getIdentifier());
		setObsType(o.getObsType());
		setState(o.getState());
		// setStatus runs after setState and replaces state with the status GUI text, so the state
		// copied just before does not survive.
		setStatus(o.getStatus());
		setDitherPattern(o.getDitherPattern());
		setTOODescription(o.getTOODescription());
		setPrimeInst(o.getPrimeInst());
		setFixedTimeDescription(o.getFixedTimeDescription());
		setSource(o.getSource());
		setIbis(o.getIbis());
		setSpi(o.getSpi());
		setJemx1(o.getJemx1());
		setJemx2(o.getJemx2());
		setOmc(o.getOmc());
		setReqDuration(o.getReqDuration());
		setDitherOrientationFrom(o.getDitherOrientationFrom());
		setDitherOrientationTo(o.getDitherOrientationTo());
		setFixedTime(o.isFixedTime());
		setStartFixedTime(o.getStartFixedTime());
		setDescDitherPattern(o.getDescDitherPattern());
		setCoordinatedFlag(o.isCoordinatedFlag());
	}
	
	/**
	 * Overwrites the equals method of Object.
	 * Two observations are equal when all their data
	 * is equal (don't use reference equality!).
	 * @return true when the two observations have 
	 * equal data
	 */
	public boolean equals(Object obj) {
		// Starts true, so a self comparison returns true after only the debug print.
		boolean result = true;
		if (obj == this) {
			Debug.print("Self reference in Observation.equals()");
		} else if (obj == null || !(obj instanceof Observation)) {
			Debug.print("null obj in Observation.equals()");
			result = false;
		} else {
			Observation o = (Observation) obj;
			Debug.print("Observation data:");
			Debug.print("'" + identifier + "' : '" + o.identifier + "'");
			Debug.print("'" + state + "' : '" + o.state + "'");
			// status, ditherPattern and primeInst are dereferenced here for printing, so a null
			// value in either observation throws before any comparison takes place.
			Debug.print("'" + status.getGuiText() + "' : '" + o.status.getGuiText() + "'");
			Debug.print(requestedDuration[0] + " : " + o.requestedDuration[0]);
			Debug.print("'" + ditherPattern.getGuiText() + "' : '" + o.ditherPattern.getGuiText() + "'");
			Debug.print(ditherOrientFrom + " : " + o.ditherOrientFrom);
			Debug.print(ditherOrientTo + " : " +o.ditherOrientTo);
			Debug.print("'" + descTOO + "' : '" + o.descTOO + "'");
			Debug.print("'" + primeInst.getGuiText() + "' : '" + o.primeInst.getGuiText() + "'");
			Debug.print(fixedTime + " : " + o.fixedTime);
			Debug.print("'" + descFixedTime + "' : '" + o.descFixedTime + "'");
			Debug.print("'" + descDitherPattern + "' : '" + o.descDitherPattern + "'");
			// if objects are the same
		if (identifier.equals(o.identifier) &&
		state.equals(o.state) &&
		status.equals(o.status) &&
		Arrays.equals(requestedDuration, o.requestedDuration) &&
		ditherPattern.equals(o.ditherPattern) &&	
		descDitherPattern.equals(o.descDitherPattern) &&		
		ditherOrientFrom == o.ditherOrientFrom &&
		ditherOrientTo == o.ditherOrientTo &&
		descTOO.equals(o.descTOO) &&
		primeInst.equals(o.primeInst) &&
		fixedTime == o.fixedTime &&
		theSource.equals(o.theSource) &&
		ibis.equals(o.ibis) &&
		spi.equals(o.spi) &&
		jemx1.equals(o.jemx1) &&
		jemx2.equals(o.jemx2) &&
		omc.equals(o.omc) &&
		coordinatedFlag == o.coordinatedFlag) {
			// Null-tolerant check: two null dates count as equal, and one null against one set
			// date counts as unequal.
			if (startFixedTime != null || o.startFixedTime != null) {
				if (startFixedTime != null && o.startFixedTime != null) {	
					if (!startFixedTime.equals(o.startFixedTime)) {
						result = false;
					}
				} else {
					result = false;
				}
			}
			// descFixedTime is compared only here, with the same null rules as startFixedTime.
			if (descFixedTime != null || o.descFixedTime != null) {
				if (descFixedTime != null && o.descFixedTime != null) {	
					if (!descFixedTime.equals(o.descFixedTime)) {
						result = false;
					}	
				} else {
					result = false;
				}					
			}
			
		} else {
			result = false;
		}
		}
		return result;
	}
	
	
	/* Returns all 5 modes related to the observation. Useful when getting
	  modes and get the referred parameter value
	*/
	public Mode[] getModes()
	{
		// Fixed order: IBIS, SPI, JEMX1, JEMX2, OMC. Callers that index this array depend on that
		// order.
		Mode []  modes = new Mode [5];
	    modes[0] = ibis.getMode();
		modes[1] = spi.getMode();
		modes[2] = jemx1.getMode();
		modes[3] = jemx2.getMode();
		modes[4] = omc.getMode();
		return modes;
	}
	
	public void setSource(Source src)
	{
		theSource=src;
	}
	public Source getSource()
	{
		return theSource;
	}
	public void setIdentifier(String id)
	{
		identifier=id;
	}
	
	public String getIdentifier()
	{
		return identifier;
	}

	public String getProposalID() {
		// The first seven characters of the identifier. For "PPPPP3201234" this gives "PPPPP32".
		// An identifier shorter than seven characters throws StringIndexOutOfBoundsException.
		return identifier.substring(0, 7);
	}

	public String getObsno() {
		// Everything from index 7 on. For "PPPPP3201234" this gives "01234".
		return identifier.substring(7);
	} 
	
	public void setState(String state)
	{
		this.state=state;
	}
	
	public String getState()
	{
		return state;
	}
	
	/**
	 * The varargs form accepts both single values and an existing array. An array passed in is
	 * stored without copying.
	 */
	public void setReqDuration(int ... dur)
	{
		requestedDuration=dur;
	}
	
	public int [] getReqDuration()
	{
		return requestedDuration;
	}
	
	public void setDitherPattern(Reference pattern)
	{
		ditherPattern=pattern;
	}
	
	public Reference getDitherPattern()
	{
		return ditherPattern;
	}
	
	public void setDitherOrientationFrom(int angle)
	{
		ditherOrientFrom=angle;
	}
	
	public int getDitherOrientationFrom()
	{
		return ditherOrientFrom;
	}
	
	
	public void setTOODescription(String desc)
	{
		descTOO=desc;
	}
	
	public String getTOODescription()
	{
		return descTOO;
	}
	
	public void setPrimeInst(Reference inst)
	{
		primeInst=inst;
	}
	
	public Reference getPrimeInst()
	{
		return primeInst;
	}
	
	public void setFixedTime(boolean fixed)
	{
		fixedTime=fixed;
	}
	
	public boolean isFixedTime()
	{
		return fixedTime;
	}
	
	public void setFixedTimeDescription(String desc)
	{
		descFixedTime=desc;
	}
	
	public String getFixedTimeDescription()
	{
		return descFixedTime;
	}
	
	public Date getStartFixedTime() {
		return startFixedTime;
	}

	public void setStartFixedTime(Date date) {
		startFixedTime = date;
	}
	
	public void setIbis(Instrument i)
	{
		ibis=i;
	}
	
	public Instrument getIbis()
	{
		return ibis;
	}
	
	public void setSpi(Instrument i)
	{
		spi=i;
	}
	
	public Instrument getSpi()
	{
		return spi;
	}
	
	public void setJemx1(Instrument i)
	{
		jemx1=i;
	}
	
	public Instrument getJemx1()
	{
		return jemx1;
	}
	
	public void setJemx2(Instrument i)
	{
		jemx2=i;
	}
	
	public Instrument getJemx2()
	{
		return jemx2;
	}
	public void setOmc(Instrument i)
	{
		omc=i;
	}
	
	public Instrument getOmc()
	{
		return omc;
	}
	
	
	public void setStatus(Reference status)
	{
		this.status=status;
		// The state text is derived from the new status, so status must not be null.
		state=status.getGuiText();
	}
	
	public Reference getStatus()
	{
		return status;
	}
	
	public void setDitherOrientationTo(int angle)
	{
		ditherOrientTo=angle;
	}
	
	public int getDitherOrientationTo()
	{
		return ditherOrientTo;
	}
	
	public void setObsType(Reference type)
	{
		obsType=type;
	}
	
	public Reference getObsType()
	{
		return obsType;
	}
	
	public Object clone() {
		Observation o=null;
		try {
			// super.clone already copies every field shallowly. The string and Reference
			// assignments below repeat that copy, and requestedDuration stays the same array as in
			// the original.
			o=(Observation) super.clone();
			o.identifier=identifier;
			o.state=state;
			o.ditherPattern=ditherPattern;
			o.descTOO=descTOO;
			o.primeInst=primeInst;
			o.descFixedTime=descFixedTime;
			o.startFixedTime=startFixedTime;
			o.status=status;
			o.obsType=obsType;
			o.descDitherPattern = descDitherPattern;
			
			// Only the source and the five instruments get new objects, so changes to their modes
			// do not reach the original.
			o.theSource=(Source)theSource.clone();
			o.ibis=(Instrument)ibis.clone();
			o.spi=(Instrument)spi.clone();
			o.jemx1=(Instrument)jemx1.clone();
			o.jemx2=(Instrument)jemx2.clone();
			o.omc=(Instrument)omc.clone();		
			o.coordinatedFlag = coordinatedFlag;
		} catch (CloneNotSupportedException e) {
			// After a failure the error is logged and null is returned instead of a copy.
			log.error(e.getMessage(), e);
		}
		
		return o;
	}
	
	/**
	 * call to queue observation data for printing
	 */
	public void queueForPrinting() {
		// Queues two pages in order, each built from this observation.
		Printer.addPage(new PrintObservationPageOne(this));
		Printer.addPage(new PrintObservationPageTwo(this));
	}
	
	public boolean isTOO() {
		// Compares the key of obsType. The default NOT_SET is not a TOO type, and a null obsType
		// throws.
		return obsType.getKey().equals("OBS_TYPE_TOO");
	}

	public int getStartPoint() {
		return gStartPoint;
	}
	
	public void setStartPoint(int start) {
		gStartPoint = start;
	}
	
	public int getEndPoint() {
		return gEndPoint;
	}
	
	public void setEndPoint(int end) {
		gEndPoint = end;
	}

	public int getGpsWeek() {
		// Reads characters 7 and 8. For "PPPPP3201234" the text is "01", which gives 1. The same
		// positions also start the GCDE column.
		String week = identifier.substring(7, 9);
		try {
			return Integer.parseInt(week);
		} catch (NumberFormatException e) {
			// A non-numeric substring becomes an unchecked exception whose message names the
			// observation and the bad text.
			throw new RuntimeException("Obs " + identifier + " GPS week is not an integer: " + week);
		}
	}
	
	public int getGcdeCycle() {
		// Reads the single character at index 5. For "PPPPP3201234" this gives 3.
		String cycle = identifier.substring(5, 6);
		try {
			return Integer.parseInt(cycle);
		} catch (NumberFormatException e) {
			throw new RuntimeException("Obs " + identifier + " GCDE cycle is not an integer: " + cycle);
		}
	}
	public int getGcdePattern() {
		// Reads the single character at index 6. For "PPPPP3201234" this gives 2.
		String pattern = identifier.substring(6, 7);
		try {
			return Integer.parseInt(pattern);
		} catch (NumberFormatException e) {
			throw new RuntimeException("Obs " + identifier + " GCDE pattern is not an integer: " + pattern);
		}
	}
	public int getGcdeColumn() {
		// Reads characters 7 to 10. For "PPPPP3201234" the text is "0123", which parses to 123.
		// The identifier needs at least 11 characters.
		String column = identifier.substring(7, 11);
		try {
			return Integer.parseInt(column);
		} catch (NumberFormatException e) {
			throw new RuntimeException("Obs " + identifier + " GCDE column is not an integer: " + column);
		}
	}

	public boolean isCoordinatedFlag() {
		return coordinatedFlag;
	}

	public void setCoordinatedFlag(boolean coordinatedFlag) {
		this.coordinatedFlag = coordinatedFlag;
	}

	public String getDescDitherPattern() {
		return descDitherPattern;
	}

	public void setDescDitherPattern(String descDitherPattern) {
		this.descDitherPattern = descDitherPattern;
	}
	
	public boolean isStandardDitherPattern() {
		return standardDitherPattern;
	}
	
	public void setStandardDitherPattern(boolean standardDitherPattern) {
		this.standardDitherPattern = standardDitherPattern;
	}
	
	public String toString() {
		// A short summary listing only the identifier, state, dither pattern text and source.
		// ditherPattern must not be null.
		String result = "OBSERVATION " + getIdentifier(); 
		result = result + "\nState: " + state;
		result = result + "\nDither Pattern: " + ditherPattern.getGuiText();
		result = result + "\nSource position: " + theSource;
		return result;
	}
}
