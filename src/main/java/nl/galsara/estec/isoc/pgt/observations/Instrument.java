package nl.galsara.estec.isoc.pgt.observations;

import java.io.Serializable;

import nl.galsara.estec.isoc.pgt.utils.Debug;

/**
 * The Class Instrument is a class that represents an instrument with it
 * observing features.
 */
public class Instrument implements Serializable, Cloneable {

    /** Whether science data in the instrument is required or not. */
    protected boolean dataRequired;

    /** Whether the instrument is prime. */
    protected boolean prime;

    /**
     * Whether the instrument appears on the printout.
     */
    protected boolean printout;

    /** The observing mode of this instrument. */
    protected Mode mode;

    /** The name of this instrument. */
    protected String name;

    /**
     * Instantiates a new instrument.
     * 
     * @param nm
     *            the name of the instrument
     * @param m
     *            the instrument mode
     * @param dr
     *            whether its science data is required
     * @param primeInstr
     *            whether it is the prime instrument
     */
    public Instrument(String nm, Mode m, boolean dr, boolean primeInstr) {
        // The Mode is stored as given, not copied, so the caller still shares it.
        name = nm;
        mode = m;
        dataRequired = dr;
        prime = primeInstr;
        // Printout is always on for a new instance; it can only be changed through setPrintout.
        printout = true;
    }

    /**
     * Two instruments are equal if their mode, dataRequired and prime fields
     * are equal.
     * 
     * @param obj
     *            the object
     * 
     * @return true, if the two object represent the same thing, false otherwise
     */
    public boolean equals(Object obj) {
        // Starts true, so comparing an instance with itself returns true.
        boolean result = true;

        if (obj == this) {
            Debug.print("Self reference in Instrument.equals()");
        } else if (obj == null || !(obj instanceof Instrument)) {
            Debug.print("null obj in Instrument.equals()");
            result = false;
        } else {
            Instrument i = (Instrument) obj;

            Debug.print("Instrument data:");
            Debug.print("'" + dataRequired + "' : '" + i.dataRequired + "'");
            Debug.print("'" + prime + "' : '" + i.prime + "'");

            // Name and printout are ignored. This instance's mode must be non-null, or mode.equals
            // throws a NullPointerException.
            if (!mode.equals(i.mode) || dataRequired != i.dataRequired
                || prime != i.prime) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Built from dataRequired and prime only, since Mode has no hash code that follows its equals;
     * equal instruments therefore hash alike.
     */
    public int hashCode() {
        return (dataRequired ? 2 : 0) + (prime ? 1 : 0);
    }

    /**
     * Gets the name of this instrument.
     * 
     * @return the name of the instrument.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the mode.
     * 
     * @param m
     *            the new mode
     */
    public void setMode(Mode m) {
        mode = m;
    }

    /**
     * Gets the mode.
     * 
     * @return the mode
     */
    public Mode getMode() {
        return mode;
    }

    /**
     * Sets whether the science data of this instrument is required or not.
     * 
     * @param dr
     *            whether the science data of this instrument is required or not
     */
    public void setDataRequired(boolean dr) {
        dataRequired = dr;
    }

    /**
     * Returns whether  the science data of this instrument is required or not.
     * 
     * @return whether the science data of this instrument is required or not
     */
    public boolean dataRequired() {
        return dataRequired;
    }

    /**
     * Sets whether this instrument is the prime one or not.
     * 
     * @param p
     *            whether or not this instrument is the prime one
     */
    public void setPrime(boolean p) {
        prime = p;
    }

    /**
     * Returns whether this instrument is prime or not.
     * 
     * @return whether or not the instrument is prime
     */
    public boolean isPrime() {
        return prime;
    }

    /**
     * Sets the printout feature of the instrument.
     * 
     * @param po
     *            whether or not the instrument will be printed out
     */
    public void setPrintout(boolean po) {
        printout = po;
    }

    /**
     * Gets the printout feature.
     * 
     * @return the printout status. (true if it is printed out.)
     */
    public boolean getPrintout() {
        return printout;
    }

    /**
     * Clones this instrument, with a copy of its mode.
     * 
     * @return the cloned Instrument
     */
    public Object clone() {
        Instrument i = null;
        try {
            // super.clone copies all fields shallowly. Name is an immutable String, so sharing it
            // is harmless.
            i = (Instrument) super.clone();
            i.name = name;
            // The mode is copied so the clone and the original can change modes independently.
            i.mode = (Mode) mode.clone();
        } catch (CloneNotSupportedException e) {}
        // This is null only if super.clone threw, which cannot happen here because the class
        // implements Cloneable.
        return i;
    }
}
