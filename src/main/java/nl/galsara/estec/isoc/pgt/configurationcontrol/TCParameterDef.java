package nl.galsara.estec.isoc.pgt.configurationcontrol;

import java.io.Serializable;

/** Class to be used as "safe copy" for the TCParameter attributes that can not be modifed by on-line updates of the OBDB.
*/
public class TCParameterDef implements Serializable, Cloneable {
  /**
    NB you have to change <code>serialVersionUID</code> for the class to be re-read
    in case you made structural changes to it.
    <b>Otherwise older INTL files won't function!!</b>
  */
  static final long serialVersionUID = 3711012574404009873L;

  /** PCF format code.
  */
  protected int formatCode;
  /** PCF type code.
  */
  protected int typeCode;
  /** PCF category.
  */
  protected String category;
  /** User supplied parameter can be calibrated. In  an interactive link this flag is checked to allow or disallow the user to calibrate the parameter. In an envelope it is used to check the datafiled header parameter.
  */
  protected boolean userSupplied;
  /** Mandatory parameter must be calibrated in an interactive link or generates an extra requirement in an envelope.
  */
  protected boolean mandatory;
  /** REF 
  */
  protected String reference;
  /** Parameter name
  */
  protected String name;
  /** Parameter unit of measurement as written in the OBDB
  */
  protected String unit;
  /** Parameter description as written in the OBDB
  */
  protected String description;
  /** Parameter default value. No calibration allowed. For an envelope to be sent this may be different from the OBDB default.
  */
  protected String defaultValue;
  /** Parameter minimum value.
  */
  protected String minValue;
  /** Parameter maximum value.
  */
  protected String maxValue;
  /** Parameter applicabilty remarks
  */
  protected String remarks;
  /** Parameter default value remarks
  */
  protected String defaultRemarks;
  
  /** PUS parameter ID
   */
  protected String paramId;

  
  /**
   * Package-private. Every String except paramId starts as an empty string, so equals and
   * canCalibrate do not throw on a fresh instance.
   */
  TCParameterDef(){
	String dummy = new String();
	typeCode = 0;
	formatCode = 0;
	category = dummy;
	userSupplied = false;
	mandatory = false;
	reference = dummy;
	name = dummy;
	unit = dummy;
	description = dummy;
	defaultValue = dummy;
	minValue = dummy;
	maxValue = dummy;
	remarks = dummy;
	defaultRemarks = dummy;
  }

  public String getReference(){
	return reference;
  }

   /**
    * Fields not passed start as empty strings. ref, pc and def are kept as given, so a null ref
    * makes equals throw and a null pc makes canCalibrate throw.
    */
   public TCParameterDef(String ref, int ptc , int pfc , String pc , String def, String paramId){
   String dummy = new String();
   reference = ref;
   typeCode=ptc;
   formatCode=pfc;
   category=pc;
   defaultValue=def;
   userSupplied = false;
   mandatory = false;
   name = dummy;
   unit = dummy;
   description = dummy;
   minValue = dummy;
   maxValue = dummy;
   remarks = dummy;
   defaultRemarks = dummy;
   this.paramId = paramId;
  }
  
  /**
   * Same as the six-argument form, but paramId stays null.
   */
  public TCParameterDef(String ref, int ptc , int pfc , String pc , String def){
   String dummy = new String();
   reference = ref;
   typeCode=ptc;
   formatCode=pfc;
   category=pc;
   defaultValue=def;
   userSupplied = false;
   mandatory = false;
   name = dummy;
   unit = dummy;
   description = dummy;
   minValue = dummy;
   maxValue = dummy;
   remarks = dummy;
   defaultRemarks = dummy;
  }
  
  
  
  /** Get the PCF Data type code.
   */
  public int getPtc() {
    return typeCode;
  }

    /** Get the PCF Format code.
   */
  public int getPfc() {
   return formatCode;
  }

  /** Get the PCF category code.
   */
  public String getCat() {
    return category;
  }

    /**
     * Every category other than exactly "N" counts as calibratable, including an empty one.
     */
    public boolean  canCalibrate(){
	return !category.equals("N");
	}

  public String getDefault() {
	return defaultValue;
  } 

  /**
   * Overloads Object.equals and compares only the reference, so definitions with different codes
   * or defaults but the same reference are equal; a null argument throws.
   */
  public boolean equals(TCParameterDef other){
	boolean result;
	result = false;
	if(reference.equals(other.reference)) result = true;
	return result;
  }  
  
  public Object clone() {
    TCParameterDef o=null;

    try {
      // The shallow copy already carries every field, including category, paramId and the codes,
      // which are not reassigned below.
      o = (TCParameterDef) super.clone();
      // the cloned object will actually *point* to the same S Strings .. fortunately these are immutable, 
	  // otherwise we would ahve to physically clone these objects:
      o.reference = this.reference;
      o.name = this.name;
      o.unit = this.unit;
      o.description = this.description;
      o.defaultValue = this.defaultValue;
      o.minValue = this.minValue;
      o.maxValue = this.maxValue;
      o.remarks = this.remarks;
      o.defaultRemarks = this.defaultRemarks;
	  
    } catch (CloneNotSupportedException e) {/*Really should never  happen*/}
    return o;
  }
    
  /**
   * Lists only some fields, tab separated; description, defaults, remarks and paramId are left
   * out.
   */
  public String toString(){
  
  String result;
  result="TCParameterDef "+"\t"+"typeCode "+typeCode
  +"\t"+"formatCode "+formatCode +"\t"+"category "+category+"\t"+"userSupplied "+userSupplied+"\t"+"mandatory "+mandatory
  +"\t"+"name "+name
  +"\t"+"unit "+unit
  +"\t"+"reference "+reference
  +"\t"+"minValue "+minValue
  ;

  return result;
  }

public String getParamId() {
	return paramId;
}


}  // end TCParameterDef class
