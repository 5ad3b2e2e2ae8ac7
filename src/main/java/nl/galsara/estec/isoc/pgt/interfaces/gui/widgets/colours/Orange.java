/*
 * Returns the shared AWT orange constant, so ColourFactory can use it when a colour property names
 * this class.
 */
package nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.colours;

import java.awt.Color;

/**
 * The Class Orange.
 */
public class Orange implements GuiColour {

    /* (non-Javadoc)
     * @see nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.colours.GuiColour#realColour()
     */
    @Override
    public Color realColour() {
        return Color.orange;
    }

}
