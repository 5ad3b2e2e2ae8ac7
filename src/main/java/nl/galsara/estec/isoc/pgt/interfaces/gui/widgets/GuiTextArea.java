/*
 * A multi-line form of GuiTextField: setup turns on word wrapping, sets the row count and installs
 * a LimitedLinesDocument bounded by columns and rows. A widthType of WIDTH_LOCK caps the maximum
 * width at the preferred width, while WIDTH_FREE keeps the inherited unbounded maximum width.
 */
package nl.galsara.estec.isoc.pgt.interfaces.gui.widgets;

import esa.isoc.gui.document.LimitedLinesDocument;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.FocusListener;

public class GuiTextArea extends GuiTextField {
	public static final int WIDTH_FREE = 0;
	public static final int WIDTH_LOCK = 1;

    protected int widthType = WIDTH_FREE;


	protected void setup(int cols, int rows) {
		setRows(rows);
		setLineWrap(true);
		setWrapStyleWord(true);
		setDocument(new LimitedLinesDocument(cols, rows));
	}

	public GuiTextArea(String lbl, Container panel, int cols, int rows) {
		super(lbl, panel, cols);
		setup(cols, rows);
	}

	public GuiTextArea(String lbl, Container panel,
					   int cols, int rows, boolean mandatory) {
		super(lbl, panel, cols, mandatory);
		setup(cols, rows);
	}

	public GuiTextArea(String lbl, Container panel, int cols, int rows, int widthType) {
		this(lbl, panel, cols, rows);
		this.widthType = widthType;
	}

	public GuiTextArea(String lbl, Container panel,
					   int cols, int rows, int widthType, boolean mandatory) {
		this(lbl, panel, cols, rows, mandatory);
		this.widthType = widthType;
	}

	/**
	 * Only the row count is set here, since setup is not called; wrapping stays off and the
	 * document from GuiTextField stays in place.
	 */
	public GuiTextArea(String label, Container container, GridBagConstraints c, int columns, int rows)
	{
		super(label, container, c, columns);
		setRows(rows);
	}

	public GuiTextArea(String label, Container container, GridBagConstraints c, int columns, int rows, boolean mandatory)
	{
		super(label, container, c, columns, mandatory);
		setRows(rows);
	}

	/**
	 * getMaximumSize
	 * @return Dimension
	 * @see javax.swing.JComponent#getMaximumSize()
	 */
	public Dimension getMaximumSize() {
        Dimension size = super.getMaximumSize();
		if (widthType == WIDTH_LOCK) {
			// GuiTextField's preferred width is at least the width of the title plus one 'W', so a
			// locked area is never narrower than its border title.
			size.width = super.getPreferredSize().width;
		}
		return size;
	}

	/**
	 * Set the behaviour of the component with regard to selecting text on focus.
     *
	 * @param select <code>true</code> to select all text when the component is focused;
     *               <code>false</code> to use standard behaviour 
	 */
    @Override
	public void setSelectAllTextOnFocus(boolean select) {
        FocusListener r = null;
        // Only the first select-all listener found is removed, and a new one is created when
        // select is true, so switching this on twice does not leave two listeners from these
        // calls.
        for (FocusListener l:getFocusListeners()) {
            if (l instanceof SelectAllTextOnFocus) {
                r = l;
                break;
            }
        }
        if (r != null) {
            removeFocusListener(r);
        }
        if (select) {
			new SelectAllTextOnFocus(this);
		}
	}

}
