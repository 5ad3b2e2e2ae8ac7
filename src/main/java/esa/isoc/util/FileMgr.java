package esa.isoc.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * File helpers.
 */
public final class FileMgr {

  private FileMgr() {
  }

  /**
   * Moves {@code src} to {@code dst}, replacing an existing file there. Works across file
   * systems (the file is then copied and the original deleted).
   *
   * @throws IOException if the move fails; {@code src} is then left in place
   */
  public static void move(File src, File dst) throws IOException {
    Files.move(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  /**
   * The digest of a file's content as lower-case hex, e.g. with "SHA-256".
   *
   * @return the digest, or null if the file cannot be read or the algorithm is unknown
   */
  public static String fileDigest(File f, String algorithm) {
    try (InputStream in = Files.newInputStream(f.toPath())) {
      MessageDigest md = MessageDigest.getInstance(algorithm);
      byte[] buffer = new byte[8192];
      for (int n; (n = in.read(buffer)) > 0; ) {
        md.update(buffer, 0, n);
      }
      return HexFormat.of().formatHex(md.digest());
    } catch (IOException | NoSuchAlgorithmException e) {
      return null;
    }
  }
}
