/*
 * Checks that a seven-character proposal ID splits into a two-character AO, one type character and
 * a numeric sequence number, here "2020015" giving "20" and 15.
 */
package esa.isoc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ProposalIdentifierEncodingTest {

  @Test
  public void splitsAoTypeAndSequenceNumberOfSevenCharacterIds() {
    assertEquals("20", ProposalIdentifierEncoding.getAO("2020015"));
    assertEquals("K", ProposalIdentifierEncoding.getProposalType("20K0003"));
    assertEquals(15, ProposalIdentifierEncoding.getSequenceNumberAsInt("2020015"));
    // A null ID, six or eight characters, or a non-digit in the sequence part must each raise
    // IllegalArgumentException.
    for (String bad : new String[] {null, "202001", "20200150", "20200x5"}) {
      try {
        ProposalIdentifierEncoding.getSequenceNumberAsInt(bad);
        fail("accepted '" + bad + "'");
      } catch (IllegalArgumentException expected) {
        // NumberFormatException is one too
      }
    }
  }
}
