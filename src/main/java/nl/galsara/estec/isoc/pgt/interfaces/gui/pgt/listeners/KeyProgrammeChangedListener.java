package nl.galsara.estec.isoc.pgt.interfaces.gui.pgt.listeners;

/**
 * A listener for Key Programme selection.
 * 
 */
public interface KeyProgrammeChangedListener
{
	/**
	 * Called with true when a Key Programme becomes selected and false when it is deselected.
	 */
	public void keyProgrammeChanged(boolean selected);
}
