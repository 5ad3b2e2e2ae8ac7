package nl.galsara.estec.isoc.pgt.interfaces.gui.pgt;

import esa.isoc.gui.ISOCFrame;
import esa.isoc.gui.image.ISOCImages;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import nl.galsara.estec.isoc.pgt.interfaces.gui.OverviewFrame;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.ComponentFactory;

/**
 * Base frame that supplies the Panel and Help menus and the Reset, Done, Help and Overview
 * handlers; subclasses override reset and showHelp.
 */
public abstract class CommonMenuPGTFrame extends ISOCFrame {
  
  /** General menu */
  protected JMenu windowMenu;
  /** Help menu */
  protected JMenu help;
  /** Print Menu Item */
  protected JMenuItem printMenuItem;
  /** Close Menu Item */
  protected JMenuItem closeMenuItem;
  /** Reset Menu Item */
  protected JMenuItem resetMenuItem;
  /** Help Menu Item */
  protected JMenuItem panelMenuItem;
  /** Overview Menu Item */
  protected JMenuItem overviewMenuItem;
  
  protected CommonMenuPGTFrame() {
    super();
  }

  /**
   * Adds to the inherited menuBar rather than creating one. It must run before defineHelpMenu and
   * defineComponentActions, which use the items created here. Subclasses rely on Print being at
   * index 1.
   */
  protected JMenuBar defineMenuBar() {

    // General menu bar
    windowMenu = ComponentFactory.createMenu("Panel", KeyEvent.VK_P);

    // Panel Menu objects

    resetMenuItem = ComponentFactory.createMenuItem("Reset", KeyEvent.VK_R, KeyEvent.VK_R);
    printMenuItem = ComponentFactory.createMenuItem("Print", KeyEvent.VK_T, KeyEvent.VK_P);
    closeMenuItem = ComponentFactory.createMenuItem("Done", KeyEvent.VK_D, KeyEvent.VK_D);
    panelMenuItem = ComponentFactory.createMenuItem("Panel", KeyEvent.VK_N, KeyEvent.VK_H);
    overviewMenuItem = ComponentFactory.createMenuItem("Overview", KeyEvent.VK_O);

    windowMenu.add(resetMenuItem);
    windowMenu.add(printMenuItem);
    windowMenu.add(closeMenuItem);
    // panelMenuItem and overviewMenuItem are created above but only added in defineHelpMenu.
    menuBar.add(windowMenu);

    return menuBar;
  }

  protected JMenu defineHelpMenu() {

    help = ComponentFactory.createMenu("Help", KeyEvent.VK_H);
    help.add(panelMenuItem);
    help.add(overviewMenuItem);
    return help;
  }

  /**
   * Defines actions for the components, by creating listeners and then adds them to the components.
   */
  @Override
  protected void defineComponentActions() {
    // Parent listeners are attached first, then the menu items' own.
    super.defineComponentActions();

    resetMenuItem.addActionListener(createResetActionListener());
    closeMenuItem.addActionListener(createCloseActionListener());
    panelMenuItem.addActionListener(createHelpActionListener());
    overviewMenuItem.addActionListener(createOverviewActionListener());
  }
  
  /**
   * Gets the ESA ISOC and INT logos contained in a single container.
   * 
   * @return the logo object.
   */
  protected Container getLogos() {
    return ISOCImages.getEsaIsocIntLogos();
  }
  
  /**
   * Empty hook; runs from the Help menu item.
   */
  protected void showHelp() {

  }
  
  /**
   * Empty hook; runs only after the user confirms the Reset dialog.
   */
  protected void reset() {
    
  }
  
  private ActionListener createResetActionListener() {
    return new ResetActionListener();
  }

  /**
   * An ActionListener implementation that handles Reset menu clicks.
   */
  private class ResetActionListener implements ActionListener {
    /**
     * Handles Reset menu clicks.
     * 
     * @param e the action event.
     */
    public void actionPerformed(ActionEvent e) {
      final String message = "Reset fields - are you sure ?";
      final int value = ComponentFactory.showConfirmDialog(CommonMenuPGTFrame.this, message, "Reset", JOptionPane.OK_CANCEL_OPTION);
      // Only OK resets; Cancel or closing the dialog leaves the fields untouched.
      if (value == JOptionPane.OK_OPTION)
        reset();
    }
  }

  /**
   * Creates and returns an ActionListener which closes this frame.
   * 
   * @return the created ActionListener, never null.
   */
  private ActionListener createCloseActionListener() {
    return new CloseActionListener();
  }

  /**
   * An ActionListener implementation that handles Close menu clicks.
   */
  private class CloseActionListener implements ActionListener {
    /**
     * Handles Close menu clicks.
     * 
     * @param e the action event.
     */
    public void actionPerformed(ActionEvent e) {
      // Hides without disposing, so the frame keeps its state and can be shown again.
      setVisible(false);
    }
  }

  /**
   * Creates and returns an ActionListener which shows the help.
   * 
   * @return the created ActionListener, never null.
   */
  private ActionListener createHelpActionListener() {
    return new HelpActionListener();
  }

  /**
   * An ActionListener implementation that handles Help menu clicks.
   */
  private class HelpActionListener implements ActionListener {
    /**
     * Handles Help menu clicks.
     * 
     * @param e the action event.
     */
    public void actionPerformed(ActionEvent e) {
      showHelp();
    }
  }

  /**
   * Creates and returns an ActionListener which shows the overview.
   * 
   * @return the created ActionListener, never null.
   */
  private ActionListener createOverviewActionListener() {
    return new OverviewActionListener();
  }

  /**
   * An ActionListener implementation that handles Overview menu clicks.
   */
  private class OverviewActionListener implements ActionListener {
    /**
     * Handles Overview menu clicks.
     * 
     * @param e the action event.
     */
    public void actionPerformed(ActionEvent e) {
      try {
        OverviewFrame.showOverview();
      } catch (IOException ex) {
        // The exception text is shown as-is and may be null.
        final String message = ex.getMessage();
        final String title = "Error";
        ComponentFactory.showErrorMessageDialog(CommonMenuPGTFrame.this, message, title);
      }
    }
  }
  
  /**
   * Concatenates one array with other components.
   * 
   * @param orig the array of components to start with.
   * @param components any number of components that should also be included in the array.
   * @return the new array.
   */
  protected Component[] concat(Component[] orig, Component... components) {
    // orig must be non-null. Its entries come first, then the extras: 2 given plus 6 added gives
    // an 8-element array.
    final Component[] result = new Component[orig.length + components.length];

    System.arraycopy(orig, 0, result, 0, orig.length);
    System.arraycopy(components, 0, result, orig.length, components.length);
    return result;
  }

  /**
   * Sets the read-only property.
   * 
   * @param isReadOnly the read-only property
   * @param components the other components that should also be set read only
   */
  protected void setReadOnly(boolean isReadOnly, Component... components) {

    // Region Panel menu
    // for the Panel menu only the "reset" item is disabled here.
    resetMenuItem.setEnabled(!isReadOnly);

    // A caller may pass a null array explicitly; then only the Reset item is switched.
    if (components != null) {
      new ReadOnlySwitchableSupport().setReadOnly(isReadOnly, components);
    }
  }
}
