/*
 * Resolves source names through SimbadService and WebToolHelper.querySimbad against the local
 * SIMBAD server that SimbadStandIn starts. Several spellings of one object must give the same
 * result. An unknown or blank name raises UnknownSourceException, while an HTTP error or an
 * unreachable server raises another SimbadException. The SimbadURL system property is saved first
 * and put back at the end, because the test points it at other addresses.
 */
package esa.isoc.simbad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import nl.galsara.estec.isoc.pgt.utils.WebToolHelper;

/** SimbadService and the "Get Coordinates" lookup against the SIMBAD stand-in on the loopback interface. */
public class SimbadServiceTest {

  @Test
  public void resolvesNamesAsSimbadMatchesThemAndReportsFailures() throws Exception {
    SimbadService service = new SimbadService(5);
    String configured = System.getProperty("SimbadURL");
    String url;
    try (SimbadStandIn standIn = new SimbadStandIn()) {
      url = System.getProperty("SimbadURL");
      // Blanks, case and alternative names all resolve to the same object, M 1.
      for (String name : new String[] { " crab ", "m1", "M   1", "ngc 1952" }) {
        assertEquals(name, "M 1 (05:34:31.9, +22:00:52.2) SNR", service.lookupSource(name).toString());
      }
      WebToolHelper.EquatorialCoordinates coords = WebToolHelper.querySimbad("sco x-1");
      assertEquals("16:19:55.1 -15:38:24.8", coords.ra + " " + coords.dec);
      assertNull(WebToolHelper.querySimbad("Nowhere X-9"));
      assertUnknown(service, "Nowhere X-9");
      assertUnknown(service, " ");
      // An unknown path on a running server gives HTTP 404, which is not an unknown name.
      System.setProperty("SimbadURL", url + "/wrong");
      assertFailure(service, "HTTP status 404");
    }
    // SimbadStandIn.close restored the old setting, so the URL of the stopped server is set again
    // to reach a port where nothing answers.
    System.setProperty("SimbadURL", url); // the stand-in has stopped
    try {
      assertFailure(service, "SIMBAD cannot be reached");
    } finally {
      if (configured == null) {
        System.clearProperty("SimbadURL");
      } else {
        System.setProperty("SimbadURL", configured);
      }
    }
  }

  /** A failure that is not an unknown name: SimbadException with the given text. */
  private static void assertFailure(SimbadService service, String text) {
    // Any answer fails, and UnknownSourceException is caught first because an unknown name is the
    // wrong kind of failure here.
    try {
      service.lookupSource("Crab");
      fail("answered");
    } catch (UnknownSourceException e) {
      fail("reported as an unknown name: " + e.getMessage());
    } catch (SimbadException e) {
      assertTrue(e.getMessage(), e.getMessage().contains(text));
    }
  }

  private static void assertUnknown(SimbadService service, String name) throws SimbadException {
    try {
      service.lookupSource(name);
      fail("no UnknownSourceException for " + name);
    } catch (UnknownSourceException expected) {
      // expected
    }
  }
}
