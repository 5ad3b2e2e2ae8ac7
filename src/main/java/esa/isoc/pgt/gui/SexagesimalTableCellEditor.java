package esa.isoc.pgt.gui;

import java.awt.Toolkit;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

import esa.isoc.pgt.model.DMS;
import esa.isoc.pgt.model.HMS;

/**
 * Text editor for the RA or DEC column of the source list. Editing only stops on text that
 * SourceListDialog.EquatorialCoordinates accepts and that builds an HMS or DMS value, because
 * SourceListTableModel.setValueAt rebuilds the value from the returned String; otherwise it beeps,
 * shows the reason as tooltip and the cell stays in edit mode.
 */
public class SexagesimalTableCellEditor extends DefaultCellEditor {

  private static final long serialVersionUID = 1L;

  private final boolean isRa;

  public SexagesimalTableCellEditor(boolean isRa) {
    super(new JTextField());
    this.isRa = isRa;
  }

  @Override
  public boolean stopCellEditing() {
    JTextField field = (JTextField) getComponent();
    String text = field.getText().trim();
    try {
      if (isRa) {
        SourceListDialog.EquatorialCoordinates.validateRA(text);
        new HMS(text);
      } else {
        SourceListDialog.EquatorialCoordinates.validateDEC(text);
        new DMS(text);
      }
    } catch (NumberFormatException e) {
      field.setToolTipText(e.getMessage());
      Toolkit.getDefaultToolkit().beep();
      return false;
    }
    field.setToolTipText(null);
    field.setText(text);
    return super.stopCellEditing();
  }
}
