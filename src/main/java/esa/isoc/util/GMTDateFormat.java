package esa.isoc.util;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A {@link SimpleDateFormat} that always formats and parses in GMT, with locale-independent
 * symbols, e.g. {@code new GMTDateFormat("yyyy-MM-dd.HH:mm:ss").format(date)}.
 * Like its superclass it is not thread-safe.
 */
public class GMTDateFormat extends SimpleDateFormat {

  private static final long serialVersionUID = 1L;

  /**
   * @param pattern a {@link SimpleDateFormat} pattern
   * @throws IllegalArgumentException if the pattern is invalid
   */
  public GMTDateFormat(String pattern) {
    super(pattern, Locale.ROOT);
    setTimeZone(TimeZone.getTimeZone("GMT"));
  }
}
