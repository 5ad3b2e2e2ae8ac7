package nl.galsara.estec.isoc.pgt.observations;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import esa.isoc.simbad.SimbadStandIn;
import esa.isoc.util.sky.Position;
import nl.galsara.estec.isoc.pgt.checking.CheckMessage;
import nl.galsara.estec.isoc.pgt.checking.Checker;
import nl.galsara.estec.isoc.pgt.utils.PropertyKeys;

/** Check Proposal with SimbadCheck=true: typed source positions against the SIMBAD stand-in's. */
public class SimbadClientCheckTest {

  @Test
  public void onlyAPositionTooFarFromSimbadsIsReported() throws Exception {
    PropertyKeys.getInstance(); // loads pgt.properties now, so it does not replace the settings below
    Checker checker = Checker.getInstance();
    System.setProperty("SimbadCheck", "true");
    try (SimbadStandIn standIn = new SimbadStandIn()) {
      // Clears messages left by earlier checks, so the list read below holds only what these
      // sources produce.
      checker.reset();
      checker.check(source("Crab", 83.9, 22.0145));
      checker.check(source("Sco X-1", 244.9795, -15.6402));
      new SourceCheck().checkSimbad(null, ""); // no source, nothing to compare
      List<String> simbad = new ArrayList<String>();
      // Both spellings are matched, so any SIMBAD message is caught whichever case it is written
      // in.
      for (CheckMessage m : checker.messages(CheckMessage.INFO)) {
        if (m.getRawMessage().contains("Simbad") || m.getRawMessage().contains("SIMBAD")) {
          simbad.add(m.getRawMessage());
        }
      }
      assertEquals("[The given position for source 'Crab' (05:35:36.0, +22:00:52.2) does not match the position"
          + " in Simbad (05:34:31.9, +22:00:52.2). The difference is 0.25 degrees. (Observation Details Panel)]",
          simbad.toString());
    } finally {
      // Set back to "false" rather than removed, so later checks run with the SIMBAD comparison
      // off.
      System.setProperty("SimbadCheck", "false");
      checker.reset();
    }
  }

  private static Source source(String name, double ra, double dec) {
    Source s = new Source();
    s.setName(name);
    s.setPosition(new Position(ra, dec));
    return s;
  }
}
