package esa.isoc.pgt.model;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A declination in degrees, arcminutes and arcseconds, built from text such as "-00:30:00.0". The
 * sign is kept apart from the degrees, so "-00:30:00" keeps it although its degrees are 0. The
 * layout is the one SourceListDialog.EquatorialCoordinates checks.
 */
public class DMS {
  /** Optional sign, then the same fields as HMS. */
  private static final Pattern PATTERN = Pattern.compile("([-+]?)" + HMS.FIELDS);

  private final int sign;
  private final int degrees;
  private final int min;
  private final double sec;
  private final int secDecimals;

  /**
   * @throws NumberFormatException
   *             if the text is not "[+-]d[d]:mm:ss[.s[s]]", a field is out of range (minutes and
   *             seconds below 60) or the value exceeds 90 degrees
   */
  public DMS(String text) {
    Matcher m = HMS.match(PATTERN, text, "DEC", "[+-]dd:mm:ss.ss");
    this.sign = "-".equals(m.group(1)) ? -1 : 1;
    this.degrees = Integer.parseInt(m.group(2));
    this.min = HMS.checkMinutes(m.group(3), text);
    this.sec = HMS.checkSeconds(m.group(4), text);
    this.secDecimals = m.group(5) == null ? 0 : m.group(5).length();
    if (Math.abs(getVal()) > 90.0) {
      throw new NumberFormatException("DEC must be between -90 and +90 degrees: " + text);
    }
  }

  /** -1 or +1. */
  public int getSign() {
    return sign;
  }

  /** Unsigned degrees. */
  public int getDegrees() {
    return degrees;
  }

  public int getMin() {
    return min;
  }

  public double getSec() {
    return sec;
  }

  /** Signed decimal degrees. */
  public double getVal() {
    return sign * (degrees + min / 60.0 + sec / 3600.0);
  }

  /** "±dd:mm:ss", always signed, with the seconds' decimals as given, e.g. "-00:30:00.0". */
  @Override
  public String toString() {
    return String.format(Locale.ROOT, "%s%02d:%02d:%s", sign < 0 ? "-" : "+", degrees, min,
        HMS.formatSeconds(sec, secDecimals));
  }
}
