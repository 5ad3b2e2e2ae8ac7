/*
 * Puts a generated proposal into the mediator's panels, prints it through the same queue methods
 * the menus use, and checks the text of each printed page. Each test calls open on the event
 * thread, then hands a job to print, which goes through SwingJobs.printed and returns one
 * space-collapsed string per page. printPanel wraps a single queue call between Printer.reset and
 * Printer.print. assertHeadings and rows then parse that text: headings are taken from just after
 * the end of the long title, and numbered table rows must run without gap or repeat across page
 * breaks. The mediator is the shared singleton, so a proposal or print option set by one test is
 * still there for the next.
 */
package nl.galsara.estec.isoc.pgt.interfaces.gui.pgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static nl.galsara.estec.isoc.pgt.interfaces.gui.pgt.SwingJobs.printed;
import static nl.galsara.estec.isoc.pgt.interfaces.gui.pgt.SwingJobs.run;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import esa.isoc.pgt.model.ClasspathXMLContinuationsDataSource;
import esa.isoc.util.sky.Position;
import nl.galsara.estec.isoc.pgt.interfaces.external.Printer;
import nl.galsara.estec.isoc.pgt.interfaces.gui.PrintOptionsDialog;
import nl.galsara.estec.isoc.pgt.observations.Dataright;
import nl.galsara.estec.isoc.pgt.observations.Mode;
import nl.galsara.estec.isoc.pgt.observations.Observation;
import nl.galsara.estec.isoc.pgt.observations.Parameter;
import nl.galsara.estec.isoc.pgt.observations.PrintObservationPageTwo;
import nl.galsara.estec.isoc.pgt.proposals.Proposal;
import nl.galsara.estec.isoc.pgt.utils.Keys;
import nl.galsara.estec.isoc.pgt.utils.Reference;

/**
 * The print jobs of the menus, run as their listeners run them on the mediator's proposal. The
 * book goes to a PostScript stream print service through Printer.bookHandler, and the pages are
 * read back with ps2pdf and pdftotext.
 */
public class PrintJobsTest {

  /** Wraps onto three lines in the page header (47 characters a line). */
  private static final String TITLE = "Deep hard X-ray survey of the Galactic bulge fields around GX 1+4 and"
      + " GX 5-1, with a title long enough for three lines";

  /**
   * A fresh folder per test receives book.ps and book.pdf; pdf() points at the PDF the last print
   * left there.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * The process-wide instance; open replaces its proposal field directly instead of loading a
   * file.
   */
  private final PGTFrameMediator mediator = PGTFrameMediator.getInstance();

  /**
   * printAll must queue the admin page, the details page, the summary, one page per observation in
   * list order, then the data rights summary.
   */
  @Test
  public void printAllPrintsTheProposalPagesInQueueOrder() throws Exception {
    // Three observations and two rights; proposal() needs at least three observations.
    open(proposal(3, 2));
    List<String> pages = print(mediator::printAll);

    assertHeadings(pages, "Administrative Details", "Proposal Details", "Observation Summary",
        "Observation 1", "Observation 2", "Observation 3", "Data rights Summary");
    assertTrue(pages.get(0), pages.get(0).contains("Name: Dr Bruno ProposerB"));
    assertTrue(pages.get(1), pages.get(1).contains("Abstract sentence 40 of the survey."));
    assertTrue(pages.get(2), pages.get(2).contains("2 Obs 2 2000 5 x 5 Rectangular"));
    // Page 4 is Observation 2, the one built without a source position.
    assertTrue(pages.get(4), pages.get(4).contains("RA: ---")); // "- - -" reads back as "---"
    // Right 1 sits at RA 2.5 degrees, which is 2.5/15 = 1/6 hour, printed 00 10 00.0, and at Dec
    // 20 - 0.5 = 19.5, printed +19 30 00.0. Right 2 is the last, so it has no position and its row
    // ends the page, hence the newline.
    assertTrue(pages.get(6), pages.get(6).contains("1 Right 1 00 10 00.0 +19 30 00.0 2 Right 2\n"));
  }

  @Test
  public void theAdminPanelPrintsTheAdministrativeDetails() throws Exception {
    open(proposal(3, 2));
    List<String> pages = printPanel(mediator::queueAdminDetailsPage);

    assertHeadings(pages, "Administrative Details");
    String page = pages.get(0);
    assertTrue(page, page.contains("Address: 1 Main Street Bologna"));
    assertTrue(page, page.contains("email: bruno.proposerb@example.org"));
    assertTrue(page, page.contains("CoI 20, Institute 20, Netherlands"));
    // 6000 is the sum of the durations proposal() sets, 1000 + 2000 + 3000.
    assertTrue(page, page.contains("Total requested duration (s) 6000"));
  }

  @Test
  public void theProposalPanelPrintsTitleAbstractAndCategory() throws Exception {
    open(proposal(3, 2));
    String page = printPanel(mediator::queueProposalDetailsPage).get(0);

    // The collapsed spaces join the title's three wrapped lines back into one string.
    assertTrue(page, page.contains("Proposal Details Proposal Title " + TITLE));
    assertTrue(page, page.contains("Abstract sentence 1 of the survey."));
    // The last of the 40 abstract sentences runs straight into the category heading, so the
    // abstract lost no text at its end.
    assertTrue(page, page.contains("sentence 40 of the survey. Proposal Category Galactic astronomy"));
  }

  @Test
  public void theObservationPanelPrintsAllObservationsAndTheCurrentOne() throws Exception {
    open(proposal(3, 2));
    List<String> all = printPanel(mediator::queueAllObservationPages);
    assertHeadings(all, "Observation 1", "Observation 2", "Observation 3");
    assertTrue(all.get(0), all.get(0).contains("Name: Obs 1 RA: 17h 32m 02.9s Decl.: -24d 44m 45.6s"));
    // Observation 3 was made fixed time; only the first line of its two-line description is
    // asserted.
    assertTrue(all.get(2), all.get(2).contains("Fixed time description Fixed time line 1."));

    // the second observation has no position; its "- - -" reads back as "---"
    List<String> current = printPanel(() -> mediator.queueObservationPage(1));
    assertHeadings(current, "Observation 2");
    assertTrue(current.get(0), current.get(0).contains("Name: Obs 2 RA: --- Decl.: d m s"));
  }

  @Test
  public void aLongPageTwoGoesOnOnPagesOfTheSameObservationAndLosesNoLine() throws Exception {
    // A short-title proposal is printed first so that the page header's previous state is a
    // one-line title.
    Proposal other = proposal(3, 2);
    other.setTitle("A short title");
    open(other);
    // The next proposal is printed without open, so the header must follow the page's own proposal
    // and grow to three lines.
    printPanel(mediator::queueAdminDetailsPage); // the header last held a one-line title
    Proposal p = proposal(3, 2);
    // Index 1 is Observation 2; its mode gets 80 extra parameters, far more than one page holds.
    Mode mode = p.getObservationsArray()[1].getIbis().getMode();
    for (int i = 1; i <= 80; i++) {
      // rows expects each parameter to read back as "n Param : n".
      mode.addParameter(new Parameter(String.valueOf(i), new Reference("P" + i, i + " Param")));
    }
    // a subscription's observation panel queues this after page one
    List<String> pages = printPanel(() -> Printer.addPage(new PrintObservationPageTwo(p, 1)));

    // The parameters need three pages.
    assertEquals(3, pages.size());
    for (String page : pages) {
      // Every page repeats the header, ending with the long title's last words, and marks itself
      // as a continuation of the same observation.
      assertTrue(page, page.contains("three lines Observation 2 (continued) Instrument Parameters"));
    }
    // rows fails on any gap or repeat, so a line dropped or doubled at a page break shows here.
    assertEquals(80, rows(pages, "Param :"));
  }

  @Test
  public void theObservationSummaryListsEveryObservationOnceAcrossPages() throws Exception {
    // Eighty observations overflow the summary onto a second page.
    open(proposal(80, 2));
    List<String> pages = printPanel(mediator::queueObservationSummaryPage);

    assertHeadings(pages, "Observation Summary", "Observation Summary");
    // Each summary row starts "n Obs n", that is, the row number followed by the source name.
    assertEquals(80, rows(pages, "Obs"));
    assertTrue(pages.get(0), pages.get(0).contains("2 Obs 2 2000 5 x 5 Rectangular"));
  }

  @Test
  public void theDataRightsSummaryListsEveryRightOnceAcrossPages() throws Exception {
    // 130 rights need three summary pages.
    open(proposal(3, 130));
    List<String> pages = printPanel(mediator::queueDataRightsSummaryPage);

    assertHeadings(pages, "Data rights Summary", "Data rights Summary", "Data rights Summary");
    assertEquals(130, rows(pages, "Right"));
    // Right 130 is the last one and has no position, so its row ends right after the name.
    assertTrue(pages.get(2), pages.get(2).contains("130 Right 130\n"));
  }

  @Test
  public void theOptionsSetFontAndPaperForTheNextPrint() throws Exception {
    open(proposal(3, 130));
    try {
      // The options outlive the print, so this first choice fixes what the next print uses.
      chooseOptions("Serif", "A4");
      assertEquals(130, rows(printPanel(mediator::queueDataRightsSummaryPage), "Right"));
      // pdfinfo's page size changes with the paper chosen; spaces are collapsed because pdfinfo
      // pads its columns.
      assertTrue(run("pdfinfo", pdf()).replaceAll("\\s+", " ").contains("Page size: 594 x 846 pts"));
      assertTrue(run("pdffonts", pdf()).contains("Times-Roman"));

      // Courier is taller than Times: the pages must break where the new font needs them to
      chooseOptions("Monospaced", "US letter");
      assertEquals(130, rows(printPanel(mediator::queueDataRightsSummaryPage), "Right"));
      assertTrue(run("pdfinfo", pdf()).replaceAll("\\s+", " ").contains("Page size: 612 x 792 pts"));
      assertTrue(run("pdffonts", pdf()).contains("Courier"));
    } finally {
      // Restored even on failure, because later tests print with whatever was chosen last.
      chooseOptions("Serif", "A4");
    }
  }

  /** Continuation 1920011 with observations (the second without position) and rights (the last without). */
  private static Proposal proposal(int observations, int rights) {
    // Starts from a bundled continuation and overwrites the title, abstract, co-investigators,
    // observations and data rights.
    Proposal p = new ClasspathXMLContinuationsDataSource().getContinuationForMultiYearProposal("1920011");
    p.setConfirmationOf(null);
    p.setTitle(TITLE);
    StringBuilder text = new StringBuilder();
    // Forty sentences give an abstract long enough to wrap over many lines.
    for (int i = 1; i <= 40; i++) {
      text.append("Abstract sentence ").append(i).append(" of the survey. ");
    }
    p.setAbstract(text.toString().trim());
    text.setLength(0);
    // Twenty co-investigators, one per line; trim drops the final newline.
    for (int i = 1; i <= 20; i++) {
      text.append("CoI ").append(i).append(", Institute ").append(i).append(", Netherlands\n");
    }
    p.setCoInvestigators(text.toString().trim());
    Observation base = p.getObservationsArray()[0];
    List<Observation> obs = new ArrayList<Observation>();
    // Each copy of the first observation gets its own name, "Obs i", and a requested duration of
    // 1000·i seconds.
    for (int i = 1; i <= observations; i++) {
      Observation o = (Observation) base.clone();
      o.getSource().setName("Obs " + i);
      o.setReqDuration(1000 * i);
      obs.add(o);
    }
    // get(1) and get(2) throw when fewer than three observations are asked for.
    obs.get(1).getSource().setPosition(null);
    obs.get(2).setObsType(Keys.OBS_TYPE_FIXED_TIME);
    obs.get(2).setFixedTime(true);
    obs.get(2).setFixedTimeDescription("Fixed time line 1.\nFixed time line 2.");
    p.setObservations(obs);
    List<Dataright> list = new ArrayList<Dataright>();
    for (int i = 1; i <= rights; i++) {
      Dataright d = new Dataright();
      d.getSource().setName("Right " + i);
      // Right i sits at RA 2.5·i and Dec 20 - 0.5·i degrees; for example, right 2 is at 5.0 and
      // 19.0. The last right gets no position.
      d.getSource().setPosition(i == rights ? null : new Position(i * 2.5, 20 - i * 0.5));
      list.add(d);
    }
    p.setDatarights(list);
    return p;
  }

  /** Puts the proposal into the panels, as opening a file does. */
  private void open(Proposal p) throws Exception {
    // Both steps run on the event thread; updateWindows refills the panels from the new proposal.
    SwingUtilities.invokeAndWait(() -> {
      mediator.proposal = p;
      mediator.updateWindows();
    });
  }

  /** Runs a print job on the event thread and returns the text of each page, spaces collapsed. */
  private List<String> print(Runnable job) throws Exception {
    return printed(folder.getRoot(), job);
  }

  /**
   * The PDF of the most recent print, which pdfinfo and pdffonts inspect.
   */
  private String pdf() {
    return new File(folder.getRoot(), "book.pdf").getPath();
  }

  /** Prints what the queue method queues, as a panel's Panel > Print does. */
  private List<String> printPanel(Runnable queue) throws Exception {
    // reset comes first so that pages still queued by an earlier job are not printed with this
    // one.
    return print(() -> {
      Printer.reset();
      queue.run();
      Printer.print();
    });
  }

  /** Picks font and paper in File > Print > Options and presses OK. */
  private static void chooseOptions(String font, String paper) throws Exception {
    // The dialog is looked up among the visible windows by its title. The font comes from the
    // first JList, the paper from the button labelled with it, and OK applies both.
    SwingUtilities.invokeAndWait(() -> {
      PrintOptionsDialog.display(null);
      for (Window w : Window.getWindows()) {
        if (w.isVisible() && w instanceof JDialog && "Print Options".equals(((JDialog) w).getTitle())) {
          ((JList<?>) find(w, JList.class, null)).setSelectedValue(font, false);
          ((AbstractButton) find(w, AbstractButton.class, paper)).doClick();
          ((AbstractButton) find(w, AbstractButton.class, "OK")).doClick();
        }
      }
    });
  }

  /**
   * Depth-first search that returns the first match. A non-null text compares the component's
   * button label.
   */
  private static Component find(Container c, Class<?> type, String text) {
    for (Component child : c.getComponents()) {
      if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
        return child;
      }
      Component found = child instanceof Container ? find((Container) child, type, text) : null;
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /** Each page's heading, after the header block, in order. */
  private static void assertHeadings(List<String> pages, String... headings) {
    // TITLE ends in "three lines", so the heading is whatever follows the header up to the first
    // of those body words. A page without a match is added whole, so the failure message shows it.
    List<String> found = new ArrayList<String>();
    for (String page : pages) {
      Matcher m = Pattern.compile("three lines (.*?) (Principal|Proposal Title|Summary of|Requested)").matcher(page);
      found.add(m.find() ? m.group(1) : page);
    }
    assertEquals(Arrays.asList(headings), found);
  }

  /** Checks that the table rows "n Name n" run 1, 2, 3 ... over the pages, and counts them. */
  private static int rows(List<String> pages, String name) {
    // Pages are joined with spaces so that rows split over a page break are still counted in one
    // pass.
    String text = String.join(" ", pages);
    // The lookbehind and lookahead keep the match from starting or ending inside a longer number,
    // so "30 Right 30" is not found inside "130 Right 130".
    Matcher m = Pattern.compile("(?<= )(\\d+) " + name + " (\\d+)(?=\\s)").matcher(text);
    int n = 0;
    while (m.find()) {
      n++;
      // The nth match must read "n name n", so a missing, repeated or out-of-order row fails at
      // the first place it happens.
      assertEquals(m.group(), n + " " + name + " " + n, m.group());
    }
    return n;
  }

}
