package esa.isoc.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Rendering class, inheriting from the {@link DefaultTableCellRenderer} to customize even 
 * and odd row colours. Used by the coordinated-time table and the source list table.
 */
public class IsocTableCellRenderer extends DefaultTableCellRenderer {
	
	// Private constants ---------------------------------------------------------
	
	/** Serial version ID. */
	private static final long serialVersionUID = 1L;

	/** Background colour of even rows.*/
	private static final Color EVEN_ROW_BGCOLOR = new Color(210, 210, 245);

	/** Font colour of even rows.*/
	private static final Color EVEN_ROW_FONT_COLOR = Color.BLACK;

	/** Background colour of odd rows.*/
	private static final Color ODD_ROW_BGCOLOR = new Color(252, 251, 227);

	/** Font colour of odd rows.*/
	private static final Color ODD_ROW_FONT_COLOR = Color.BLACK;
	
	/** Background colour of the selected row.*/
	private static final Color SELECTED_ROW_BGCOLOR = Color.ORANGE;

	/** Font colour of the selected row.*/
	private static final Color SELECTED_ROW_FONT_COLOR = Color.BLACK;

	/** Font of the rows; null keeps the table's font. */
	private final Font rowFont;


	// Constructors --------------------------------------------------------------

	/** Rows in the table's own font. */
	public IsocTableCellRenderer() {
		this(null);
	}

	/**
	 * @param rowFont font of every row, or null to keep the table's font.
	 */
	public IsocTableCellRenderer(final Font rowFont) {
		this.rowFont = rowFont;
	}
	

	// DefaultTableCellRenderer overridden methods -------------------------------

	/**
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The superclass call applies the table's default styling; the text, colours and font
		// set below override it.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		// A null cell value is shown as the text "null".
		setText(String.valueOf(value));
		Color fontColor = isEven(row) ? EVEN_ROW_FONT_COLOR : ODD_ROW_FONT_COLOR;
		Color bgColor = isEven(row) ? EVEN_ROW_BGCOLOR : ODD_ROW_BGCOLOR;
		// Selection colours take precedence over the alternating row colours.
		if(isSelected){
			fontColor = SELECTED_ROW_FONT_COLOR;
			bgColor = SELECTED_ROW_BGCOLOR;				
		}
		
		setBackground(bgColor);
		setForeground(fontColor);
		
		if (rowFont != null) {
			setFont(rowFont);
		}
		return this;
	}
	

	// Private methods -----------------------------------------------------------
	
	/**
	 * Checks if the row is even or odd.
	 * 
	 * @param row Row index.
	 * @return Whether the row index is even or not.
	 */
	private static boolean isEven(final int row) {
		// Row 0 counts as even, so the first row gets the even colours.
		return 0 == (row % 2);  // let's start at 0!
	}
}
