package nl.galsara.estec.isoc.pgt.interfaces.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Modal dialog that lists text lines (the proposal summary) and asks the user to confirm them.
 * Call {@link #initialize} and then {@link #showDialog}, which returns "submit" only when the
 * user pressed Submit, and "cancel" otherwise.
 */
public final class ListDialog {

  private static final String[] OPTIONS = {"Submit", "Cancel"};

  private static JOptionPane pane;

  private static JDialog dialog;

  public static void initialize(Component parent, String[] lines, String title, String labelText) {
    JScrollPane scroller = new JScrollPane(new JList<String>(lines));
    scroller.setPreferredSize(new Dimension(560, 400));
    JPanel panel = new JPanel(new BorderLayout(0, 5));
    if (labelText != null) {
      panel.add(new JLabel(labelText), BorderLayout.NORTH);
    }
    panel.add(scroller, BorderLayout.CENTER);
    pane = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null,
        OPTIONS, OPTIONS[1]);
    dialog = pane.createDialog(parent, title);
  }

  /** Shows the dialog and waits for the user: "submit" when confirmed, else "cancel". */
  public static String showDialog() {
    dialog.setVisible(true);
    dialog.dispose();
    return OPTIONS[0].equals(pane.getValue()) ? "submit" : "cancel";
  }
}
