/*
 * An InputVerifier and key listener that hold a text area to nMaxLength characters: verify returns
 * false for longer text, and a key release that leaves the text too long trims it and shows a
 * warning.
 */
package nl.galsara.estec.isoc.pgt.interfaces.gui.widgets;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextArea;

class JTextAreaVerifier extends InputVerifier implements KeyListener {
    private int nMaxLength = 10;

    public JTextAreaVerifier(int nLength) {
	nMaxLength = nLength;
    }

    public boolean verify(JComponent input) {
	JTextArea jta = (JTextArea) input;
	return (jta.getText().length() <= nMaxLength);
    }

    public void keyPressed(KeyEvent ke) {
    }

    public void keyTyped(KeyEvent ke) {
	}

    public void keyReleased(KeyEvent ke) {
	JTextArea jta = (JTextArea) ke.getSource();
	String text = jta.getText();
	// A limit of zero or less disables trimming; with a limit of 10, pasting 12 characters keeps
	// the first 10.
	if (nMaxLength > 0 && text.length() > nMaxLength) {
	    jta.setText(text.substring(0, nMaxLength));
	    ComponentFactory.showWarningMessageDialog(jta.getParent(),
	    	"This field only accepts " + nMaxLength + " characters.",
	    	"PGT warning message");
	}
    }

}
