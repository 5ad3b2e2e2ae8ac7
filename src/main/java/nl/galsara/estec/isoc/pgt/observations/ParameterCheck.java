package nl.galsara.estec.isoc.pgt.observations;

import nl.galsara.estec.isoc.pgt.checking.Check;
import nl.galsara.estec.isoc.pgt.checking.CheckMessage;
import nl.galsara.estec.isoc.pgt.checking.Checker;
import nl.galsara.estec.isoc.pgt.utils.Debug;

/**
 * Checks a Parameter's string value against its numeric limits. It only reports when limits are
 * set and the value is non-blank.
 */
public class ParameterCheck implements Check {
    
    public ParameterCheck() {
    }

    /**
     * Method from Check interface. Will return the class to which this
     * check pertains: Parameter.
     * @return the class to which this check pertains.
     */
    public Class<?> whichClass() {
        // Stays null if the class lookup fails. The failure goes to Debug and null is returned to
        // the caller.
        Class<?> c=null;

        try { c=Class.forName("nl.galsara.estec.isoc.pgt.observations.Parameter"); }
        catch (Exception e) {
            Debug.error("ParameterCheck: Parameter class not found");
        }

        return c;
    }

    /**
     * Method from Check interface that checks a parameter. Checks
     * only happen when limits were actually set for the parameter,
     * since they're 'useless' values anyway if they're not
     * checked. The simple checking happens by parsing the value
     * of the parameter as a string into either an integer or
     * a real (depending on the actual validation type).
     * @param o the object for which we want to check the data.
     * @return the check message.
     */
    public CheckMessage check(Object o) {
	// Any argument other than a Parameter makes this cast throw ClassCastException.
	Parameter p=(Parameter)o;
	// This default message, built from the object alone, is what gets returned when no rule is
	// broken. Nothing is logged in that case.
	CheckMessage chkmsg=new CheckMessage(o);
        Checker checker=Checker.getInstance();

        // Parameters with no limits set are skipped, and so are null and whitespace-only values.
        // An empty field therefore never produces a message.
        if (p.limitsSet && p.value!=null && 
            (p.value==null || p.value.trim().length()!=0)) {
            // isRealValue selects double parsing against minRValue/maxRValue. Otherwise the value
            // is parsed as an int against minValue/maxValue.
            if (p.isRealValue) {
                try {
                    double v=Double.parseDouble(p.value);
                    // Both bounds are inclusive, so a value equal to a limit passes. Only the
                    // first bound broken is reported.
                    if (v<p.minRValue) {
                        // Every failure in this class uses the same level 2 and logs the message
                        // before returning it.
                        chkmsg=new CheckMessage(CheckMessage.WARNING,
                                                p.paramRef.getGuiText()+" less than "+p.minRValue,o);
                        checker.logMessage(chkmsg);
                    }
                    else if (v>p.maxRValue) {
                        chkmsg=new CheckMessage(CheckMessage.WARNING,
                                                p.paramRef.getGuiText()+" greater than "+p.maxRValue,o);
                        checker.logMessage(chkmsg);
                    }
                }
                catch (NumberFormatException e) {
                    chkmsg=new CheckMessage(CheckMessage.WARNING,
                                            p.paramRef.getGuiText()+" parse failed",o);
                    checker.logMessage(chkmsg);
                }
            }
            else {
                try {
                    // Integer.parseInt rejects decimals and surrounding spaces, so "3.0" or " 5"
                    // ends in "parse failed".
                    int v=Integer.parseInt(p.value);
                    if (v<p.minValue) {
                        chkmsg=new CheckMessage(CheckMessage.WARNING,
                                                p.paramRef.getGuiText()+" less than "+p.minValue,o);
                        checker.logMessage(chkmsg);
                    }
                    else if (v>p.maxValue) {
                        chkmsg=new CheckMessage(CheckMessage.WARNING,
                                                p.paramRef.getGuiText()+" greater than "+p.maxValue,o);
                        checker.logMessage(chkmsg);
                    }
                }
                catch (NumberFormatException e) {
                    chkmsg=new CheckMessage(CheckMessage.WARNING,
                                            p.paramRef.getGuiText()+" parse failed",o);
                    checker.logMessage(chkmsg);
                }
            }
        }

	return chkmsg;
    }
    
    /**
     * Method from Check interface that does whatever should be done
     * as part of the pre-saving check. Here, this is simply the
     * check itself.
     * @param o the object for which we want to do the pre-saving check.
     * @return the check message.
     * @see #check
     */
    public CheckMessage preSave(Object o) {
        // Pre-save runs the full check, so each call logs any failure again.
        return check(o);
    }
    
    /**
     * Method from Check interface that does whatever should be done
     * as part of the pre-deleting check. Here, this is simply the
     * check itself.
     * @param o the object for which we want to do the pre-deleting check.
     * @return the check message.
     * @see #check
     */
    public CheckMessage preDelete(Object o) {
        // Pre-delete also runs the full check and logs again.
        return check(o);
    }

}// ParameterCheck
