/*
 * Starts the PRV in this JVM on a free loopback port, over a directory emptied and with its
 * counter reset to 0. It then submits proposals through ProposalSender on a background thread.
 * send polls for the dialog the user would see, reads its text areas and disposes it. Each test
 * reads the counter before submitting. It then checks the counter file, the empty marker under
 * msg/ and the stored file under files/, whose name received builds from the port and that count.
 * Because the PRV, port and directory are shared by all tests, each test works from the counter
 * value it read.
 */
package nl.galsara.estec.isoc.pgt.interfaces.external;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import esa.isoc.pgt.model.ClasspathXMLContinuationsDataSource;
import nl.galsara.estec.isoc.pgt.proposals.Attachment;
import nl.galsara.estec.isoc.pgt.proposals.Proposal;
import nl.galsara.estec.isoc.pgt.utils.PropertyKeys;
import nl.galsara.estec.isoc.pgt.utils.xmlUtils.XMLLoader;

/**
 * Submitting proposals through ProposalSender to the PRV, started by its main on a free loopback
 * port with the test prv.properties (directory target/prv-test, at most 100000 bytes).
 */
public class ProposalSenderTest {

  /**
   * Holds the files and msg subdirectories and the counter file that the PRV writes.
   */
  private static final File DIR = new File("target/prv-test");

  /**
   * The port the PRV was started on. received uses it to build stored file names.
   */
  private static int port;

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @BeforeClass
  public static void startPrv() throws Exception {
    // Empties files/ and msg/ and writes "0" to counter, so stored names start from a known count
    // in every run.
    for (String sub : new String[] {"files", "msg"}) {
      File d = new File(DIR, sub);
      d.mkdirs();
      for (File f : d.listFiles()) {
        f.delete();
      }
    }
    Files.write(new File(DIR, "counter").toPath(), "0".getBytes());
    // Makes RMI stubs point at the loopback address the test uses to reach the registry.
    System.setProperty("java.rmi.server.hostname", "127.0.0.1");
    PropertyKeys.getInstance();
    // freePort lets the system pick an unused port, then closes its socket so the PRV can bind it.
    port = freePort();
    System.setProperty(PropertyKeys.ports, String.valueOf(port));
    // Runs the PRV entry point with the port just set as a system property.
    PRV.main(new String[0]);
  }

  private static int freePort() throws Exception {
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  private static int counter() throws Exception {
    // The counter is the first line of the counter file, as a decimal integer.
    return Integer.parseInt(Files.readAllLines(new File(DIR, "counter").toPath()).get(0));
  }

  private static String received(int count) {
    // The count is zero-padded to four digits after ".20". For example, port 40000 and count 7
    // give "proposal.40000.200007".
    return "proposal." + port + ".20" + String.format("%04d", count);
  }

  private static Proposal proposal() {
    return new ClasspathXMLContinuationsDataSource().getContinuationForMultiYearProposal("1920011");
  }

  /** Sends as the PGT does and returns the text of the dialog the user is shown, closing it. */
  private static String send(Proposal p) throws Exception {
    // Sending runs off the test thread, so the test thread stays free to find and close the dialog
    // that send shows.
    Thread sender = new Thread(() -> ProposalSender.getProposalSender().send(p, null));
    sender.start();
    // Polls up to 600 times, 50 ms apart, so a dialog gets about 30 seconds to appear.
    for (int i = 0; i < 600; i++) {
      for (Window w : Window.getWindows()) {
        if (w instanceof JDialog && w.isShowing()) {
          String text = text(w);
          // The dialog is disposed on the event dispatch thread. The test then waits up to 10 s
          // for the sending thread to finish.
          SwingUtilities.invokeAndWait(w::dispose);
          sender.join(10000);
          return text;
        }
      }
      Thread.sleep(50);
    }
    fail("no dialog");
    // Never reached, since fail throws. The return only satisfies the compiler.
    return null;
  }

  private static String text(Container c) {
    // Joins the text of every JTextArea found, depth first in component order. Other components
    // add nothing.
    StringBuilder s = new StringBuilder();
    for (Component k : c.getComponents()) {
      s.append(k instanceof JTextArea ? ((JTextArea) k).getText() : k instanceof Container ? text((Container) k) : "");
    }
    return s.toString();
  }

  @Test
  public void aSubmittedProposalIsStoredCountedAndLoadsBackWhole() throws Exception {
    Proposal p = proposal();
    File pdf = folder.newFile("justification.pdf");
    // Writes the proposal's own attachment to a file and attaches that file, so the bytes sent are
    // known.
    p.writeAttachmentToFile(pdf);
    byte[] justification = Files.readAllBytes(pdf.toPath());
    p.setAttachment(new Attachment(pdf));
    int count = counter();

    assertTrue(send(p).contains("has been sent"));

    // A stored submission raises the counter by exactly one.
    assertEquals(count + 1, counter());
    File marker = new File(DIR, "msg/" + received(count));
    // The marker under msg/ has the same name as the stored file and is empty.
    assertTrue(marker.exists() && marker.length() == 0);
    // the operator's step, and the justification no longer at its path on the sender's side
    File file = new File(folder.newFolder("received"), received(count));
    assertTrue(new File(DIR, "files/" + received(count)).renameTo(file));
    // Deleting the local PDF makes sure the attachment read back comes from the stored file and
    // not from disk.
    pdf.delete();
    Proposal back = new XMLLoader().loadXMLToProposal(file);
    File just = folder.newFile();
    back.writeAttachmentToFile(just);
    assertArrayEquals(justification, Files.readAllBytes(just.toPath()));
    // The original attachment is put back, so the equality below compares the rest of the
    // proposal.
    back.setAttachment(p.getAttachment());
    assertEquals(p, back);
  }

  @Test
  public void anOversizedProposalOrAStoppedPrvIsReportedAndNothingIsStored() throws Exception {
    Proposal p = proposal();
    File big = folder.newFile("big.pdf");
    // 200000 bytes are over the PRV's 100000-byte limit. The fixed seed makes the data the same in
    // every run.
    byte[] data = new byte[200000];
    new Random(1).nextBytes(data);
    // The first 9 bytes get the PDF header, so the file is taken as a PDF attachment.
    System.arraycopy("%PDF-1.4\n".getBytes(), 0, data, 0, 9);
    Files.write(big.toPath(), data);
    p.setAttachment(new Attachment(big));
    int count = counter();

    assertTrue(send(p).contains("Data too long"));

    // Points the sender at a fresh port where nothing listens. finally restores the real port for
    // the other tests.
    System.setProperty(PropertyKeys.ports, String.valueOf(freePort()));
    try {
      assertTrue(send(proposal()).contains("could not be sent"));
    } finally {
      System.setProperty(PropertyKeys.ports, String.valueOf(port));
    }
    // Neither failure raised the counter or stored a file under the name the next submission would
    // get.
    assertEquals(count, counter());
    assertFalse(new File(DIR, "files/" + received(count)).exists());
  }

  @Test
  public void aProposalObjectTheObjectPathStoresIsReadBackAndForeignClassesAreRefused() throws Exception {
    Proposal p = proposal();
    int count = counter();
    ((ProposalReceiver) LocateRegistry.getRegistry("127.0.0.1", port)
        .lookup(PropertyKeys.getStringProperty(PropertyKeys.PRV_SERVICE))).receive(p);
    assertEquals(p, Proposal.readFromFile(new File(DIR, "files/" + received(count))));

    File foreign = folder.newFile();
    // Writes a gzipped serialized object of another class in the same layout readFromFile reads.
    // readFromFile must refuse it with InvalidClassException.
    try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(foreign)))) {
      out.writeObject(new Element("proposal"));
    }
    try {
      Proposal.readFromFile(foreign);
      fail("read a foreign class");
    } catch (InvalidClassException expected) {
    }
  }
}
