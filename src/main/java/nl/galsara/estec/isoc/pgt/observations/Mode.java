package nl.galsara.estec.isoc.pgt.observations;

import esa.isoc.util.etc.InstrumentIds;

import java.io.Serializable;
import java.util.Vector;

import nl.galsara.estec.isoc.pgt.configurationcontrol.ModeDef;
import nl.galsara.estec.isoc.pgt.utils.Debug;
import nl.galsara.estec.isoc.pgt.utils.DebugKeys;
import nl.galsara.estec.isoc.pgt.utils.Keys;
import nl.galsara.estec.isoc.pgt.utils.ModeParamKeys;
import nl.galsara.estec.isoc.pgt.utils.Reference;

/** Super-class for all instrument modes.
 */
public class Mode implements DebugKeys, Serializable, Cloneable, Keys, InstrumentIds, ModeParamKeys {

	static final long serialVersionUID = -8635136333915869330L;
	
	protected ModeDef modeDef;
	protected Vector theParameters;
	protected Reference modeReference; // "Dummy" for an adaptation parameter dump
	
	protected int tmAlloc;

	// to store Mode names - normally names are store in modeReference
	// but for Adaptation Parameter Dump modeRef is Dummy and we need to store
	// the name explict.
	protected String modeName;
	
	public Mode(Reference ref, ModeDef md) {
		modeReference = ref;
		modeDef = md;
		theParameters = new Vector();
	}
	
	public Mode(Reference ref, ModeDef md, int tmAlloc) {
		this(ref, md);
		this.tmAlloc = tmAlloc;
	}
	
	public Mode(Reference ref) {
		modeReference=ref;
		modeDef=new ModeDef(ref.getGuiText());
		theParameters = new Vector();
	}

	/**
	 * Only used for adaptation parameter dump.
	 */
	public Mode(String name, ModeDef md, int tmAlloc) {
		modeName = name;
		modeDef = md;
		this.tmAlloc = tmAlloc;
		theParameters = new Vector();
		// The dummy reference makes the is... checks fall back to modeName.
		modeReference = new Reference("Dummy", "Dummy", "-");		
	}

	public void setModeDef(ModeDef def) {
		modeDef = def;
	}
	
	public ModeDef getModeDef() {
		return modeDef;
	}
	
	/**
	 * To start instrument(normaly only IBIS /SPI) an ISDC-Key is required from
	 * mode definition file.
	 * 
	 * @return ISDCKey = byte[1] for IBIS, SPI, OMC
	 * 					 byte[2] for JEMX
	 */
	public byte[] getISDCKey() {
		byte [] keys;
		// JEMX gets two keys, read from the prime unit's two parameters. JEMX1 is taken as prime
		// whenever its K0009 parameter exists. Otherwise both JEMX2 parameters must exist, as a
		// null value fails in the key lookup.
		if (isJemxDataTaking()) {
			keys = new byte[2];
			// Identify which JEMX is prime
			if (getParameterValue("JEMX1_PARAM_K0009") == null) {
				// JEMX2 is prime
			keys[0] = (byte)getJEMXDataTakingISDCKey(getParameterValue("JEMX2_PARAM_L0009"));
			keys[1] = (byte)getJEMXDataTakingISDCKey(getParameterValue("JEMX2_PARAM_L0010"));
			} else {
				// JEMX1 is prime
				keys[0] = (byte)getJEMXDataTakingISDCKey(getParameterValue("JEMX1_PARAM_K0009"));
				keys[1] = (byte)getJEMXDataTakingISDCKey(getParameterValue("JEMX1_PARAM_K0010"));
			}
		} else {
			keys = new byte[1];
			// The cast keeps only the low eight bits of the mode definition key.
			keys[0] = (byte) modeDef.getISDCKey();
		}
		return keys;
	}
	
	/**
	 * Maps the first five characters of a JEMX data-taking value to an ISDC key. The value must be
	 * at least five characters long or substring throws. An unrecognised prefix gives 0. "SPEC."
	 * and "SPECT" differ only in the fifth character, so the head must stay five long.
	 */
	private int getJEMXDataTakingISDCKey(String pValue) {
		int key = 0;
		String pV_Head = pValue.substring(0, 5);
		if (pV_Head.equals("FULL ")) {
			  // JEMX iint not real time, full imaging )
			return 0x29;
			
		} else if (pV_Head.equals("SPEC.")) {
			// JEMX iint not real time, spectroscopy
			return 0x2A;
			
		} else if (pV_Head.equals("RESTR")) {
			// JEMX iint not restricted
			return 0x2B;
			
		} else if (pV_Head.equals("TIMIN")) {
			// JEMX iint not real time, timing
			return 0x2C;
			
		} else if (pV_Head.equals("SPECT")) {
			// JEMX iint not real time, spectroscopy timing
			return 0x2D;
			
		}
		return key;
	}
	/**
	 * Returns all parameters belonging to the mode
	 */
	public Parameter[] getParameters() {
		// Callers get a fresh array, so they cannot add or remove parameters through it. The
		// Parameter objects are shared.
		Parameter [] params = new Parameter [theParameters.size()];
		theParameters.copyInto(params);
		return params;
	}
	
	public Reference getReference() {
		return modeReference;
	}
	
	/**
	 * Overwrites the equals method of Object.
	 * Two modes are equal when the reference and
	 * the parameters are identical
	 * @return true when the two modes have a common
	 * reference and parameters.
	 */
	public boolean equals(Object obj) {
		// A mode equals itself. Modes with a reference compare by reference, and modes without one
		// compare by modeName. In both cases the parameter lists must match element by element in
		// the same order.
		boolean result = true;
		if (obj == this) {
			Debug.print("Self reference in Mode.equals()");
		} else if (obj == null || !(obj instanceof Mode)) {
			Debug.print("null obj in Mode.equals()");
			result = false;
		} else {
			Mode m = (Mode) obj;
			Debug.print("Mode data:");
			if (modeReference != null) {
				Debug.print("'" + modeReference.getGuiText() + "' : '" + m.modeReference.getGuiText() + "'");
			
			
			if (modeReference.equals(m.modeReference)) {
				//continue ...

					if (!theParameters.equals(m.theParameters)) {
						result = false;
				}
			} else {
				result = false;
			}
			} else {
				if (modeName.equals(m.modeName)) {
					//continue
					
					if (!theParameters.equals(m.theParameters)) {
						result = false;
					}
				} else {
					result = false;
				}
			}
		}
		return result;
	}
	
	public boolean isOmcNormal() {
		// A "Dummy" reference marks an adaptation parameter dump, so the name is checked instead.
		// That fallback needs modeName set, as the String constructor does.
		if (modeReference != null && !modeReference.getKey().equals("Dummy"))
			return modeReference.equals(OMC_MODE_NORMAL);
		else 
			return modeName.equals("OMC_MODE_NORMAL");
	}
	
	public boolean isOmcFast() {
		if (modeReference != null && !modeReference.getKey().equals("Dummy"))
			return modeReference.equals(OMC_MODE_FAST);
		else 
			return modeName.equals("OMC_MODE_FAST");
	}
	
	public boolean isOmcDCCal() {
		if (modeReference != null && !modeReference.getKey().equals("Dummy"))
			return modeReference.equals(OMC_MODE_DC_CAL);
		else 
			return modeName.equals("OMC_MODE_DC_CAL");
	}
	
	public boolean isOmcFFCal() {
		if (modeReference != null && !modeReference.getKey().equals("Dummy"))
			return modeReference.equals(OMC_MODE_FF_CAL);
		else 
			return modeName.equals("OMC_MODE_FF_CAL");
	}

	public boolean isJemxDataTaking() {
		if (modeReference != null && !modeReference.getKey().equals("Dummy"))
			return modeReference.equals(JEMX_MODE_DATA_TAKING);
		else 
			return modeName.equals("JEMX_MODE_DATA_TAKING");
	}
	
	public void addParameter(Parameter param) {
		theParameters.add(param);
	}
	
	/**
	 * The first matching parameter wins. Null means the mode has no such parameter.
	 */
	public String getParameterValue(Reference ref) {
		for (int i = 0; i < theParameters.size(); i++) {
			Parameter p = (Parameter)theParameters.elementAt(i);
			if (p.paramRef.equals(ref)) {
				return p.getValue();
			}
		}

		// parameter was not found in Mode
		return null;
	}
	

		public Reference getParameterRef(Reference ref) {
	Debug.o().println(MODE, "Mode.getParameterRef for " + ref.getKey());
			for (int i = 0; i < theParameters.size(); i++) {
				Parameter p = (Parameter)theParameters.elementAt(i);
				Debug.o().println(MODE, "mode has parameter ref " + p.paramRef.getKey());
				if (p.paramRef.equals(ref)) {
	Debug.o().println(MODE, "p.getValueReference() is " + p.getValueReference());
					return p.getValueReference();
				}
			}
			//parameter was not found
			return null;
		}
		
	//string as key
	public String getParameterValue(String pName) {
		// Parameters with a reference match pName against its key. Only those without a reference
		// are matched by name.
		for (int i = 0; i < theParameters.size(); i++) {
			Parameter p = (Parameter)theParameters.elementAt(i);
			
			if (p.getReference() != null) {			
			
				if (p.getReference().getKey().equals(pName)) {
					return p.getValue();
				}
			} else if (p.getName().equals(pName)) {
				return p.getValue();
			}
		}

		// parameter was not found in Mode
		return null;
	}	
	
	/**
	 * The reference is cloned, but modeDef and the Parameter objects are shared. Only the list is
	 * new, so adding a parameter to the clone leaves the original untouched.
	 */
	public Object clone() {
		
		Mode o=null;
		
		try {
		o=(Mode) super.clone();
		o.modeReference=(Reference) modeReference.clone();
		o.modeDef=modeDef;
		o.theParameters=(Vector) theParameters.clone();
		
		
		} catch (CloneNotSupportedException e) {
			
		}
		return o;
	}
	
	public String toString() {
		String result = "Mode " + modeReference.getId() + " has parameters ";
		for (int i = 0; i < theParameters.size(); i++) {
			Parameter p = (Parameter) theParameters.get(i);
			result = result + "\n\tkey " + p.getName();
		}
		return result;
	}
	
	public void fillParameters() {
		// empty method to be overwritten
	}
	
	public int getTmAllocation() {
		return tmAlloc;
	}
}
