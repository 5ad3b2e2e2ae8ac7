package esa.isoc.util;

/**
 * A software version such as "20", "9.1" or "02-01-01": whole numbers separated by ".", "-" or
 * "_". Versions compare part by part, numerically, a missing part counting as 0, so "02-01-01" is
 * below 9 and "20" is above it.
 */
public class SoftwareVersionBean {

  private final String text;
  private final int[] parts;

  /** @throws NumberFormatException if version is null, empty, or a part is not a whole number */
  public SoftwareVersionBean(String version) {
    if (version == null || !version.trim().matches("\\d+([._-]\\d+)*")) {
      throw new NumberFormatException("Not a software version: '" + version + "'");
    }
    String[] fields = version.trim().split("[._-]");
    parts = new int[fields.length];
    for (int i = 0; i < fields.length; i++) {
      parts[i] = Integer.parseInt(fields[i]);
    }
    text = version;
  }

  /** A version with a major number only. */
  public SoftwareVersionBean(int major) {
    parts = new int[] {major};
    text = Integer.toString(major);
  }

  /** True if this version is the same as or later than other. */
  public boolean atLeast(SoftwareVersionBean other) {
    for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
      int mine = i < parts.length ? parts[i] : 0;
      int theirs = i < other.parts.length ? other.parts[i] : 0;
      if (mine != theirs) {
        return mine > theirs;
      }
    }
    return true;
  }

  /** The text the version was made from. */
  @Override
  public String toString() {
    return text;
  }
}
