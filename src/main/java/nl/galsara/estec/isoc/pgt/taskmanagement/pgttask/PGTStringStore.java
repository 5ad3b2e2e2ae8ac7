/*
 * Builds, on first use, a table mapping each key string of the Reference constants in Keys and
 * ModeParamKeys to its Reference, then reads lists and defaults from the configuration through
 * JarConfigReader and turns each configured string into a Reference. The private constructor fills
 * the table first. Only then does it resolve proposal types, subtypes, categories, key programmes,
 * media, source extents, dither patterns, observation types, instrument modes and defaults,
 * storing each in a final field. getInstance creates the single store and returns it afterward,
 * and the getters hand back the stored results. Unknown keys are logged with a stack trace instead
 * of thrown, leaving null entries or results, or dropping the entry from a mode list.
 */
package nl.galsara.estec.isoc.pgt.taskmanagement.pgttask;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nl.galsara.estec.isoc.pgt.utils.Debug;
import nl.galsara.estec.isoc.pgt.utils.JarConfigReader;
import nl.galsara.estec.isoc.pgt.utils.Keys;
import nl.galsara.estec.isoc.pgt.utils.ModeParamKeys;
import nl.galsara.estec.isoc.pgt.utils.Reference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements the constant interfaces so their constants, such as PROP_SUBTYPE_GPS, can be named
 * without qualification.
 */
public final class PGTStringStore implements ModeParamKeys, Keys, PGTConfigTags
{
	private final Reference propCatDefault;
	private final Reference dataDistDefault;
	private final Reference srcExtDefault;
	private final Reference ditherDefault;

	private final Reference[] proposalTypes;
	/**
	 * Holds one row per entry of proposalTypes, in the same order; row i holds the subtypes of
	 * proposal type i.
	 */
	private final Reference[][] proposalSubtypes;
	private final Reference[] proposalCategories;
	private final Reference[] keyProposals;
	private final Reference keyProposalDefault;

	private final Reference[] dataDistMedia;
	private final Reference[] sourceExtents;
	private final Reference[] ditherPatterns;
	private final Reference[] obsTypes;

	private final Reference obsTypesDefault;

	private final Reference ibisModeDefault;
	private final Reference spiModeDefault;
	private final Reference jemx1ModeDefault;
	private final Reference jemx2ModeDefault;
	private final Reference omcModeDefault;

	/**
	 * Stays null until the first getInstance call builds the store.
	 */
	private static PGTStringStore store = null;

	/**
	 * Each field holds the modes configured for one instrument and their parameter counts, as
	 * parsed by getModes.
	 */
	private final ModeInfo ibisModes;
	private final ModeInfo spiModes;
	private final ModeInfo jemx1Modes;
	private final ModeInfo jemx2Modes;
	private final ModeInfo omcModes;

	/**
	 * Maps a key string to its Reference. initHashtable fills it once, and it is only read
	 * afterward.
	 */
	private Hashtable hashtable;

	private final static Log log = LogFactory.getLog(PGTStringStore.class.getName());

	/**
		Constructor.
	**/
	private PGTStringStore()
	{

		// Must run before every getReference, getReferences and getModes call below, because they
		// all look keys up in this table.
		initHashtable();

		// Proposal types and subtypes
		proposalTypes = getReferences("proposal_types");
		// Row i holds the subtype keys configured under proposal_subtypes followed by i. For
		// example, with three proposal types this reads proposal_subtypes0, proposal_subtypes1 and
		// proposal_subtypes2.
		String[][] keys = getSubstrings(proposalTypes.length,
										"proposal_subtypes", 0);
		proposalSubtypes = new Reference[proposalTypes.length][];
		for(int i = 0; i < proposalTypes.length; i++)
		{
			proposalSubtypes[i] = new Reference[keys[i].length];

			for(int j = 0; j < keys[i].length; j++)
			{
				Reference r = (Reference)hashtable.get(keys[i][j]);
				// An unknown subtype key is logged and its slot stays null, so the row keeps its
				// configured length and positions.
				if(r == null)
					referenceError(keys[i][j], "proposal_subtypes");
				else
					proposalSubtypes[i][j] = r;
			}
		}

		proposalCategories = getReferences("proposal_categories");
		keyProposals = getReferences("key_programmes");
		keyProposalDefault = getReference("key_programme_default");
		dataDistMedia = getReferences("data_distribution_media");
		sourceExtents = getReferences("source_extent");
		ditherPatterns = getReferences("dither_patterns");
		obsTypes = getReferences("obs_types");

		ibisModes = getModes("ibis_modes");
		spiModes = getModes("spi_modes");
		jemx1Modes = getModes("jemx1_modes");
		jemx2Modes = getModes("jemx2_modes");
		omcModes = getModes("omc_modes");

		propCatDefault = getReference("proposal_categories_default");
		dataDistDefault = getReference("data_distribution_media_default");
		srcExtDefault = getReference("source_extent_default");
		ditherDefault = getReference("dither_patterns_default");
		obsTypesDefault = getReference("obs_types_default");

		ibisModeDefault = getReference("ibis_mode_default");
		spiModeDefault = getReference("spi_mode_default");
		jemx1ModeDefault = getReference("jemx1_mode_default");
		jemx2ModeDefault = getReference("jemx2_mode_default");
		omcModeDefault = getReference("omc_mode_default");
	}

	/**
		Create basic Hashtable.
	**/
	private void initHashtable()
	{
		hashtable = new Hashtable();

		hashtable.put(Keys.PROP_TYPE_CP_POINTED.getKey(),
					  Keys.PROP_TYPE_CP_POINTED);
		hashtable.put(Keys.PROP_TYPE_OPEN_TIME.getKey(),
					  Keys.PROP_TYPE_OPEN_TIME);
		hashtable.put(Keys.PROP_TYPE_KEYPROG.getKey(),
					  Keys.PROP_TYPE_KEYPROG);
		hashtable.put(Keys.PROP_TYPE_TOO.getKey(),
					  Keys.PROP_TYPE_TOO);
		hashtable.put(Keys.PROP_TYPE_TOO_INTAC.getKey(),
					  Keys.PROP_TYPE_TOO_INTAC);
		hashtable.put(Keys.PROP_TYPE_CALIBRATION.getKey(),
					  Keys.PROP_TYPE_CALIBRATION);
		hashtable.put(Keys.PROP_TYPE_ENGINEERING.getKey(),
					  Keys.PROP_TYPE_ENGINEERING);
		hashtable.put(Keys.PROP_TYPE_CP_SURVEY.getKey(),
					  Keys.PROP_TYPE_CP_SURVEY);
		hashtable.put(Keys.PROP_TYPE_KP_AO.getKey(),
					  Keys.PROP_TYPE_KP_AO);

		hashtable.put(Keys.PROP_SUBTYPE_IBIS.getKey(),
					  Keys.PROP_SUBTYPE_IBIS);
		hashtable.put(Keys.PROP_SUBTYPE_SPI.getKey(),
					  Keys.PROP_SUBTYPE_SPI);
		hashtable.put(Keys.PROP_SUBTYPE_JEMX.getKey(),
					  Keys.PROP_SUBTYPE_JEMX);
		hashtable.put(Keys.PROP_SUBTYPE_OMC.getKey(),
					  Keys.PROP_SUBTYPE_OMC);
		hashtable.put(Keys.PROP_SUBTYPE_USA.getKey(),
					  Keys.PROP_SUBTYPE_USA);
		hashtable.put(Keys.PROP_SUBTYPE_RUSSIA.getKey(),
					  Keys.PROP_SUBTYPE_RUSSIA);
		hashtable.put(Keys.PROP_SUBTYPE_ISDC.getKey(),
					  Keys.PROP_SUBTYPE_ISDC);
		hashtable.put(Keys.PROP_SUBTYPE_MS1.getKey(),
					  Keys.PROP_SUBTYPE_MS1);
		hashtable.put(Keys.PROP_SUBTYPE_MS2.getKey(),
					  Keys.PROP_SUBTYPE_MS2);
		hashtable.put(Keys.PROP_SUBTYPE_MS3.getKey(),
					  Keys.PROP_SUBTYPE_MS3);
		hashtable.put(Keys.PROP_SUBTYPE_PROJSCI.getKey(),
					  Keys.PROP_SUBTYPE_PROJSCI);
		hashtable.put(Keys.PROP_SUBTYPE_RUSSIA_OT.getKey(),
					  Keys.PROP_SUBTYPE_RUSSIA_OT);
		hashtable.put(Keys.PROP_SUBTYPE_GENERAL.getKey(),
					  Keys.PROP_SUBTYPE_GENERAL);
		// These three constants are reached through the interfaces this class implements, hence
		// the unqualified names.
		hashtable.put(PROP_SUBTYPE_GPS.getKey(),
					  PROP_SUBTYPE_GPS);
		hashtable.put(PROP_SUBTYPE_GCDE.getKey(),
					  PROP_SUBTYPE_GCDE);
		hashtable.put(PROP_SUBTYPE_FACILITY.getKey(),
					  PROP_SUBTYPE_FACILITY);

		// These two entries map a key to a different constant. The key of PROP_CAT_COMP_OBJ
		// resolves to PROP_CAT_GALACTIC, and the key of PROP_CAT_AGN resolves to
		// PROP_CAT_EXTRA_GALACTIC.
		hashtable.put(Keys.PROP_CAT_COMP_OBJ.getKey(),
					  Keys.PROP_CAT_GALACTIC);
		hashtable.put(Keys.PROP_CAT_AGN.getKey(),
					  Keys.PROP_CAT_EXTRA_GALACTIC);
		hashtable.put(Keys.PROP_CAT_NUCLEO.getKey(),
					  Keys.PROP_CAT_NUCLEO);

		hashtable.put(Keys.KEYPROG_GALACTIC_CENTER.getKey(),
					  Keys.KEYPROG_GALACTIC_CENTER);
		hashtable.put(Keys.KEYPROG_NORTH_ECL_POLE.getKey(),
					  Keys.KEYPROG_NORTH_ECL_POLE);
		hashtable.put(Keys.KEYPROG_CYGNUS_REGION.getKey(),
					  Keys.KEYPROG_CYGNUS_REGION);
		hashtable.put(Keys.KEYPROG_INNER_GALACTIC_DISK.getKey(),
					  Keys.KEYPROG_INNER_GALACTIC_DISK);
		hashtable.put(Keys.KEYPROG_SMC_47_TUC.getKey(),
					  Keys.KEYPROG_SMC_47_TUC);
		hashtable.put(Keys.KEYPROG_VIRGO_CLUSTER.getKey(),
					  Keys.KEYPROG_VIRGO_CLUSTER);

		hashtable.put(Keys.DD_MEDIUM_NETWORK.getKey(),
					  Keys.DD_MEDIUM_NETWORK);
		hashtable.put(Keys.DD_MEDIUM_DVD.getKey(),
					  Keys.DD_MEDIUM_DVD);

		hashtable.put(Keys.SRC_EXT_POINT.getKey(),
					  Keys.SRC_EXT_POINT);
		hashtable.put(Keys.SRC_EXT_DIFFUSE.getKey(),
					  Keys.SRC_EXT_DIFFUSE);

		hashtable.put(Keys.DITHER_NO_PREF.getKey(),
					  Keys.DITHER_NO_PREF);
		hashtable.put(Keys.DITHER_STARE.getKey(),
					  Keys.DITHER_STARE);
		hashtable.put(Keys.DITHER_HEX.getKey(),
					  Keys.DITHER_HEX);
		hashtable.put(Keys.DITHER_5x5.getKey(),
					  Keys.DITHER_5x5);
		hashtable.put(Keys.DITHER_5x5_SEQ.getKey(),
					  Keys.DITHER_5x5_SEQ);
		hashtable.put(Keys.DITHER_GPS.getKey(),
					  Keys.DITHER_GPS);
		hashtable.put(Keys.DITHER_GCDE.getKey(),
					  Keys.DITHER_GCDE);
		hashtable.put(Keys.DITHER_CUSTOM.getKey(),
					  Keys.DITHER_CUSTOM);

		hashtable.put(Keys.OBS_TYPE_NORMAL.getKey(),
					  Keys.OBS_TYPE_NORMAL);
		hashtable.put(Keys.OBS_TYPE_FIXED_TIME.getKey(),
					  Keys.OBS_TYPE_FIXED_TIME);
		hashtable.put(Keys.OBS_TYPE_TOO.getKey(),
					  Keys.OBS_TYPE_TOO);

		hashtable.put(Keys.PRIME_INST_IBIS.getKey(),
					  Keys.PRIME_INST_IBIS);
		hashtable.put(Keys.PRIME_INST_SPI.getKey(),
					  Keys.PRIME_INST_SPI);
		hashtable.put(Keys.PRIME_INST_BOTH.getKey(),
					  Keys.PRIME_INST_BOTH);
		hashtable.put(Keys.PRIME_INST_NONE.getKey(),
					  Keys.PRIME_INST_NONE);
		hashtable.put(Keys.PRIME_INST_JEMX1.getKey(),
					  Keys.PRIME_INST_JEMX1);
		hashtable.put(Keys.PRIME_INST_JEMX2.getKey(),
					  Keys.PRIME_INST_JEMX2);
		hashtable.put(Keys.PRIME_INST_OMC.getKey(),
					  Keys.PRIME_INST_OMC);

		hashtable.put(Keys.IBIS_MODE_STANDBY.getKey(),
					  Keys.IBIS_MODE_STANDBY);
		hashtable.put(Keys.IBIS_MODE_STANDARD.getKey(),
					  Keys.IBIS_MODE_STANDARD);
		hashtable.put(Keys.IBIS_MODE_POLAR.getKey(),
					  Keys.IBIS_MODE_POLAR);
		hashtable.put(Keys.IBIS_MODE_PHOTON.getKey(),
					  Keys.IBIS_MODE_PHOTON);
		hashtable.put(Keys.IBIS_MODE_DIAG.getKey(),
					  Keys.IBIS_MODE_DIAG);
		hashtable.put(Keys.IBIS_MODE_NOT_USED.getKey(),
					  Keys.IBIS_MODE_NOT_USED);

		hashtable.put(Keys.SPI_MODE_CONF.getKey(),
					  Keys.SPI_MODE_CONF);
		hashtable.put(Keys.SPI_MODE_PHOTON.getKey(),
					  Keys.SPI_MODE_PHOTON);
		hashtable.put(Keys.SPI_MODE_EMCY.getKey(),
					  Keys.SPI_MODE_EMCY);
		hashtable.put(Keys.SPI_MODE_PSD_CAL.getKey(),
					  Keys.SPI_MODE_PSD_CAL);
		hashtable.put(Keys.SPI_MODE_NOT_USED.getKey(),
					  Keys.SPI_MODE_NOT_USED);

		hashtable.put(Keys.JEMX_MODE_SETUP.getKey(),
					  Keys.JEMX_MODE_SETUP);
		hashtable.put(Keys.JEMX_MODE_DATA_TAKING.getKey(),
					  Keys.JEMX_MODE_DATA_TAKING);
		hashtable.put(Keys.JEMX_MODE_ECAL.getKey(),
					  Keys.JEMX_MODE_ECAL);
		hashtable.put(Keys.JEMX_MODE_DCAL.getKey(),
					  Keys.JEMX_MODE_DCAL);
		hashtable.put(Keys.JEMX_MODE_DIAG_DUMP.getKey(),
					  Keys.JEMX_MODE_DIAG_DUMP);
		hashtable.put(Keys.JEMX_MODE_NOT_USED.getKey(),
					  Keys.JEMX_MODE_NOT_USED);
		hashtable.put(Keys.JEMX_MODE_SAFE_DORM.getKey(),
					  Keys.JEMX_MODE_SAFE_DORM);

		hashtable.put(Keys.OMC_MODE_STANDBY.getKey(),
					  Keys.OMC_MODE_STANDBY);
		hashtable.put(Keys.OMC_MODE_NORMAL.getKey(),
					  Keys.OMC_MODE_NORMAL);
		hashtable.put(Keys.OMC_MODE_FAST.getKey(),
					  Keys.OMC_MODE_FAST);
		hashtable.put(Keys.OMC_MODE_DC_CAL.getKey(),
					  Keys.OMC_MODE_DC_CAL);
		hashtable.put(Keys.OMC_MODE_FF_CAL.getKey(),
					  Keys.OMC_MODE_FF_CAL);
		hashtable.put(Keys.OMC_MODE_NOT_USED.getKey(),
					  Keys.OMC_MODE_NOT_USED);
		// Entries like this one and the two option entries below are not mode lists, but placing
		// them in the table lets getRef resolve their keys as well.
		hashtable.put(ModeParamKeys.OMC_WINDOW_SIZE.getKey(),
					  ModeParamKeys.OMC_WINDOW_SIZE);

		hashtable.put(ModeParamKeys.OPTION_DITHER.getKey(),
					  ModeParamKeys.OPTION_DITHER);
		hashtable.put(ModeParamKeys.OPTION_NORMAL.getKey(),
					  ModeParamKeys.OPTION_NORMAL);

		// Lets a configured value equal to the key of NOT_SET resolve to a Reference instead of
		// being reported as missing.
		hashtable.put(Keys.NOT_SET.getKey(),
					  Keys.NOT_SET);
	}

	/**
		Obtain an array of arrays of substrings from the standard configuration
		file.
		@param length	the number of arrays required
		@param tag		the root tag to search for in the configuration file
						The tag parameter - tagN - the array number is
						appended to the root to generate the tag to search for
						in the configuration file.
		@param startIndex index for start of array numbering
		@return	The array of arrays of substrings, one array for each tag.
	**/
	private String[][] getSubstrings(int length, String tag, int startIndex)
	{
		Vector v = new Vector();
		// Each pass reads the string list stored under tag followed by the index. For example, tag
		// "x" with indices 0 and 1 reads x0 and then x1.
		for(int i = startIndex; i < length; i++)
			v.addElement(JarConfigReader.getInstance().readStrings(tag +
																   Integer.toString(i)));
		// The second dimension is only a placeholder: copyInto replaces each row with the array
		// read from the configuration, so rows can differ in length.
		String[][] subs = new String[length][v.size()];
		v.copyInto(subs);

		return subs;
	}

	/**
	   Get Reference From String Store.
	   @param key The key string to search for.
	   @return The Reference corresponding to <i>key</i>
	**/
	public Reference getRef(String key)
	{
		// Looks the key up directly, without reading the configuration, and reports a miss with an
		// empty tag; the caller then gets null.
		log.debug("Looking up Reference for " + key);
		Reference r = (Reference)hashtable.get(key);
		if(r == null)
			referenceError(key, "");

		return r;
	}

	/**
	   Get Reference From String Store.
	   @param tag The tag to read for the requested key
	   @return The Reference corresponding to
	   		   the tag from the configuration file
	**/
	public Reference getReference(String tag)
	{
		// Reads one string under tag from the configuration and resolves it. If the string is not
		// in the table, the miss is logged and null is returned.
		String key = JarConfigReader.getInstance().readString(tag);
		log.debug("Looking up Reference for " + key);
		Reference r = (Reference)hashtable.get(key);
		if(r == null)
			referenceError(key, tag);

		return r;
	}

	/**
		Get a list of References from the string store.
		@param tag the tag to search for in the configuration file
		@return the list of References.
	**/
	public Reference[] getReferences(String tag)
	{
		String[] keys = JarConfigReader.getInstance().readStrings(tag);
		// Sized to the configured list. An unknown key leaves a null at its position instead of
		// shortening the array.
		Reference[] refs = new Reference[keys.length];

		for(int i = 0; i < refs.length; i++)
		{
			log.debug("Looking up Reference for " + keys[i]);
			Reference r = (Reference)hashtable.get(keys[i]);
			if(r == null)
				referenceError(keys[i], tag);
			else
				refs[i] = r;
		}

		return refs;
	}

	/**
		Get a list of modes and number of parameters for an instrument from
		the string store.
		@param tag the tag to search for in the configuration file
		@return the information extracted from the string store.
	**/
	private ModeInfo getModes(String tag)
	{
		// The configured list alternates mode key and parameter count. For example, [k1, "3", k2,
		// "0"] gives modes [R1, R2] and numParams [3, 0].
		String[] keys = JarConfigReader.getInstance().readStrings(tag);
		Vector m = new Vector();
		Vector np = new Vector();
		ModeInfo modeInfo = new ModeInfo();

		try
		{
			log.debug(tag + ":");
			for(int i =0; i < keys.length; i += 2)
			{
				Reference r = (Reference)hashtable.get(keys[i]);
				if(r == null)
					referenceError(keys[i], tag);
				else
					m.addElement(r);

				// The count of an unknown mode is skipped too, which keeps modes and numParams
				// aligned. With an odd-length list the last mode has no count, so modes ends up
				// one longer than numParams.
				if((i+1) >= keys.length)
					Debug.error("Number of parameters missing from end of " + tag);
				else if(r != null)
				{
					// Parses the count. Non-numeric text throws NumberFormatException, which the
					// catch below handles.
					np.addElement(new Integer(keys[i+1]));
					log.debug(keys[i] + " mode has " + keys[i+1] +
							  " parameters");
				}
			}

			modeInfo.modes = new Reference[m.size()];
			m.copyInto(modeInfo.modes);
			modeInfo.numParams = new int[np.size()];
			Enumeration e = np.elements();
			for(int j = 0; e.hasMoreElements(); j++)
				modeInfo.numParams[j] = ((Integer)e.nextElement()).intValue();
		}
		catch(NumberFormatException e)
		{
			// The exception arrives before modes and numParams are assigned, so the returned
			// ModeInfo keeps the values it was constructed with. The error is reported, not
			// rethrown.
			Debug.error("Error parsing number of parameters: " + tag);
		}

		return modeInfo;
	}

	/**
	   Report null error generated from string store.
	   @param key The string key which caused a null reference to be
	   		  requested.
	**/
	private void referenceError(String key, String tag)
	{
		// The Throwable is created only so the log records the calling stack. Nothing is thrown,
		// so the caller carries on with its null result.
		log.error("Null Reference object for " + key + " (" + tag + ")" + " from:\n",
				  new Throwable()
						);
	}

	/**
	 * The first call builds the store, which reads the whole configuration. Every later call
	 * returns that same object.
	 */
	public static PGTStringStore getInstance()
	{
		if(store == null)
			store = new PGTStringStore();

		return store;
	}

	/**
		Return the list of proposal types.
		@return the proposal types.
	**/
	public Reference[] getProposalTypes()
	{
		// Returns the stored array itself, so every caller shares one array. Entries may be null
		// where a configured key was unknown.
		return proposalTypes;
	}

	/**
		Return the list of proposal subtypes for a proposal type.
		@param propIndex the index of the proposal type requested.
		@return the proposal subtypes.
	**/
	public Reference[] getProposalSubtypes(int propIndex)
	{
		// propIndex is a position in the array from getProposalTypes. An index outside it throws
		// ArrayIndexOutOfBoundsException.
		return proposalSubtypes[propIndex];
	}

	/**
	 * Exposes only the mode References; the parameter counts parsed alongside them stay inside the
	 * ModeInfo.
	 */
	public Reference[] getIbisModes()
	{
		return ibisModes.modes;
	}

	public Reference[] getSpiModes()
	{
		return spiModes.modes;
	}

	public Reference[] getJemx1Modes()
	{
		return jemx1Modes.modes;
	}

	public Reference[] getJemx2Modes()
	{
		return jemx2Modes.modes;
	}

	public Reference[] getOmcModes()
	{
		return omcModes.modes;
	}

	/**
	 * Each default is resolved from its own configuration tag and is null if the configured key
	 * was not in the table.
	 */
	public Reference getPropCatDefault() { return propCatDefault; }
	public Reference getDataDistDefault() { return dataDistDefault; }
	public Reference getSrcExtDefault() { return srcExtDefault; }
	public Reference getDitherDefault() { return ditherDefault; }

	public Reference[] getProposalCategories() { return proposalCategories; }

	public Reference[] getKeyProposals() { return keyProposals; }

	/**
	 * Returns the Reference read from key_programme_default.
	 */
	public Reference getDefaultKeyProject() { return keyProposalDefault; }

	public Reference[] getDataDistMedia() { return dataDistMedia; }

	public Reference[] getSourceExtents() { return sourceExtents; }

	public Reference[] getDitherPatterns() { return ditherPatterns; }

	public Reference[] getObsTypes() { return obsTypes; }

	/**
	 * Resolved from obs_types_default. It is not checked against the obsTypes list.
	 */
	public Reference getObsTypesDefault() { return obsTypesDefault; }

	/**
	 * The five mode defaults come from their own tags. They are not checked against the mode lists
	 * returned above.
	 */
	public Reference getIbisModeDefault() { return ibisModeDefault; }

	public Reference getSpiModeDefault() { return spiModeDefault; }

	public Reference getJemx1ModeDefault() { return jemx1ModeDefault; }

	public Reference getJemx2ModeDefault() { return jemx2ModeDefault; }

	public Reference getOmcModeDefault() { return omcModeDefault; }
};
