package esa.isoc.simbad;

/**
 * Resolves source names with SIMBAD.
 */
public interface ISimbadService {

  /**
   * Looks a source name up in SIMBAD. Never returns null.
   *
   * @throws UnknownSourceException if SIMBAD does not know the name, or the name is empty
   * @throws SimbadException if SIMBAD is not configured, cannot be reached or gives an unreadable reply
   */
  SimbadInformationBean lookupSource(String name) throws SimbadException;
}
