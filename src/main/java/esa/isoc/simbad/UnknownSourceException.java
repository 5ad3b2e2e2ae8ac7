package esa.isoc.simbad;

/**
 * SIMBAD does not know the given name (or the name was empty).
 */
public class UnknownSourceException extends SimbadException {

  private static final long serialVersionUID = 1L;

  public UnknownSourceException(String sourceName) {
    super("Source '" + sourceName + "' is not known to SIMBAD");
  }
}
