/*
 * Whole-number variant of GuiTextField: each constructor replaces the inherited document with a
 * WholeNumberDocument sized to the column count, passing the allowMinus flag where one is given.
 * getValue and setValue convert between the text and an int, using Constants.MISSING_INT on both
 * sides for an empty field, so a value read from a cleared field can be written back to clear it
 * again.
 */
package nl.galsara.estec.isoc.pgt.interfaces.gui.widgets;

import esa.isoc.gui.document.WholeNumberDocument;

import java.awt.Container;
import java.awt.GridBagConstraints;

import nl.galsara.estec.isoc.pgt.utils.Constants;
import nl.galsara.estec.isoc.pgt.utils.Debug;

/**
 * <p>GuiNumberField</p> 
 * Text field for entry and display of whole number values.
 */
public class GuiNumberField extends GuiTextField {

	/**
	 * 
	 * @param lbl Text displayed in label of text field.
	 * @param panel container Panel in which text field is to be added.
	 * @param cols Size of displayed field (in characters).
	 */
	public GuiNumberField(String lbl, Container panel, int cols) {
		super(lbl, panel, cols);
		// The default is empty so that setText() with no argument, as used by setValue, leaves the
		// field blank.
		defaultText = "";
		setDocument(new WholeNumberDocument(cols));
	}


	public GuiNumberField(String lbl, Container panel,
			int cols, boolean mandatory) {
		super(lbl, panel, cols, mandatory);
		defaultText = "";
		setDocument(new WholeNumberDocument(cols));
	}

	public GuiNumberField(String lbl, Container panel, boolean allowMinus, int cols) {
		super(lbl, panel, cols);
		defaultText = "";
		setDocument(new WholeNumberDocument(cols, allowMinus));
	}

	public GuiNumberField(String lbl, Container panel, GridBagConstraints constraints, int cols, boolean mandatory) {
		super(lbl, panel, constraints, cols, mandatory);
		defaultText = "";
		setDocument(new WholeNumberDocument(cols));
	}

	public GuiNumberField(String lbl, Container panel, boolean allowMinus, int cols, boolean mandatory) {
		super(lbl, panel, cols, mandatory);
		defaultText = "";
		setDocument(new WholeNumberDocument(cols, allowMinus));
	}

	// ************ int **************
	// 1234567890 stands for an empty field in getValue and setValue.
	public int getValue() {
		// Stays the missing-value constant when the text is empty or Integer.parseInt fails, for
		// example on a number beyond int range such as "99999999999".
		int retVal = Constants.MISSING_INT;
		try {
			if (getText().length() > 0) {
				retVal = Integer.parseInt(getText());
			}
		}
		catch (NumberFormatException e) {
			Debug.error("GuiNumberField.getValue: could not parse: " + getText());
		}
		return retVal;
	}

	public void setValue(int value) {
		if (value == Constants.MISSING_INT) {
			setText();
		}
		else {
			setText(Integer.toString(value));
		}
	}


	public GuiNumberField(String lbl, Container panel, GridBagConstraints constraints, int cols, boolean mandatory, String units) {
		super(lbl, panel, constraints, cols, mandatory, units);
		defaultText = "";
		setDocument(new WholeNumberDocument(cols));
	}


	public GuiNumberField(String lbl, Container panel, int cols, boolean mandatory, String units) {
		// Passes null constraints, so the panel is added without GridBagConstraints.
		this(lbl, panel, (GridBagConstraints)null, cols, mandatory, units);
	}


	/**
	 * Unlike the other units constructor, this one passes allowMinus to the document.
	 */
	public GuiNumberField(String lbl, Container panel, boolean allowMinus, int cols, boolean mandatory, String units) {
		super(lbl, panel, cols, mandatory, units);
		defaultText = "";
		setDocument(new WholeNumberDocument(cols, allowMinus));
	}

}
