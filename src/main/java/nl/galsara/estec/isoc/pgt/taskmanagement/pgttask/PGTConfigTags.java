package nl.galsara.estec.isoc.pgt.taskmanagement.pgttask;

/**
 * This file stores the tags for tabulars and lists information that are
 * supposed to come from the file "pgtconfig.xml"
 * 
 */

public interface PGTConfigTags {
  /**
   * The following string constants represent (level 1) tags which are used
   * to get configuration parameters from the pgtconfig.xml file.
   */

  /**
   * See {@link nl.galsara.estec.isoc.pgt.proposals.PropoType}. Set effect of
   * pgtconfig files:
   * <ul>
   * <li>Each <value> value corresponds to one line in the table (of class
   * {@link nl.galsara.estec.isoc.pgt.proposals.PropoType}).
   */
  String PROPOSAL_TYPES = "proposal_types";

  /**
   * See {@link nl.galsara.estec.isoc.pgt.proposals.PropoCategory}. Set effect of
   * pgtconfig files:
   * <ul>
   * <li>Each <value> value corresponds to one line in the table (of class
   * {@link nl.galsara.estec.isoc.pgt.proposals.PropoCategory}).
   */

  String PROPOSAL_CATEGORIES = "proposal_categories";

  /**
   * See {@link nl.galsara.estec.isoc.pgt.proposals.KeyProgramme} . Set effect of
   * pgtconfig files:
   * <ul>
   * <li>Each <value> value corresponds to one line in the table (of class
   * {@link nl.galsara.estec.isoc.pgt.proposals.KeyProgramme}).
   */
  String KEY_PROPOSALS = "key_programmes";

  /** The default choice for {@link #KEY_PROPOSALS} */
  String KEY_PROPOSAL_DEFAULT = "key_programme_default";

  /**
   * See {@link nl.galsara.estec.isoc.pgt.proposals.PropoSubtype}. Set effect of
   * pgtconfig files:
   * <ul>
   * <li>Each <value> value corresponds to one line in the table (of class
   * {@link nl.galsara.estec.isoc.pgt.proposals.PropoSubtype}).
   */
  String PROPOSAL_SUBTYPES = "proposal_subtypes";

  /**
   * Each of these strings is a level 1 tag name looked up in pgtconfig.xml, so it must match the
   * file's tag exactly.
   */
  String DATA_DIST_MEDIA = "data_distribution_media";

  String SOURCE_EXTENT = "source_extent";

  String DITHER_PATTERNS = "dither_patterns";

  String PRIME_INSTRUMENTS = "prime_instruments";

  String IBIS_MODES = "ibis_modes";

  /**
   * Each *_mode_parameters tag pairs by name with the *_modes tag above it, for IBIS, SPI, JEMX1,
   * JEMX2 and OMC alike.
   */
  String IBIS_MODE_PARAMS = "ibis_mode_parameters";

  String SPI_MODES = "spi_modes";

  String SPI_MODE_PARAMS = "spi_mode_parameters";

  String JEMX1_MODES = "jemx1_modes";

  String JEMX1_MODE_PARAMS = "jemx1_mode_parameters";

  String JEMX2_MODES = "jemx2_modes";

  String JEMX2_MODE_PARAMS = "jemx2_mode_parameters";

  String OMC_MODES = "omc_modes";

  String OMC_MODE_PARAMS = "omc_mode_parameters";

  /** The default choice for {@link #PROPOSAL_CATEGORIES} */
  String PROPOSAL_CATEGORIES_DEFAULT = "proposal_categories_default";

  /**
   * The default choice for DATA_DIST_MEDIA.
   */
  String DATA_DIST_MEDIA_DEFAULT = "data_distribution_media_default";

  // Other default values for the subtables

  String SOURCE_EXTENT_DEFAULT = "source_extent_default";

  /**
   * The default choice for DITHER_PATTERNS.
   */
  String DITHER_PATTERNS_DEFAULT = "dither_patterns_default";

  String OBS_TYPES = "obs_types";

  /**
   * The default choice for OBS_TYPES.
   */
  String OBS_TYPES_DEFAULT = "obs_types_default";

  /**
   * The per-instrument mode defaults use the singular "mode" in the tag, unlike the plural list
   * tags such as "ibis_modes".
   */
  String IBIS_MODE_DEFAULT = "ibis_mode_default";

  String SPI_MODE_DEFAULT = "spi_mode_default";

  String JEMX1_MODE_DEFAULT = "jemx1_mode_default";

  String JEMX2_MODE_DEFAULT = "jemx2_mode_default";

  String OMC_MODE_DEFAULT = "omc_mode_default";

}
