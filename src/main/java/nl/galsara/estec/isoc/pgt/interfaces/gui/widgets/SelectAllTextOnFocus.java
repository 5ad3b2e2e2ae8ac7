package nl.galsara.estec.isoc.pgt.interfaces.gui.widgets;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Selects all the text of a text component when it gains focus. The constructor registers the
 * listener on the component, so callers find it again among the component's focus listeners.
 */
public class SelectAllTextOnFocus extends FocusAdapter {

  private final JTextComponent component;

  public SelectAllTextOnFocus(JTextComponent component) {
    this.component = component;
    component.addFocusListener(this);
  }

  /** Selects later, so that the caret placed by the click that gave the focus does not undo it. */
  @Override
  public void focusGained(FocusEvent e) {
    SwingUtilities.invokeLater(component::selectAll);
  }
}
