package nl.galsara.estec.isoc.pgt.utils;

import java.io.Serializable;

/**
 * Class that defines the association between a reference to a specific momm model and a
 * specific istrof attribute
 */
public class IcpReference extends Reference implements Serializable {

	/**
	 * The istrof field from which the mapping is constructed
	 */
	protected String icpValue;
	
	/**
	 * Constructor for an association between  a reference to a specific momm model and a
	 *  specific istrof attribute
	 */
	public IcpReference(String key, String guiText, String id, String icp) {
		// Reference keeps key, guiText and id. This class adds only the icp value.
		super(key, guiText, id);
		// Stored as given, without any check.
		icpValue = icp;
	}

	/**
	 * @return the istrof value
	 */
	public String getIcpValue() {
		return icpValue;
	}

}
