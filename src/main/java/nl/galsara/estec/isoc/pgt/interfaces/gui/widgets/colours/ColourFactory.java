package nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.colours;

import java.awt.Color;

import nl.galsara.estec.isoc.pgt.utils.Debug;
import nl.galsara.estec.isoc.pgt.utils.PropertyKeys;

/**
 * The Class ColourFactory takes the user specified colour keys from the PropertyKeys and
 * transforms them into GuiColours.
 */
public class ColourFactory {

    /** The package root. */
    private String packageRoot =
        "nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.colours.";

    /** The instance used in the Singleton. */
    private static ColourFactory instance;

    /** The colour of mandatory items. */
    private Color mandatoryItemColour = Color.cyan;
    
    /** The foreground colour of readonly items. */
    private Color foreGroundreadOnlyItemColour;
    
    /** The colour of readonly items. */
    private Color readOnlyItemColour = Color.decode("#E6E6E6");

    /**
     * Instantiates a new colour factory.
     */
    private ColourFactory() {
        // Always fixed; unlike the other two colours it is never read from properties.
        foreGroundreadOnlyItemColour = Color.decode("#000000");
        try {
            // Property keys are looked up exactly as written, so the case matters. On any failure
            // the field initializer's cyan stays in place.
            mandatoryItemColour = getColour("MandatoryItemColour");
        } catch (ColourException e) {
            Debug.print(e.getMessage() + " (defaulting to cyan)");
        }
        
        try {
            // On failure the field initializer's value is kept.
            readOnlyItemColour = getColour("readOnlyItemColour");
        } catch (ColourException e) {
            Debug.print(e.getMessage() + " (defaulting to yellowish white)");
        }
    }    

    /**
     * Gets the colour.
     *
     * @param key the colour key
     * @return the colour
     * @throws ColourException the colour exception
     */
    private Color getColour(String key) throws ColourException {
        String keyValue = PropertyKeys.getProperty(key);
        GuiColour guiColour = null;
        try {
            // The property value must be the simple name of a GuiColour class in this package,
            // e.g. "Cyan" gives ...colours.Cyan. A null value becomes "...colours.null", which
            // fails to load and ends up as a ColourException.
            String className = packageRoot + keyValue;
            Class<?> c = Class.forName(className);
            // Needs a public no-argument constructor. Any failure, including a class that is not a
            // GuiColour, is wrapped in ColourException.
            guiColour = (GuiColour) c.newInstance();
        } catch (Exception e) {
            throw new ColourException("Failed to set " + key + " : "
                + e.getMessage());
        }
        return guiColour.realColour();
    }

    /**
     * Gets the single instance of ColourFactory.
     *
     * @return single instance of ColourFactory
     */
    public static ColourFactory getInstance() {
        // Created on first call, so the properties are read only once and the colours are cached
        // from then on.
        if (instance == null) {
            instance = new ColourFactory();
        }
        return instance;
    }

    /**
     * Gets the mandatory item colour.
     *
     * @return the mandatory item colour
     */
    public Color getMandatoryItemColour() {
        return mandatoryItemColour;
    }

    /**
     * Gets the read only item colour.
     *
     * @return the read only item colour
     */
    public Color getReadOnlyItemColour() {
        return readOnlyItemColour;
    }
     
    /**
     * Returns the fore ground read only item colour.
     *
     * @return the fore ground read only item colour
     */
    public Color getForeGroundreadOnlyItemColour() {
       return foreGroundreadOnlyItemColour;

    }
}
