package nl.galsara.estec.isoc.pgt.observations;

import java.io.Serializable;
import java.util.Objects;

import nl.galsara.estec.isoc.pgt.configurationcontrol.EventDesignatorDef;
import nl.galsara.estec.isoc.pgt.configurationcontrol.TCParameterDef;
import nl.galsara.estec.isoc.pgt.utils.Debug;
import nl.galsara.estec.isoc.pgt.utils.DebugKeys;
import nl.galsara.estec.isoc.pgt.utils.IcpReference;
import nl.galsara.estec.isoc.pgt.utils.ModeParamKeys;
import nl.galsara.estec.isoc.pgt.utils.Reference;

/**
 * <p>Parameter</p>
 * <p>Description: A mode parameter of a science observation</p>
 */

public class Parameter implements DebugKeys, Serializable, ModeParamKeys {
    /**
     * Changing this value makes Parameters serialised under the current one unreadable.
     */
    static final long serialVersionUID = 3843097431669927768L;
    
    protected TCParameterDef paramDef;
    protected EventDesignatorDef theEDDef;
    protected String value;
    protected IcpReference valueRef;
    protected Reference paramRef;
    protected String name;
    
    /**
     * Integer limits; they only apply when limitsSet is true and isRealValue is false.
     */
    protected int minValue;
    protected int maxValue;

    protected boolean isRealValue = false;

    /**
     * Real limits, used when isRealValue is true.
     */
    protected double minRValue;
    protected double maxRValue;
    
    protected boolean limitsSet = false;
    
  /**
   * Constructor
   *
   * @param val - value
   * @param pRef - reference describing the parameter
   */
  public Parameter(String val, Reference pRef) {
    Debug.o().entered(PARAMETER, "Parameter", "Parameter(2args)");
    value = val;
    paramRef = pRef;

    if (pRef == null)
        throw new RuntimeException("Parameter reference is null");

    // name mirrors the reference key. Only the simple-mode constructor sets name without a
    // reference, and it leaves paramRef null.
    name = pRef.getKey();

    Debug.o().left(PARAMETER);
  }

  /**
   * Constructor
   *
   * @param val - value
   * @param pRef - reference describing the parameter
   * @param pDef - class describing the parameter
   * @param eDef event designator def
   */
  public Parameter(String val, Reference pRef, TCParameterDef pDef, EventDesignatorDef eDef) {
      this(val, pRef);
    Debug.o().entered(PARAMETER, "Parameter", "Parameter(4args)");
    paramDef = pDef;
    theEDDef = eDef;

    // find the correct icp value reference for the value defined
    IcpReference[] icpRefs = { OPTION_FULL_IMAG, OPTION_REST_IMAG,
        OPTION_SPEC_TIMING,
        OPTION_TIMING, OPTION_SPECTRUM };

    boolean found = false;
    int i = 0;
    // icpRefs is non-empty, so the first pass always has an element. The first exact match wins;
    // with no match, valueRef stays null and getValue falls back to the raw value.
    do {
      Debug.o().println(PARAMETER, "value: " + value);
      Debug.o().println(PARAMETER, "icpRefs[i].getIcpValue(): " + icpRefs[i].getIcpValue());

      if (value.equals(icpRefs[i].getIcpValue()) == true) {
        valueRef = icpRefs[i];
        found = true;
        Debug.o().println(PARAMETER, "Found a reference for the value: " + value);
      }
      else {
        i++;
      }
    } while (found == false && i < icpRefs.length);

    // A missing TC def is rejected only after the lookup has run.
    if (paramDef == null)
      throw new RuntimeException("Null Parameter TC def");

    Debug.o().left(PARAMETER);
  }

  /**
   * Constructor for simple modes.
   *
   * @param val - value
   * @param name - name of the parameter
   * @param pDef - class describing the parameter
   * @param eDef event designator def
   */
  public Parameter(String val, String name, TCParameterDef pDef, EventDesignatorDef eDef) {
      Debug.o().entered(PARAMETER, "Parameter", "Parameter(3args)");
    value = val;
    paramDef = pDef;
    theEDDef = eDef;
    this.name = name;

    // find the correct icp value reference for the value defined
    IcpReference[] icpRefs = { OPTION_FULL_IMAG, OPTION_REST_IMAG,
        OPTION_SPEC_TIMING,
        OPTION_TIMING, OPTION_SPECTRUM };

    boolean found = false;
    int i = 0;
    do {
      Debug.o().println(PARAMETER, "value: " + value);
      Debug.o().println(PARAMETER, "icpRefs[i].getIcpValue(): " + icpRefs[i].getIcpValue());

      // Same lookup as the reference-based constructor. This constructor leaves paramRef null, and
      // equals and toString then fall back to name.
      if (value.equals(icpRefs[i].getIcpValue()) == true) {
        valueRef = icpRefs[i];
        found = true;
        Debug.o().println(PARAMETER, "Found a reference for the value: " + value);
      }
      else {
        i++;
      }
    } while (found == false && i < icpRefs.length);

    if (paramDef == null)
      throw new RuntimeException("Null Parameter TC def");

    Debug.o().left(PARAMETER);
  }

  /**
   * Constructor
   *
   * @param val - value
   * @param pRef - reference describing the parameter
   * @param pDef TC parameter def
   * @param eDef event designator def
   */
  public Parameter(IcpReference val, Reference pRef, TCParameterDef pDef, EventDesignatorDef eDef) {
    this(val, pRef);
    paramDef = pDef;
    theEDDef = eDef;
    if (paramDef == null)
      throw new RuntimeException("Null Parameter TC def");
  }

  /**
   * Constructor
   *
   * @param val - value
   * @param pRef - reference describing the parameter
   */
  public Parameter(IcpReference val, Reference pRef) {
    // The raw value stays null here; getValue returns the ICP value, while getStringValue returns
    // null.
    valueRef = val;
    paramRef = pRef;

    if (pRef == null)
        throw new RuntimeException("Parameter reference is null");
    
    name = pRef.getKey();
  }

  /**
   * Constructor for parameter with a raw value and a value reference.
   *
   * @param val - value
   * @param valRef reference for the value
   * @param pRef - reference describing the parameter
   */
  public Parameter(String val, IcpReference valRef, Reference pRef) {
    this(val, pRef);
    // Both a raw value and an ICP reference are kept; getValue prefers the reference.
    valueRef = valRef;

    if (pRef == null)
        throw new RuntimeException("Parameter reference is null");

    name = pRef.getKey();
  }

  /**
   * Constructor for parameter with check limits.
   *
   * @param val - value
   * @param pRef - reference describing the parameter
   * @param min minimum value
   * @param max maximum value
   */
  public Parameter(String val, Reference pRef, int min, int max) {
      this(val, pRef);

      // Java picks this overload for int arguments and the double one for real arguments:
      // Parameter(v, ref, 0, 10) sets integer limits, while Parameter(v, ref, 0.0, 10.0) sets real
      // ones.
      minValue = min;
      maxValue = max;

      limitsSet = true;
  }

  /**
   * Constructor for parameter with real check limits.
   *
   * @param val - value
   * @param pRef - reference describing the parameter
   * @param rmin minimum value
   * @param rmax maximum value
   */
  public Parameter(String val, Reference pRef, double rmin, double rmax) {
      this(val, pRef);

      minRValue = rmin;
      maxRValue = rmax;

      limitsSet = true;
      isRealValue = true;
  }

  /**
   * Retrieve the value of the ICP reference if present.
   *
   * @return String - value
   */
  public String getValue() {
    // The ICP reference, when present, overrides the raw value; use getStringValue for the raw
    // text.
    if (valueRef != null)
      return valueRef.getIcpValue();
    return value;
  }

  /**
   * Retrieve the name of the parameter.
   * @return String - name
   */
  public String getName() {
      return name;
  }

  /**
   * Retrieve the value of the raw value.
   * @return String - value
   */
  public String getStringValue() {
      return value;
  }

  /**
   * Retrieve the parameter reference.
   * @return Reference - parameter reference
   */
  public Reference getReference() {
      return paramRef;
  }

  /**
   * Compares this parameter with the one passed into the function.
   *
   * @param ed - event designator
   * @param otherParamDef - parameter to compare this with
   * @return boolean -true if the parameters match
   */
  public boolean match(EventDesignatorDef ed, TCParameterDef otherParamDef) {
    // Both the event designator and the TC def must match. Constructors that take no TC def leave
    // theEDDef and paramDef null, and such a parameter matches nothing.
    Debug.o().println(PARAMETER, "Parameter.match for " + this);

    // check for correct event designator
    if (theEDDef != null && theEDDef.equals(ed) == true) {
      if (paramDef != null && paramDef.equals(otherParamDef) == true) {
        return true;
      }
      else
        return false;
    }
    else
      return false;
  }

  /**
   * Compares this parameter with the one passed into the function.
   *
   * @param otherParamDef - parameter to compare this with
   * @return boolean -true if the parameters match
   */
  public boolean match(TCParameterDef otherParamDef) {
    if (paramDef != null && paramDef.equals(otherParamDef) == true) {
      return true;
    }
    else
      return false;
  }

  /**
   * Function to compare parameters
   *
   * @param obj to compare
   * @return boolean - true is the same else false
   */

  public boolean equals(Object obj) {
    // A self reference keeps result true. Identity is the reference when present, otherwise the
    // name, plus the value getValue gives in both cases (the ICP value when one is held, else the
    // raw value).
    boolean result = true;

    if (obj == this)
      Debug.o().println(PARAMETER, "Self reference in Parameter.equals()");
    else if (obj == null || obj instanceof Parameter == false) {
      Debug.o().println(PARAMETER, "null obj in Parameter.equals()");
      result = false;
    }
    else {
      Parameter p = (Parameter) obj;

      if (paramRef != null) {
        Debug.o().println(PARAMETER, "Parameter data:");
        Debug.o().println(PARAMETER, "'" + paramRef.getGuiText() + "' : '" + (p.paramRef == null ? null : p.paramRef.getGuiText()) +
                          "'");
        Debug.o().println(PARAMETER, "'" + value + "' : '" + p.value + "'");
        if (paramRef.equals(p.paramRef) == false || Objects.equals(getValue(), p.getValue()) == false)
          result = false;
      }
      else {
          // for simple parameters
          if (name.equals(p.name) == false || Objects.equals(getValue(), p.getValue()) == false)
              result = false;
      }
    }
    return result;
  }

  /**
   * Built from the name, which equals the reference key when there is a reference, and the value
   * getValue gives, so equal parameters hash alike.
   */
  public int hashCode() {
    return Objects.hash(name, getValue());
  }

  /**
   * Retrieve the reference for the icp part of the parameter.
   *
   * @return IcpReference - reference.
   */
  public IcpReference getValueReference() {
      return valueRef;
  }

  /**
   * Print out the class for debugging.
   * @return String - string object containing class data.
   */
  public String toString() {
      String result;
      if (paramRef != null) {
        result = "Parameter with paramRef.Key " + paramRef.getKey() +
            " paramRef.id " + paramRef.getId();
      } else {
        result = "Parameter with parameter name " + name;
      }

      // Uses getValue, so an ICP reference's value is shown in preference to the raw value.
      result += " and has value " + getValue();

    return result;
  }
}
