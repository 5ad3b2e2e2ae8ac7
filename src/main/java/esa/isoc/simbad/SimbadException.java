package esa.isoc.simbad;

/**
 * A SIMBAD lookup failed: SIMBAD is not configured, could not be reached or gave a reply that
 * could not be read. A name that SIMBAD does not know is an {@link UnknownSourceException}.
 */
public class SimbadException extends Exception {

  private static final long serialVersionUID = 1L;

  public SimbadException(String message) {
    super(message);
  }

  public SimbadException(String message, Throwable cause) {
    super(message, cause);
  }
}
