/*
 * Checks how Position turns right ascension and declination in degrees into rounded sexagesimal
 * strings and their separate parts. It also covers the range checks in the two-argument
 * constructor, the galactic-to-equatorial conversion and calcAngle's great-circle distance. A NaN
 * pair stands for "no position": it formats as empty strings and compares equal to other NaN
 * positions.
 */
package esa.isoc.util.sky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class PositionTest {

  /** RA 83.63308333, Dec 22.0145: the Crab. */
  private static final Position CRAB = new Position(83.63308333, 22.0145);

  @Test
  public void sexagesimalStringsAndComponents() {
    // RA 83.63308333 degrees times 240 is 20071.94 seconds of time: 5 h (18000 s), then 34 min
    // (2040 s), leaving 31.94 s, shown to one decimal as 31.9.
    assertEquals("05:34:31.9", CRAB.getRaHMS());
    // Dec 0.0145 degrees times 3600 is 52.2 arcsec, so minutes are 00 and seconds 52.2.
    assertEquals("+22:00:52.2", CRAB.getDecDMS());
    assertEquals("05", CRAB.getRaHrsStr());
    assertEquals("34", CRAB.getRaMinsStr());
    assertEquals("31.9", CRAB.getRaSecsStr());
    assertEquals("9", CRAB.getRaSubSecs());
    assertEquals(5, CRAB.getRaHrs());
    assertEquals(34, CRAB.getRaMins());
    // getRaSecs returns the rounded seconds, since Double.toString gives "31.9" and not the raw
    // 31.94.
    assertEquals("31.9", Double.toString(CRAB.getRaSecs()));
    assertEquals("+22", CRAB.getDecDegsStr());
    assertEquals("00", CRAB.getDecMinsStr());
    assertEquals("52.2", CRAB.getDecSecsStr());
    assertEquals("2", CRAB.getDecSubSecs());
    assertEquals("52.2", Double.toString(CRAB.getDecSecs()));
    assertEquals("(05:34:31.9, +22:00:52.2)", CRAB.toString());
  }

  @Test
  public void roundingCarriesIntoMinutesAndHours() {
    // 59.96 s of time rounds up to the next minute, and to the next hour.
    assertEquals("01:00:00.0", new Position((59 * 60 + 59.96) / 240.0, 0).getRaHMS());
    // Just below 24h wraps to 0h.
    assertEquals("00:00:00.0", new Position(359.9999999, 0).getRaHMS());
    // 59.96 arcsec carries into the degrees.
    assertEquals("+90:00:00.0", new Position(0, 89 + (59 * 60 + 59.96) / 3600.0).getDecDMS());
    // -(10 + 3599.97 / 3600) is -10.9999917 degrees, which is 10° 59' 59.97". The seconds round to
    // 60.0 and carry into the minutes and then the degrees, while the negative sign is kept.
    assertEquals("-11:00:00.0", new Position(0, -(10 + (59 * 60 + 59.97) / 3600.0)).getDecDMS());
  }

  @Test
  public void decSignComesFromTheRoundedValue() {
    Position halfDegreeSouth = new Position(0, -0.5);
    // The whole-degree part is zero, yet the sign still comes from the negative value, so the
    // degrees read "-00".
    assertEquals("-00:30:00.0", halfDegreeSouth.getDecDMS());
    assertEquals("-00", halfDegreeSouth.getDecDegsStr());
    assertEquals("-", halfDegreeSouth.getDecSignStr());

    // -0.00001 degrees is -0.036 arcsec, which rounds to 0.0, so the rounded value has no sign
    // left and "+" is shown.
    Position almostZero = new Position(0, -0.00001);
    assertEquals("+00:00:00.0", almostZero.getDecDMS());
    assertEquals("+", almostZero.getDecSignStr());
    // Negative zero also formats with "+", because the sign follows the rounded value and not the
    // sign bit.
    assertEquals("+00:00:00.0", new Position(0, -0.0).getDecDMS());
  }

  @Test
  public void nanMeansNoPositionAndGivesEmptyStrings() {
    Position none = new Position();
    // The no-argument constructor leaves both coordinates NaN.
    assertTrue(Double.isNaN(none.getRa()) && Double.isNaN(none.getDec()));
    for (String s : new String[] {none.getRaHMS(), none.getDecDMS(), none.getRaStr(), none.getDecStr(),
        none.getLStr(), none.getBStr(), none.getRaHrsStr(), none.getRaMinsStr(), none.getRaSecsStr(),
        none.getRaSubSecs(), none.getDecSignStr(), none.getDecDegsStr(), none.getDecMinsStr(),
        none.getDecSecsStr(), none.getDecSubSecs()}) {
      assertEquals("", s);
    }
    // The two-argument constructor accepts NaN, as the copy of a NaN dataright needs.
    assertEquals(none, new Position(Double.NaN, Double.NaN));
    // setNaNPosition must bring a set position back to the same state as the no-argument
    // constructor. These equality checks pass only if Position.equals treats NaN coordinates as
    // equal, which a plain == on doubles would not.
    Position set = new Position(10, 10);
    set.setNaNPosition();
    assertEquals(none, set);
  }

  @Test
  public void constructorRefusesOutOfRangeValues() {
    // RA must lie in 0 to 360 and Dec in -90 to 90. Each pair breaks one of these, and infinity is
    // refused like any other out-of-range value. The message must contain "between".
    for (double[] bad : new double[][] {{-0.1, 0}, {360.1, 0}, {0, 90.1}, {0, -90.1},
        {Double.POSITIVE_INFINITY, 0}}) {
      try {
        new Position(bad[0], bad[1]);
        fail("accepted " + bad[0] + ", " + bad[1]);
      } catch (NumberFormatException e) {
        assertTrue(e.getMessage(), e.getMessage().contains("between"));
      }
    }
    new Position(360, -90); // bounds are inclusive
  }

  @Test
  public void galacticConversion() {
    // galactic2Equatorial takes galactic longitude and latitude in degrees and returns {RA, Dec}
    // in degrees, ready for the constructor.
    double[] gc = Position.galactic2Equatorial(0, 0);
    Position centre = new Position(gc[0], gc[1]);
    assertEquals("17:45:37.2", centre.getRaHMS());
    assertEquals("-28:56:10.2", centre.getDecDMS());
    // The north galactic pole.
    double[] pole = Position.galactic2Equatorial(123.4, 90);
    // At latitude 90 the longitude has no effect, so 123.4 is as good as any value. RA gets a
    // looser tolerance than Dec.
    assertEquals(192.85948, pole[0], 1e-6);
    assertEquals(27.12825, pole[1], 1e-9);
    try {
      // A latitude above 90 is refused with the same exception type the constructor uses.
      Position.galactic2Equatorial(0, 91);
      fail("accepted b = 91");
    } catch (NumberFormatException expected) {
      // a bad imported line stops the import
    }
  }

  @Test
  public void calcAngleIsTheGreatCircleDistanceInDegrees() {
    // A position's distance to itself is zero.
    assertEquals(0.0, CRAB.calcAngle(CRAB), 1e-12);
    assertEquals(90.0, new Position(0, 0).calcAngle(new Position(0, 90)), 1e-9);
    assertEquals(180.0, new Position(10, 0).calcAngle(new Position(190, 0)), 1e-9);
    // 1 degree of RA at Dec 60 is half a degree on the sky.
    assertEquals(0.5, new Position(100, 60).calcAngle(new Position(101, 60)), 1e-4);
    // Across RA 0.
    assertEquals(2.0, new Position(359, 0).calcAngle(new Position(1, 0)), 1e-9);
    // A NaN position makes the distance NaN rather than throwing.
    assertTrue(Double.isNaN(CRAB.calcAngle(new Position())));
  }
}
