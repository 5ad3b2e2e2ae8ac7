/*
 * Wraps a button in its own raised-bevel panel, which is added to the caller's container, and
 * switches the button's background between a mandatory colour and the colour it had when built.
 * The background field holds the colour shown while enabled: setMandatory changes it, and
 * setEnabled shows either it or the saved original colour.
 */
package nl.galsara.estec.isoc.pgt.interfaces.gui.widgets;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.Border;

import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.colours.ColourFactory;

public class GuiButton extends JButton{
	protected JPanel guiPanel;
	/**
	 * Field initializers run after the JButton super constructor, so this captures the button's
	 * default colour; disabledBg keeps that value for restoring later.
	 */
	protected Color background = getBackground(); 
	protected Color disabledBg = background;
	protected Color mandatoryBg = ColourFactory.getInstance().getMandatoryItemColour();

	public GuiButton(String label, Container panel,
	                 GridBagConstraints constraints){
		super(label);
		setAlignmentX(0.5f);
		setAlignmentY(0.5f);
		guiPanel = new JPanel();
		Border raisedBevel = BorderFactory.createRaisedBevelBorder();
		guiPanel.setLayout(new BoxLayout(guiPanel,BoxLayout.X_AXIS));
		guiPanel.setBorder(raisedBevel);
		guiPanel.add(this);
		panel.add(guiPanel, constraints);
    }

    public GuiButton(String label, Container panel){
	    this(label,panel,(GridBagConstraints)null);
    }
    
    public GuiButton(String label, Container panel, GridBagConstraints constraints, boolean mandatory){
	    this(label,panel,constraints);
	    if(mandatory){
		    background = mandatoryBg;
		}
		setBackground(background);
    }
    
	 /**
	  * Only the width is widened, to Short.MAX_VALUE, so a BoxLayout parent can stretch the button
	  * sideways while its height stays at the preferred value.
	  */
	 public Dimension getMaximumSize(){
	    Dimension size = getPreferredSize();
		 size.width = Short.MAX_VALUE;
		 return size;
	 }
	 
	 public void setEnabled(boolean enabled){
		super.setEnabled(enabled);
		if(enabled){
			setBackground(background);
		}
		else{
			setBackground(disabledBg);
		}
		return;
	 }
	 
	 public void setMandatory(boolean mandatory){
		 if(mandatory){
			background = mandatoryBg;
			setBackground(background);
		 }
		 else{
			background = disabledBg;
			setBackground(background);
		 }
		 return;
	 }
	 
	public void removeBorder() {
		guiPanel.setBorder(null);
	}
}
