package nl.galsara.estec.isoc.pgt.utils;

/**
 * Small string helpers.
 */
public final class StringUtil {

  /** The number of times c occurs in s; 0 when s is null. */
  public static int howMany(String s, char c) {
    return s == null ? 0 : (int) s.chars().filter(x -> x == c).count();
  }
}
