package esa.isoc.util.etc;

/**
 * Instrument identifiers. Empty on purpose: nothing of it is used, and a constant here that has
 * the same name as one in the PGT's Keys (such as OMC_MODE_NORMAL or JEMX_MODE_DATA_TAKING) would
 * make that name ambiguous in classes implementing both, such as Mode.
 */
public interface InstrumentIds {
}
