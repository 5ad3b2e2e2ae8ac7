/*
 * Two static helpers: one reports whether a file with an exact name exists directly in a given
 * directory, and the other pauses the calling thread for a configured number of seconds.
 */
package nl.galsara.estec.isoc.pgt.utils;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TaskUtil {

  private static Log log = LogFactory.getLog(TaskUtil.class.getName());

  public static boolean stopIndicatorFound(File path, String fileName) {
    boolean found = false;
    if (fileName != null && path != null) {
      class OneFileFilter implements FilenameFilter {
        String myName;
        OneFileFilter(String myName) {
          this.myName = myName;
        }
        @Override
        public boolean accept(File dir, String name) {
          return myName.equals(name);
        }
      }
      // The filter accepts only the exact name, so the list has one entry when the file exists and
      // none otherwise. A null result, as File.list gives for a path that is not a directory, also
      // yields false.
      String[] list = path.list(new OneFileFilter(fileName));
      if (list != null && list.length == 1) {
        found = true;
        log.info("Stop indicator '" + list[0] + "' found.");
      }
      return found;
    }
    return false;
  }

  public static void delayStartup() {
    // 30 is both the property default and the value kept when parsing fails; zero or below skips
    // the wait, and an interrupt ends it early.
    int seconds = 30;
    String delay = PropertyKeys.getProperty("startup.delay", "30");
    try {
      seconds = Integer.parseInt(delay);
    } catch (NumberFormatException e) {
      log.error("Set the startup.delay property to a sensible value," +
          "cannot handle current value '" + delay + "'. Using " +
          seconds + " sec. instead", e);
    }
    if (seconds > 0) {
      log.info("Please wait " + seconds + " seconds before actually starting...");
      try {
        Thread.sleep(1000 * seconds);
      } catch (InterruptedException e) {
        log.warn("unpatient...", e);
      }
      log.info("Thank you for waiting.");
    }
  }
}
