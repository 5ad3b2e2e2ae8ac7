package nl.galsara.estec.isoc.pgt.interfaces.gui.widgets;

import esa.isoc.gui.document.NoEnterLimitedDocument;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.colours.ColourFactory;
import nl.galsara.estec.isoc.pgt.utils.Debug;

/**
 * A JTextArea used as a field inside its own titled panel. guiPanel, not this component, is what
 * gets added to the caller's container.
 */
public class GuiTextField extends JTextArea
{

	protected JPanel guiPanel = new JPanel();

	protected Color background;
	protected Color mandatoryBg;
	protected Color nonMandatoryBg;
	protected String defaultText;
	protected String title;

	/**
	 * Constructs a new TextField.
	 * @param lbl label used as a title.
	 * @param panel container Panel in which text field is to be added.
	 * @param cols Size of displayed field (in characters).
	 */
	public GuiTextField(String lbl, Container panel, GridBagConstraints c, int cols)
	{
		// cols is not passed to JTextArea. It only limits the document, and the shown width comes
		// from getPreferredSize and the layout.
		super(1, 1);
		title = lbl;

		// This captures the look-and-feel background before any mandatory colour is applied, so
		// setMandatory(false) can return to it.
		background = getBackground(); 
		mandatoryBg = ColourFactory.getInstance().getMandatoryItemColour();
		nonMandatoryBg = background;
		defaultText = new String();

		setLineWrap(false);

		setDocument(new NoEnterLimitedDocument(cols));
		setAlignmentX(0.5f);
		setAlignmentY(0.5f);
		setBorder(BorderFactory.createLoweredBevelBorder());

		guiPanel.setLayout(new BoxLayout(guiPanel, BoxLayout.X_AXIS));

		// set guiPanel
		TitledBorder b = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), lbl);
		guiPanel.setBorder(b);

		guiPanel.add(this);
		// c may be null. Container.add then places the panel using the layout's default.
		panel.add(guiPanel, c);


		// JTextArea would normally insert a tab character. Tab, and Shift+Tab too since its key
		// code is also VK_TAB, moves focus forward instead and is consumed.
		addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_TAB)
				{
					transferFocus();
					e.consume();
				}
			}
		});
	}

	/**
	 * Constructs a new TextField.
	 * @param lbl label used as a title.
	 * @param panel container Panel in which text field is to be added.
	 * @param cols Size of displayed field (in characters).
	 */
	public GuiTextField(String lbl, Container panel, int cols)
	{
		this(lbl, panel, null, cols);
	}

	public GuiTextField(String lbl, Container panel, GridBagConstraints c, int cols, boolean mandatory)
	{
		this(lbl, panel, c, cols);
		// Storing the mandatory colour in background means setEditable(true) later restores it.
		if (mandatory) {
			background = mandatoryBg;
		}
		setBackground(background);
 	}

	public GuiTextField(String lbl, Container panel, int cols, boolean mandatory)
	{
		this(lbl, panel, (GridBagConstraints)null, cols, mandatory);
	}

	public void setVisible(boolean b)
	{
		super.setVisible(b);
		guiPanel.setVisible(b);
	}

	public void setEditable(boolean editable) {
		// Colours change only on a real transition, so repeating the current state leaves them
		// alone. setEnabled always follows.
		if (isEditable() && !editable) {
			setBackground(ColourFactory.getInstance().getReadOnlyItemColour());
			setForeground(ColourFactory.getInstance().getForeGroundreadOnlyItemColour());
			setDisabledTextColor(ColourFactory.getInstance().getForeGroundreadOnlyItemColour());
		}
		else if (editable && !isEditable()) {
			setBackground(background);
		}
		super.setEditable(editable);
		setEnabled(editable);
	}

	public void setDefault(String text)
	{
		defaultText = text;
		Debug.print(getLabelText() +" default: "+ defaultText);
	}

	public void setText()
	{
		// With no argument, the text resets to defaultText. Subclasses use this to clear the
		// field.
		super.setText(defaultText);
	}

	public String getLabelText()
	{
		return  title;
	}

	/**
	 * A Short.MAX_VALUE width lets BoxLayout stretch the field sideways while its height stays at
	 * the preferred height.
	 */
	public Dimension getMaximumSize()
	{
		Dimension size = getPreferredSize();
		size.width = Short.MAX_VALUE;
		return size;
	}


	public Dimension getMinimumSize()
	{
		return  getPreferredSize();
	}


	public Dimension getPreferredSize()
	{
		Dimension size = super.getPreferredSize();

		Border b = guiPanel.getBorder();
		if (b != null)
		{
			// While guiPanel has a border, the field is at least as wide as the title plus one
			// 'W', so the border title stays visible. removeBorder ends this.
			int w = getFontMetrics(getFont()).stringWidth(title + "W");
			if (w > size.width)
			{
				size.width = w;
			}
		}
		return size;
	}





	public GuiTextField(String lbl, Container panel, GridBagConstraints c, int cols, boolean mandatory, String units)
	{
		this(lbl, panel, c, cols, mandatory);
		// The units label sits to the right of the field in the X_AXIS box.
		guiPanel.add(new JLabel(" " + units));
	}


	public GuiTextField(String lbl, Container panel, int cols, boolean mandatory, String units)
	{
		this(lbl, panel, (GridBagConstraints)null, cols, mandatory, units);
	}


	public boolean isManagingFocus()
	{
		// Returning true makes Swing deliver Tab to the key listener above instead of traversing
		// focus itself.
		return  true;
	}

	/**
	 * Change the representation of mandatory fields.
	 *
	 * @param mandatory <code>true</code> for setting mandatory background colour.
	 */
	public void setMandatory(boolean mandatory)
	{
		// true changes only the shown colour and leaves background as it was, so setEditable(true)
		// later restores that value. false also resets background.
		if (mandatory) {
			setBackground(mandatoryBg);
		}
		else {
			background = nonMandatoryBg;
			setBackground(background);
		}
	}


	public void removeBorder() 
	{
		guiPanel.setBorder(null);		
	}


	/**
	 * @return the default text of the field.
	 */
	public String getDefaultText()
	{
		return defaultText;
	}


	/**
	 * @param string set default string to this value.
	 */
	public void setDefaultText(String string)
	{
		defaultText = string;
	}
	
	public void setEnabled(boolean enable){
    	super.setEnabled(enable);
		// The foreground is set to the read-only colour whether the field is being enabled or
		// disabled.
		setForeground(ColourFactory.getInstance().getForeGroundreadOnlyItemColour());
    	
	}

	/**
	 * Set the behaviour of the component with regard to selecting text on focus.
	 * 
	 * @param select <code>true</code> to select all text when the component is focused;
     *               <code>false</code> to use standard behaviour 
	 */
	public void setSelectAllTextOnFocus(boolean select) {
        // Only the first SelectAllTextOnFocus listener is removed, so repeated calls leave one at
        // most.
        FocusListener r = null;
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
