/*
 * Builds a check box that starts selected and puts it, after a 5-pixel gap, inside its own panel
 * with a raised bevel outside an etched border; that panel is added to the caller's container. The
 * mandatory constructors tint the background only once, and no method here changes it back.
 */
package nl.galsara.estec.isoc.pgt.interfaces.gui.widgets;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.Border;

import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.colours.ColourFactory;

public class GuiCheckBox extends JCheckBox{
	protected JPanel guiPanel;

	public GuiCheckBox(String label, Container panel,
	                 GridBagConstraints constraints){
		super(label, true);
		guiPanel = new JPanel();
    Border etched = BorderFactory.createEtchedBorder();
    Border raisedBevel = BorderFactory.createRaisedBevelBorder();
    Border compound = BorderFactory.createCompoundBorder(raisedBevel,
                                                          etched);
	  setAlignmentX(0.5f);
		setAlignmentY(0.5f);
		guiPanel.setLayout(new BoxLayout(guiPanel,BoxLayout.X_AXIS));
		guiPanel.setBorder(compound);
	  // The rigid area keeps a 5-pixel horizontal gap between the panel's border and the check
	  // box.
	  guiPanel.add(Box.createRigidArea(new Dimension(5,0)));
		guiPanel.add(this);
		panel.add(guiPanel, constraints);
    }

    public GuiCheckBox(String label, Container panel){
	    this(label,panel,(GridBagConstraints)null);
    }
    
	public GuiCheckBox(String label, Container panel, boolean mandatory) {
		this(label,panel);
		if(mandatory){
			setBackground(ColourFactory.getInstance().getMandatoryItemColour());
		}
	}

	public GuiCheckBox(String label, Container panel, GridBagConstraints constraints, boolean mandatory) {
		this(label,panel,constraints);
		if(mandatory){
			setBackground(ColourFactory.getInstance().getMandatoryItemColour());
		}
	}
    
	 /**
	  * Width becomes Short.MAX_VALUE so a BoxLayout parent can stretch the check box sideways,
	  * while its height stays at the preferred value.
	  */
	 public Dimension getMaximumSize(){
	    Dimension size = getPreferredSize();
		 size.width = Short.MAX_VALUE;
		 return size;
	 }
	 
	public void removeBorder() {
		guiPanel.setBorder(null);
	}
}
