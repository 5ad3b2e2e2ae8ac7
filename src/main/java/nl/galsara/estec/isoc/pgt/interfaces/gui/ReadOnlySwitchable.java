package nl.galsara.estec.isoc.pgt.interfaces.gui;

/**
 * ReadOnlySwitchable: implemented by PGT tabs and other classes which have field elements (GuiTextFields etc.) which can be
 * toggled in and out of read only mode.
 * <P>The setReadOnly method takes one argument: a boolean flag whether or not the screen is now read only.
 *
 */
public interface ReadOnlySwitchable {
    /**
     * true puts the fields in read only mode, false makes them editable again.
     */
    void setReadOnly(boolean isReadOnly);
}
