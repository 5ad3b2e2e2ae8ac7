/*
 * Justification window for one observation whose body is a single text area. Its title shows the
 * observation number and this title, and its width is set to 500 with the body's preferred height.
 * Focus selects all of the text while the text still equals
 * MessageFactory.defaultCoordinatedObsMessage(), so typing replaces it.
 */
package nl.galsara.estec.isoc.pgt.interfaces.gui.pgt;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.GuiTextArea;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.MessageFactory;

/**
 * Frame class for the Fixed Time Justification.
 *
 */
public class FixedTimePGTFrame extends JustificationPGTFrame {
    
    /**
     * Static so that it can be passed to super() and read by drawBody, which runs inside the
     * superclass constructor.
     */
    protected static final String title = "Fixed Time Justification";
    
    public FixedTimePGTFrame(int obsNum){
        super(obsNum,title);
        setSize(500, getPreferredSize().height); // Set initial size  
    }
    
    protected JPanel drawBody(){
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));
        panel.setBorder(compound);
        description =
            new GuiTextArea(title, panel,100,20, true);
        description.addFocusListener(
                new FocusListener() {
                    public void focusLost(FocusEvent e) {}
                    public void focusGained(FocusEvent e){
                        if (description.getText().equals(
                                MessageFactory.defaultCoordinatedObsMessage()))
                            description.selectAll();
                    }
                });
        return panel;
    }
     
}
