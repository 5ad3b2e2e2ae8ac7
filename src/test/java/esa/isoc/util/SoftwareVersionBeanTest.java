/*
 * Checks that SoftwareVersionBean compares versions part by part. "02-01-01" stays below 9, while
 * "20" and "9_0" reach it. "10.0" beats "9.12" because the first parts already decide (10 > 9).
 * Null, empty, lettered or empty-part text throws NumberFormatException.
 */
package esa.isoc.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class SoftwareVersionBeanTest {

  @Test
  public void comparesPartByPartAndRefusesOtherText() {
    SoftwareVersionBean nine = new SoftwareVersionBean(9);
    assertFalse(new SoftwareVersionBean("02-01-01").atLeast(nine));
    assertTrue(new SoftwareVersionBean("20").atLeast(nine));
    assertTrue(new SoftwareVersionBean("9_0").atLeast(nine));
    assertTrue(new SoftwareVersionBean("10.0").atLeast(new SoftwareVersionBean("9.12")));
    for (String bad : new String[] {null, "", "v9", "1..2"}) {
      try {
        new SoftwareVersionBean(bad);
        fail("accepted '" + bad + "'");
      } catch (NumberFormatException expected) {
        // the PLD reports an unreadable version
      }
    }
  }
}
