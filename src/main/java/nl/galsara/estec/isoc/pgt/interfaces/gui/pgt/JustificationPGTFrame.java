package nl.galsara.estec.isoc.pgt.interfaces.gui.pgt;

import esa.isoc.gui.image.ISOCImages;

import java.awt.Color;
import java.awt.Container;

import nl.galsara.estec.isoc.pgt.interfaces.gui.HelpManager;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.GuiTextArea;

/**
 * Top-level class for a justification panel. It builds on the CommonMenuPGTFrame
 * class by overriding some menu items and by giving generic access to most
 * common duplicate methods for all justification panels, such as the set/getObsNumber.
 * 
 */
public abstract class JustificationPGTFrame extends CommonMenuPGTFrame{
    
    protected int obsNumber;
    protected GuiTextArea description;
    protected String titleText;

    public JustificationPGTFrame(int obsNum,String title){
        super();
        // Must be set before setObsNumber, which puts titleText into the window title.
        this.titleText = title;
        this.setObsNumber(obsNum);
        // description must already be set by drawBody at this point; disabled text is then shown
        // in black.
        this.description.setDisabledTextColor(Color.black);
    }
    
    protected void defineComponentActions(){
        super.defineComponentActions();
        // Justification windows have no Print entry in their window menu.
        windowMenu.remove(printMenuItem);
    }

    /** Runs once the Reset question is answered yes. */
    @Override
    protected void reset(){
        // A read-only description is left as it is on Reset.
        if (description.isEditable())
            resetDescription();
    }

    /**
     * Set the initial description. The text can then be edited by user.
     * @param text
     */
    public void setDescription(String text){
        description.setText(text);
    }
    
    /**
     * Reset the description to be blank.
     */
    public void resetDescription(){
        description.setText("");
    }

    /**
     * Get a description.
     * @return String the description
     */
    public String getDescription(){
        return description.getText();
    }
    
    /**
     * Set and display the observation number.
     * @param int obsNum the observation number.
     */
    public void setObsNumber(int obsNum){
        this.obsNumber = obsNum;
        // For example, 3 and "Fixed Time Justification" give "Observation 3 Fixed Time
        // Justification".
        setTitle("Observation "+ Integer.toString(obsNumber) + " " + titleText);
    }
    
    /**
     * Get an observation number.
     * @return int the observation number.
     */
    public int getObsNumber(){
        return this.obsNumber;
    }
  
    public void setEditable(boolean editable){
        this.description.setEditable(editable);
    }
    
    /**
     * Get the logos.
     * @return Container the logos
     */
    protected Container getLogos(){
        return ISOCImages.getEsaIntLogos();
    }
    
    protected void showHelp() {
        // The help title is the frame title plus " Help", for example "Dither Pattern
        // Justification Help".
        HelpManager.showHelp(this.getClass(),titleText+" Help");
    }    
}
