/*
 * Checks ExponentDocument with an 8-character limit by feeding it text one character at a time, as
 * typing would, and comparing the text it keeps. Unfinished numbers such as "1.5E-" or "-" count
 * as accepted, because later keys can still complete them. A refused key is dropped and the keys
 * after it are still tried, so "1.2.3" ends as "1.23". The last test goes through
 * JTextArea.setText and replaceSelection to show that whole strings pass the same filter.
 */
package esa.isoc.gui.document;

import static org.junit.Assert.assertEquals;

import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

import org.junit.Test;

/** The flux field's filter, as GuiExponentField uses it (8 characters). */
public class ExponentDocumentTest {

  /** The text after typing s key by key into an empty field; refused keys drop out. */
  private static String typed(String s) throws BadLocationException {
    ExponentDocument doc = new ExponentDocument(8);
    for (char c : s.toCharArray()) {
      // Inserting at getLength() puts each key at the end of the text, like a caret at the end of
      // the field.
      doc.insertString(doc.getLength(), String.valueOf(c), null);
    }
    return doc.getText(0, doc.getLength());
  }

  @Test
  public void acceptsNumbersAndTheirPartialForms() throws BadLocationException {
    for (String s : new String[] {"1.5E-3", "-2.25E10", "+3E4", "42", "0.001", "-", ".", "1.", "1E", "1.5E-", ".E5", "-.E3"}) {
      assertEquals(s, typed(s));
    }
    assertEquals("a lower-case e becomes E", "2E5", typed("2e5"));
  }

  @Test
  public void refusesWhatCannotBecomeANumber() throws BadLocationException {
    assertEquals("no mantissa", "5", typed("E5"));
    assertEquals("second point", "1.23", typed("1.2.3"));
    assertEquals("second exponent", "1E56", typed("1E5E6"));
    assertEquals("point in the exponent", "1E53", typed("1E5.3"));
    assertEquals("sign inside", "12", typed("1-2"));
    assertEquals("letters", "", typed("abc"));
    // "1.2345E6" already fills all 8 characters, so the ninth key "7" is refused.
    assertEquals("over 8 characters", "1.2345E6", typed("1.2345E67"));
  }

  @Test
  public void setTextGoesThroughTheSameFilter() {
    JTextArea field = new JTextArea(new ExponentDocument(8));
    field.setText("1.5E-3");
    field.select(1, 2);
    field.replaceSelection("x");
    assertEquals("a refused replacement keeps the selection", "1.5E-3", field.getText());
    field.setText(null);
    assertEquals("", field.getText());
    // Unlike typing, setText inserts the nine characters in one go, so the whole string is refused
    // instead of being cut to 8.
    field.setText("1.5E-3000");
    assertEquals("refused in full", "", field.getText());
  }
}
