/*
 * Drives the PGT in its data rights subscription configuration through the mediator's windows and
 * checks what a user would meet: the table of accepted proposals, the subscription rules, saving
 * and reopening, printing, and submission to a PRV started in the same JVM. The class setup sets
 * the configuration and isolates preferences and exit before anything reads them. Each test then
 * gets a fresh mediator with no subscriptions, and closeAll afterwards quits it and fails the test
 * on anything the event thread threw. Helpers read and tick the table through its
 * ProposalInfoTableModel and fill every panel with a subscription that passes the checks, which
 * the tests then change.
 */
package nl.galsara.estec.isoc.pgt.interfaces.gui.pgt;

import static nl.galsara.estec.isoc.pgt.interfaces.gui.pgt.SwingJobs.answer;
import static nl.galsara.estec.isoc.pgt.interfaces.gui.pgt.SwingJobs.assertFails;
import static nl.galsara.estec.isoc.pgt.interfaces.gui.pgt.SwingJobs.closeAll;
import static nl.galsara.estec.isoc.pgt.interfaces.gui.pgt.SwingJobs.edt;
import static nl.galsara.estec.isoc.pgt.interfaces.gui.pgt.SwingJobs.failures;
import static nl.galsara.estec.isoc.pgt.interfaces.gui.pgt.SwingJobs.fillPI;
import static nl.galsara.estec.isoc.pgt.interfaces.gui.pgt.SwingJobs.find;
import static nl.galsara.estec.isoc.pgt.interfaces.gui.pgt.SwingJobs.freshMediator;
import static nl.galsara.estec.isoc.pgt.interfaces.gui.pgt.SwingJobs.isolate;
import static nl.galsara.estec.isoc.pgt.interfaces.gui.pgt.SwingJobs.menuItem;
import static nl.galsara.estec.isoc.pgt.interfaces.gui.pgt.SwingJobs.on;
import static nl.galsara.estec.isoc.pgt.interfaces.gui.pgt.SwingJobs.printed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import esa.isoc.pgt.model.ProposalInfoTableModel;
import esa.isoc.util.sky.Position;
import nl.galsara.estec.isoc.pgt.interfaces.external.PRV;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.GuiChoice;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.GuiTextField;
import nl.galsara.estec.isoc.pgt.observations.Dataright;
import nl.galsara.estec.isoc.pgt.proposals.Proposal;
import nl.galsara.estec.isoc.pgt.proposals.ProposalInfo;
import nl.galsara.estec.isoc.pgt.utils.PropertyKeys;
import nl.galsara.estec.isoc.pgt.utils.xmlUtils.XMLLoader;

/**
 * The PGT's jobs in the data rights subscription configuration, started as the README starts it
 * (-DProperties=src/main/resources/pgt-subscription.properties) and done as a user would through the
 * panels the mediator holds. The configuration is read once per JVM, so this class needs a JVM of
 * its own, and a display (xvfb-run).
 */
public class SubscriptionJobsTest {

  /**
   * Shared by all tests: preferences, the saved subscription, the attached PDF and the generated
   * jar.
   */
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Replaced by start, including when a test calls start itself to reopen a saved file as a new
   * PGT would.
   */
  private PGTFrameMediator med;

  @BeforeClass
  public static void startAsTheReadmeDoes() throws Exception {
    // Must be set before isolate and the assertion below, since the configuration is read only
    // once.
    System.setProperty("Properties", "src/main/resources/pgt-subscription.properties");
    isolate(tmp);
    assertTrue("the settings were read before this class ran", PGTFrameMediator.isSubscriptionConfig());
    // Where a browser exists, the details pages it is sent to stay on this machine.
    System.setProperty("proposalDetailsURLTemplate", "http://127.0.0.1:9/AO{AO}{SforSubscriptionPhase}/details/{propId}.html");
  }

  @Before
  public void start() throws Exception {
    // freshMediator quits whatever PGT an earlier test left and returns the singleton anew.
    med = freshMediator();
    // The accepted proposals are loaded once per JVM: a new PGT starts with none subscribed.
    edt(model()::resetProposalInfo);
  }

  @After
  public void quit() throws Exception {
    closeAll(med);
  }

  @Test
  public void theProposalPanelListsTheAcceptedProposalsToSubscribeToAndBrowseAndResets() throws Exception {
    MainPGTFrame main = med.mainWindow;
    // The subscription configuration offers no observation panel button and no multi-year
    // confirmation item.
    assertNull(find(main, AbstractButton.class, b -> b.getText().startsWith("Observation")));
    assertNull(menuItem(main, "Confirm multi-year"));
    assertFalse(main.confirmMenuItem.isEnabled());
    edt(main.propButton::doClick);
    assertTrue(on(med.propWindow::isVisible));
    // The third proposal is flagged Russian only by the icon its renderer shows in column 2.
    assertEquals(List.of("[ ] 2020011 Hard X-ray survey of the Galactic Centre region",
        "[ ] 2020012 Monitoring of the brightest Seyfert galaxies",
        "[ ] 2020018 Russian only: Deep exposure of the Cygnus region"), rows());

    // Ticks the first and third rows; the associations then list their ids in row order.
    subscribe(0, 2);
    assertEquals("[x] 2020011", rows().get(0).substring(0, 11));
    assertEquals(List.of("2020011", "2020018"), on(med::doUpdateProposal).getAssociations());

    // A double click on a row asks the mediator for that proposal's details page (the table
    // listens for it only where the desktop can browse).
    List<String> logged = new CopyOnWriteArrayList<String>();
    // The handler only collects messages; a copy-on-write list lets the event thread add to it
    // while the test thread reads.
    Handler handler = new StreamHandler() {
      public void publish(LogRecord r) {
        logged.add(r.getMessage());
      }
    };
    Logger log = Logger.getLogger(PGTFrameMediator.class.getName());
    log.addHandler(handler);
    try {
      // Column 1 holds the id, so row 2 asks for the details page of 2020018.
      on(() -> med.browseToProposalDetails(table().getValueAt(2, 1).toString()));
    } finally {
      log.removeHandler(handler);
    }
    // The template set in the class setup gets AO 20, S and the row's id in place of its three
    // placeholders.
    assertTrue(logged.toString(), logged.contains("Go see http://127.0.0.1:9/AO20S/details/2020018.html"));

    // Reset first asks for confirmation; OK clears every tick.
    answer(med.propWindow.resetMenuItem::doClick, JOptionPane.OK_OPTION);
    assertTrue(rows().toString(), rows().stream().allMatch(r -> r.startsWith("[ ]")));
    assertEquals(List.of(), on(med::doUpdateProposal).getAssociations());
  }

  @Test
  public void aSubscriptionIsCheckedSavedOpenedPrintedAndSubmittedToThePrv() throws Exception {
    fillCompleteSubscription();
    // The check result dialog is answered OK, and its text must report that every check passed.
    List<String> said = answer(med.mainWindow.checkButton::doClick, JOptionPane.OK_OPTION);
    assertTrue(said.get(0), said.get(0).startsWith("Checks passed."));
    DatarightsPGTFrame d = med.datarightsWindow;
    assertNotNull(menuItem(d, "Query Proposals on the Web"));
    // No observations here: creating the data rights from them leaves those entered.
    answer(menuItem(d, "Create data rights")::doClick, JOptionPane.OK_OPTION);

    File saved = new File(tmp.getRoot(), "subscription.xml");
    // The File reply selects the target in the save chooser.
    answer(med.mainWindow.saveMenuItem::doClick, saved);
    Proposal before = on(med::doUpdateProposal);
    // Crab's 05:34:31.9 is (5 + 34/60 + 31.9/3600) × 15 = 83.6329 degrees, and its +22:00:52 is 22
    // + 52/3600 = 22.0144.
    assertEquals("true [2020011, 2020012] Crab 83.6329 22.0144 Vela 128.8358 -45.1764", subscription(before));
    // A new PGT with nothing subscribed, so the ticks and rights seen next come only from the
    // file.
    start();
    answer(med.mainWindow.loadMenuItem::doClick, saved);
    Proposal opened = on(med::doUpdateProposal);
    // equals is compared apart from subscription(), because the two cover different fields.
    assertEquals(before, opened);
    assertEquals(subscription(before), subscription(opened));
    // Row 1, 2020012, comes back ticked from the file.
    assertEquals("[x] 2020012", rows().get(1).substring(0, 11));

    List<String> pages = printed(tmp.getRoot(), med.mainWindow.printMenuItem::doClick);
    assertEquals(4, pages.size());
    assertTrue(pages.get(0), pages.get(0).contains("subscription proposal"));
    assertTrue(pages.get(2), pages.get(2).contains("Data rights Summary"));
    // The degrees stored for Crab print back as 05 34 31.9 and +22 00 52.0.
    assertTrue(pages.get(2), pages.get(2).contains("1 Crab 05 34 31.9 +22 00 52.0 2 Vela"));
    assertTrue(pages.get(3), pages.get(3).contains("1 2020011 Hard X-ray survey of the Galactic Centre region"
        + " 2 2020012 Monitoring of the brightest Seyfert galaxies"));

    File received = startPrv();
    // The first dialog is answered with its Submit button, the second with OK.
    said = answer(med.mainWindow.submitButton::doClick, "Submit", JOptionPane.OK_OPTION);
    assertTrue(said.get(0), said.get(0).contains("Before submitting check that:\n- every proposal"));
    assertTrue(said.get(0), said.get(0).contains("Target Name:                 Vela"));
    assertTrue(said.get(1), said.get(1).contains("has been sent"));
    // Only files named after this run's port count, so files left in the directory by earlier runs
    // are ignored.
    File[] files = received.listFiles((dir, name) -> name.startsWith("proposal." + System.getProperty(PropertyKeys.ports) + "."));
    assertEquals(1, files.length);
    // The PRV's copy is read back and must match what was saved.
    Proposal sent = new XMLLoader().loadXMLToProposal(files[0]);
    sent.setAttachment(before.getAttachment()); // it comes inlined, under a name of the PRV's
    assertEquals(before, sent);
    assertEquals(subscription(before), subscription(sent));
  }

  @Test
  public void theSubscriptionRulesRefuseNoSubscriptionARussianOnlyOneAnotherTypeAndNoDataRights()
      throws Exception {
    fillCompleteSubscription();
    // The complete subscription passes the checks before any rule is broken.
    assertEquals("", failures(med));
    AdminPGTFrame a = med.adminWindow;
    // Clearing every subscription must fail the checks; the undo subscribes to 2020011 again.
    assertFails(med, "You should subscribe to, at least, one proposal", () -> model().resetProposalInfo(),
        () -> model().setAssociations(List.of("2020011")));
    // Only the Russian-only proposal is subscribed while the PI is from Italy. The undo makes the
    // PI Russian and leaves that subscription, which the next line expects to pass.
    assertFails(med, "Only russian PIs can subscribe to russian proposals. Please, check your subscriptions"
        + " [Subscription ID: 2020018]", () -> model().setAssociations(List.of("2020018")),
        () -> a.piCountry.setSelectedItem("Russian Federation"));
    assertEquals("", failures(med));
    // The undo restores an id the rules accept, which the next line confirms.
    assertFails(med, "Type '2' is not an allowed proposal type.", () -> med.mainWindow.resubmitID.setText("2020011"),
        () -> med.mainWindow.resubmitID.setText("2030011"));
    assertEquals("", failures(med));
    // An empty proposal loaded into the data rights panel leaves no rights; this is the last
    // check, so nothing is undone.
    assertFails(med, "You must claim data rights", () -> med.datarightsWindow.updateFields(new Proposal()), () -> { });
  }

  @Test
  public void theAcceptedProposalsAreReadFromAJarToo() throws Exception {
    // The jar holds a single proposals.xml with one Italian proposal.
    File jar = tmp.newFile("proposals.jar");
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
      out.putNextEntry(new JarEntry("proposals.xml"));
      out.write(("<proposals><proposal><id>2020099</id><title>From a jar</title>"
          + "<piCountry>Italy</piCountry></proposal></proposals>").getBytes("US-ASCII"));
    }
    // The program's classes loaded afresh, with the jar first on their class path.
    List<URL> path = new ArrayList<URL>(List.of(jar.toURI().toURL()));
    // The test's own class path follows the jar, so the jar's proposals.xml is found before any
    // other copy.
    for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
      path.add(new File(entry).toURI().toURL());
    }
    // With the platform loader as parent, the program's classes are not found through the
    // application loader and are loaded again from this path.
    try (URLClassLoader loader = new URLClassLoader(path.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
      // load is invoked by reflection on the freshly loaded class, not on the one this test
      // imports.
      Object loaded = loader.loadClass(ProposalInfo.class.getName()).getMethod("load").invoke(null);
      assertEquals("[Proposal id: 2020099 - title: From a jar]", loaded.toString());
    }
  }

  // Helpers -------------------------------------------------------------------------------------

  private JTable table() {
    // Finds the subscription table by its model, not by its position in the panel.
    return find(med.propWindow, JTable.class, t -> t.getModel() instanceof ProposalInfoTableModel);
  }

  private ProposalInfoTableModel model() {
    return (ProposalInfoTableModel) table().getModel();
  }

  /** The rows as the table shows them: subscribed, id, the Russian flag, title. */
  private List<String> rows() throws Exception {
    // Table reads run on the event thread. Column 2's renderer is prepared only to see whether it
    // shows the Russian-only icon.
    JTable t = table();
    return on(() -> {
      List<String> rows = new ArrayList<String>();
      for (int r = 0; r < t.getRowCount(); r++) {
        JLabel flag = (JLabel) t.prepareRenderer(t.getCellRenderer(r, 2), r, 2);
        rows.add((Boolean.TRUE.equals(t.getValueAt(r, 0)) ? "[x] " : "[ ] ") + t.getValueAt(r, 1)
            + (flag.getIcon() != null ? " Russian only: " : " ") + t.getValueAt(r, 3));
      }
      return rows;
    });
  }

  /** What Proposal.equals leaves out: the subscription flag, the subscriptions, the data rights. */
  private static String subscription(Proposal p) {
    // Every data right needs a position, or getRa throws. Locale.ROOT keeps a decimal point
    // whatever the default locale, and %.4f rounds to four places.
    StringBuilder b = new StringBuilder(p.isSubscription() + " " + p.getAssociations());
    for (Dataright r : p.getDatarights()) {
      Position at = r.getSource().getPosition();
      b.append(String.format(Locale.ROOT, " %s %.4f %.4f", r.getSource().getName(), at.getRa(), at.getDec()));
    }
    return b.toString();
  }

  /** Ticks the rows' checkboxes as a click on them does. */
  private void subscribe(int... rows) throws Exception {
    JTable t = table();
    edt(() -> {
      for (int r : rows) {
        // Opening the editor and clicking toggles the box, so ticking a row that is already ticked
        // unticks it.
        t.editCellAt(r, 0);
        ((AbstractButton) t.getEditorComponent()).doClick();
      }
    });
  }

  /** Fills in every panel as a subscription that passes all checks needs. */
  private void fillCompleteSubscription() throws Exception {
    AdminPGTFrame a = med.adminWindow;
    PropPGTFrame p = med.propWindow;
    edt(() -> {
      fillPI(a);
      // Title, abstract and category are found by label or type, all on the event thread.
      find(p, GuiTextField.class, f -> "Title".equals(f.getLabelText())).setText("Galactic sources");
      // The text area taken is the first under the panel that is not a GuiTextField.
      find(p, JTextArea.class, t -> !(t instanceof GuiTextField)).setText("Data rights on two pulsars.");
      find(p, GuiChoice.class, c -> "Category".equals(c.getLabelText())).setSelectedIndex(1);
    });
    File pdf = new File(tmp.getRoot(), "justification.pdf");
    // A file holding only a PDF header is attached through the Attach button's file chooser.
    Files.write(pdf.toPath(), "%PDF-1.4\n".getBytes("US-ASCII"));
    answer(find(p, AbstractButton.class, b -> b.getText().startsWith("Attach"))::doClick, pdf);
    // Subscribes to 2020011 and 2020012, the two ids the saved file must list.
    subscribe(0, 1);
    DatarightsPGTFrame d = med.datarightsWindow;
    SourcePGTPanel s = d.sourcePanel;
    edt(() -> {
      // The first click shows the data rights panel, where Crab is typed.
      med.mainWindow.datarightsButton.doClick();
      s.sourceName.setText("Crab");
      s.sourceRA.setText("05:34:31.9");
      s.sourceDEC.setText("+22:00:52");
      // back on the panel from the main panel, the entry is still there to be added
      med.mainWindow.datarightsButton.doClick();
      // Crab is added as a right; Vela is then typed but not added, and the later checks still
      // expect both among the rights.
      d.addNewItem.doClick();
      s.sourceName.setText("Vela");
      s.sourceRA.setText("08:35:20.6");
      s.sourceDEC.setText("-45:10:35");
    });
  }

  /** Starts the PRV as the README does, on a free loopback port; returns its files' directory. */
  private static File startPrv() throws Exception {
    File dir = new File("target/prv-test"); // the test prv.properties
    new File(dir, "msg").mkdirs();
    new File(dir, "files").mkdirs();
    // The counter starts at 0 only when absent, so a counter left by an earlier run is kept.
    if (!new File(dir, "counter").exists()) {
      Files.write(new File(dir, "counter").toPath(), "0".getBytes());
    }
    // The PRV's RMI stubs then point at the loopback address.
    System.setProperty("java.rmi.server.hostname", "127.0.0.1");
    // Port 0 lets the system choose a free port, which the socket releases on close for the PRV to
    // bind. The same property also names the received file.
    try (ServerSocket s = new ServerSocket(0)) {
      System.setProperty(PropertyKeys.ports, String.valueOf(s.getLocalPort()));
    }
    // The PRV runs inside this JVM, reading its configuration from this directory.
    PRV.main(new String[0]);
    return new File(dir, "files");
  }
}
