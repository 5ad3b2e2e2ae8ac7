package nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.colours;

import java.awt.Color;

/**
 * The Interface GuiColour.
 */
public interface GuiColour {
	
/**
 * Real colour.
 *
 * @return the color
 */
public Color realColour();
}
