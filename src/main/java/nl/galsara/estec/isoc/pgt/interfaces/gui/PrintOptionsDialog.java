/*
 * Builds a single print options dialog in which the user picks a font family and a paper size, and
 * hands the choices to Printer when OK is pressed. display creates the dialog on its first call.
 * On every call it then reloads the current Printer settings through updateDisplay and shows the
 * dialog, so changes left after Cancel are replaced the next time it opens. Selecting a font in
 * the list re-renders the sample line in that family. OK copies the font and paper choices to
 * Printer, while Cancel only hides the dialog.
 */
package nl.galsara.estec.isoc.pgt.interfaces.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nl.galsara.estec.isoc.pgt.interfaces.external.Printer;

/**
 * PrintOptionsDialog: pops up a dialog box for selecting some simple printing options.
 *
 */
public class PrintOptionsDialog extends JDialog {

	/**
	 * Set by the first display call and reused afterwards; the OK and Cancel listeners hide the
	 * dialog through this field.
	 */
	protected static PrintOptionsDialog instance;
	protected JList fontList;
	protected JRadioButton a4Paper;
	protected JRadioButton letterPaper;
	
	private ButtonGroup btnGroup;
	private JButton okayBtn;
	private JButton cancelBtn;
	
	private PrintOptionsDialog (Frame owner) {
		super (owner,"Print Options");
		
		//set up the stuff
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		// Lists the names of all font families on the local graphics environment; the chosen name
		// is passed unchanged to Printer.setFontFamily.
		fontList = new JList(ge.getAvailableFontFamilyNames());
		final JScrollPane scroll = new JScrollPane (fontList);
		// Declared final so the list selection listener can change its font.
		final JTextField sample = new JTextField ("The quick brown fox jumps over the lazy dog");
		a4Paper = new JRadioButton ("A4");
		letterPaper = new JRadioButton ("US letter");
		// Grouping the two radio buttons makes them mutually exclusive, so selecting one clears
		// the other; A4 starts selected.
		btnGroup = new ButtonGroup();
		okayBtn = new JButton ("OK");
		cancelBtn = new JButton ("Cancel");
		JPanel body = new JPanel();
		JPanel pages = new JPanel();
		JPanel top = new JPanel();
		JPanel fonts = new JPanel();
		JPanel okPanel = new JPanel();
		JLabel intLogo = new JLabel (esa.isoc.gui.image.ISOCImages.getScaledIntegralLogo (-1,50));
		
		a4Paper.setSelected (true);
		a4Paper.setMnemonic ('A');
		letterPaper.setMnemonic ('U');
		btnGroup.add (a4Paper);
		btnGroup.add (letterPaper);		
		
		pages.setLayout (new BoxLayout (pages, BoxLayout.X_AXIS));

		pages.setBorder (BorderFactory.createTitledBorder("Paper Size"));
		pages.setAlignmentY (0.0f);
		pages.add (Box.createRigidArea (new Dimension (5,0)));
		pages.add (a4Paper);
		pages.add (letterPaper);
		
		top.setLayout (new BoxLayout (top, BoxLayout.X_AXIS));
		top.setAlignmentX (0.0f);
		top.add (pages);
		top.add (Box.createHorizontalGlue());
		intLogo.setAlignmentY (0.0f);
		top.add (intLogo);
		
		fontList.setVisibleRowCount (6);
		// Preselects "Serif" and scrolls to it, matching the sample's starting font; if no family
		// has exactly that name, the list is left without a selection.
		fontList.setSelectedValue ("Serif", true);		
		fonts.setLayout (new BorderLayout());
		fonts.setBorder (BorderFactory.createTitledBorder("Available Fonts"));
		fonts.setAlignmentX (0.0f);
		fonts.add (scroll, BorderLayout.CENTER);

		sample.setBorder (BorderFactory.createTitledBorder("Font Sample"));
		sample.setFont(new java.awt.Font ("Serif", java.awt.Font.PLAIN, 10));
		sample.setEditable (false);
		sample.setAlignmentX (0.0f);

		okPanel.add (okayBtn);
		okPanel.add (cancelBtn);
		
		body.setLayout (new BorderLayout());
		body.add (top, BorderLayout.NORTH);
		body.add (fonts, BorderLayout.CENTER);
		body.add (sample, BorderLayout.SOUTH);
		
		getContentPane().add (body,BorderLayout.CENTER);
		getContentPane().add (okPanel,BorderLayout.SOUTH);
		pack();
		// The fixed 350 by 300 size replaces the size that pack has just computed.
		setSize (new java.awt.Dimension (350,300));

		okayBtn.addActionListener (new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				PrintOptionsDialog.instance.setVisible(false);
				
				//set the font/paper options
				String font = (String)fontList.getSelectedValue();
				// With no list selection, Printer keeps its current font family.
				if (font != null) {
					Printer.setFontFamily (font);
				}
				
				// Any state other than US letter being selected is sent as A4.
				if (letterPaper.isSelected()) {
					Printer.useLetterPaper();
				} else {
					Printer.useA4Paper();
				}				
			}
		});
		
		cancelBtn.addActionListener (new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				PrintOptionsDialog.instance.setVisible (false);
			}
		});
						
		fontList.addListSelectionListener (new ListSelectionListener() {
			public void valueChanged (ListSelectionEvent e) {
				String font = (String)fontList.getSelectedValue();
				if (font != null) {
					sample.setFont (new java.awt.Font (font, java.awt.Font.PLAIN, 10));
					// Repaints the whole dialog so the sample shows the new font at once.
					PrintOptionsDialog.this.repaint();
				}
			}
		});
	}
	
	private void updateDisplay() {
		// If Printer's family is not among the listed names, the list keeps its previous
		// selection.
		fontList.setSelectedValue (Printer.getFontFamily(), true);
		// Any setting other than A4 is shown as US letter, because only these two options exist
		// here.
		if (Printer.isSetToA4()) {
			a4Paper.setSelected (true);
		} else {
			letterPaper.setSelected (true);
		}
	}
	
	public static void display(Frame owner) {
		// The owner is used only on the first call; later calls reuse the dialog under that first
		// owner.
		if (instance == null) {
			instance = new PrintOptionsDialog (owner);
		}
		instance.updateDisplay();
		instance.setVisible (true);
	}
	
}
