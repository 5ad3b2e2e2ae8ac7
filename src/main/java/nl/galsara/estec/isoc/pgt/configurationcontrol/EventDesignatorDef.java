package nl.galsara.estec.isoc.pgt.configurationcontrol;

import java.io.Serializable;

/** Class containing the parameters that define an event designatior.
*/
public class EventDesignatorDef implements Serializable, Cloneable   {
  /** The identifier of the designator
  */
  protected String identifier; // Identifier for a given event designator
  /** The schuduled duration at uplink
  */
  protected int uplinkDuration; // Scheduled duration at uplink
  /** The ISOC parameters definitions between the envelope parameters.
  */
  protected TCParameterDef[] theISOCParameters; // Table of ISOC parameters
  
  //----- public methods
  
  /** The constructor
  *@param id The identifier of the designator
  */
  public EventDesignatorDef(String id) {
    // Duration stays 0 and the parameter table stays null until they are set.
    identifier = id;
  }//end ED construct

  public EventDesignatorDef(String id, int duration, TCParameterDef[] params) {
	identifier = id;
	uplinkDuration = duration;
	theISOCParameters = params;
  }

  public void setUplinkDuration(int upDur) {
	uplinkDuration = upDur;
  }

  public String getIdentifier() {
    return identifier;
  }

  public TCParameterDef[] getTCParameterDef() {
    return theISOCParameters;
  }
  
  /** Get the schuduled duration of the event
  */
  public int getDuration() {
    return uplinkDuration;
  }
  
  /**
   * Overloads rather than overrides Object.equals, so collections still compare by identity.
   * Parameters are ignored; a null argument or identifier throws.
   */
  public boolean equals(EventDesignatorDef other){
	boolean result;
	result = false;
	if((uplinkDuration == other.uplinkDuration) && (identifier.equals(other.identifier))) result = true;
	return result;
  }  

public Object clone() {
  EventDesignatorDef o=null;
  
  try {
    o = (EventDesignatorDef) super.clone();
    o.identifier = this.identifier;// immutable, no need for clone
    // Each parameter is cloned so the copy shares neither the array nor its entries; a null table
    // stays null.
    if (this.theISOCParameters != null) {
      
      o.theISOCParameters = new TCParameterDef[this.theISOCParameters.length];
	  for(int i=0;i<theISOCParameters.length;i++){
          o.theISOCParameters[i] = (TCParameterDef)this.theISOCParameters[i].clone();
	  }
    }
  } catch (CloneNotSupportedException e) {/*Really should never  happen*/}
  return o;
}


}//end ED Class.
