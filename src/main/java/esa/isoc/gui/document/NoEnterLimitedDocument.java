package esa.isoc.gui.document;

/**
 * Text of one line and at most maxChars characters. Enter adds nothing; line breaks in pasted or
 * set text become single spaces, and text beyond the limit is cut off.
 */
public class NoEnterLimitedDocument extends FilteredDocument {

  private static final long serialVersionUID = 1L;

  private final int maxChars;

  public NoEnterLimitedDocument(int maxChars) {
    this.maxChars = maxChars;
  }

  @Override
  protected String adjust(String before, String inserted, String after) {
    String ins = inserted.replaceAll("^[\r\n]+|[\r\n]+$", "").replaceAll("[\r\n]+", " ");
    int room = maxChars - before.length() - after.length();
    if (ins.isEmpty() || room <= 0) {
      return null;
    }
    return ins.length() > room ? ins.substring(0, room) : ins;
  }
}
