/*
 * Builds the three web-tool URIs (OTE query, TVP query, proposal query) under the German default
 * locale and checks that each is absolute, that the source name is percent-encoded just once and
 * that numbers keep decimal points whatever the locale.
 */
package nl.galsara.estec.isoc.pgt.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;

import esa.isoc.util.sky.Position;
import nl.galsara.estec.isoc.pgt.observations.Observation;
import nl.galsara.estec.isoc.pgt.observations.Source;

/** The pages the web tools open (query OTE, query TVP, query proposals), built under a decimal-comma locale. */
public class WebToolHelperTest {

  @Test
  public void eachToolGetsAnAbsoluteUriWithOnceEncodedNamesAndDecimalPoints() throws Exception {
    // The default locale is process-wide, so it is saved here and restored in the finally block to
    // keep later tests off the German one.
    Locale before = Locale.getDefault();
    Locale.setDefault(Locale.GERMANY);
    try {
      Observation obs = new Observation();
      obs.setReqDuration(12000);
      obs.setDitherPattern(Keys.DITHER_HEX);
      Source crab = obs.getSource();
      crab.setName("A&B Crab");
      crab.setPosition(new Position(83.63308, 22.0145));
      crab.setFlux(1e-3);
      // The host is read back from a built URI instead of being fixed, so the test holds for
      // whatever host the helper uses.
      String site = "http://" + WebToolHelper.createPQTURI(null).getHost() + "/isocweb/";
      assertEquals(site + "queryProposals.html?action=intro", WebToolHelper.createPQTURI(null).toString());
      assertEquals(site + "ote.html?action=query&instrument=IBIS&dither=HEX&calculation=calcsignal&time=12"
          + "&sourceName=A%26B+Crab&ra=83.63&dec=22.01&sourceflux=0.001&energy=continuum&emin=20.00&emax=40.00"
          + "&pindex=-2.00", WebToolHelper.createOTEURI(obs).toString());
      assertEquals(site + "tvp.html?&nextAO=true&sourceName=A%26B+Crab&ra=83.63&dec=22.01&dither=H&duration=12.600",
          WebToolHelper.createTVPURI(crab, obs.getDitherPattern()).toString());
      // A NaN-position source comes first, yet the expected query names only the crab, as
      // sourceName1, so a source without coordinates is left out.
      Source noPosition = new Source();
      noPosition.setName("Nowhere");
      noPosition.setPosition(new Position()); // NaN, NaN: blank coordinates in the data rights panel
      assertEquals(site + "queryProposals.html?action=query&exposureQuery=Query&coordinates=equatorial"
          + "&sourceName1=A%26B+Crab&first1=83.63&second1=22.01",
          WebToolHelper.createPQTURI(Arrays.asList(noPosition, crab)).toString());
    } finally {
      Locale.setDefault(before);
    }
  }
}
