package esa.isoc.simbad;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import esa.isoc.util.sky.Position;

/**
 * SIMBAD client over SIMBAD's TAP synchronous query interface:
 * {@code GET <SimbadURL>/sync?request=doQuery&lang=adql&format=csv&query=<ADQL>}, asking
 * {@code SELECT main_id, ra, dec, otype FROM basic JOIN ident ON oidref = oid WHERE id = '<name>'}.
 * The CSV reply has a header line, then one line per object found; ra and dec are J2000 degrees.
 * <p>
 * The base URL is the system property SimbadURL, read at every lookup, since PropertyKeys copies
 * the PGT settings into the system properties only when it is first used. The class keeps no
 * per-call state, so one instance serves all threads.
 */
public class SimbadService implements ISimbadService {

  private static final Pattern CSV_FIELD = Pattern.compile("\"((?:[^\"]|\"\")*)\"|([^,]*)");

  private static SimbadService instance;

  private final int timeoutMillis;

  /** The shared service, with a timeout of 10 seconds. */
  public static synchronized SimbadService getInstance() {
    if (instance == null) {
      instance = new SimbadService(10);
    }
    return instance;
  }

  /** @param timeoutSeconds connect and read timeout of every request */
  public SimbadService(int timeoutSeconds) {
    timeoutMillis = timeoutSeconds * 1000;
  }

  /** The J2000 position of a source: {@code lookupSource(name).getPosition()}. */
  public Position getPosition(String name) throws SimbadException {
    return lookupSource(name).getPosition();
  }

  @Override
  public SimbadInformationBean lookupSource(String name) throws SimbadException {
    if (name == null || name.trim().length() == 0) {
      throw new UnknownSourceException(name);
    }
    String base = System.getProperty("SimbadURL");
    if (base == null || base.trim().length() == 0) {
      throw new SimbadException("SIMBAD server not configured (property SimbadURL)");
    }
    String adql = "SELECT main_id, ra, dec, otype FROM basic JOIN ident ON oidref = oid WHERE id = '"
        + name.trim().replace("'", "''") + "'";
    List<List<String>> rows;
    try {
      URL url = new URL(base.trim() + "/sync?request=doQuery&lang=adql&format=csv&query="
          + URLEncoder.encode(adql, StandardCharsets.UTF_8).replace("+", "%20"));
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      conn.setConnectTimeout(timeoutMillis);
      conn.setReadTimeout(timeoutMillis);
      if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
        throw new SimbadException("SIMBAD answered with HTTP status " + conn.getResponseCode());
      }
      rows = new ArrayList<List<String>>();
      try (BufferedReader in = new BufferedReader(
          new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
        for (String line = in.readLine(); line != null; line = in.readLine()) {
          if (line.trim().length() > 0) {
            rows.add(fields(line));
          }
        }
      }
    } catch (IOException e) {
      throw new SimbadException("SIMBAD cannot be reached at " + base + ": " + e, e);
    }
    if (rows.isEmpty() || !rows.get(0).containsAll(List.of("main_id", "ra", "dec", "otype"))) {
      throw new SimbadException("Unreadable reply from SIMBAD: " + rows);
    }
    if (rows.size() == 1) {
      throw new UnknownSourceException(name);
    }
    List<String> header = rows.get(0);
    List<String> row = rows.get(1);
    try {
      Position position = new Position(Double.parseDouble(row.get(header.indexOf("ra"))),
          Double.parseDouble(row.get(header.indexOf("dec"))));
      return new SimbadInformationBean(row.get(header.indexOf("main_id")), position,
          row.get(header.indexOf("otype")));
    } catch (RuntimeException e) {
      throw new SimbadException("Unreadable reply from SIMBAD: " + row, e);
    }
  }

  /** The fields of one CSV line; a double-quoted field may hold commas and doubled quotes. */
  private static List<String> fields(String line) {
    List<String> fields = new ArrayList<String>();
    Matcher m = CSV_FIELD.matcher(line);
    int start = 0;
    while (start <= line.length() && m.find(start)) {
      fields.add(m.group(1) != null ? m.group(1).replace("\"\"", "\"") : m.group(2).trim());
      start = m.end() + 1;
    }
    return fields;
  }
}
