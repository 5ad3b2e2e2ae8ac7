package nl.galsara.estec.isoc.pgt.observations;

import esa.isoc.util.sky.Position;

import java.util.StringTokenizer;

import nl.galsara.estec.isoc.pgt.checking.Check;
import nl.galsara.estec.isoc.pgt.checking.CheckMessage;
import nl.galsara.estec.isoc.pgt.checking.Checker;

/**
 * Checks a Position by building a new one from its RA and DEC. Whatever the constructor throws
 * becomes the message.
 */
public class PositionCheck implements Check {
    
    public PositionCheck() {
    }
    
    /**
     * Method from Check interface. Will return the class to which this
     * check pertains: Position.
     * @return the class to which this check pertains.
     */
    public Class<?> whichClass() {
        // Stays null if the class lookup fails. The failure is only printed to stderr.
        Class<?> c=null;

        try { c=Class.forName("esa.isoc.util.sky.Position"); }
        catch (Exception e) {
            System.err.println("PositionCheck: Position class not found");
        }

        return c;
    }

    /**
     * Method from Check interface that checks a position. Will simply
     * attempt to create a position with the supplied values. If this
     * succeeds, there should be no problem. If it fails (with an 
     * exception), there is. In this last case, the text is taken
     * right out of the exception.
     * @param o the object for which we want to check the data.
     * @return the check message.
     */
    public CheckMessage check(Object o) {
	Position p=(Position)o;
	CheckMessage chkmsg=new CheckMessage(o);
        Checker checker=Checker.getInstance();

	// The new object is discarded. Only whether construction throws matters.
	try { new Position(p.getRa(),p.getDec()); }
        catch (Exception e) {
            String msg=e.getMessage();
            // A null or empty exception message is replaced by a fixed text.
            if (msg==null || msg.length()==0) msg="Problem with RA/DEC";
            else {
                StringBuffer buf=new StringBuffer();
                // StringTokenizer skips empty tokens, so blank lines are dropped. For example,
                // "a\n\nb\n" becomes "a\nb".
                StringTokenizer st=new StringTokenizer(msg,"\n");

                while (st.hasMoreTokens()) buf.append(st.nextToken()+"\n");

                // Removes the newline appended after the last token.
                buf.deleteCharAt(buf.length()-1);
                msg=buf.toString();
            }
            
            chkmsg=new CheckMessage(CheckMessage.WARNING,msg,o);
            checker.logMessage(chkmsg);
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
        return check(o);
    }

}// PositionCheck
