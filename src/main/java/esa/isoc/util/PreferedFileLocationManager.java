package esa.isoc.util;

import java.io.File;
import java.io.IOException;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Remembers directories under keys in one node of the user's preferences
 * ({@link Preferences#userRoot()}; on Linux under ~/.java/.userPrefs).
 */
public class PreferedFileLocationManager {

  private final Preferences prefs;

  /**
   * @param nodePath an absolute node path such as "/int/esa/isoc/pgt"
   */
  public PreferedFileLocationManager(String nodePath) {
    prefs = Preferences.userRoot().node(nodePath);
  }

  /**
   * Stores the absolute path of {@code dir} under {@code key} and writes it out.
   * A null dir (the parent of a bare file name) removes the key.
   *
   * @throws IOException if the preferences cannot be written
   */
  public void store(String key, File dir) throws IOException {
    if (dir == null) {
      prefs.remove(key);
    } else {
      prefs.put(key, dir.getAbsolutePath());
    }
    try {
      prefs.flush();
    } catch (BackingStoreException e) {
      throw new IOException("Cannot store preference '" + key + "': " + e.getMessage(), e);
    }
  }

  /**
   * @return the location stored under {@code key}, or {@code def} if there is none
   */
  public File get(String key, File def) {
    String path = prefs.get(key, null);
    return path == null ? def : new File(path);
  }
}
