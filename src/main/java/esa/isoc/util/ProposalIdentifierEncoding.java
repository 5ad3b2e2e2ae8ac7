package esa.isoc.util;

/**
 * Reads the parts of a 7-character proposal identifier "AATNNNN": the 2-digit AO number ("66" for a
 * multi-year scratch proposal), the proposal type character and the 4-digit sequence number.
 * For example "2020015" is AO "20", type "2", sequence number 15. An identifier of another length
 * gives an IllegalArgumentException.
 */
public final class ProposalIdentifierEncoding {

  public static String getAO(String id) {
    return check(id).substring(0, 2);
  }

  public static String getProposalType(String id) {
    return check(id).substring(2, 3);
  }

  /** @throws NumberFormatException (an IllegalArgumentException) if the last 4 characters are not digits */
  public static int getSequenceNumberAsInt(String id) {
    String seq = check(id).substring(3);
    if (!seq.matches("\\d{4}")) {
      throw new NumberFormatException("Proposal id '" + id + "' has no 4-digit sequence number");
    }
    return Integer.parseInt(seq);
  }

  private static String check(String id) {
    if (id == null || id.length() != 7) {
      throw new IllegalArgumentException("Proposal id '" + id + "' does not have 7 characters");
    }
    return id;
  }
}
