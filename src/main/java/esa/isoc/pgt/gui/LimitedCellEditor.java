package esa.isoc.pgt.gui;

import java.awt.Toolkit;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.ComponentFactory;

/**
 * Text editor for the source name, limited to SourceListDialog.MAX_CHARS_IN_SOURCE_NAME characters,
 * the length SourceListItem.getName shows. Typed or pasted text beyond the limit is cut off and a
 * warning names the field.
 */
public class LimitedCellEditor extends DefaultCellEditor {
  private static final int MAX_CHARS = SourceListDialog.MAX_CHARS_IN_SOURCE_NAME;

  private final String fieldLabel;

  public LimitedCellEditor(String fieldLabel) {
    super(new JTextField());
    this.fieldLabel = fieldLabel;
    JTextField field = (JTextField) getComponent();
    ((AbstractDocument) field.getDocument()).setDocumentFilter(new LengthFilter(field));
  }

  private class LengthFilter extends DocumentFilter {
    private final JTextField field;

    LengthFilter(JTextField field) {
      this.field = field;
    }

    @Override
    public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
        throws BadLocationException {
      replace(fb, offset, 0, text, attr);
    }

    @Override
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
        throws BadLocationException {
      String added = text == null ? "" : text;
      int room = MAX_CHARS - (fb.getDocument().getLength() - length);
      if (added.length() > room) {
        added = added.substring(0, Math.max(0, room));
        warn();
      }
      fb.replace(offset, length, added, attrs);
    }

    private void warn() {
      Toolkit.getDefaultToolkit().beep();
      // Later, so the dialog does not open while the document is being changed.
      SwingUtilities.invokeLater(() -> ComponentFactory.showWarningMessageDialog(
          SwingUtilities.getWindowAncestor(field),
          fieldLabel + ": this field only accepts " + MAX_CHARS + " characters.",
          "PGT warning message"));
    }
  }
}
