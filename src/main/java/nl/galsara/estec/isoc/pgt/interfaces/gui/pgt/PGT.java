package nl.galsara.estec.isoc.pgt.interfaces.gui.pgt;

import javax.swing.SwingUtilities;

/**
 * Starts the PGT: the mediator builds the splash screen and every frame, then shows the main panel.
 */
public final class PGT {

  public static void main(String[] args) {
    SwingUtilities.invokeLater(PGTFrameMediator::getInstance);
  }
}
