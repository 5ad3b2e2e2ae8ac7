package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for Oracle's thin JDBC driver, which cannot be had here: it opens the proposal database
 * on PostgreSQL instead (src/main/resources/sql/proposals.sql, stubs/oracle/isoc_lock.sql).
 * <p>
 * It takes the URL that PLDDataModule.getConnection builds from the property Dbuserpwd,
 * {@code jdbc:oracle:thin:user/password@host:port:database}, opens
 * {@code jdbc:postgresql://host:port/database} as that user, and behaves as Oracle's driver does
 * where the loader relies on it:
 * <ul>
 * <li>{@code getInt} reads an OUT parameter registered as NUMERIC (Lock.requestProp);</li>
 * <li>OUT parameters stay registered across {@code clearParameters} (Lock's statements are
 * prepared once and reused);</li>
 * <li>{@code select unique} is read as {@code select distinct} (Lock's blocking user query).</li>
 * </ul>
 * The real driver stays what the code compiles against; this class takes its place on the run-time
 * class path (the tests' and the PLD's).
 */
public class OracleDriver implements Driver {

  private static final String PREFIX = "jdbc:oracle:thin:";

  private static final Pattern THIN_URL = Pattern.compile(
      Pattern.quote(PREFIX) + "([^/@]*)/([^@]*)@([^:/]+):(\\d+):(\\w+)");

  private static final Pattern SELECT_UNIQUE = Pattern.compile("(?i)\\bselect\\s+unique\\b");

  public boolean acceptsURL(String url) {
    return url != null && url.startsWith(PREFIX);
  }

  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url)) {
      return null;
    }
    Matcher m = THIN_URL.matcher(url);
    if (!m.matches()) {
      // the URL holds the password, so it is not repeated
      throw new SQLException("Expected " + PREFIX + "user/password@host:port:database");
    }
    Properties login = new Properties();
    login.setProperty("user", m.group(1));
    login.setProperty("password", m.group(2));
    Connection c = DriverManager.getConnection(
        "jdbc:postgresql://" + m.group(3) + ":" + m.group(4) + "/" + m.group(5), login);
    return proxy(Connection.class, c, (p, method, args) -> {
      if (method.getName().startsWith("prepare") && args[0] instanceof String) {
        args[0] = SELECT_UNIQUE.matcher((String) args[0]).replaceAll("select distinct");
      }
      Object result = invoke(method, c, args);
      return method.getName().equals("prepareCall") ? callable((CallableStatement) result) : result;
    });
  }

  /** A statement whose OUT parameters survive clearParameters and read as int whatever their type. */
  private static CallableStatement callable(CallableStatement cs) {
    Map<Object, Object[]> outParameters = new HashMap<Object, Object[]>();
    return proxy(CallableStatement.class, cs, (p, method, args) -> {
      if (method.getName().equals("getInt")) {
        Object value = cs.getObject((Integer) args[0]);
        return value == null ? 0 : ((Number) value).intValue();
      }
      Object result = invoke(method, cs, args);
      if (method.getName().equals("registerOutParameter")) {
        outParameters.put(args[0], new Object[] {method, args});
      } else if (method.getName().equals("clearParameters")) {
        for (Object[] registration : outParameters.values()) {
          invoke((Method) registration[0], cs, (Object[]) registration[1]);
        }
      }
      return result;
    });
  }

  private static <T> T proxy(Class<T> type, Object target, InvocationHandler handler) {
    return type.cast(Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[] {type}, handler));
  }

  private static Object invoke(Method method, Object target, Object[] args) throws Throwable {
    try {
      return method.invoke(target, args);
    } catch (InvocationTargetException e) {
      throw e.getCause();
    }
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion() {
    return 1;
  }

  public int getMinorVersion() {
    return 0;
  }

  public boolean jdbcCompliant() {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException();
  }
}
