/*
 * Starts SimbadStub.java as a separate java process, reads the server address from its first line
 * of output and puts it into the SimbadURL system property. close stops the process and restores
 * the earlier value of that property.
 */
package esa.isoc.simbad;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * For tests: runs the SIMBAD stand-in (stubs/simbad/SimbadStub.java) on a free loopback port and
 * points the setting SimbadURL at it until closed.
 */
public class SimbadStandIn implements AutoCloseable {

  private final Process process;
  /**
   * Field initializers run before the constructor body, so this is the value from before the
   * constructor sets SimbadURL.
   */
  private final String previousUrl = System.getProperty("SimbadURL");

  public SimbadStandIn() throws IOException {
    // Error output is merged into standard output, so a startup error becomes the first line and
    // is reported in the exception.
    process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
        "stubs/simbad/SimbadStub.java", "0").redirectErrorStream(true).start();
    String first = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))
        .readLine();
    // String.valueOf turns a null first line, from a process that wrote nothing, into the text
    // "null", which fails the match.
    Matcher url = Pattern.compile("http://127\\.0\\.0\\.1:\\d+/simbad").matcher(String.valueOf(first));
    if (!url.find()) {
      process.destroy();
      throw new IOException("The SIMBAD stand-in did not start: " + first);
    }
    System.setProperty("SimbadURL", url.group());
  }

  @Override
  public void close() throws InterruptedException {
    process.destroy();
    // Waiting for the process to end means the server no longer answers when close returns.
    process.waitFor();
    if (previousUrl == null) {
      System.clearProperty("SimbadURL");
    } else {
      System.setProperty("SimbadURL", previousUrl);
    }
  }
}
