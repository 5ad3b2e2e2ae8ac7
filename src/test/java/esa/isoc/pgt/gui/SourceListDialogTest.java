/*
 * Drives the data rights frame's source list dialog through its buttons, table editor and file
 * chooser, then checks the rows shown and the data rights it generates. Modal windows are reached
 * by starting the click with invokeLater and then polling Window.getWindows() from the test
 * thread. All reads and edits of Swing components go through onEdt, which runs them on the event
 * dispatch thread and waits for the result. Each import writes sources.csv to a temporary folder
 * and returns the error text of the message that follows it.
 */
package esa.isoc.pgt.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import nl.galsara.estec.isoc.pgt.interfaces.gui.pgt.DatarightsPGTFrame;
import nl.galsara.estec.isoc.pgt.interfaces.gui.pgt.PGTFrameMediator;
import nl.galsara.estec.isoc.pgt.observations.Dataright;

/** Data rights > import source list: rows added, edited, deleted and imported, then generated as data rights. */
public class SourceListDialogTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void importedAndEditedRowsBecomeDataRights() throws Exception {
    // The frame comes from the PGTFrameMediator singleton, so it is built on the event dispatch
    // thread.
    DatarightsPGTFrame frame = onEdt(() -> PGTFrameMediator.getInstance().getDatarightsWindow());
    click(find(frame.getJMenuBar(), JMenuItem.class, i -> "import source list".equals(i.getText())));
    Window dialog = waitFor(w -> w instanceof SourceListDialog);
    JTable table = find(dialog, JTable.class, t -> true);

    // a malformed number ends the import; the rows read before it stay and can be deleted
    String error = importFile(dialog, "File Import (galactic)", "GC;0;0\nCyg X-1;71.3350;3.0668\nBad;1;90x\n");
    assertTrue(error, error.contains("Wrong number format in file sources.csv: For input string: \"90x\""));
    // The galactic rows are shown in equatorial form: l=0, b=0 ("GC") becomes 17:45:37.2
    // -28:56:10.2.
    assertEquals("[GC 17:45:37.2 -28:56:10.2, Cyg X-1 19:58:21.7 +35:12:05.7]", rows(table));
    onEdt(() -> {
      table.selectAll();
      return null;
    });
    // With every row selected, one Delete empties the table.
    click(button(dialog, "Delete"));
    assertEquals("[]", rows(table));

    click(button(dialog, "Add"));
    click(button(dialog, "Add"));
    assertTrue(edit(table, 0, 0, "Vela"));
    // A refused value leaves the editor open; edit cancels it so the next edit can start.
    assertFalse("RA hours above 24", edit(table, 0, 1, "24:00:01"));
    assertFalse("RA without seconds", edit(table, 0, 1, "08:35"));
    assertTrue(edit(table, 0, 1, "08:35:20.66"));
    assertFalse("Dec above 90", edit(table, 0, 2, "-91:00:00"));
    assertTrue(edit(table, 0, 2, "-45:10:35.2"));
    onEdt(() -> {
      // The second Add left an empty row 1, which is deleted so that it is not generated as a data
      // right.
      table.setRowSelectionInterval(1, 1);
      return null;
    });
    click(button(dialog, "Delete"));

    // a line without separator is reported and skipped
    error = importFile(dialog, "File Import (equatorial)", "Crab,05:34:31.94,+22:00:52.2\nno separator\n"
        + "Sco X-1,16:19:55.07,-15:38:24.8\n");
    assertTrue(error, error.contains("Line 2 does not contain any valid separator"));
    assertEquals("[Vela 08:35:20.66 -45:10:35.2, Crab 05:34:31.94 +22:00:52.2, Sco X-1 16:19:55.07 -15:38:24.8]",
        rows(table));

    // doClick opens a modal confirmation, and onEdt would block until it closed, so the click is
    // queued and answered from this thread.
    SwingUtilities.invokeLater(() -> button(dialog, "Generate data rights").doClick());
    answer(JOptionPane.OK_OPTION);
    String generated = onEdt(() -> { // after the generation, which runs once the confirmation closes
      List<Dataright> all = frame.getDatarights();
      List<String> sources = new ArrayList<String>();
      // The generated data rights are appended, so the last three belong to the three rows of the
      // table.
      for (Dataright d : all.subList(all.size() - 3, all.size())) {
        sources.add(d.getSource().getName() + " " + d.getSource().getPosition());
      }
      return sources.toString();
    });
    // The data rights show RA seconds with one decimal, so 08:35:20.66 in the table becomes
    // 08:35:20.7.
    assertEquals("[Vela (08:35:20.7, -45:10:35.2), Crab (05:34:31.9, +22:00:52.2), Sco X-1 (16:19:55.1, -15:38:24.8)]",
        generated);

    // a line whose separator differs from the lines before it ends the import with a message
    error = importFile(dialog, "File Import (equatorial)", "Geminga;06:33:54.15;+17:46:12.9\n"
        + "Vela X-1,09:02:06.86,-40:33:16.9\n");
    assertTrue(error, error.contains("Same separator needs to be used throughout the whole file: ;"));
    // Geminga was read before the line with the other separator, so it stays and Vela X-1 is not
    // added.
    assertTrue(rows(table), rows(table).endsWith("Sco X-1 16:19:55.07 -15:38:24.8, Geminga 06:33:54.15 +17:46:12.9]"));

    click(find(dialog, AbstractButton.class, b -> "help menu".equals(b.getToolTipText())));
    waitFor(w -> w.isShowing() && "Source List Dialog Help".equals(title(w))).dispose();
    click(find(dialog, AbstractButton.class, b -> "close window".equals(b.getToolTipText())));
    // After close window the dialog is disposed and no longer displayable.
    assertFalse(dialog.isDisplayable());
  }

  /** Picks the file in the chooser the import button opens; returns the text of the error dialog that follows. */
  private String importFile(Window dialog, String buttonText, String content) throws Exception {
    // TemporaryFolder.newFile throws if the file exists, so it is deleted at the end for the next
    // import.
    File file = folder.newFile("sources.csv");
    Files.write(file.toPath(), content.getBytes("UTF-8"));
    // The chooser is modal, so the click is queued instead of run through onEdt.
    SwingUtilities.invokeLater(() -> button(dialog, buttonText).doClick());
    // Waits for the window that holds a JFileChooser, then finds the chooser in it.
    JFileChooser chooser = find(waitFor(w -> find(w, JFileChooser.class, c -> true) != null), JFileChooser.class,
        c -> true);
    SwingUtilities.invokeLater(() -> {
      chooser.setSelectedFile(file);
      chooser.approveSelection();
    });
    // Each import in this test ends with a message, so the method waits for one.
    String error = answer(JOptionPane.OK_OPTION);
    file.delete();
    return error;
  }

  /** Answers the option pane that opens next and returns its text. */
  private static String answer(int option) throws Exception {
    // Matches the next showing JDialog that holds a JOptionPane; the message is read from its
    // JTextArea.
    Window w = waitFor(d -> d instanceof JDialog && find(d, JOptionPane.class, p -> true) != null);
    String text = find(w, JTextArea.class, a -> true).getText();
    onEdt(() -> {
      // Setting the pane's value closes its dialog, as a press of the button would.
      find(w, JOptionPane.class, p -> true).setValue(option);
      return null;
    });
    return text;
  }

  /**
   * Types text into a cell and returns whether the editor accepted it.
   */
  private static boolean edit(JTable table, int row, int column, String text) throws Exception {
    return onEdt(() -> {
      table.editCellAt(row, column);
      ((JTextField) table.getEditorComponent()).setText(text);
      boolean stopped = table.getCellEditor().stopCellEditing();
      // Without the cancel a refused edit would keep the cell editor open.
      if (!stopped) {
        table.getCellEditor().cancelCellEditing();
      }
      return stopped;
    });
  }

  /**
   * Lists each row as name, RA and Dec, so that a list comparison checks content and order.
   */
  private static String rows(JTable table) throws Exception {
    return onEdt(() -> {
      List<String> rows = new ArrayList<String>();
      for (int r = 0; r < table.getRowCount(); r++) {
        rows.add(table.getValueAt(r, 0) + " " + table.getValueAt(r, 1) + " " + table.getValueAt(r, 2));
      }
      return rows.toString();
    });
  }

  private static String title(Window w) {
    // Windows here are either frames or dialogs; any other window type would fail the cast.
    return w instanceof java.awt.Frame ? ((java.awt.Frame) w).getTitle() : ((java.awt.Dialog) w).getTitle();
  }

  private static AbstractButton button(Container c, String text) {
    return find(c, AbstractButton.class, b -> text.equals(b.getText()));
  }

  private static void click(AbstractButton b) throws Exception {
    onEdt(() -> {
      b.doClick();
      return null;
    });
  }

  /**
   * Depth-first search that returns the first match or null.
   */
  private static <T> T find(Component c, Class<T> type, Predicate<T> p) {
    if (type.isInstance(c) && p.test(type.cast(c))) {
      return type.cast(c);
    }
    // A JMenu keeps its items in its popup menu, not among its own children, so getMenuComponents
    // is used to reach them.
    Component[] children = c instanceof javax.swing.JMenu ? ((javax.swing.JMenu) c).getMenuComponents()
        : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
    for (Component child : children) {
      T found = find(child, type, p);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  private static Window waitFor(Predicate<Window> p) throws InterruptedException {
    // Polls for at most 100 × 100 ms, about 10 seconds, before failing.
    for (int i = 0; i < 100; i++) {
      for (Window w : Window.getWindows()) {
        if (w.isShowing() && p.test(w)) {
          return w;
        }
      }
      Thread.sleep(100);
    }
    throw new AssertionError("window not shown");
  }

  /**
   * invokeAndWait cannot return a value, so the result and any exception are carried out in
   * AtomicReferences and the exception is rethrown on this thread.
   */
  private static <T> T onEdt(Callable<T> call) throws Exception {
    AtomicReference<T> result = new AtomicReference<T>();
    AtomicReference<Exception> failure = new AtomicReference<Exception>();
    SwingUtilities.invokeAndWait(() -> {
      try {
        result.set(call.call());
      } catch (Exception e) {
        failure.set(e);
      }
    });
    if (failure.get() != null) {
      throw failure.get();
    }
    return result.get();
  }
}
