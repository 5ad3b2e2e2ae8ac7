package nl.galsara.estec.isoc.pgt.interfaces.gui.pgt;

import esa.isoc.pgt.gui.SourceListDialog;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import nl.galsara.estec.isoc.pgt.checking.CheckMessage;
import nl.galsara.estec.isoc.pgt.checking.Checker;
import nl.galsara.estec.isoc.pgt.interfaces.gui.FailedChecksFrame;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.ComponentFactory;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.GuiButton;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.GuiTextField;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.colours.ColourFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is an abstract ObservationPGT frame.<br>
 * This is a common super class for the observation panels.
 */
public abstract class BaseObservationPGTFrame extends CommonMenuPGTFrame {
  private static Log log = LogFactory.getLog(BaseObservationPGTFrame.class);

  protected SourcePGTPanel sourcePanel;

  // Panel Menu objects
  /** Checking Menu */
  protected JMenuItem checkItem;
  /** Add new Menu Item */
  protected JMenuItem addNewItem;
  /** Remove Menu Item */
  protected JMenuItem removeItem;
  /** Copy Menu Item */
  protected JMenuItem copyItem;
  /** Copy N Menu Item */
  protected JMenuItem copyNItem;
  /** Delete N Menu Item */
  protected JMenuItem deleteNItem;
  /** go to Menu Item */
  protected JMenuItem gotoItem;
  /** Import Source List. */
  protected JMenuItem sourceListItem;

  /** Source List Import dialog */
  protected SourceListDialog sourceDialog;
  
  // ToolBar fields
  /** Counter text field in Observation toolbar */
  protected GuiTextField itemNumber;
  /** First button in Observation toolbar */
  protected GuiButton firstButton;
  /** Previous button in Observation toolbar */
  protected GuiButton previousButton;
  /** Next button in Observation toolbar */
  protected GuiButton nextButton;
  /** Last button in Observation toolbar */
  protected GuiButton lastButton;

  /**
   * Builds the counter and the First/Previous/Next/Last row along the X axis. The horizontal glue
   * takes up the spare width, so everything added after it is pushed to the right edge.
   */
  protected JPanel defineToolBar(ActionListener firstActionListener, ActionListener previousActionListener,
      ActionListener nextActionListener, ActionListener lastActionListener) {
    log.debug("Constructing the item navigation toolbar.");
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
    itemNumber = new GuiTextField("Number", panel, 12);
    // The counter is display-only; its text is rewritten by checkNavigationButtons.
    itemNumber.setEditable(false);
    itemNumber.setDisabledTextColor(ColourFactory.getInstance().getForeGroundreadOnlyItemColour());
    panel.add(Box.createHorizontalGlue());
    firstButton = ComponentFactory.createGuiButton("First", panel, firstActionListener);
    previousButton = ComponentFactory.createGuiButton("Previous", panel, previousActionListener);
    nextButton = ComponentFactory.createGuiButton("Next", panel, nextActionListener);
    lastButton = ComponentFactory.createGuiButton("Last", panel, lastActionListener);

    return panel;
  }

  /**
   * Create the menu bar for Observation
   * 
   * @param printMenu
   * @param localMenu
   * @param addActionListener
   * @param removeActionListener
   * @param copyActionListener
   * @param checkActionListener
   * @param gotoActionListener
   * @param copyNActionListener
   * @param deleteNActionListener
   * @param importSourceListActionListener
   * @return Menu bar for Observation
   */
  protected JMenuBar defineMenuBar(JMenu printMenu, JMenu localMenu, ActionListener addActionListener,
      ActionListener removeActionListener, ActionListener copyActionListener, ActionListener checkActionListener,
      ActionListener gotoActionListener, ActionListener copyNActionListener, ActionListener deleteNActionListener,
      ActionListener importSourceListActionListener) {
    log.debug("Constructing the observation panel menubar.");
    // Must come first: the parent builds windowMenu and printMenuItem, which the replacement below
    // refers to.
    menuBar = super.defineMenuBar();
    if (printMenu != null) {
      // replace the Print menu item by the given Print menu
      windowMenu.remove(printMenuItem);
      // Index 1 is where the parent put the Print item, after Reset (0) and before Done, so the
      // given menu takes exactly its place.
      windowMenu.insert(printMenu, 1);
    }

    // Each item gets its own key so none clash inside localMenu; "delete n" uses R because D is
    // already used by "delete".
    addNewItem = ComponentFactory.createMenuItem("add", KeyEvent.VK_A, addActionListener);
    removeItem = ComponentFactory.createMenuItem("delete", KeyEvent.VK_D, removeActionListener);
    copyItem = ComponentFactory.createMenuItem("duplicate", KeyEvent.VK_U, copyActionListener);
    checkItem = ComponentFactory.createMenuItem("check", KeyEvent.VK_C, checkActionListener);
    gotoItem = ComponentFactory.createMenuItem("go to", KeyEvent.VK_G, gotoActionListener);
    copyNItem = ComponentFactory.createMenuItem("copy n", KeyEvent.VK_N, copyNActionListener);
    deleteNItem = ComponentFactory.createMenuItem("delete n", KeyEvent.VK_R, deleteNActionListener);
    sourceListItem = ComponentFactory.createMenuItem("import source list", KeyEvent.VK_I, importSourceListActionListener);
    // The order of these adds is the order shown in the menu.
    localMenu.add(addNewItem);
    localMenu.add(removeItem);
    localMenu.add(copyItem);
    localMenu.add(checkItem);
    localMenu.add(gotoItem);
    localMenu.add(copyNItem);
    localMenu.add(deleteNItem);
    localMenu.add(sourceListItem);
    // The local menu is appended after the Panel menu built by the parent.
    menuBar.add(localMenu);
    return menuBar;
  }

  /**
   * Sets the read-only property.
   * 
   * @param isReadOnly the read-only property
   * @param components the other components that should also be set read only
   */
  @Override
  protected void setReadOnly(boolean isReadOnly, Component... components) {
    // further specialisation of read only property for the Source panel.
    super.setReadOnly(isReadOnly, concat(components, addNewItem, removeItem, copyItem, copyNItem, deleteNItem,
        sourceListItem));
    // checkItem and gotoItem are not passed above, so checking and going to an item stay enabled
    // when read-only. sourcePanel must be set before this is called.
    sourcePanel.setReadOnly(isReadOnly);
  }

  /**
   * Defines actions for the components, by creating listeners and then adds them to the components.
   */
  @Override
  protected void defineComponentActions() {
    // The observation menu items already get their listeners in defineMenuBar; only the parent's
    // items are wired here.
    super.defineComponentActions();
  }

  /**
   * Shows the checker's messages for one observation or data right, the item numbered number, in
   * the Failed Checks Panel and says in a dialog whether it passed.
   */
  protected void showCheckResults(String item, String itemTitle, int number) {
    Checker checker = Checker.getInstance();
    StringBuffer errors = new StringBuffer();
    // A status of at least 2 counts as failed checks, and a status of 1 passed but
    // produced messages.
    CheckMessage[] msgs = checker.messages(CheckMessage.OKAY);
    errors.append(itemTitle + " " + number + ":\n");
    for (int i = 0; i < msgs.length; i++) {
      errors.append((msgs[i]).getMessage());
      errors.append('\n');
    }
    if (checker.status() >= CheckMessage.WARNING) {
      FailedChecksFrame.showErrors(errors.toString());
      String message = "This " + item + " failed some checks.\nSee the Failed Checks Panel for details.";
      ComponentFactory.showErrorMessageDialog(this,
          message, "Check " + itemTitle);
    } else if (checker.status() >= CheckMessage.INFO) {
      FailedChecksFrame.showErrors(errors.toString());
      String message = "This " + item + " passed all checks, but checking did produce\nsome messages. See the Failed Checks Panel for details.";
      ComponentFactory.showInformationMessageDialog(
          this, message, "Check " + itemTitle);
    } else {
      FailedChecksFrame.close();
      String message = "All checks passed.";
      ComponentFactory.showInformationMessageDialog(
          this, message, "Check " + itemTitle);
    }
  }

  /**
   * Check the status of the navigation buttons.
   */
  protected void checkNavigationButtons() {

    // Set to size + 1 when currrentlyshwoing is one-more-than-size;
    // Ex when user has typed next
    // "1 of 1" becomes "1 of 2"
    log.debug("Updating navigation buttons.");
    // The model index is 0-based. If it is at or past the count (a new item is being shown), one
    // extra slot is counted. With 2 items and index 2 the text is "3 of 3" and Next/Last are off;
    // with 0 items and index 0 it is "1 of 1" and all four buttons are off.
    int size = getItemsInModel();

    if (size <= getCurrentItemInModel())
      size = size + 1;

    boolean obs = size > 0;
    // With a single slot the index is both first and last, so every navigation button is disabled.
    boolean first = getCurrentItemInModel() == 0;
    boolean last = getCurrentItemInModel() == size - 1;

    firstButton.setEnabled(obs && !first);
    previousButton.setEnabled(obs && !first);
    nextButton.setEnabled(obs && !last);
    lastButton.setEnabled(obs && !last);
    itemNumber.setText(Integer.toString(getCurrentItemInModel() + 1) + " of " + Integer.toString(size));
  }

  
  /**
   * Package-private abstract methods, so concrete frames must live in this package. The first
   * returns a 0-based index, the second a count.
   */
  abstract int getCurrentItemInModel();
  
  abstract int getItemsInModel();
  
  /**
   * Gets the caption for the generation button.
   * 
   * @return a text that is shown by the label.
   */
  public abstract String getGenerateButtonLabel();

  /**
   * Gets the tooltip text for the generation button.
   * 
   * @return a text that is used as tooltip.
   */
  public abstract String getGenerateButtonTooltipText();

  /**
   * Accepts the source list imported by the user.
   * 
   * @param sources a list of source file lines.
   */
  public abstract void acceptImportedSources(List sources);

  /**
   * Create message to be shown before import.
   * 
   * @param sources list of sources
   * @return message to be shown in the popup window
   */
  public abstract String createBeforeImportMessage(List sources);

  /**
   * Creates a text for the title of the dialog that is shown before the file is read.
   * 
   * @return a dialog title.
   */
  public abstract String createbeforeImportDialogTitle();
}
