/*
 * A text field for numbers in scientific notation, using an ExponentDocument for input and one
 * shared DecimalFormat with the pattern "0.###E0" for both reading and writing, so 1500 shows as
 * "1.5E3".
 */
package nl.galsara.estec.isoc.pgt.interfaces.gui.widgets;

import esa.isoc.gui.document.ExponentDocument;

import java.awt.Container;
import java.text.DecimalFormat;
import java.text.ParseException;

import nl.galsara.estec.isoc.pgt.utils.Debug;

public class GuiExponentField extends GuiTextField {
	public final static DecimalFormat expFormat = new DecimalFormat("0.###E0");

	public GuiExponentField(String lbl, Container panel, int cols) {
		super(lbl, panel, cols);
		defaultText = "";
		setDocument(new ExponentDocument(cols));
	}

	public GuiExponentField(String lbl, Container panel,
			int cols, boolean mandatory) {
		super(lbl, panel, cols, mandatory);
		defaultText = "";
		setDocument(new ExponentDocument(cols));
	}

	public GuiExponentField(String lbl, Container panel,
			int cols, boolean mandatory, String units) {
		super(lbl, panel, cols, mandatory, units);
		defaultText = "";
		setDocument(new ExponentDocument(cols));
	}

	public double getValue() {
		double retVal = Double.NaN;
		String string = getText();
		// A mantissa with no digits before the exponent, such as ".E5", is read as zero instead of
		// being passed to the parser.
		if (string.startsWith(".E") ||
			string.startsWith("-.E") ||
			string.startsWith("+.E")) {
			string = "0";
		}
		try {
			if (string.length() > 0) {
				Number value = expFormat.parse(string);
				retVal = value.doubleValue();
			}
		}
		catch (ParseException e) {
			Debug.error("GuiExponentField.getValue: could not parse: " + string);
		}
		return retVal;
	}

	public void setValue(double value) {
		if (Double.isNaN(value)) {
			// NaN clears the field to the empty default text, which getValue reads back as NaN.
			setText();
		}
		else {
			setText(expFormat.format(value));
		}
	}

}
