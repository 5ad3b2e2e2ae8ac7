package esa.isoc.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * Accepts files whose whole name (not the path) matches a regular expression.
 */
public class PatternFilter implements FilenameFilter, FileFilter {

  private final Pattern pattern;

  /**
   * @param regex a {@link Pattern} expression, matched against the whole file name
   * @throws java.util.regex.PatternSyntaxException if the expression is invalid
   */
  public PatternFilter(String regex) {
    pattern = Pattern.compile(regex);
  }

  @Override
  public boolean accept(File dir, String name) {
    return name != null && pattern.matcher(name).matches();
  }

  @Override
  public boolean accept(File f) {
    return f != null && accept(f.getParentFile(), f.getName());
  }
}
