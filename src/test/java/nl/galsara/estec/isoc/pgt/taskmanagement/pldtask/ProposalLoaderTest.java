/*
 * Drives ProposalLoader.handleProp with files placed in pr/received under a temporary base
 * directory, against the same database as PLDDataModuleTest, whose helpers it uses. Each test
 * builds a proposal, writes it as the PGT would, and hands it to the loader. It then checks which
 * directory the file ended in and under which name, what the database holds, and the mails written
 * to mail/generated. Every mail is returned as its text plus its attachment's text. Settings are
 * system properties fixed before the loader singleton is made. Tests that swap the check register,
 * lock rows or tables, or stop the loader put things back in finally blocks so the shared loader
 * and database stay usable by the others.
 */
package nl.galsara.estec.isoc.pgt.taskmanagement.pldtask;

import static nl.galsara.estec.isoc.pgt.taskmanagement.pldtask.PLDDataModuleTest.RUN;
import static nl.galsara.estec.isoc.pgt.taskmanagement.pldtask.PLDDataModuleTest.coordinatedTime;
import static nl.galsara.estec.isoc.pgt.taskmanagement.pldtask.PLDDataModuleTest.dataRight;
import static nl.galsara.estec.isoc.pgt.taskmanagement.pldtask.PLDDataModuleTest.insert;
import static nl.galsara.estec.isoc.pgt.taskmanagement.pldtask.PLDDataModuleTest.lockHolders;
import static nl.galsara.estec.isoc.pgt.taskmanagement.pldtask.PLDDataModuleTest.proposal;
import static nl.galsara.estec.isoc.pgt.taskmanagement.pldtask.PLDDataModuleTest.q;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import nl.galsara.estec.isoc.pgt.checking.Checker;
import nl.galsara.estec.isoc.pgt.proposals.Proposal;
import nl.galsara.estec.isoc.pgt.utils.Keys;
import nl.galsara.estec.isoc.pgt.utils.xmlUtils.XMLGenerator;

/**
 * The proposal loader's jobs, each a file in received/ handed to ProposalLoader.handleProp, on the
 * stand-in proposal database (as PLDDataModuleTest): where the file goes, what is stored and which
 * mails are written.
 */
public class ProposalLoaderTest {

  /**
   * The temporary base directory, removed by JUnit after the class has run.
   */
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  private static ProposalLoader loader;

  private static File base;

  /**
   * Runs the data-module setup, so the connection property, the shared module and the test's own
   * connection all exist before the loader starts.
   */
  @BeforeClass
  public static void start() throws Exception {
    PLDDataModuleTest.connect();
    base = tmp.getRoot();
    // These are the working directories the tests inspect: received, accepted, rejected and errors
    // for proposal files, psj for printouts, and mail/generated for mails.
    for (String d : new String[] {"pr/received", "pr/accepted", "pr/rejected", "pr/errors", "psj", "mail/generated"}) {
      new File(base, d).mkdirs();
    }
    // Settings come as name and value pairs and must be set before ProposalLoader.getInstance. The
    // directories are given relative to dir.basedir. CompatiblePGT 20 is what the obsolete-PGT
    // test sends an older version string against.
    String[] settings = {"dir.basedir", base.getPath(), "dir.pr", "pr", "dir.psj", "psj", "dir.mail", "mail",
      "MailTextFile", "src/main/resources/pld-mail.txt", "ISOCsmmAddress", "isoc@example.org", "CompatiblePGT", "20", "startup.delay", "0"};
    for (int i = 0; i < settings.length; i += 2) {
      System.setProperty(settings[i], settings[i + 1]);
    }
    loader = ProposalLoader.getInstance();
  }

  static File dir(String name) {
    return new File(base, name);
  }

  /** Puts the proposal into received/ as the PGT sends it: XML with the justification inlined. */
  static File received(String name, Proposal p) throws Exception {
    // The name is a prefix plus RUN, such as "new." followed by RUN, so files() can find it and
    // runs do not collide.
    File f = new File(dir("pr/received"), name + RUN);
    XMLGenerator.saveXMLtoFile(p, f, true);
    return f;
  }

  /** Hands the file to the loader; the mails written, each its .mail text and its attachment's. */
  static List<String[]> handle(File f) throws Exception {
    // Old mails are removed first, so only this job's mails are returned.
    for (File m : dir("mail/generated").listFiles()) {
      m.delete();
    }
    loader.handleProp(f);
    List<String[]> mails = new ArrayList<String[]>();
    // The mails come sorted by name. Each entry holds the .mail text and the text of the .att file
    // with the same stem, or null when there is none.
    String[] names = dir("mail/generated").list((d, n) -> n.endsWith(".mail"));
    Arrays.sort(names);
    for (String n : names) {
      File att = new File(dir("mail/generated"), n.replace(".mail", ".att"));
      mails.add(new String[] {read(new File(dir("mail/generated"), n)), att.exists() ? text(att) : null});
    }
    return mails;
  }

  static String read(File f) throws Exception {
    // ISO-8859-1 maps each byte to one character, so any file, PDF included, reads without
    // decoding errors.
    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
  }

  /** A PDF's text (poppler's pdftotext), or the file itself. */
  static String text(File f) throws Exception {
    // Anything that does not start with the PDF marker, such as the XML attachment of a rejected
    // proposal, is returned as it is.
    if (!read(f).startsWith("%PDF")) {
      return read(f);
    }
    // Needs pdftotext on the PATH. The "-" argument sends the text to standard output, which is
    // read fully before waitFor so the process cannot block on a full pipe.
    Process p = new ProcessBuilder("pdftotext", f.getPath(), "-").start();
    String t = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(0, p.waitFor());
    return t;
  }

  /** The files in directory d whose names begin as the one received. */
  static String[] files(String d, String received) {
    // Accepted files get "." plus the new ID appended, and some rejected ones get a suffix such as
    // ".pgt", ".IO", ".InvalidClass" or ".db", so matching on the start finds the file whatever
    // was added.
    String[] names = dir(d).list((x, n) -> n.startsWith(received + RUN));
    Arrays.sort(names);
    return names;
  }

  /** The IDs of the normal proposals stored of the PI with this surname. */
  static String idOf(String surname) throws Exception {
    // Gives "" when there is none. Several IDs are joined by commas in ID order, which is why the
    // multi-year test splits the result.
    return q("select coalesce(string_agg(id, ',' order by id), '') from prop join addr on ikey = addr_ikey where surname = ? and kind = 'P'", surname);
  }

  /** A proposal of the previous AO (19) of this proposer, stored before the loader runs. */
  static String storedForAO19(Proposal p) throws Exception {
    // The next free AO-19 ID is the largest ID starting 192 plus one, or 1920001 when there is
    // none. For example, 1920005 gives 1920006. The proposal keeps that ID, so it is submitted as
    // an update of an old proposal.
    p.setIdentifier(String.valueOf(Integer.parseInt(q("select coalesce(max(id), '1920000') from prop where id like '192%'")) + 1));
    insert(p);
    return p.getIdentifier();
  }

  /** The check register read anew, as by a loader started with other settings; returns the one before. */
  static class Register extends Checker {
    /**
     * The subclass reaches the checker's static instance. Clearing it makes the checker be built
     * again with the new CheckRegister value, and the previous value is returned so the caller can
     * restore it.
     */
    static String use(String register) {
      String before = System.getProperty("CheckRegister");
      System.setProperty("CheckRegister", register);
      instance = null;
      return before;
    }
  }

  @Test
  public void aNewProposalIsStoredAndItsPiMailedWithItsPrintout() throws Exception {
    Proposal p = proposal("Accept" + RUN, "Cyg X-1", "GX 5-1");
    p.setEmailCC("cc" + RUN + "@example.org");
    p.setTitle("Accepted 100% first time");
    File f = received("new.", p);

    List<String[]> mails = handle(f);

    String id = q("select id from prop join addr on ikey = addr_ikey where surname = ?", "Accept" + RUN);
    // Version 1 with both observations.
    assertEquals("1|Accepted 100% first time|2", q("select versno, title, (select count(*) from obs where prop_id = id) from prop where id = ?", id));
    assertTrue(q("select messages from pgt_messages where prop_id = ?", id).contains("data rights"));
    // The printout is stored as a PDF named after the ID and the version.
    assertTrue(new File(dir("psj"), id + "_1.pdf").isFile());
    // An accepted file moves to pr/accepted with "." and the new ID appended.
    assertArrayEquals(new String[] {"new." + RUN + "." + id}, files("pr/accepted", "new."));
    assertEquals(1, mails.size());
    // The first line of a mail lists its recipients, the PI and then the CC, joined by a comma.
    // The second line is the subject and the third is the received file's name, followed by the
    // body.
    assertTrue(mails.get(0)[0], mails.get(0)[0].startsWith("Accept" + RUN + "@example.org,cc" + RUN + "@example.org\n"
        + "Proposal " + id + " passed validation checks\nnew." + RUN + "\nDear proposer,\n\nyour proposal " + id
        + " (version 1), \"Accepted 100% first time\", has passed"));
    // The attachment is the printout, and it lists each observation with its number and source.
    assertTrue(mails.get(0)[1], mails.get(0)[1].matches("(?s)Proposal " + id + " \\(version 1\\)\nAccepted 100% first time\n.*"
        + "0001 Cyg X-1 .*0002 GX 5-1 .*"));
  }

  @Test
  public void aProposalFailingTheChecksIsRejectedAndItsPiMailedTheFailedChecks() throws Exception {
    Proposal p = proposal("Failed" + RUN, "Cyg X-1");
    // An empty title fails the first-level checks, so nothing reaches the database.
    p.setTitle("");
    File f = received("failed.", p);

    List<String[]> mails = handle(f);

    assertEquals("0", q("select count(*) from addr where surname = ?", "Failed" + RUN));
    assertArrayEquals(new String[] {"failed." + RUN}, files("pr/rejected", "failed."));
    assertTrue(mails.get(0)[0], mails.get(0)[0].startsWith("Failed" + RUN + "@example.org\n"
        + "Proposal rejected: Validation checks failed - please check and re-submit\nfailed." + RUN + "\nFailed checks:\n"
        + "Failed : Proposal Title missing"));
    // The attachment of a rejection is the proposal's XML itself, so text() returns it unchanged.
    assertTrue(mails.get(0)[1], mails.get(0)[1].contains("<surnamePI>Failed" + RUN + "</surnamePI>"));
  }

  @Test
  public void aFileNotInXmlIsReadAsASerialisedProposalAndOtherwiseRefused() throws Exception {
    Proposal p = proposal("Serial" + RUN, "Cyg X-1");
    File serial = new File(dir("pr/received"), "serial." + RUN);
    // The serialised form is loaded as well as XML, and it is stored once.
    p.writeToFile(serial);
    handle(serial);
    assertEquals("1", q("select count(*) from prop join addr on ikey = addr_ikey where surname = ?", "Serial" + RUN));

    // a serialised object that is no part of a proposal
    File other = new File(dir("pr/received"), "other." + RUN);
    // A gzipped object stream holding an object other than a proposal is rejected with the
    // ".InvalidClass" suffix. The mail goes to the ISOC address, not to a PI.
    try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(other)))) {
      out.writeObject(new org.jdom.Element("proposal"));
    }
    assertTrue(handle(other).get(0)[0].startsWith("isoc@example.org\nError validating proposal -- proposal rejected\n"));
    assertArrayEquals(new String[] {"other." + RUN + ".InvalidClass"}, files("pr/rejected", "other."));

    // neither: refused, and the loader goes on
    File text = new File(dir("pr/received"), "text." + RUN);
    // Text that is neither XML nor an object stream is rejected with the ".IO" suffix, and the
    // loader still returns normally.
    Files.write(text.toPath(), "not a proposal".getBytes(StandardCharsets.US_ASCII));
    assertTrue(handle(text).get(0)[0].startsWith("isoc@example.org\nError validating proposal -- proposal rejected\n"));
    assertArrayEquals(new String[] {"text." + RUN + ".IO"}, files("pr/rejected", "text."));
  }

  @Test
  public void aProposalOfAnObsoletePgtIsRejected() throws Exception {
    Proposal p = proposal("Old" + RUN, "Cyg X-1");
    // With CompatiblePGT set to 20 at start, this version string is refused and the file gets the
    // ".pgt" suffix.
    p.setVersionPGT("19-02-01");
    p.setEmailCC("cc" + RUN + "@example.org");
    List<String[]> mails = handle(received("old.", p));
    assertArrayEquals(new String[] {"old." + RUN + ".pgt"}, files("pr/rejected", "old."));
    assertTrue(mails.get(0)[0], mails.get(0)[0].startsWith("Old" + RUN + "@example.org,cc" + RUN + "@example.org\n"
        + "Proposal rejected: PGT version 19-02-01 is obsolete\nold." + RUN + "\nPGT version: 19-02-01 is no longer supported"));
    // Nothing was stored for this PI.
    assertEquals("", idOf("Old" + RUN));
  }

  @Test
  public void itsProposerResubmitsAProposalAndOthersCannot() throws Exception {
    String pi = "Again" + RUN;
    Proposal p = proposal(pi, "Cyg X-1", "GX 5-1");
    p.getObservationsArray()[0].setCoordinatedFlag(true);
    p.setAdditionalTimeCoordinated(coordinatedTime("XMM", 20, "NUSTAR", 30));
    p.getDatarights().add(dataRight("Crab", 83.63308, 22.0145));
    handle(received("again1.", p));
    String id = idOf(pi);
    // Same rule as in PLDDataModuleTest: the third character of the ID is replaced by 3.
    String drId = id.substring(0, 2) + "3" + id.substring(3);
    assertEquals("Crab", q("select name from subscr_source where subscr_id = ?", drId));

    Proposal second = proposal(pi, "Cyg X-2");
    second.setIdentifier(id);
    second.getObservationsArray()[0].setCoordinatedFlag(true);
    second.setAdditionalTimeCoordinated(coordinatedTime("XMM", 30, "SWIFT", 5));
    second.getDatarights().add(dataRight("Vela", 128.83588, -45.17635));
    List<String[]> mails = handle(received("again2.", second));
    // Version 2 holds only Cyg X-2, and its coordinated time is replaced: NUSTAR is gone, XMM is
    // 30 and SWIFT 5 is new.
    assertEquals("2|0001 Cyg X-2|SWIFT 5,XMM 30", q("select versno, (select string_agg(obsno || ' ' || source_name, ',') from obs where prop_id = p.id), "
        + "(select string_agg(mission || ' ' || requested_time, ',' order by mission) from prop_coord_time where prop_id = p.id) from prop p where id = ?", id));
    // string_agg shows that Vela is the only source left, so Crab was removed rather than kept
    // alongside it.
    assertEquals("Vela", q("select string_agg(name, ',') from subscr_source where subscr_id = ?", drId));
    assertArrayEquals(new String[] {"again2." + RUN + "." + id}, files("pr/accepted", "again2."));
    assertTrue(mails.get(0)[0], mails.get(0)[0].contains("your proposal " + id + " (version 2)"));
    // no lock outlives the loader's transaction, neither the proposal's nor its subscription's
    assertEquals("0|0", lockHolders(id) + "|" + lockHolders(drId));

    Proposal other = proposal(pi, "Cyg X-1");
    other.setIdentifier(id);
    other.setEmailPI("someone.else@example.org");
    mails = handle(received("again3.", other));
    assertArrayEquals(new String[] {"again3." + RUN}, files("pr/rejected", "again3."));
    // The mail goes to the address in the submitted proposal, and a rejected update keeps its file
    // name without an ID.
    assertTrue(mails.get(0)[0], mails.get(0)[0].startsWith("someone.else@example.org\nProposal rejected: Unable to update proposal with ID " + id
        + "\nagain3." + RUN + "\nPI address data has changed"));

    Proposal lastAO = proposal(pi, "Cyg X-1");
    // The proposal is sent with an AO-19 ID that does exist, is refused, and keeps version 1.
    String oldId = storedForAO19(lastAO);
    mails = handle(received("again4.", lastAO));
    assertArrayEquals(new String[] {"again4." + RUN}, files("pr/rejected", "again4."));
    assertTrue(mails.get(0)[0], mails.get(0)[0].startsWith(pi + "@example.org\nProposal ID [" + oldId + "] rejected: Currently only "
        + "accepting proposals for AO 20. If you are trying to update an existing proposal in the ISOC database, please check the "
        + "confirmation e-mail for the correct proposal ID. If you are not trying to update an existing proposal, clear the Proposal "
        + "ID field on the Main panel and press  \"Submit Proposal to ISOC\".\nagain4." + RUN + "\n"));
    assertEquals("1", q("select versno from prop where id = ?", oldId));
  }

  @Test
  public void aProposalBreakingBusinessRulesIsRejectedAndNothingStored() throws Exception {
    // at most one observation per proposer, in the loader's transaction only
    try (PreparedStatement s = PLDDataModule.getInstance().getConnection().prepareStatement(
        "update domain set value = '1' where name = 'isoc.maxObsPerProposer'")) {
      s.executeUpdate();
    }
    List<String[]> mails = handle(received("rules.", proposal("Rules" + RUN, "GX 5-1", "unknown")));
    assertArrayEquals(new String[] {"rules." + RUN}, files("pr/rejected", "rules."));
    // Both violations are reported for observation 0002, and the back-reference requires the same
    // seven-digit ID in both lines.
    assertTrue(mails.get(0)[0], mails.get(0)[0].matches("Rules" + RUN + "@example.org\nProposal failed second level validation checks - Please check and re-submit\n"
        + "rules." + RUN + "\nBusiness rules violation detected:\n1 observation: (\\d{7}) 0002 Reason: \"Unknown\" is already used in PGT for another "
        + "meaning: please use the term \"New\" if the source is not known. \n2 observation: \\1 0002 Reason: More than 1 observations for this proposer\n"));
    // No proposal is stored, and the limit is back at 100.
    assertEquals("|100", idOf("Rules" + RUN) + "|" + q("select value from domain where name = 'isoc.maxObsPerProposer'"));
  }

  @Test
  public void aMultiYearProposalGetsItsScratchProposalWhichItsConfirmationUpdates() throws Exception {
    String pi = "Multi" + RUN;
    Proposal p = proposal(pi, "Cyg X-1");
    // Two requested durations make the proposal multi-year. The main proposal keeps 100000, and a
    // scratch proposal with an ID starting 6620 gets 80000.
    p.getObservationsArray()[0].setReqDuration(100000, 80000);
    handle(received("multi1.", p));
    String id = idOf(pi).split(",")[0];
    String scratch = q("select my_id from multiyear where prop_id = ?", id);
    assertTrue(scratch, scratch.matches("6620\\d{3}"));
    assertEquals(id + "|100000," + scratch + "|80000", q("select string_agg(prop_id || '|' || req_duration, ',' order by prop_id) from obs where prop_id in (?, ?)", id, scratch));

    // the second year, confirmed in the PGT
    Proposal confirmation = proposal(pi, "Cyg X-1", "GX 5-1");
    // A confirmation of the main ID updates its scratch proposal to version 2 with two
    // observations, and that is the ID the mail names.
    confirmation.setConfirmationOf(id);
    List<String[]> mails = handle(received("multi2.", confirmation));
    assertEquals("2|2", q("select versno, (select count(*) from obs where prop_id = p.id) from prop p where id = ?", scratch));
    assertTrue(mails.get(0)[0], mails.get(0)[0].contains("\nProposal " + scratch + " passed validation checks\n"));
    assertEquals("0", lockHolders(scratch));

    // the second year of a proposal of the previous AO, which has no scratch proposal
    Proposal lastAO = proposal(pi, "GX 5-1");
    // An AO-19 proposal has no scratch proposal, so its confirmation is stored under a new ID
    // starting 2020 and linked in multiyear.
    String oldId = storedForAO19(lastAO);
    Proposal second = proposal(pi, "GX 5-1");
    second.setConfirmationOf(oldId);
    handle(received("multi3.", second));
    String newId = q("select my_id from multiyear where prop_id = ?", oldId);
    assertTrue(newId, newId.matches("2020\\d{3}"));

    // sent again, but not from the confirmation menu
    second.setConfirmationOf(null);
    second.setIdentifier(newId);
    mails = handle(received("multi4.", second));
    assertArrayEquals(new String[] {"multi4." + RUN}, files("pr/rejected", "multi4."));
    assertTrue(mails.get(0)[0], mails.get(0)[0].startsWith(pi + "@example.org\nTrying to submit a confirmation of multi-year proposal not using the correct menu option"));
    assertEquals("1", q("select versno from prop where id = ?", newId));
  }

  @Test
  public void aSubscriptionNeedsItsProposalsInTheDatabaseAndOfThisAO() throws Exception {
    String pi = "Subscr" + RUN;
    handle(received("subscr0.", proposal(pi, "Cyg X-1")));
    String parent = idOf(pi);
    Proposal lastAO = proposal(pi, "GX 5-1");
    String oldId = storedForAO19(lastAO);
    // Subscriptions are checked against their own register. The finally block restores the
    // previous one so later tests check as before.
    String register = Register.use("/checkregister-subscription.txt");
    try {
      // Without sources, every observation of the template is dropped.
      Proposal s = proposal(pi);
      s.setType(Keys.PROP_TYPE_KEYPROG);
      s.setSubscription(true);
      s.getDatarights().add(dataRight("Crab", 83.63308, 22.0145));
      s.setAssociations(new ArrayList<String>(Arrays.asList(parent)));
      List<String[]> mails = handle(received("subscr1.", s));
      String id = q("select id from prop join addr on ikey = addr_ikey where surname = ? and kind = 'S'", pi);
      assertTrue(mails.get(0)[0], mails.get(0)[0].contains("\nProposal " + id + " passed validation checks\n"));
      assertEquals("S|" + parent + "|Crab", q("select kind, a.prop_id, s.name from prop p join prop_assoc a on a.subscr_id = p.id "
          + "join subscr_source s on s.subscr_id = p.id where p.id = ?", id));

      s.setIdentifier(id);
      // 2029999 is an ID with no stored proposal, so the whole submission is rejected with the
      // ".pgt" suffix.
      s.setAssociations(new ArrayList<String>(Arrays.asList(parent, "2029999")));
      mails = handle(received("subscr2.", s));
      assertArrayEquals(new String[] {"subscr2." + RUN + ".pgt"}, files("pr/rejected", "subscr2."));
      assertTrue(mails.get(0)[0], mails.get(0)[0].matches("(?s)" + pi + "@example.org\nProposal rejected: The subscription either doesn't have any associated proposal"
          + "[^\n]*Proposal Details window.\nsubscr2." + RUN + "\n.*"));

      // An AO-19 association is refused without a suffix. The stored subscription keeps version 1
      // and its one association.
      s.setAssociations(new ArrayList<String>(Arrays.asList(oldId)));
      mails = handle(received("subscr3.", s));
      assertArrayEquals(new String[] {"subscr3." + RUN}, files("pr/rejected", "subscr3."));
      assertTrue(mails.get(0)[0], mails.get(0)[0].startsWith(pi + "@example.org\nProposal rejected: You submitted a subscription for a associated proposal, that is not part of the current AO."));
      assertEquals("1|" + parent, q("select versno, (select string_agg(prop_id, ',') from prop_assoc where subscr_id = id) from prop where id = ?", id));
    } finally {
      Register.use(register);
    }
  }

  @Test
  public void aProposalLockedElsewhereIsLeftForALaterScan() throws Exception {
    String pi = "Locked" + RUN;
    handle(received("locked1.", proposal(pi, "Cyg X-1")));
    String id = idOf(pi);
    Proposal second = proposal(pi, "Cyg X-2");
    second.setIdentifier(id);
    File f = received("locked2.", second);
    // The test's own session holds the proposal's lock, so the loader cannot claim it.
    assertEquals("0", q("select isoc_lock.request_prop(?)", id));
    Thread loaderThread = Thread.currentThread();
    // the loader waits 30 s between its four tries; the waits are cut short
    Thread waker = new Thread(() -> {
      try {
        while (true) {
          StackTraceElement[] at = loaderThread.getStackTrace();
          if (at.length > 1 && at[0].getMethodName().equals("sleep") && at[1].getMethodName().equals("claimProposal")) {
            loaderThread.interrupt();
          }
          Thread.sleep(1);
        }
      } catch (InterruptedException e) {
        // the test is over
      }
    });
    waker.start();
    try {
      // No mail is written, and the file stays in pr/received for a later scan.
      assertEquals(0, handle(f).size());
    } finally {
      // The waker is stopped and the lock released even on failure, so later tests are not
      // blocked.
      waker.interrupt();
      q("select isoc_lock.release_prop(?)", id);
    }
    assertTrue(f.isFile());
    assertEquals("1", q("select versno from prop where id = ?", id));

    // With the lock free, handling the same file again stores version 2.
    List<String[]> mails = handle(f);
    assertTrue(mails.get(0)[0], mails.get(0)[0].contains("your proposal " + id + " (version 2)"));
  }

  @Test
  public void aDatabaseErrorPutsTheFileAsideTellsTheObservatoryAndStopsTheLoader() throws Exception {
    File f = received("dberror.", proposal("DbError" + RUN, "Cyg X-1"));
    // The test's connection holds an exclusive lock on obs, and the loader's one-second lock
    // timeout turns the insert into a database error.
    Connection own = PLDDataModuleTest.db;
    Connection loaders = PLDDataModule.getInstance().getConnection();
    loaders.createStatement().execute("set lock_timeout = 1000");
    loaders.commit();
    own.setAutoCommit(false);
    List<String[]> mails;
    try {
      own.createStatement().execute("lock table obs in exclusive mode");
      mails = handle(f);
      // running, the loader stops at the first of two such files and leaves the other in received/
      received("dbstop1.", proposal("DbError" + RUN, "Cyg X-1"));
      received("dbstop2.", proposal("DbError" + RUN, "Cyg X-1"));
      loader.run();
    } finally {
      own.rollback();
      own.setAutoCommit(true);
      // In PostgreSQL 0 switches the lock timeout off again.
      loaders.createStatement().execute("set lock_timeout = 0");
      loaders.commit();
      // the stopped loader closed its data module: the other tests take a new loader
      Field single = ProposalLoader.class.getDeclaredField("loader");
      single.setAccessible(true);
      single.set(null, null);
      loader = ProposalLoader.getInstance();
    }
    // The file is set aside in pr/errors with the ".db" suffix, and the mail goes to the ISOC
    // address only.
    assertArrayEquals(new String[] {"dberror." + RUN + ".db"}, files("pr/errors", "dberror."));
    assertTrue(mails.get(0)[0], mails.get(0)[0].matches("(?s)isoc@example.org\nProposal Database problem\ndberror." + RUN + "\n(Can't insert|Error inserting) proposal\n.+"));
    assertEquals("", idOf("DbError" + RUN));
    assertEquals(1, dir("pr/errors").list((d, n) -> n.startsWith("dbstop")).length);
    File[] left = dir("pr/received").listFiles((d, n) -> n.startsWith("dbstop"));
    assertEquals(1, left.length);
    // The file left behind is deleted, so no later scan picks it up.
    assertTrue(left[0].delete());
  }
}
