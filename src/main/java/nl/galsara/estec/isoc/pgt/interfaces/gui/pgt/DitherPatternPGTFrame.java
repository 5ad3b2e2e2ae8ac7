/*
 * Justification window for one observation whose body is a single text area. The superclass puts
 * the observation number and this title in the window title, and the width is then set to 500 with
 * the height the built body prefers. When the area gains focus while still holding the default
 * dither pattern message, all of its text is selected, so typing replaces it.
 */
package nl.galsara.estec.isoc.pgt.interfaces.gui.pgt;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.GuiTextArea;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.MessageFactory;

/**
 * Frame class for the Dither Pattern Justification.
 *
 */
public class DitherPatternPGTFrame extends JustificationPGTFrame {
    
    /**
     * Static so that it can be passed to super() and read by drawBody, which runs inside the
     * superclass constructor.
     */
    protected static final String title = "Dither Pattern Justification";

    public DitherPatternPGTFrame(int obsNum){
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
                                MessageFactory.defaultDitherPatternMessage()))
                            description.selectAll();
                    }
                });
        return panel;
    }
}
