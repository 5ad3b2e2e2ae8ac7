package esa.isoc.pgt.model;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A right ascension in hours, minutes and seconds, built from text such as "05:34:31.94". The
 * layout is the one SourceListDialog.EquatorialCoordinates checks: one or two digits of hours,
 * two-digit minutes and seconds, and up to two decimals.
 */
public class HMS {
  /** Hours, minutes, seconds: the same fields as SourceListDialog's RA pattern. */
  static final String FIELDS = "(\\d{1,2}):(\\d{2}):(\\d{2}(?:\\.(\\d{1,2}))?)";

  private static final Pattern PATTERN = Pattern.compile(FIELDS);

  private final int hours;
  private final int min;
  private final double sec;
  /** Number of decimals the seconds were given with, so toString writes them back unchanged. */
  private final int secDecimals;

  /**
   * @throws NumberFormatException
   *             if the text is not "h[h]:mm:ss[.s[s]]", a field is out of range (minutes and
   *             seconds below 60) or the value exceeds 24 hours
   */
  public HMS(String text) {
    Matcher m = match(PATTERN, text, "RA", "hh:mm:ss.ss");
    this.hours = Integer.parseInt(m.group(1));
    this.min = checkMinutes(m.group(2), text);
    this.sec = checkSeconds(m.group(3), text);
    this.secDecimals = m.group(4) == null ? 0 : m.group(4).length();
    if (getVal() > 24.0) {
      throw new NumberFormatException("RA must not exceed 24 hours: " + text);
    }
  }

  public int getHours() {
    return hours;
  }

  public int getMin() {
    return min;
  }

  public double getSec() {
    return sec;
  }

  /** Decimal hours (not degrees). */
  public double getVal() {
    return hours + min / 60.0 + sec / 3600.0;
  }

  /** "hh:mm:ss" with the seconds' decimals as given, e.g. "05:34:31.9". */
  @Override
  public String toString() {
    return String.format(Locale.ROOT, "%02d:%02d:%s", hours, min, formatSeconds(sec, secDecimals));
  }

  static Matcher match(Pattern pattern, String text, String what, String layout) {
    if (text == null) {
      throw new NumberFormatException(what + " is missing; expected " + layout);
    }
    Matcher m = pattern.matcher(text.trim());
    if (!m.matches()) {
      throw new NumberFormatException(what + " must be " + layout + ", got '" + text + "'");
    }
    return m;
  }

  static int checkMinutes(String field, String text) {
    int value = Integer.parseInt(field);
    if (value > 59) {
      throw new NumberFormatException("Minutes must be below 60: " + text);
    }
    return value;
  }

  static double checkSeconds(String field, String text) {
    double value = Double.parseDouble(field);
    if (value >= 60.0) {
      throw new NumberFormatException("Seconds must be below 60: " + text);
    }
    return value;
  }

  /** Zero-padded seconds with the given number of decimals, e.g. "05", "05.2", "05.25". */
  static String formatSeconds(double seconds, int decimals) {
    int width = decimals == 0 ? 2 : 3 + decimals;
    return String.format(Locale.ROOT, "%0" + width + "." + decimals + "f", seconds);
  }
}
