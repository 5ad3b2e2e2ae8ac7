/*
 * Covers HMS and DMS, which parse fixed-width "hh:mm:ss[.s]" and "[±]dd:mm:ss[.s]" text. The first
 * test checks the fields, the decimal value and the exact text given back by toString. The second
 * checks that malformed or out-of-range text is refused with NumberFormatException.
 */
package esa.isoc.pgt.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/** HMS and DMS: parsing, signs, refused text and the round trip through toString. */
public class SexagesimalTest {

  @Test
  public void parsesAndRoundTrips() {
    HMS ra = new HMS("5:34:31.94");
    assertEquals(5, ra.getHours());
    assertEquals(34, ra.getMin());
    assertEquals(31.94, ra.getSec(), 1e-9);
    // getVal is in hours for HMS: 5 + 34/60 + 31.94/3600 ≈ 5.5755.
    assertEquals(5 + 34 / 60.0 + 31.94 / 3600, ra.getVal(), 1e-12);
    assertEquals("05:34:31.94", ra.toString());

    DMS dec = new DMS("-00:30:00.0");
    // The sign is kept apart from the degrees, since 0 degrees cannot carry the minus of
    // -00:30:00.0, which is -0.5.
    assertEquals(-1, dec.getSign());
    assertEquals(0, dec.getDegrees());
    assertEquals(30, dec.getMin());
    assertEquals(-0.5, dec.getVal(), 1e-12);
    assertEquals("-00:30:00.0", dec.toString());

    // Zero counts as positive, and toString writes no sign for it.
    assertEquals(1, new DMS("00:00:00.0").getSign());
    assertEquals("+22:00:52.2", new DMS("+22:00:52.2").toString());
    assertEquals("00:00:00.0", new HMS("00:00:00.0").toString());

    // Values at the range limits and with different numbers of decimals must come back with the
    // same text after a second parse.
    for (String s : new String[] { "23:59:59.99", "24:00:00", "00:00:07.5" }) {
      assertEquals(s, new HMS(new HMS(s).toString()).toString());
    }
    for (String s : new String[] { "-89:59:59.99", "+90:00:00", "-05:07:09" }) {
      DMS back = new DMS(new DMS(s).toString());
      assertEquals(s, back.toString());
      assertEquals(new DMS(s).getVal(), back.getVal(), 0.0);
    }
  }

  @Test
  public void refusesBadText() {
    // The refused values break one rule each: a null or empty string, a one-digit field, missing
    // seconds, 60 minutes or seconds, over 24 hours, three decimals, a sign, or blanks as
    // separators.
    String[] badRa = { null, "", "abc", "5:7:09", "12:34", "12:60:00", "12:00:60", "24:00:01",
        "12:00:00.123", "-01:00:00", "12 34 56" };
    for (String s : badRa) {
      try {
        new HMS(s);
        fail("HMS accepted " + s);
      } catch (NumberFormatException expected) {
      }
    }
    String[] badDec = { null, "", "+-10:00:00", "90:00:01", "-91:00:00", "10:5:00", "10:00:60.0",
        "+10:00:00.123" };
    for (String s : badDec) {
      try {
        new DMS(s);
        fail("DMS accepted " + s);
      } catch (NumberFormatException expected) {
      }
    }
  }
}
