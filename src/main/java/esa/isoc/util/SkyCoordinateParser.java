package esa.isoc.util;

import java.text.ParseException;
import java.util.Objects;

/**
 * Reads a right ascension or declination typed by a user, either as decimal degrees
 * ("83.6331", "-5.25") or sexagesimal ("5:34:31.9", "05 34 31.9", "+22:0:52.2").
 * The result is always in degrees: a sexagesimal RA is read as hours and multiplied by 15.
 */
public interface SkyCoordinateParser {

  /** How the text was written. */
  enum CoordinateFormat {
    DECIMAL, SEXAGESIMAL
  }

  /** A parsed coordinate: its value in degrees and the format it was written in. */
  final class ParseResult {
    private final CoordinateFormat format;
    private final Double value;

    public ParseResult(CoordinateFormat format, double valueDeg) {
      this.format = Objects.requireNonNull(format, "format");
      this.value = valueDeg;
    }

    public CoordinateFormat getFormat() {
      return format;
    }

    /** Degrees; never null. */
    public Double getValue() {
      return value;
    }

    @Override
    public String toString() {
      return format + " " + value;
    }
  }

  /**
   * @return the right ascension in degrees, 0 to 360; never null
   * @throws ParseException if the text is empty, malformed or out of range; the message can be
   *         shown to the user
   */
  ParseResult parseRa(String text) throws ParseException;

  /**
   * @return the declination in degrees, -90 to +90; never null
   * @throws ParseException if the text is empty, malformed or out of range; the message can be
   *         shown to the user
   */
  ParseResult parseDec(String text) throws ParseException;
}
