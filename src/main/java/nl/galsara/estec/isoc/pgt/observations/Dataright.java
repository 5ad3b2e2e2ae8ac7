package nl.galsara.estec.isoc.pgt.observations;

import java.io.Serializable;

import nl.galsara.estec.isoc.pgt.utils.Keys;

/**
 * This class refers to Datarights Panel.
 */
public class Dataright implements Serializable, Keys {
    static final long serialVersionUID = 8793328749209017281L;

    /**
     * The source.
     */
    protected Source theSource;

    /**
     * The state.
     */
    protected String state;

    /**
     * The identifier.
     */
    protected String identifier;

    /**
     * Default constructor for the Datarights class.
     */
    public Dataright() {
        // Starts with empty strings rather than null and a fresh Source, so the getters return
        // non-null values on a new instance.
        String dummy = "";
        theSource = new Source();
        state = dummy;
        identifier = dummy;
    }

    /**
     * Clone constructor.
     */
    public Dataright(Dataright dr) {
        state = dr.state;
        identifier = dr.identifier;
        // The Source is copied so the clone does not share it with dr. The strings are immutable,
        // so sharing them is harmless.
        theSource = new Source(dr.theSource);
    }

    /**
     * Getter for the source.
     * @return
     */
    public Source getSource() {
        return theSource;
    }

    /**
     * Setter for the source.
     * @param source
     */
    public void setSource(Source source) {
        // Stores the given reference as is, with no copy.
        theSource = source;
    }

    /**
     * Getter for the state.
     * @return
     */
    public String getState() {
        return state;
    }

    /**
     * Setter for the state.
     * @param state
     */
    public void setState(String state) {
        this.state = state;
    }

    /**
     * Getter for the identifier.
     * @return
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Setter for the identifier.
     * @param identifier
     */
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

}
