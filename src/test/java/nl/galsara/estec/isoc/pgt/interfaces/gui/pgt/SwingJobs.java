package nl.galsara.estec.isoc.pgt.interfaces.gui.pgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.rules.TemporaryFolder;

import nl.galsara.estec.isoc.pgt.checking.CheckMessage;
import nl.galsara.estec.isoc.pgt.checking.Checker;
import nl.galsara.estec.isoc.pgt.interfaces.external.Printer;

/**
 * What the PGT's GUI tests do as a user would: run on the event thread, answer the modal dialogs an
 * action opens, find components, read what a window shows, check and print the panels' proposal.
 */
final class SwingJobs {

  private SwingJobs() {
  }

  static void edt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  static <T> T on(Callable<T> c) throws Exception {
    FutureTask<T> task = new FutureTask<T>(c);
    SwingUtilities.invokeAndWait(task);
    return task.get();
  }

  /** What the event thread threw while a job ran; closeAll fails the test that made it throw. */
  static final List<Throwable> thrown = new CopyOnWriteArrayList<Throwable>();

  /**
   * Keeps the file choosers' remembered folders in the test's own folder, leaves the JVM running
   * when the PGT quits and collects what the event thread throws.
   */
  static void isolate(TemporaryFolder tmp) throws Exception {
    System.setProperty("java.util.prefs.userRoot", tmp.newFolder("prefs").getPath());
    System.setProperty("PgtDoesNotCallSystem.exit", "true");
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
  }

  /** A new PGT, whatever an earlier test left in the mediator's singleton. */
  static PGTFrameMediator freshMediator() throws Exception {
    return on(() -> {
      PGTFrameMediator.getInstance().doQuit();
      return PGTFrameMediator.getInstance();
    });
  }

  /** Quits the PGT, closes every window left and fails when the event thread threw. */
  static void closeAll(PGTFrameMediator med) throws Exception {
    edt(() -> {
      med.doQuit();
      for (Window w : Window.getWindows()) {
        w.dispose();
      }
    });
    List<Throwable> seen = new ArrayList<Throwable>(thrown);
    thrown.clear();
    assertTrue(seen.toString(), seen.isEmpty());
  }

  /**
   * Starts the action on the event thread and answers, in turn, each modal dialog it opens: an
   * Integer is the option chosen in a JOptionPane, a String the text typed into an input dialog or
   * else the label of the button to press, a File the file chosen. Returns what each dialog said.
   */
  static List<String> answer(Runnable action, Object... replies) throws Exception {
    SwingUtilities.invokeLater(action);
    List<String> said = new ArrayList<String>();
    for (Object reply : replies) {
      JDialog dialog = null;
      for (int i = 0; i < 200 && (dialog = on(SwingJobs::modalDialog)) == null; i++) {
        Thread.sleep(25);
      }
      assertNotNull("no dialog to answer with " + reply, dialog);
      JDialog d = dialog;
      said.add(on(() -> text(d)));
      edt(() -> reply(d, reply));
      for (int i = 0; i < 40 && on(d::isShowing); i++) {
        Thread.sleep(25);
      }
    }
    edt(() -> { });
    assertNull("a dialog left unanswered", on(SwingJobs::modalDialog));
    return said;
  }

  static JDialog modalDialog() {
    for (Window w : Window.getWindows()) {
      if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()) {
        return (JDialog) w;
      }
    }
    return null;
  }

  private static void reply(JDialog d, Object reply) {
    JOptionPane pane = find(d, JOptionPane.class, p -> true);
    JFileChooser chooser = find(d, JFileChooser.class, c -> true);
    if (reply instanceof File) {
      chooser.setSelectedFile((File) reply);
      chooser.approveSelection();
    } else if (reply instanceof Integer) {
      pane.setValue(reply);
    } else if (pane != null && pane.getWantsInput()) {
      pane.setInputValue(reply);
      pane.setValue(JOptionPane.OK_OPTION);
    } else {
      find(d, AbstractButton.class, b -> reply.equals(b.getText())).doClick();
    }
  }

  /** The first component of the type under c that the predicate accepts, or null. */
  static <T> T find(Container c, Class<T> type, Predicate<T> p) {
    for (Component k : c.getComponents()) {
      if (type.isInstance(k) && p.test(type.cast(k))) {
        return type.cast(k);
      }
      T t = k instanceof Container ? find((Container) k, type, p) : null;
      if (t != null) {
        return t;
      }
    }
    return null;
  }

  /** The item of the frame's menus whose text starts with the prefix, or null. */
  static JMenuItem menuItem(JFrame f, String prefix) {
    for (int i = 0; i < f.getJMenuBar().getMenuCount(); i++) {
      JMenu menu = f.getJMenuBar().getMenu(i);
      for (int j = 0; j < menu.getItemCount(); j++) {
        if (menu.getItem(j) != null && menu.getItem(j).getText().startsWith(prefix)) {
          return menu.getItem(j);
        }
      }
    }
    return null;
  }

  /** The texts shown under c (text components, labels and list lines), one a line. */
  static String text(Container c) {
    StringBuilder b = new StringBuilder();
    for (Component k : c.getComponents()) {
      if (k instanceof JTextComponent) {
        b.append(((JTextComponent) k).getText()).append('\n');
      } else if (k instanceof JLabel && ((JLabel) k).getText() != null) {
        b.append(((JLabel) k).getText()).append('\n');
      } else if (k instanceof JList) {
        JList<?> list = (JList<?>) k;
        for (int i = 0; i < list.getModel().getSize(); i++) {
          b.append(list.getModel().getElementAt(i)).append('\n');
        }
      }
      if (k instanceof Container) {
        b.append(text((Container) k));
      }
    }
    return b.toString();
  }

  /** The text of the showing window with that title, or null when none shows. */
  static String showing(String title) throws Exception {
    return on(() -> {
      for (Window w : Window.getWindows()) {
        String t = w instanceof Frame ? ((Frame) w).getTitle() : w instanceof Dialog ? ((Dialog) w).getTitle() : "";
        if (w.isShowing() && title.equals(t)) {
          return text(w);
        }
      }
      return null;
    });
  }

  /** Fills in the admin panel with a PI whose details pass the checks; runs on the event thread. */
  static void fillPI(AdminPGTFrame a) {
    a.piSurname.setText("Galilei");
    a.piStreet.setText("Via del Santo 1");
    a.piCity.setText("Padova");
    a.piPostcode.setText("35122");
    a.piCountry.setSelectedItem("Italy");
    a.piEmail.setText("pi@example.org");
    a.piTel.setText("+39 049 123456");
    a.nCoIs.setText("0");
  }

  /** The failed checks of the proposal the mediator's panels give, one a line. */
  static String failures(PGTFrameMediator med) throws Exception {
    return on(() -> {
      Checker checker = Checker.getInstance();
      checker.reset();
      checker.check(med.doUpdateProposal());
      StringBuilder b = new StringBuilder();
      for (CheckMessage m : checker.messages(CheckMessage.WARNING)) {
        b.append(m.getMessage()).append('\n');
      }
      return b.toString();
    });
  }

  /** Makes the change, expects the checks to fail with the message, then undoes the change. */
  static void assertFails(PGTFrameMediator med, String expected, Runnable change, Runnable undo) throws Exception {
    edt(change);
    String failed = failures(med);
    assertTrue(failed, failed.contains(expected));
    edt(undo);
  }

  /**
   * Runs a print job on the event thread with the book going to a PostScript stream print service
   * instead of the print dialog, and returns the text of each page (read back with ps2pdf and
   * pdftotext into the folder), spaces collapsed.
   */
  static List<String> printed(File folder, Runnable job) throws Exception {
    File ps = new File(folder, "book.ps");
    File pdf = new File(folder, "book.pdf");
    pdf.delete();
    Printer.BookHandler handler = Printer.bookHandler;
    Printer.bookHandler = book -> {
      try (OutputStream out = new FileOutputStream(ps)) {
        PrinterJob printerJob = PrinterJob.getPrinterJob();
        printerJob.setPrintService(
            PrinterJob.lookupStreamPrintServices("application/postscript")[0].getPrintService(out));
        printerJob.setPageable(book);
        printerJob.print();
        run("ps2pdf", ps.getPath(), pdf.getPath());
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    };
    try {
      edt(job);
    } finally {
      Printer.bookHandler = handler;
    }
    String text = run("pdftotext", "-layout", pdf.getPath(), "-").replace('\u2212', '-');
    List<String> pages = new ArrayList<String>();
    for (String page : text.split("\f")) {
      if (page.trim().length() > 0) {
        pages.add(page.replaceAll("\\s+", " ").trim() + "\n");
      }
    }
    return pages;
  }

  static String run(String... command) throws Exception {
    Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(out, 0, p.waitFor());
    return out;
  }
}
