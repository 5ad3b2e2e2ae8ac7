package esa.isoc.gui.document;

/**
 * Text of at most rows lines and at most cols*rows characters in all; a line itself may be longer
 * than cols (it wraps). An insert that would break either limit is refused whole.
 */
public class LimitedLinesDocument extends FilteredDocument {

  private static final long serialVersionUID = 1L;

  private final int maxLines;
  private final int maxChars;

  public LimitedLinesDocument(int cols, int rows) {
    this.maxLines = rows;
    this.maxChars = cols * rows;
  }

  @Override
  protected String adjust(String before, String inserted, String after) {
    String text = before + inserted + after;
    if (text.length() > maxChars) {
      return null;
    }
    int lines = 1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '\n') {
        lines++;
      }
    }
    return lines <= maxLines ? inserted : null;
  }
}
