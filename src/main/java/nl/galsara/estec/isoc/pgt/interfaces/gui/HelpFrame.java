/*
 * Shows a read-only block of word-wrapped monospaced text in a frame with a "Panel" menu whose
 * "Done" item hides the frame. The text area is created in drawBody and the Done item in
 * defineMenuBar. defineComponentActions adds the listener to that item, so defineMenuBar must have
 * run first. setText writes into the text area, so drawBody must have run before any caller sets
 * text.
 */
package nl.galsara.estec.isoc.pgt.interfaces.gui;

import esa.isoc.gui.ISOCFrame;
import esa.isoc.gui.image.ISOCImages;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BoxLayout;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

public class HelpFrame extends ISOCFrame {

	protected JMenuItem closeMenuItem;

	protected JTextArea helpText;

	protected JMenu windowMenu;

	public HelpFrame(String title) {
		setTitle(title);
	}

	protected JPanel drawBody() {
        JPanel body = new JPanel();
        body.setLayout (new BoxLayout (body, BoxLayout.X_AXIS));
        body.setBorder(loweredBevel);
 		
        // 20 rows by 80 columns sets the preferred size of the area; wrapping at word boundaries
        // keeps long lines within that width instead of needing horizontal scrolling.
        helpText = new JTextArea(20, 80);
        helpText.setEditable(false);
        helpText.setLineWrap(true);
        helpText.setWrapStyleWord(true);
        helpText.setFont(new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 12));
        body.add (helpText); 
        
        return (body);
	}


	protected JMenuBar defineMenuBar()  {
		windowMenu = new JMenu ("Panel");
		closeMenuItem = new JMenuItem ("Done", KeyEvent.VK_D);
		
		windowMenu.setMnemonic (KeyEvent.VK_P);
		
		closeMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, 
															ActionEvent.CTRL_MASK)); 
		windowMenu.add(closeMenuItem);
		
		// The Panel menu is added to the inherited menu bar, and that same bar is returned.
		menuBar.add (windowMenu);
		
		return (menuBar);
	}


	protected void defineComponentActions() {
		super.defineComponentActions();

		closeMenuItem.addActionListener ( new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				// The listener only hides the frame, so the same frame keeps its text and can be
				// shown again with setVisible.
				HelpFrame.this.setVisible (false);
			}
		});
	}
	protected Container getLogos() {
		return ISOCImages.getEsaIsocIntLogos();
	}
    
	/**
	 * Shows the given text and scrolls back to its start.
	 */
	public void setText(String text) {
		helpText.setText(text);
		helpText.setCaretPosition(0);
	}
}
