package nl.galsara.estec.isoc.pgt.interfaces.gui.pgt.listeners;

/**
 * A listener for Key Proposal selection.
 * 
 */
public interface KeyProposalChangedListener
{
	/**
	 * Called with true when a Key Proposal becomes selected and false when it is deselected.
	 */
	public void keyProposalChanged(boolean selected);
}
