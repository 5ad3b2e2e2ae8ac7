/*
 * Exercises the loader's data module against a PostgreSQL proposal database through its whole
 * cycle: beginTransaction, insertProposal or claimProposal plus updateProposal,
 * checkBusinessRules, and then saveChanges or rollbackChanges. After each step the tests read what
 * was stored through a second connection of their own. The static helpers build proposals from a
 * template by an XML round trip, store them as the loader does, and flatten query results into
 * strings. ProposalLoaderTest reuses these helpers. Tests that change domain settings or lock
 * tables do so inside transactions that are rolled back, so the stored limits and the active JEM-X
 * unit stay as they were for the other tests.
 */
package nl.galsara.estec.isoc.pgt.taskmanagement.pldtask;

import static nl.galsara.estec.isoc.pgt.taskmanagement.pldtask.PLDDataModule.ERROR;
import static nl.galsara.estec.isoc.pgt.taskmanagement.pldtask.PLDDataModule.OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import esa.isoc.persist.hibernate.UserConnectionSessionFactory;
import esa.isoc.util.sky.Position;
import nl.galsara.estec.isoc.pgt.observations.Dataright;
import nl.galsara.estec.isoc.pgt.observations.Parameter;
import nl.galsara.estec.isoc.pgt.proposals.Proposal;
import nl.galsara.estec.isoc.pgt.utils.Reference;
import nl.galsara.estec.isoc.pgt.utils.xmlUtils.XMLGenerator;
import nl.galsara.estec.isoc.pgt.utils.xmlUtils.XMLLoader;

/**
 * The loader's data module on the stand-in proposal database (PostgreSQL on 127.0.0.1:5432,
 * database proposals, prepared by .ci/run): storing new proposals, updating them, the business
 * rules and the proposal locks.
 */
public class PLDDataModuleTest {

  /** Makes the PIs of this run new to the database. */
  static final String RUN = Long.toString(System.currentTimeMillis(), 36);

  /**
   * One shared module for the whole class. The JEM-X test closes it and replaces it with a fresh
   * instance.
   */
  private static PLDDataModule dm;

  /** A connection of its own, to read what the module left in the database. */
  static Connection db;

  @BeforeClass
  public static void connect() throws Exception {
    System.setProperty("Dbuserpwd", "pld/pld@127.0.0.1:5432:proposals");
    dm = PLDDataModule.getInstance();
    db = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/proposals", "pld", "");
  }

  /** A proposal of PI surname, one observation a source, as the PGT saves it and the loader reads it. */
  static Proposal proposal(String surname, String... sources) throws Exception {
    // Every test proposal starts from this template in the test resources.
    File file = new File(PLDDataModuleTest.class.getResource("/esa/isoc/pgt/model/ProposerB_1920011.xml").toURI());
    Proposal p = new XMLLoader().loadXMLToProposal(file);
    // Cleared so that the proposal is handled as a new one. The multi-year tests set it explicitly
    // when they want a confirmation.
    p.setConfirmationOf(null);
    p.setSurnamePI(surname);
    p.setEmailPI(surname + "@example.org");
    // Keeps only the first sources.length observations. With two sources the list is cut after
    // index 1, and with no sources every observation is dropped. Passing more names than the
    // template has observations throws IndexOutOfBoundsException here.
    p.getObservations().subList(sources.length, p.getObservationCount()).clear();
    for (int i = 0; i < sources.length; i++) {
      p.getObservationsArray()[i].getSource().setName(sources[i]);
    }
    // Saving and reloading means the returned proposal carries exactly what the loader gets from
    // an XML file, not fields that only the in-memory object had.
    File saved = File.createTempFile("proposal", ".xml");
    saved.deleteOnExit();
    XMLGenerator.saveXMLtoFile(p, saved);
    Proposal read = new XMLLoader().loadXMLToProposal(saved);
    assertNotNull(read);
    return read;
  }

  /**
   * Reads the arguments as name and time pairs: ("XMM", 20, "NuSTAR", 10) gives {XMM=20,
   * NuSTAR=10}, in the given order. An odd count throws ArrayIndexOutOfBoundsException, and wrong
   * types throw ClassCastException.
   */
  static Map<String, Integer> coordinatedTime(Object... missionAndTime) {
    Map<String, Integer> m = new LinkedHashMap<String, Integer>();
    for (int i = 0; i < missionAndTime.length; i += 2) {
      m.put((String) missionAndTime[i], (Integer) missionAndTime[i + 1]);
    }
    return m;
  }

  /** Stores a new proposal as the loader does. */
  static void insert(Proposal p) throws Exception {
    // The three steps run in the loader's order. getErrors is the failure text. checkBusinessRules
    // returns the number of violations, so 0 is expected, and saveChanges commits the transaction
    // and frees the proposal's lock.
    dm.beginTransaction();
    assertEquals(dm.getErrors(), OK, dm.insertProposal(p));
    assertEquals(dm.getErrors(), 0, dm.checkBusinessRules(p));
    assertEquals(dm.getErrors(), OK, dm.saveChanges(p.getIdentifier()));
  }

  /** The rows of a query, columns joined by "|" and rows by ",". */
  static String q(String sql, String... parameters) throws Exception {
    return q(db, sql, parameters);
  }

  /**
   * Parameters are bound with setString from index 1. Each SQL NULL shows as "null", and an empty
   * result gives "". One statement is used per call and closed by try-with-resources.
   */
  private static String q(Connection connection, String sql, String... parameters) throws Exception {
    try (PreparedStatement s = connection.prepareStatement(sql)) {
      for (int i = 0; i < parameters.length; i++) {
        s.setString(i + 1, parameters[i]);
      }
      ResultSet r = s.executeQuery();
      List<String> rows = new ArrayList<String>();
      while (r.next()) {
        List<String> row = new ArrayList<String>();
        for (int c = 1; c <= r.getMetaData().getColumnCount(); c++) {
          row.add(r.getString(c));
        }
        rows.add(String.join("|", row));
      }
      return String.join(",", rows);
    }
  }

  static String lockHolders(String id) throws Exception {
    // Counts the sessions holding the proposal's lock in the lock view, where locks are named
    // "PROP: " plus the ID. "0" means the lock is free.
    return q("select count(*) from v_isoc_lock where name = ?", "PROP: " + id);
  }

  /**
   * A data right on one source at the given right ascension and declination in degrees.
   */
  static Dataright dataRight(String source, double ra, double dec) {
    Dataright dr = new Dataright();
    dr.getSource().setName(source);
    dr.getSource().setPosition(new Position(ra, dec));
    return dr;
  }

  /** Adds the JEM-X parameters that the loader stores as commands. */
  private static void jemxParameters(Proposal p) {
    // the PGT's XML carries no mode parameters; a proposal the PGT sent as an object does
    p.getObservationsArray()[0].getJemx1().getMode().addParameter(new Parameter("3", new Reference("JEMX1_PARAM_K0009", "K0009")));
    // The mode parameters K0009 and K0010 are the ones that come back as command_param rows with
    // values 3 and 5.
    p.getObservationsArray()[0].getJemx1().getMode().addParameter(new Parameter("5", new Reference("JEMX1_PARAM_K0010", "K0010")));
  }

  @Test
  public void atStartTheModuleReadsTheActiveJemxUnit() throws Exception {
    // The module's connection is taken before close, so this update stays uncommitted and the
    // rollback in the finally block undoes it.
    Connection c = dm.getConnection();
    try {
      // Closing lets getInstance below build a new module, and that module reads activeJEMX when
      // it starts.
      dm.close();
      // only JEM-X 2 active, in this transaction only
      try (PreparedStatement s = c.prepareStatement("update domain set value = ? where name = ?")) {
        s.setString(1, "K");
        s.setString(2, "activeJEMX");
        s.executeUpdate();
      }
      PLDDataModule k = PLDDataModule.getInstance();
      Proposal p = proposal("Jemx" + RUN, "Cyg X-1");
      jemxParameters(p);
      k.beginTransaction();
      assertEquals(k.getErrors(), OK, k.insertProposal(p));
      String id = p.getIdentifier();
      // JEM-X 2 takes JEM-X 1's mode and parameters, and JEM-X 1 JEM-X 2's mode
      assertEquals("Safe Dormant|Data Taking", q(c, "select jemx1_mode, jemx2_mode from obs where prop_id = ?", id));
      // With K active, the same parameters are stored under instrument K as L0009F and L0010F.
      // With J active, the next test expects K0009F and K0010F.
      assertEquals("K|LEDATA|L0009F|3,K|LEDATA|L0010F|5", q(c, "select instr_id, ed_name, param_id, value from command_param where prop_id = ? order by param_id", id));
      assertEquals(OK, k.rollbackChanges(id));
    } finally {
      c.rollback();
      // Gives later tests a module started with the committed setting.
      dm.close();
      dm = PLDDataModule.getInstance();
    }
    // Read through the test's own connection, which shows the update was never committed.
    assertEquals("J", q("select value from domain where name = 'activeJEMX'"));
  }

  @Test
  public void aNewProposalIsStoredWithItsObservationsCommandsCoordinatedTimeAndDataRights() throws Exception {
    String pi = "New" + RUN;
    Proposal p = proposal(pi, "Cyg X-1", "GX 5-1");
    p.setAdditionalTimeCoordinated(coordinatedTime("XMM", 20));
    p.getDatarights().add(dataRight("Crab", 83.63308, 22.0145));
    jemxParameters(p);

    insert(p);

    String id = p.getIdentifier();
    // A new proposal gets a seven-digit ID starting 202. The AO-19 IDs made in ProposalLoaderTest
    // start 192.
    assertTrue(id, id.matches("202\\d{4}"));
    assertEquals("P|1|V|Y|" + pi, q("select kind, versno, status, amalg_cap, surname from prop join addr on ikey = addr_ikey where id = ?", id));
    assertEquals("0001|Cyg X-1|Standard|Photon By Photon|Data Taking|Safe Dormant|Normal Mode|V,0002|GX 5-1|Standard|Photon By Photon|Data Taking|Safe Dormant|Normal Mode|V",
        q("select obsno, source_name, ibis_mode, spi_mode, jemx1_mode, jemx2_mode, omc_mode, status from obs where prop_id = ? order by obsno", id));
    // JEM-X 1 is the active unit (domain entry activeJEMX)
    assertEquals("0001|J|KEDATA|K0009F|1|3,0001|J|KEDATA|K0010F|2|5",
        q("select obsno, instr_id, ed_name, param_id, param_seqno, value from command_param where prop_id = ? order by param_id", id));
    assertEquals("XMM|20", q("select mission, requested_time from prop_coord_time where prop_id = ?", id));
    // The data-rights subscription's ID is the proposal's ID with its third character replaced by
    // 3: 2020123 becomes 2030123.
    String drId = id.substring(0, 2) + "3" + id.substring(3);
    assertEquals("S|" + id + "|Crab", q("select kind, a.prop_id, s.name from prop p join prop_assoc a on a.subscr_id = p.id "
        + "join subscr_source s on s.subscr_id = p.id where p.id = ?", drId));
    // saveChanges has released the lock that was taken during the insert.
    assertEquals("0", lockHolders(id));

    // The second call replaces the first message instead of appending to it, so only "second
    // warning\n" is left.
    assertEquals(OK, dm.addMsgtoDb(id, new StringBuffer("first warning\n")));
    assertEquals(OK, dm.addMsgtoDb(id, new StringBuffer("second warning\n")));
    assertEquals("second warning\n", q("select messages from pgt_messages where prop_id = ?", id));
  }

  @Test
  public void itsProposerUpdatesAProposalAndARolledBackUpdateLeavesItAsItWas() throws Exception {
    String pi = "Again" + RUN;
    Proposal first = proposal(pi, "Cyg X-1", "GX 5-1");
    first.setAdditionalTimeCoordinated(coordinatedTime("XMM", 20, "NuSTAR", 10));
    first.getDatarights().add(dataRight("Crab", 83.63308, 22.0145));
    insert(first);
    String id = first.getIdentifier();

    Proposal second = proposal(pi, "Cyg X-2");
    // Same ID and the same PI surname and e-mail, so this is an update of the stored proposal.
    second.setIdentifier(id);
    second.setTitle("Second version");
    second.setAdditionalTimeCoordinated(coordinatedTime("XMM", 30, "Chandra", 5));
    // the subscription holding the data rights is made anew under the same ID
    second.getDatarights().add(dataRight("Vela", 128.83588, -45.17635));
    // its source has no position now
    second.getObservationsArray()[0].getSource().setPosition(null);
    // Both checks pass because the PI data matches the stored version.
    assertTrue(dm.existsWithProposer(second));
    assertTrue(dm.checkProposer(second));
    dm.beginTransaction();
    // The proposal is claimed inside the transaction before updateProposal, and saveChanges
    // releases it again.
    assertEquals(OK, dm.claimProposal(id));
    assertEquals(dm.getErrors(), OK, dm.updateProposal(second));
    assertEquals(dm.getErrors(), 0, dm.checkBusinessRules(second));
    assertEquals(dm.getErrors(), OK, dm.saveChanges(id));
    // Version 2 keeps one observation. Coordinated time is replaced rather than merged: NuSTAR is
    // gone, XMM is now 30 and Chandra has been added.
    String stored = "2|Second version|0001 Cyg X-2|Chandra 5,XMM 30";
    String read = "select versno, title, (select string_agg(obsno || ' ' || source_name, ',') from obs where prop_id = p.id), "
        + "(select string_agg(mission || ' ' || requested_time, ',' order by mission) from prop_coord_time where prop_id = p.id) "
        + "from prop p where id = ?";
    assertEquals(stored, q(read, id));
    // A position of null is stored as NaN in both coordinate columns.
    assertEquals("NaN|NaN", q("select ra_deg, dec_deg from obs where prop_id = ?", id));
    assertEquals("Vela", q("select name from subscr_source where subscr_id = ?", id.substring(0, 2) + "3" + id.substring(3)));
    assertEquals("0", lockHolders(id));

    Proposal third = proposal(pi, "Cyg X-3", "GX 5-1");
    third.setIdentifier(id);
    third.setTitle("Third version");
    dm.beginTransaction();
    assertEquals(OK, dm.claimProposal(id));
    assertEquals(dm.getErrors(), OK, dm.updateProposal(third));
    // Nothing of the third version is kept, and rolling back frees the lock just as saving does.
    assertEquals(OK, dm.rollbackChanges(id));
    assertEquals(stored, q(read, id));
    assertEquals("0", lockHolders(id));

    Proposal otherPI = proposal(pi, "Cyg X-1");
    otherPI.setIdentifier(id);
    // Only the e-mail differs, and that is enough for both checks to fail and for getErrors to
    // name the changed PI address data.
    otherPI.setEmailPI("someone.else@example.org");
    assertFalse(dm.existsWithProposer(otherPI));
    assertFalse(dm.checkProposer(otherPI));
    assertTrue(dm.getErrors(), dm.getErrors().startsWith("PI address data has changed for proposal ID " + id));
  }

  @Test
  public void brokenBusinessRulesAreReportedAndTheProposalIsRolledBack() throws Exception {
    Proposal p = proposal("Rules" + RUN, "Unknown", "GX 5-1");
    // The transaction is begun first, so the limit change on the module's connection belongs to it
    // and rollbackChanges undoes it too.
    dm.beginTransaction();
    // at most one observation per proposer, in this transaction only
    try (PreparedStatement s = dm.getConnection().prepareStatement("update domain set value = ? where name = ?")) {
      s.setString(1, "1");
      s.setString(2, "isoc.maxObsPerProposer");
      s.executeUpdate();
    }
    assertEquals(dm.getErrors(), OK, dm.insertProposal(p));
    String id = p.getIdentifier();

    // Two violations, numbered in order: the source name "Unknown" on observation 0001, and
    // observation 0002 going past the limit of 1.
    assertEquals(2, dm.checkBusinessRules(p));
    assertEquals("Business rules violation detected:\n"
        + "1 observation: " + id + " 0001 Reason: \"Unknown\" is already used in PGT for another meaning: "
        + "please use the term \"New\" if the source is not known. \n"
        + "2 observation: " + id + " 0002 Reason: More than 1 observations for this proposer\n", dm.getErrors());
    assertEquals(OK, dm.rollbackChanges(id));
    // After the rollback there is no proposal row, the limit is back at 100 and no lock is held.
    assertEquals("0|100|0", q("select (select count(*) from prop where id = ?), "
        + "(select value from domain where name = 'isoc.maxObsPerProposer'), (select count(*) from v_isoc_lock where name = ?)", id, "PROP: " + id));
  }

  @Test
  public void aProposalWhoseDataRightsCannotBeStoredIsRefused() throws Exception {
    Proposal p = proposal("Rights" + RUN, "Cyg X-1");
    p.getDatarights().add(dataRight("Crab", 83.63308, 22.0145));
    Connection loaders = dm.getConnection();
    // A timeout of 1000 ms makes the insert fail against the table lock below instead of waiting
    // on it. The setting is committed so it applies to the loader's next transaction.
    loaders.createStatement().execute("set lock_timeout = 1000");
    loaders.commit();
    // With autocommit off, the exclusive lock stays held until db.rollback in the finally block.
    db.setAutoCommit(false);
    try {
      db.createStatement().execute("lock table subscr_source in exclusive mode");
      dm.beginTransaction();
      assertEquals(ERROR, dm.insertProposal(p));
      assertTrue(dm.getErrors(), dm.getErrors().matches("(?s)(Can't insert|Error inserting) proposal\n.+"));
    } finally {
      // Releases whatever the failed insert left in the loader's transaction.
      dm.rollbackChanges(p.getIdentifier());
      db.rollback();
      db.setAutoCommit(true);
      // In PostgreSQL 0 switches the lock timeout off again.
      loaders.createStatement().execute("set lock_timeout = 0");
      loaders.commit();
    }
  }

  @Test
  public void aProposalLockedByAnotherSessionIsRefusedAndItsHolderNamed() throws Exception {
    // The Lock instance runs on the module's session factory, while isoc_lock.request_prop below
    // runs on the test's own connection, so two sessions compete for the same ID.
    Lock lock = Lock.getInstance(UserConnectionSessionFactory.getInstance());
    // "L" plus the last six characters of RUN keeps the lock name unique to this run.
    String id = "L" + RUN.substring(RUN.length() - 6);
    assertEquals("0", q("select isoc_lock.request_prop(?)", id));
    assertFalse(lock.requestProp(id));
    // The blocking session is the test's own, which connects as pld.
    assertEquals("pld", lock.getBlockingPropUser(id));
    q("select isoc_lock.release_prop(?)", id);
    assertTrue(lock.requestProp(id));
    // A second request from the holding session also succeeds, and a single releaseProp afterwards
    // leaves no holder.
    assertTrue("already held by this session", lock.requestProp(id));
    lock.releaseProp(id);
    assertEquals("0", lockHolders(id));
  }
}
