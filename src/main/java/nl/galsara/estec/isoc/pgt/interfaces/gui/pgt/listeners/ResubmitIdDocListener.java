/*
 * Toggles two buttons from whether a watched text document holds any text, re-checking its length
 * on every insert, removal or attribute change, so exactly one of resubmit and submit is enabled.
 */
package nl.galsara.estec.isoc.pgt.interfaces.gui.pgt.listeners;

import javax.swing.JButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ResubmitIdDocListener implements DocumentListener
{
	private JButton resubmitBtn;
	private JButton submitBtn;

	public ResubmitIdDocListener(JButton resubmit, JButton submit)
	{
		this.resubmitBtn = resubmit;
		this.submitBtn = submit;
	}

	@Override
    public void changedUpdate(DocumentEvent e)
    {
		doUpdate(e);
    }

	@Override
    public void insertUpdate(DocumentEvent e)
    {
		doUpdate(e);
    }

	@Override
    public void removeUpdate(DocumentEvent e)
    {
		doUpdate(e);
    }

	protected void doUpdate(DocumentEvent e)
	{
		boolean enabled = false;
		// Typing "A" gives length 1, enabling resubmit and disabling submit; deleting it returns
		// length 0 and swaps them back.
		if (e.getDocument().getLength() > 0)
		{
			enabled = true;
		}
		this.resubmitBtn.setEnabled(enabled);
		this.submitBtn.setEnabled(!enabled);

	}
}
