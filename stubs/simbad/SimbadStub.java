import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for SIMBAD's TAP synchronous query service, which the PGT asks to resolve source names
 * (esa.isoc.simbad.SimbadService), for runs and tests without the outside network. It answers the
 * one request that client sends:
 * {@code GET /simbad/sync?request=doQuery&lang=adql&format=csv&query=SELECT <columns> FROM basic
 * JOIN ident ON oidref = oid WHERE id = '<name>'}, with a CSV table: a header line of the asked
 * columns (main_id, ra, dec, otype) and one line for the object that has the identifier, or none
 * for a name it does not know. Identifiers match ignoring case and blanks ("m1", "M 1", "M   1").
 * The objects come from a catalogue file (catalogue.csv next to this file).
 * <p>
 * Start from the project root: {@code java stubs/simbad/SimbadStub.java [port [catalogue]]}; the
 * port is 8089 by default (the PGT setting SimbadURL=http://127.0.0.1:8089/simbad), 0 takes a free
 * one. It listens on the loopback interface only and prints its base URL on the first line.
 */
public class SimbadStub {

  private static final Pattern QUERY = Pattern.compile("\\s*SELECT\\s+(.+?)\\s+FROM\\s+basic\\s+JOIN\\s+ident"
      + "\\s+ON\\s+oidref\\s*=\\s*oid\\s+WHERE\\s+id\\s*=\\s*'((?:[^']|'')*)'\\s*;?\\s*",
      Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  private static final List<String> COLUMNS = List.of("main_id", "ra", "dec", "otype");

  /** Catalogue rows (main_id, ra, dec, otype) by every identifier of the object, normalised. */
  private final Map<String, String[]> objects = new HashMap<String, String[]>();

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
    Path catalogue = Path.of(args.length > 1 ? args[1] : "stubs/simbad/catalogue.csv");
    SimbadStub stub = new SimbadStub(catalogue);
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/simbad/sync", stub::handle);
    server.start();
    System.out.println("SIMBAD stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/simbad ("
        + stub.objects.size() + " identifiers from " + catalogue + ")");
    System.out.flush();
  }

  private SimbadStub(Path catalogue) throws IOException {
    for (String line : Files.readAllLines(catalogue, StandardCharsets.UTF_8)) {
      if (line.isBlank() || line.startsWith("#")) {
        continue;
      }
      String[] f = line.split(";", -1);
      if (f.length != 5) {
        throw new IOException("Catalogue line needs 5 fields (main_id;ra;dec;otype;ids): " + line);
      }
      String[] row = { f[0].trim(), f[1].trim(), f[2].trim(), f[3].trim() };
      objects.put(key(row[0]), row);
      for (String id : f[4].split("\\|")) {
        if (!id.isBlank()) {
          objects.put(key(id), row);
        }
      }
    }
  }

  /** An identifier as SIMBAD compares it: case and blanks do not count. */
  private static String key(String id) {
    return id.replaceAll("\\s+", "").toUpperCase(Locale.ROOT);
  }

  private void handle(HttpExchange exchange) throws IOException {
    try {
      if (!"GET".equals(exchange.getRequestMethod())) {
        reply(exchange, 405, "text/plain", "Only GET is served here\n");
        return;
      }
      Map<String, String> params = new HashMap<String, String>();
      String raw = exchange.getRequestURI().getRawQuery();
      for (String pair : raw == null ? new String[0] : raw.split("&")) {
        int eq = pair.indexOf('=');
        if (eq > 0) {
          params.put(pair.substring(0, eq).toUpperCase(Locale.ROOT),
              URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
      }
      if (!"doQuery".equals(params.get("REQUEST")) || !"adql".equalsIgnoreCase(params.get("LANG"))
          || !"csv".equals(params.get("FORMAT"))) {
        reply(exchange, 400, "text/plain", "Needs request=doQuery, lang=adql and format=csv\n");
        return;
      }
      Matcher m = QUERY.matcher(params.getOrDefault("QUERY", ""));
      if (!m.matches()) {
        reply(exchange, 400, "text/plain", "Unsupported query: " + params.get("QUERY") + "\n");
        return;
      }
      List<Integer> asked = new ArrayList<Integer>();
      for (String column : m.group(1).split(",")) {
        int index = COLUMNS.indexOf(column.trim().toLowerCase(Locale.ROOT));
        if (index < 0) {
          reply(exchange, 400, "text/plain", "Unknown column: " + column.trim() + "\n");
          return;
        }
        asked.add(index);
      }
      String name = m.group(2).replace("''", "'");
      String[] row = objects.get(key(name));
      StringBuilder csv = new StringBuilder();
      List<String> cells = new ArrayList<String>();
      for (int i : asked) {
        cells.add(COLUMNS.get(i));
      }
      csv.append(String.join(",", cells)).append("\r\n");
      if (row != null) {
        cells.clear();
        for (int i : asked) {
          // strings quoted, numbers bare, as in SIMBAD's CSV
          cells.add(i == 1 || i == 2 ? row[i] : "\"" + row[i].replace("\"", "\"\"") + "\"");
        }
        csv.append(String.join(",", cells)).append("\r\n");
      }
      System.out.println("'" + name + "' -> " + (row == null ? "unknown" : row[0]));
      reply(exchange, 200, "text/csv", csv.toString());
    } catch (RuntimeException e) {
      reply(exchange, 500, "text/plain", e + "\n");
    }
  }

  private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
