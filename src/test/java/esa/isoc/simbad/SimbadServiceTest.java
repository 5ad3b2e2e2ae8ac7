package esa.isoc.simbad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** SimbadService against a TAP service on the loopback interface that knows one name. */
public class SimbadServiceTest {

  @Test
  public void resolvesKnownNamesAndReportsFailures() throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/simbad/sync", exchange -> {
      String query = URLDecoder.decode(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
      String reply = "main_id,ra,dec,otype\r\n"
          + (query.endsWith("WHERE id = 'Crab'") ? "\"M   1\",83.63308333,22.0145,\"SNR\"\r\n" : "");
      byte[] body = reply.getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    SimbadService service = new SimbadService(2);
    try {
      System.setProperty("SimbadURL", "http://127.0.0.1:" + server.getAddress().getPort() + "/simbad");
      assertEquals("M   1 (05:34:31.9, +22:00:52.2) SNR", service.lookupSource(" Crab ").toString());
      assertUnknown(service, "No Such Source");
      assertUnknown(service, " ");
    } finally {
      server.stop(0);
    }
    try {
      service.lookupSource("Crab");
      fail("a stopped server answered");
    } catch (UnknownSourceException e) {
      fail("a stopped server is not an unknown name");
    } catch (SimbadException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("cannot be reached"));
    } finally {
      System.clearProperty("SimbadURL");
    }
  }

  private static void assertUnknown(SimbadService service, String name) throws SimbadException {
    try {
      service.lookupSource(name);
      fail("no UnknownSourceException for " + name);
    } catch (UnknownSourceException expected) {
      // expected
    }
  }
}
