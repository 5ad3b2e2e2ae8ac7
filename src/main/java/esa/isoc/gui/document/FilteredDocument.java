package esa.isoc.gui.document;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A PlainDocument that checks every insert against the text it would produce. Typing, pasting and
 * setText all go through it. A refused insert leaves the document as it was, also when it would
 * have replaced a selection; only setText (a replace of the whole text) still clears it. Removals
 * are not checked.
 */
abstract class FilteredDocument extends PlainDocument {

  private static final long serialVersionUID = 1L;

  /**
   * Decides an insert.
   *
   * @param before the text before the insert point
   * @param inserted the text to insert, never null or empty
   * @param after the text after the insert point (a replaced selection is already left out)
   * @return the text to insert (possibly changed), or null to refuse the insert
   */
  protected abstract String adjust(String before, String inserted, String after);

  @Override
  public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
    if (str == null || str.isEmpty()) {
      return;
    }
    String text = textAround(offs, 0);
    String ins = adjust(text.substring(0, offs), str, text.substring(offs));
    if (ins != null && !ins.isEmpty()) {
      super.insertString(offs, ins, a);
    }
  }

  @Override
  public void replace(int offs, int length, String str, AttributeSet a) throws BadLocationException {
    // A replace of the whole text (setText) removes the old text even when the new text is
    // refused, so a field never keeps showing a stale value.
    if (str != null && !str.isEmpty() && !(offs == 0 && length == getLength())) {
      String text = textAround(offs, length);
      if (adjust(text.substring(0, offs), str, text.substring(offs + length)) == null) {
        return;
      }
    }
    // Removes, then inserts through insertString, which adjusts the text the same way.
    super.replace(offs, length, str, a);
  }

  private String textAround(int offs, int length) throws BadLocationException {
    if (offs < 0 || length < 0 || offs + length > getLength()) {
      throw new BadLocationException("Invalid position", offs);
    }
    return getText(0, getLength());
  }
}
