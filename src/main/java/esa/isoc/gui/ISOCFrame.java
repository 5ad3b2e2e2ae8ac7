package esa.isoc.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

/**
 * Base of every PGT frame. The constructor builds the frame from template methods, in this order:
 * drawBody, defineToolBar, defineMenuBar, defineHelpMenu, then the layout (logos and toolbar at the
 * top, body in the centre, message line at the bottom), the window-closing hook, defineComponentActions
 * and finally pack.
 * <p>
 * All of this runs inside {@code super()}, so before the field initialisers of the subclasses.
 * pack makes the frame displayable, which the widgets need: they measure their titles through
 * getGraphics.
 */
public abstract class ISOCFrame extends JFrame {

  private static final long serialVersionUID = 1L;

  /** The menu bar the subclasses add their menus to; it exists before defineMenuBar runs. */
  protected JMenuBar menuBar;

  protected Border etched;
  protected Border raisedBevel;
  protected Border loweredBevel;
  /** Raised bevel around lowered bevel. */
  protected Border compound;

  /** Status line at the bottom; hidden while it has no text. */
  private JLabel messageLine;

  protected ISOCFrame() {
    menuBar = new JMenuBar();
    etched = BorderFactory.createEtchedBorder();
    raisedBevel = BorderFactory.createRaisedBevelBorder();
    loweredBevel = BorderFactory.createLoweredBevelBorder();
    compound = BorderFactory.createCompoundBorder(raisedBevel, loweredBevel);

    // Closing goes through closeWindow only; a subclass may still choose another operation.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

    JPanel body = drawBody();
    JPanel toolBar = defineToolBar();
    JMenuBar bar = defineMenuBar();
    JMenu help = defineHelpMenu();
    if (bar == null) {
      bar = menuBar;
    }
    if (help != null) {
      bar.add(help);
    }
    setJMenuBar(bar);

    layOut(getLogos(), toolBar, body);

    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        closeWindow();
      }
    });

    defineComponentActions();
    pack();
  }

  private void layOut(Container logos, JPanel toolBar, JPanel body) {
    Container pane = getContentPane();
    pane.setLayout(new BorderLayout());

    Box top = Box.createVerticalBox();
    if (logos != null) {
      top.add(logos);
    }
    if (toolBar != null) {
      top.add(toolBar);
    }
    pane.add(top, BorderLayout.NORTH);

    if (body != null) {
      // Scrolls when the screen is smaller than the frame or the text outgrows the body.
      JScrollPane scroller = new JScrollPane(body);
      scroller.setBorder(BorderFactory.createEmptyBorder());
      pane.add(scroller, BorderLayout.CENTER);
    }

    messageLine = new JLabel();
    messageLine.setBorder(BorderFactory.createCompoundBorder(loweredBevel,
        BorderFactory.createEmptyBorder(1, 4, 1, 4)));
    messageLine.setVisible(false);
    pane.add(messageLine, BorderLayout.SOUTH);
  }

  /** Builds the main panel of the frame. */
  protected abstract JPanel drawBody();

  /** Returns the toolbar shown under the logos, or null for none. */
  protected JPanel defineToolBar() {
    return null;
  }

  /** Adds the frame's menus to menuBar and returns it. */
  protected JMenuBar defineMenuBar() {
    return menuBar;
  }

  /** Returns the help menu, which is added last to the menu bar, or null for none. */
  protected JMenu defineHelpMenu() {
    return null;
  }

  /** Returns the logo row shown at the top, or null for none. */
  protected Container getLogos() {
    return null;
  }

  /** Attaches the listeners; runs after the body, toolbar and menus exist. */
  protected void defineComponentActions() {
  }

  /** Called when the user closes the window; hides it and keeps its state. */
  protected void closeWindow() {
    setVisible(false);
  }

  /**
   * Shows a message in the status line at the bottom of the frame; null or empty hides the line.
   */
  public void setMessage(String message) {
    boolean show = message != null && message.length() > 0;
    messageLine.setText(show ? message : "");
    messageLine.setToolTipText(show ? message : null);
    if (show != messageLine.isVisible()) {
      messageLine.setVisible(show);
      validate();
    }
  }
}
