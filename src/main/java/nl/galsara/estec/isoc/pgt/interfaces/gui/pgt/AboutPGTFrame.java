/*
 * Shows one non-modal about dialog. It has a logo row at the top, a scaled logo beside a centered
 * column of fixed text lines, and an OK button that hides the dialog. showInstance builds the
 * dialog once and shows the same one on every later call, because OK only hides it.
 */
package nl.galsara.estec.isoc.pgt.interfaces.gui.pgt;

import esa.isoc.gui.image.ISOCImages;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * AboutPGTFrame: a simple information frame displaying the versionstuff for the PGT.  It also contains logos for the 
 * institutions involved.
 * <H2>prototype</H2>
 */ 
public class AboutPGTFrame extends JDialog {

	/**
	 * Set lazily by showInstance; the OK listener hides the dialog through this field instead of
	 * disposing it.
	 */
	protected static AboutPGTFrame instance;

	private AboutPGTFrame() {
		JPanel iconPanel = new JPanel();
		JPanel textPanel = new JPanel();
		JPanel okPanel = new JPanel();
		Box textBox = Box.createVerticalBox();
		Box hBox = Box.createHorizontalBox();
		Container pane = getContentPane();
		setTitle ("ISOC PGT: About");
		// Each of the three panels gets a lowered bevel so the logo, text and button areas look
		// separate.
		iconPanel.setBorder (BorderFactory.createLoweredBevelBorder());
		iconPanel.setLayout (new BorderLayout());
		JLabel label = new JLabel (esa.isoc.gui.image.ISOCImages.getScaledIsocLogo(200,-1));
		label.setAlignmentY (0.5f);
		iconPanel.add (label, BorderLayout.CENTER);
		hBox.add (iconPanel);

		Border outer = BorderFactory.createLoweredBevelBorder();
		// The empty border adds 10 pixels left and right inside the bevel, so the text lines do
		// not touch its edge.
		Border inner = BorderFactory.createEmptyBorder (0, 10, 0, 10);
		textPanel.setBorder (BorderFactory.createCompoundBorder (outer,inner));
		textPanel.setLayout (new BorderLayout());

		// Labels holding a single space act as blank lines between groups of text in the vertical
		// box.
		textBox.add (new JLabel (" "));
		label = new JLabel ("Integral Science Operations Centre");
		// An X alignment of 0.5 centers each label horizontally within the vertical box; each
		// following label repeats this.
		label.setAlignmentX (0.5f);
		textBox.add (label);
		label = new JLabel ("Proposal Generation Tool");
		label.setAlignmentX (0.5f);
		textBox.add (label);
		
		textBox.add (new JLabel (" "));
		label = new JLabel ("Version 20 (March 1th, 2022)");
		label.setAlignmentX (0.5f);
		textBox.add (label);

		textBox.add (new JLabel (" "));
		label = new JLabel ("For use during AO 20 observing proposals");
		label.setAlignmentX (0.5f);
		textBox.add(label);
		label = new JLabel ("March 1st, 2022 - April 9th, 2022");
		label.setAlignmentX (0.5f);
		textBox.add(label);

		textBox.add (new JLabel (" "));
		label = new JLabel ("E-mail: support@mission.example");
		label.setAlignmentX (0.5f);
		textBox.add (label);
		label = new JLabel ("WWW: http://portal.example");
		label.setAlignmentX (0.5f);
		textBox.add(label);

		textPanel.add (textBox, BorderLayout.CENTER);
		hBox.add (textPanel);
		
		pane.setLayout (new BorderLayout());
		// The logo row takes the top of the content pane, the logo and text row the center, and
		// the OK panel the bottom.
		pane.add (getLogos(), BorderLayout.NORTH);
		pane.add (hBox, BorderLayout.CENTER);
		okPanel.setBorder (BorderFactory.createLoweredBevelBorder());
		JButton okBtn = new JButton ("OK");
		okPanel.add (okBtn);
		pane.add (okPanel, BorderLayout.SOUTH);
		// pack sizes the dialog to the preferred size of its contents; no fixed size is set
		// afterwards.
		pack();

		okBtn.addActionListener (new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				AboutPGTFrame.instance.setVisible (false);
			}
		});
	}


	/**
	 * initialize and display the frame
	 */
	public static void showInstance() {
		// The first call builds the dialog; later calls only make the existing dialog visible
		// again.
		if (instance == null) {
			instance = new AboutPGTFrame();
		}
		instance.setVisible (true);
	}

	/**
	 * The ESA / ISOC text / INTEGRAL logo row.
	 */
	protected Container getLogos() {
		return ISOCImages.getEsaIsocIntLogos();
	}

}
