/*
 * Shows a window for typing a target-of-opportunity justification. drawBody, overriding the parent
 * frame's hook, puts a 100 by 20 text area into a bordered panel. Focusing the area selects all
 * its text while it still equals the default coordinated-observation message, so typing replaces
 * that message.
 */
package nl.galsara.estec.isoc.pgt.interfaces.gui.pgt;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.GuiTextArea;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.MessageFactory;

/**
 * Window for user input of the TOO justification.
 */
public class TooPGTFrame extends JustificationPGTFrame {

  protected static final String title = "TOO Justification";

  /**
   * Creates the TOO justification window.
   */
  public TooPGTFrame(int obsNum) {
    super(obsNum, title);
    // Width is fixed at 500 while height follows the preferred size.
    this.setSize(500, this.getPreferredSize().height);
  }

  /**
   * Create the description gui field
   */
  @Override
  protected JPanel drawBody() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
    panel.setBorder(compound);
    
    description = new GuiTextArea("TOO Justification", panel, 100, 20, true);
    description.addFocusListener(new FocusListener() {
      
      @Override
      public void focusLost(FocusEvent e) {
      }
      
      @Override
      public void focusGained(FocusEvent e) {
        if(description.getText().equals(MessageFactory.defaultCoordinatedObsMessage())) {
          description.selectAll();
        }
      }
    });
    
    return panel;
  }
}
