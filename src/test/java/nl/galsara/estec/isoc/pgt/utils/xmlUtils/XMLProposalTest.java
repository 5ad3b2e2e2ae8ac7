/*
 * Round-trips a proposal through XMLGenerator and XMLLoader, checks that a file broken against the
 * schema loads as null with one reported error, and checks the continuation data source and the
 * locking-out wrapper around confirmation codes. Loader errors go through an anonymous handler
 * into a list that the assertions read.
 */
package nl.galsara.estec.isoc.pgt.utils.xmlUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import esa.isoc.pgt.model.ClasspathXMLContinuationsDataSource;
import esa.isoc.pgt.model.ConfirmationCodeService;
import esa.isoc.pgt.model.ConfirmationCodeServiceImpl;
import esa.isoc.pgt.model.LockingOutCodeServiceImpl;
import esa.isoc.util.sky.Position;
import nl.galsara.estec.isoc.pgt.observations.Dataright;
import nl.galsara.estec.isoc.pgt.observations.Observation;
import nl.galsara.estec.isoc.pgt.proposals.Proposal;
import nl.galsara.estec.isoc.pgt.utils.Keys;

/** Saving and opening proposals as the mediator does, and the multi-year continuations. */
public class XMLProposalTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Filled by the handler below; JUnit makes a new instance per test, so each test starts with an
   * empty list.
   */
  private final List<String> errors = new ArrayList<String>();

  private final XMLLoaderMessageHandler handler = new XMLLoaderMessageHandler() {
    public void handleInformationMessage(String message) {
    }

    public void handleErrorMessage(String message) {
      errors.add(message);
    }
  };

  /**
   * Reads a stored continuation proposal by its id from the classpath data source.
   */
  private Proposal continuation(String id) {
    return new ClasspathXMLContinuationsDataSource().getContinuationForMultiYearProposal(id);
  }

  @Test
  public void aSavedProposalOpensAsItWasSaved() throws Exception {
    Proposal p = continuation("1920011");
    Observation fixed = p.getObservationsArray()[0];
    // Making the first observation fixed-time with a start date lets the round trip cover the
    // fixed-time flag and start date.
    fixed.setObsType(Keys.OBS_TYPE_FIXED_TIME);
    fixed.setFixedTime(true);
    fixed.setStartFixedTime(new Date(1800000000000L));
    Dataright withPosition = new Dataright();
    withPosition.getSource().setName("Crab");
    withPosition.getSource().setPosition(new Position(83.63308, 22.0145));
    // This data right has a NaN position, so saving and loading must keep a source without
    // coordinates; the size check below confirms both come back.
    Dataright without = new Dataright();
    without.getSource().setName("Somewhere");
    without.getSource().setPosition(new Position());
    p.setDatarights(List.of(withPosition, without));

    File file = folder.newFile("proposal.xml");
    XMLGenerator.saveXMLtoFile(p, file);
    Proposal back = new XMLLoader(handler).loadXMLToProposal(file);

    // The collected loader errors serve as the failure message.
    assertEquals(errors.toString(), p, back);
    assertTrue(back.getObservationsArray()[0].isFixedTime());
    assertEquals(fixed.getStartFixedTime(), back.getObservationsArray()[0].getStartFixedTime());
    assertEquals(2, back.getDatarights().size());
    assertEquals(withPosition.getSource().getPosition(), back.getDatarights().get(0).getSource().getPosition());
  }

  @Test
  public void theSchemaRefusesABrokenFile() throws Exception {
    File file = folder.newFile("broken.xml");
    XMLGenerator.saveXMLtoFile(continuation("1920008"), file);
    String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
    // Deleting the first propTitle element breaks the file against the schema; the loader then
    // returns null and reports exactly one error naming that element.
    Files.write(file.toPath(), text.replaceFirst("<propTitle>[^<]*</propTitle>", "").getBytes("UTF-8"));

    assertNull(new XMLLoader(handler).loadXMLToProposal(file));
    assertEquals(1, errors.size());
    assertTrue(errors.get(0), errors.get(0).contains("propTitle"));
  }

  @Test
  public void aContinuationIsConfirmedWithItsCodeAndWrongCodesLockOut() {
    // Proposal 1920009 may not be continued, while the continuation of 1920008 records that id as
    // the one it confirms.
    assertFalse(new ClasspathXMLContinuationsDataSource().canContinueMultiYearProposal("1920009"));
    assertEquals("1920008", continuation("1920008").getConfirmationOf());

    // The locking-out service wraps the plain one: a right code passes, and after three wrong
    // codes for 1920018 a further attempt is refused too.
    ConfirmationCodeService codes = new LockingOutCodeServiceImpl(new ConfirmationCodeServiceImpl());
    assertTrue(codes.verifyCode("1920008", "8t2c"));
    for (int i = 0; i < 3; i++) {
      assertFalse(codes.verifyCode("1920018", "XXXX"));
    }
    assertFalse("locked out", codes.verifyCode("1920018", "C7KM"));
  }
}
