package esa.isoc.util;

/**
 * Small text-formatting helpers. Not to be confused with {@link java.util.Formatter}.
 */
public final class Formatter {

  private Formatter() {
  }

  /**
   * Right-aligns {@code s} in {@code width} characters by adding spaces on the left:
   * {@code padLeft("1", 3)} gives {@code "  1"}. A string at least {@code width} long comes back
   * unchanged.
   */
  public static String padLeft(String s, int width) {
    int missing = width - s.length();
    return missing > 0 ? " ".repeat(missing) + s : s;
  }

  /**
   * Replaces every character outside 7-bit ASCII (above 0x7F) with {@code repl}, once per code
   * point, so a character outside the Basic Multilingual Plane is replaced once, not twice.
   *
   * @return the cleaned text, or null for null text
   */
  public static String replaceNonAsciiWith(String text, String repl) {
    if (text == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(text.length());
    text.codePoints().forEach(cp -> {
      if (cp > 0x7F) {
        sb.append(repl);
      } else {
        sb.append((char) cp);
      }
    });
    return sb.toString();
  }
}
