package esa.isoc.util;

import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The default {@link SkyCoordinateParser}.
 * <ul>
 * <li>Decimal degrees: digits with an optional fraction ("83.6331", ".5", "12."); a Dec may carry
 * a sign. Exponents, "NaN", "Infinity" and a decimal comma are refused.</li>
 * <li>Sexagesimal: three fields separated by ":" or blanks; the first two are whole numbers of
 * one or two digits, not necessarily zero-padded ("5:7:9.25"); the seconds may have a fraction.
 * A Dec may carry a sign ("+", "-" or the Unicode minus). Minutes and seconds must be below 60.</li>
 * <li>Ranges: RA 0 to 360 degrees or 0 to 24 hours, Dec -90 to +90 degrees; both bounds
 * inclusive.</li>
 * </ul>
 * Leading and trailing blanks are ignored. Thread-safe: it keeps no state.
 */
public class SkyCoordinateParserImpl implements SkyCoordinateParser {

  private static final String SIGN = "([+\\-\u2212]?)";
  private static final String NUMBER = "(\\d+(?:\\.\\d*)?|\\.\\d+)";
  private static final String SEP = "(?:\\s*:\\s*|\\s+)";
  private static final String SEXAGESIMAL = "(\\d{1,2})" + SEP + "(\\d{1,2})" + SEP + "(\\d{1,2}(?:\\.\\d*)?)";

  private static final Pattern RA_DECIMAL = Pattern.compile("\\+?" + NUMBER);
  private static final Pattern DEC_DECIMAL = Pattern.compile(SIGN + NUMBER);
  private static final Pattern RA_SEXAGESIMAL = Pattern.compile("\\+?" + SEXAGESIMAL);
  private static final Pattern DEC_SEXAGESIMAL = Pattern.compile(SIGN + "\\s*" + SEXAGESIMAL);

  public SkyCoordinateParserImpl() {
    // stateless
  }

  @Override
  public ParseResult parseRa(String text) throws ParseException {
    String s = trimmed(text, "RA");
    Matcher m = RA_DECIMAL.matcher(s);
    if (m.matches()) {
      double deg = Double.parseDouble(m.group(1));
      if (deg > 360.0) {
        throw error("RA", s, "must be between 0 and 360 degrees");
      }
      return new ParseResult(CoordinateFormat.DECIMAL, deg);
    }
    m = RA_SEXAGESIMAL.matcher(s);
    if (m.matches()) {
      double hours = sexagesimal("RA", s, m.group(1), m.group(2), m.group(3));
      if (hours > 24.0) {
        throw error("RA", s, "must be between 0 and 24 hours");
      }
      return new ParseResult(CoordinateFormat.SEXAGESIMAL, hours * 15.0);
    }
    throw error("RA", s, "expected decimal degrees (83.6331) or hh:mm:ss.s (05:34:31.9)");
  }

  @Override
  public ParseResult parseDec(String text) throws ParseException {
    String s = trimmed(text, "Dec");
    Matcher m = DEC_DECIMAL.matcher(s);
    CoordinateFormat format;
    double deg;
    if (m.matches()) {
      format = CoordinateFormat.DECIMAL;
      deg = Double.parseDouble(m.group(2));
    } else {
      m = DEC_SEXAGESIMAL.matcher(s);
      if (!m.matches()) {
        throw error("Dec", s, "expected decimal degrees (-5.25) or \u00b1dd:mm:ss.s (+22:00:52.2)");
      }
      format = CoordinateFormat.SEXAGESIMAL;
      deg = sexagesimal("Dec", s, m.group(2), m.group(3), m.group(4));
    }
    if (deg > 90.0) {
      throw error("Dec", s, "must be between -90 and +90 degrees");
    }
    boolean negative = !m.group(1).isEmpty() && m.group(1).charAt(0) != '+';
    return new ParseResult(format, negative ? -deg : deg);
  }

  /** Whole units plus minutes and seconds, as a fraction of units. */
  private static double sexagesimal(String what, String text, String units, String minutes, String seconds)
      throws ParseException {
    int min = Integer.parseInt(minutes);
    double sec = Double.parseDouble(seconds);
    if (min >= 60) {
      throw error(what, text, "minutes must be below 60");
    }
    if (sec >= 60.0) {
      throw error(what, text, "seconds must be below 60");
    }
    return Integer.parseInt(units) + min / 60.0 + sec / 3600.0;
  }

  private static String trimmed(String text, String what) throws ParseException {
    String s = text == null ? "" : text.trim();
    if (s.isEmpty()) {
      throw new ParseException("No " + what + " given", 0);
    }
    return s;
  }

  private static ParseException error(String what, String text, String reason) {
    return new ParseException("Cannot read " + what + " '" + text + "': " + reason, 0);
  }
}
