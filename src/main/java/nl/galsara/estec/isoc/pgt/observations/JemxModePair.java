package nl.galsara.estec.isoc.pgt.observations;

import nl.galsara.estec.isoc.pgt.utils.Reference;

/**
 * Contains 2 references to two JemxModes and the indices k22 and k23.
 */
public class JemxModePair {

    /**
     * The first reference.
     */
    Reference tm1;

    /**
     * The second reference.
     */
    Reference tm2;

    /**
     * The k22 index.
     */
    int k22;

    /**
     * The k23 index.
     */
    int k23;

    /**
     * Instantiates a new Jemx mode pair.
     */
    public JemxModePair(Reference firstReference, Reference secondReference,
        int index22, int index23) {

        // Both references are stored as given, not copied. The fields are package-private, so code
        // in this package reads them directly.
        this.tm1 = firstReference;
        this.tm2 = secondReference;
        this.k22 = index22;
        this.k23 = index23;

    }
}
