package esa.isoc.gui.document;

import java.util.regex.Pattern;

/**
 * A decimal number: optional leading '+' or '-', digits and at most one '.'. Partial text such as
 * "-", "." or "3." is accepted while typing.
 */
public class DecimalDocument extends FilteredDocument {

  private static final long serialVersionUID = 1L;

  private final Pattern pattern;
  private final int maxChars;

  /** At most maxChars characters, sign and point included. */
  public DecimalDocument(int maxChars) {
    this.pattern = Pattern.compile("[+-]?\\d*\\.?\\d*");
    this.maxChars = maxChars;
  }

  /** At most intPlaces digits before the point and decPlaces after it. */
  public DecimalDocument(int intPlaces, int decPlaces) {
    this.pattern = Pattern.compile("[+-]?\\d{0," + intPlaces + "}(\\.\\d{0," + decPlaces + "})?");
    this.maxChars = Integer.MAX_VALUE;
  }

  @Override
  protected String adjust(String before, String inserted, String after) {
    String text = before + inserted + after;
    return text.length() <= maxChars && pattern.matcher(text).matches() ? inserted : null;
  }
}
