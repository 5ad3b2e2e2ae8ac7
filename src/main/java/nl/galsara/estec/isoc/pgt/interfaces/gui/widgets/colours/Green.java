/*
 * Returns the shared AWT green constant, so ColourFactory can use it when a colour property names
 * this class.
 */
package nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.colours;

import java.awt.Color;

/**
 * The Class Green.
 */
public class Green implements GuiColour {

    /* (non-Javadoc)
     * @see nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.colours.GuiColour#realColour()
     */
    @Override
    public Color realColour() {
        return Color.green;
    }

}
