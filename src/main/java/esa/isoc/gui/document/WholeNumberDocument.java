package esa.isoc.gui.document;

import java.util.regex.Pattern;

/**
 * Digits only, at most maxChars characters, with an optional leading '-' when minus signs are
 * allowed (a lone "-" is accepted while typing).
 */
public class WholeNumberDocument extends FilteredDocument {

  private static final long serialVersionUID = 1L;

  private static final Pattern UNSIGNED = Pattern.compile("\\d*");
  private static final Pattern SIGNED = Pattern.compile("-?\\d*");

  private final int maxChars;
  private final boolean allowMinus;

  /** Non-negative whole numbers. */
  public WholeNumberDocument(int maxChars) {
    this(maxChars, false);
  }

  public WholeNumberDocument(int maxChars, boolean allowMinus) {
    this.maxChars = maxChars;
    this.allowMinus = allowMinus;
  }

  @Override
  protected String adjust(String before, String inserted, String after) {
    String text = before + inserted + after;
    boolean ok = text.length() <= maxChars && (allowMinus ? SIGNED : UNSIGNED).matcher(text).matches();
    return ok ? inserted : null;
  }
}
