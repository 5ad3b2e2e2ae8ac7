/*
 * Returns the shared AWT black constant, so ColourFactory can use it when a colour property names
 * this class.
 */
package nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.colours;

import java.awt.Color;

/**
 * The Class Black.
 */
public class Black implements GuiColour {

    /* (non-Javadoc)
     * @see nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.colours.GuiColour#realColour()
     */
    @Override
    public Color realColour() {
        return Color.black;
    }

}
