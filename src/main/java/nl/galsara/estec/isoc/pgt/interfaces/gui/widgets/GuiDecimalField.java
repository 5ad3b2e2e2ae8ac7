/*
 * A Swing text field for decimal numbers that installs a DecimalDocument for input and converts
 * between its text and double or Double values through a DecimalFormat. Constructors that take
 * integer and decimal place counts size the field from those counts and rebuild the format with
 * setFormat; the other constructors keep the default pattern. Clearing goes through the inherited
 * setText() with the empty default text, and getValue reads an empty field back as NaN.
 */
package nl.galsara.estec.isoc.pgt.interfaces.gui.widgets;

import esa.isoc.gui.document.DecimalDocument;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.text.DecimalFormat;
import java.text.ParseException;

import nl.galsara.estec.isoc.pgt.utils.Debug;

public class GuiDecimalField extends GuiTextField {
	/**
	 * Default pattern: at least one integer digit and up to six fraction digits, so 0.25 shows as
	 * "0.25" and 2.0 as "2".
	 */
	private DecimalFormat decFormat = new DecimalFormat("0.######");

	public GuiDecimalField(String lbl, Container panel, int cols) {
		super(lbl, panel, cols);
		defaultText = "";
		setDocument(new DecimalDocument(cols));
	}

	public GuiDecimalField(String lbl, Container panel,
			int cols, boolean mandatory) {
		super(lbl, panel, cols, mandatory);
		defaultText = "";
		setDocument(new DecimalDocument(cols));
	}


	// ************ double **************
	public double getValue() {
		double retVal = Double.NaN;
		String string = getText();
		try {
			if (string.length() > 0) {
				// The leading '+' is stripped because the format's positive prefix is empty, so
				// parse would throw on a leading '+'.
				if (string.charAt(0) == '+') {
					string = string.substring(1,string.length());
				}
				Number value = decFormat.parse(string);
				retVal = value.doubleValue();
			}
		}
		catch (ParseException e) {
			Debug.error("GuiDecimalField.getValue: could not parse: " + string);
		}
		// Returns NaN for an empty field or for text the format cannot parse.
		return retVal;
	}
	public Double getDouble() {
		try {
			if(getText().length()>0){
				return new Double(getText());
			}
		}
		catch (NumberFormatException e) {
			Debug.error("GuiDecimalField.getValue: could not parse: " + getText());
		}
		return null;
	}

	
	public void setValue(double value) {
		if (Double.isNaN(value)) {
			setText();
		}
		else {
			setText(decFormat.format(value));
		}
	}

	
	public void setDouble(Double value) {
		
		if (value != null) {
			setText(decFormat.format(value.doubleValue()));
		}
		else {
			setText("");
		}
	}

	public GuiDecimalField(String lbl, Container panel,
			int cols, boolean mandatory, String units) {
		super(lbl, panel, cols, mandatory, units);
		defaultText = "";
		setDocument(new DecimalDocument(cols));
	}

	public GuiDecimalField(String lbl, Container panel,
			int intPlaces, int decPlaces) {
		// Leaves two columns beyond the digit count: 3 integer and 2 decimal places give a width
		// of 7.
		super(lbl, panel, intPlaces+decPlaces+2);
		defaultText = "";
		setDocument(new DecimalDocument(intPlaces, decPlaces));
		setFormat(intPlaces, decPlaces);
	}

	public GuiDecimalField(String lbl, Container panel,
			int intPlaces, int decPlaces, boolean mandatory) {
		super(lbl, panel, intPlaces+decPlaces+2, mandatory);
		defaultText = "";
		setDocument(new DecimalDocument(intPlaces, decPlaces));
		setFormat(intPlaces, decPlaces);
	}

	public GuiDecimalField(String lbl, Container panel,
			GridBagConstraints c, int intPlaces, int decPlaces,
			boolean mandatory, String units) {
		super(lbl, panel, c, intPlaces+decPlaces+2, mandatory, units);
		defaultText = "";
		setDocument(new DecimalDocument(intPlaces, decPlaces));
		setFormat(intPlaces, decPlaces);
	}

	public GuiDecimalField(String lbl, Container panel,
			int intPlaces, int decPlaces,
			boolean mandatory, String units) {
		this(lbl, panel, null,
			 intPlaces,  decPlaces,
			 mandatory,  units);
	}

	/**
	 * Builds one '#' per place on each side of the point, so 3 and 2 give "###.##". With no
	 * required digits, 0.25 formats as ".25" and 2.0 as "2".
	 */
	private void setFormat(int intPlaces, int decPlaces) {
		StringBuffer dfStr = new StringBuffer();
		for (int i=0; i < intPlaces; ++i) {
			dfStr.append("#");
		}
		dfStr.append(".");
		for (int d=0; d < decPlaces; ++d) {
			dfStr.append("#");
		}
		decFormat = new DecimalFormat(dfStr.toString());
	}
}
