/*
 * Combo box of Reference items, placed in its own single-cell panel that is added to the caller's
 * container, under a titled etched border when a label is given. The list is enabled only when it
 * holds more than one item, both at construction and after setItems. select() picks the reference
 * stored by setDefault, while select(Reference) chooses by key, or takes the first entry when
 * given null. The background switches between the mandatory colour and the colour captured at
 * construction in borderBg.
 */
package nl.galsara.estec.isoc.pgt.interfaces.gui.widgets;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.colours.ColourFactory;
import nl.galsara.estec.isoc.pgt.utils.Reference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GuiChoice extends IsocComboBox{
	protected JPanel guiPanel;
	protected Color background; 
	protected Color borderBg; 
	protected String label;
	protected Reference defaultItem;
	protected Color mandatoryBg;
	
	private static final Log log = LogFactory.getLog(GuiChoice.class.getName());

	public GuiChoice(String lbl, Container panel,
	                 GridBagConstraints constraints,
	                 Reference[] items) {
		super(items);
		// The renderer sets the read-only foreground colour just before every paint, replacing
		// whatever colour the list renderer chose.
		setRenderer(new DefaultListCellRenderer() {
		    public void paint(Graphics g) {
					setForeground(ColourFactory.getInstance().getForeGroundreadOnlyItemColour());
		      super.paint(g);
		    }
		});
		guiPanel = new JPanel();
		label = lbl;
		background = getBackground(); 
		borderBg = background; 
		mandatoryBg = ColourFactory.getInstance().getMandatoryItemColour();
		log.debug(lbl + " list:");
		for(int debug=0;debug<items.length;debug++) {
			log.debug(items[debug].getGuiText());
		}
		// A list of zero or one item offers no choice, so it stays disabled; two or more items
		// enable it.
		setEnabled(items.length>1);
		setAlignmentX(0.5f);
		setAlignmentY(0.5f);
		GridBagLayout layout = new GridBagLayout();
		int margin=0;
		// One cell with weight 1 and horizontal fill, so the combo box spans the panel's full
		// width.
		GridBagConstraints internalConstraints = new GridBagConstraints(0,0,1,1,1,1,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(margin,margin,margin,margin),0,0);
		guiPanel.setLayout(layout);
		if(lbl!=null) {
			guiPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),lbl));  //TitledBorder
		}
		guiPanel.add(this,internalConstraints);
		panel.add(guiPanel, constraints);
    }

    public GuiChoice(String lbl, Container panel, Reference[] items){
	    this(lbl,panel,(GridBagConstraints)null,items);
    }
    
	public GuiChoice(String lbl, Container panel,
                 GridBagConstraints constraints,
                 Reference[] items, boolean mandatory) {
		this(lbl,panel,constraints,items);
		if(mandatory){
			background = mandatoryBg;
		}
		setBackground(background);
	}

	public GuiChoice(String lbl, Container panel, Reference[] items, boolean mandatory){
	    this(lbl,panel,(GridBagConstraints)null,items,mandatory);
    }
    
	public void setItems(Reference[] items){
		removeAllItems();
		init(items);
		setEnabled(items.length>1);
	}
	
	public void setDefault(Reference def){
		defaultItem = def;
		if(defaultItem==null) log.error("Can't set default of a reference if it is null!");
		else
			log.debug(getLabelText()+" default: "+defaultItem.getGuiText());
	}
	
	public void select(Reference item){
		if(getItemCount()==0){
			log.debug(getLabelText()+": empty list");
		}
		else if(item==null){
			log.debug(": reference is null, default to first item");
			setSelectedIndex(0);
		}
		else{
			log.debug(getLabelText()+": selecting " + item.getGuiText());
			setSelectedReference(item.getKey(),getLabelText());
		}
		return;
	}
	
	public void select(){
		select(defaultItem);
	}
	
	public String getSelected(){
		return getSelectedReference().getGuiText();
	}
	
	public String getLabelText(){
		return label;
	}
	
	 /**
	  * Tied to the preferred size, so layouts never shrink it below the label width.
	  */
	 public Dimension getMinimumSize(){
		 return getPreferredSize();
	 }
	 
	 /**
	  * When the panel has a border, the width grows to fit the label plus one "W" so the title is
	  * not cut off; for example, a 40-pixel combo under a label measuring 60 pixels becomes 60
	  * pixels wide.
	  */
	 public Dimension getPreferredSize(){
		Dimension size = super.getPreferredSize();
		Border b = guiPanel.getBorder();
		if(b!=null){
			int w = getFontMetrics(getFont()).stringWidth(getLabelText()+"W");
			if(w>size.width)
				size.width = w;
		}
		return size;
	}

	
	/**
	 * Each call re-installs a raised bevel drawn in brighter and darker shades of borderBg, which
	 * the constructor sets before it first calls this method.
	 */
	public void setEnabled(boolean enabled){
		super.setEnabled(enabled);
		setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED,
                                               borderBg.brighter(),
                                               borderBg.darker())); 
	 }
	 
	/**
	 * Unlike false, true does not update the background field, so that field still holds the
	 * previous colour afterwards.
	 */
	public void setMandatory(boolean mandatory){
		 if(mandatory){
			setBackground(mandatoryBg);
		 }
		 else{
			background = borderBg;
			setBackground(background);
		 }
		 return;
	 }
	 
	public void removeBorder() {
		guiPanel.setBorder(null);
	}
}
