/*
 * Supplies its own decoded hex colour, not Color.yellow, building a new Color on each call, for
 * ColourFactory's reflective lookup.
 */
package nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.colours;

import java.awt.Color;

/**
 * The Class Yellow.
 */
public class Yellow implements GuiColour {

    /* (non-Javadoc)
     * @see nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.colours.GuiColour#realColour()
     */
    @Override
    public Color realColour() {
        return Color.decode("0xFFFCA5");
    }

}
