package nl.galsara.estec.isoc.pgt.configurationcontrol;

import java.io.Serializable;

/** Defines a list of mode definitions. This contains the parameters belonging to one mode, the Start ED and the list of EDs
*/
public class ModeDef implements Serializable {
  /**  NB you have to change <code>serialVersionUID</code> for the class to be re-read
      in case you made structural changes to it.
      <b>Otherwise older INTL files won't function!!</b>
  */
  static final long serialVersionUID = -5760388419460491988L;

  /** The name of the mode */
  protected String name;
  /** The list of EDs belonging to the mode*/
  protected EventDesignatorDef[] theEDs;
  protected int startFirstED;
  /** the approximate timeline allocation for configuration and mode */
  protected int allocationTM;
  /** the list if instruments to which this mode  belongs */
  protected int instrument;
  /** acuired uplinkDuration for configuration to exist */
  protected int uplinkDuration;
  /** acuired duration for configuration to exist */
  protected int configurationDuration;
  
  /** the minimum exposure duration for this mode*/
  protected int minimumExposureDuration;

  /** ISDC identifier */
  protected int isdcKey;

  /** description for mode */
  protected String description;
 
  /**
  * @param name Sets the name of the mode
  */
  public ModeDef(String name) { 
	// Only the name is set; numeric fields stay 0, and the ED list and description stay null.
	this.name = name;
  }

  public ModeDef(String name, int tm, int ins, int upDuration, EventDesignatorDef[] eds) {
    this.name = name;
	allocationTM = tm;
	instrument = ins;
	uplinkDuration = upDuration;
	theEDs = eds;
  }

   /**
    * Only this constructor sets the start ED, minimum exposure duration, ISDC key and description;
    * the shorter ones leave them 0 or null.
    */
   public ModeDef(String name, int tm, int ins, int upDuration, EventDesignatorDef[] eds, int startED, int minimumExposureDuration, int isdcKey, String description) {
	// Delegates so the five shared fields are set in one place.
	this(name, tm, ins, upDuration, eds);
	startFirstED = startED;
	this.minimumExposureDuration = minimumExposureDuration;
	this.isdcKey = isdcKey;
	this.description = description;
  }
  
  public void setAllocationTM(int allocTM){
	
  }

  public void setInstrument(int inst){

  }

  public void setEDD(EventDesignatorDef edd){

  }

  /**
   * Returns the stored array itself, so changes made by the caller show up in this mode.
   */
  public EventDesignatorDef[] getEventDesignatorDef(){
  	return theEDs;

  }

  /** Get the name of the mode
  */
  public String getName() {
    return name;
  }

  /** Get the instrument
  */
  public int getInstrument() {
    return instrument;
  }

  /** Get the allocation time
  */
  public int getTmAllocation() {
    return allocationTM;
  }
  
  /** Get the start ED identifier
  */
  public int getStartFirstED() {
    return startFirstED;
  }

  /** get the ISDC key */
  public int getISDCKey() {
	return isdcKey;
  }

  /** get the descriotion */
  public String getDescr() {
    return description;
  }

}
