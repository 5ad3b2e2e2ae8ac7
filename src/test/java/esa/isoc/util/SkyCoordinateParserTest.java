/*
 * Checks SkyCoordinateParserImpl on RA and Dec text in decimal degrees or sexagesimal form. Each
 * result must report the format it was read in and give the value in degrees. Sexagesimal RA is in
 * hours and is multiplied by 15. Malformed or out-of-range text must raise ParseException.
 */
package esa.isoc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import esa.isoc.util.SkyCoordinateParser.CoordinateFormat;
import esa.isoc.util.SkyCoordinateParser.ParseResult;
import java.text.ParseException;
import org.junit.Test;

public class SkyCoordinateParserTest {

  private final SkyCoordinateParser parser = new SkyCoordinateParserImpl();

  /**
   * assertSame fits because the formats are enum constants; values must agree to 1e-9 degrees.
   */
  private void assertRa(String text, CoordinateFormat format, double deg) throws ParseException {
    ParseResult r = parser.parseRa(text);
    assertSame(text, format, r.getFormat());
    assertEquals(text, deg, r.getValue().doubleValue(), 1e-9);
  }

  private void assertDec(String text, CoordinateFormat format, double deg) throws ParseException {
    ParseResult r = parser.parseDec(text);
    assertSame(text, format, r.getFormat());
    assertEquals(text, deg, r.getValue().doubleValue(), 1e-9);
  }

  @Test
  public void acceptsDecimalDegrees() throws ParseException {
    assertRa("83.6331", CoordinateFormat.DECIMAL, 83.6331);
    // Blanks around the number are ignored, and 360 is still accepted as an RA.
    assertRa(" 360 ", CoordinateFormat.DECIMAL, 360);
    assertRa(".5", CoordinateFormat.DECIMAL, 0.5);
    assertDec("-5.25", CoordinateFormat.DECIMAL, -5.25);
    assertDec("+90", CoordinateFormat.DECIMAL, 90);
  }

  @Test
  public void acceptsSexagesimalWithColonsOrBlanksAndUnpaddedFields() throws ParseException {
    // RA is in hours, so the degrees are hours × 15: 05:34:31.9 gives about 83.6329.
    double crabRa = (5 + 34 / 60.0 + 31.9 / 3600.0) * 15;
    assertRa("05:34:31.9", CoordinateFormat.SEXAGESIMAL, crabRa);
    assertRa("05 34 31.9", CoordinateFormat.SEXAGESIMAL, crabRa);
    // Fields need not be two digits wide, unlike the HMS text tested elsewhere.
    assertRa("5:7:9.25", CoordinateFormat.SEXAGESIMAL, (5 + 7 / 60.0 + 9.25 / 3600.0) * 15);
    // The upper limit is inclusive: 24 hours is 360 degrees.
    assertRa("24:00:00", CoordinateFormat.SEXAGESIMAL, 360);
    assertDec("+22:0:52.2", CoordinateFormat.SEXAGESIMAL, 22 + 52.2 / 3600.0);
    assertDec("-00:30:00.0", CoordinateFormat.SEXAGESIMAL, -0.5);
    assertDec("00:00:00.0", CoordinateFormat.SEXAGESIMAL, 0);
    assertDec("-28 56 10.2", CoordinateFormat.SEXAGESIMAL, -(28 + 56 / 60.0 + 10.2 / 3600.0));
  }

  @Test
  public void refusesMalformedAndOutOfRangeRa() {
    // Refused RA includes exponent or comma forms, NaN, values below 0 or above 360 degrees or 24
    // hours, 60 in a minute or second field, missing seconds, and unit letters.
    for (String bad : new String[] {"", "   ", null, "NaN", "Infinity", "1e2", "83,6331", "-1", "360.01",
        "24:00:01", "25:00:00", "5:60:00", "5:00:60", "5:00", "5h34m31.9s", "abc"}) {
      try {
        parser.parseRa(bad);
        fail("accepted RA '" + bad + "'");
      } catch (ParseException expected) {
        // the message is shown to the user
      }
    }
  }

  @Test
  public void refusesMalformedAndOutOfRangeDec() {
    // Refused Dec includes values beyond ±90 in either form, 60 in a minute or second field, a
    // double sign, and two fields without the seconds.
    for (String bad : new String[] {"", null, "-NaN", "-Infinity", "90.5", "-91", "+90:00:01", "10:60:00",
        "10:00:60.0", "+-10", "10 20"}) {
      try {
        parser.parseDec(bad);
        fail("accepted Dec '" + bad + "'");
      } catch (ParseException expected) {
        // the message is shown to the user
      }
    }
  }
}
