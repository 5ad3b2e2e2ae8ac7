/*
 * Supplies a colour decoded from a fixed hex string, building a new Color on each call, for
 * ColourFactory's reflective lookup.
 */
package nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.colours;

import java.awt.Color;

/**
 * The Class OffWhite.
 */
public class OffWhite implements GuiColour {

    /* (non-Javadoc)
     * @see nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.colours.GuiColour#realColour()
     */
    @Override
    public Color realColour() {
        return Color.decode("#FFFFF0");
    }

}
