package esa.isoc.gui.document;

import java.util.regex.Pattern;

/**
 * A number in exponent notation, at most maxChars characters: [sign] digits [. digits], then
 * optionally 'E' [sign] digits. The mantissa may be a bare point (".E5", "-.E3"), which
 * GuiExponentField reads as zero. A typed 'e' becomes 'E', the only form its DecimalFormat parses.
 */
public class ExponentDocument extends FilteredDocument {

  private static final long serialVersionUID = 1L;

  private static final Pattern MANTISSA = Pattern.compile("[+-]?\\d*\\.?\\d*");
  private static final Pattern WITH_EXPONENT = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d*)E[+-]?\\d*");

  private final int maxChars;

  public ExponentDocument(int maxChars) {
    this.maxChars = maxChars;
  }

  @Override
  protected String adjust(String before, String inserted, String after) {
    String ins = inserted.replace('e', 'E');
    String text = before + ins + after;
    boolean ok = text.length() <= maxChars
        && (MANTISSA.matcher(text).matches() || WITH_EXPONENT.matcher(text).matches());
    return ok ? ins : null;
  }
}
