package nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.colours;

/**
 * ColourException represents an error in operating with a Colour object.
 */
public class ColourException extends Exception {
    /**
     * Default constructor.
     */
    public ColourException() {
        super();
    }

    /**
     * @param errMsg the detail message
     */
    public ColourException(String errMsg) {
        // Thrown by ColourFactory.getColour; its message is printed through Debug.
        super(errMsg);
    }
}
