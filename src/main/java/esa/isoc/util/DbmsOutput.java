package esa.isoc.util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The output that stored procedures write with the database's dbms_output package on one
 * connection: switches it on and off, and logs the lines written since the last read.
 */
public class DbmsOutput {

  private static final Log log = LogFactory.getLog(DbmsOutput.class.getName());

  /** The largest buffer dbms_output allows, in bytes. */
  private static final int BUFFER_SIZE = 1000000;

  private final Connection connection;

  public DbmsOutput(Connection connection) {
    this.connection = connection;
  }

  public void enable() throws SQLException {
    CallableStatement enable = connection.prepareCall("{call dbms_output.enable(?)}");
    try {
      enable.setInt(1, BUFFER_SIZE);
      enable.execute();
    } finally {
      enable.close();
    }
  }

  /** Switches the output off; what was not read is lost. */
  public void disable() throws SQLException {
    CallableStatement disable = connection.prepareCall("{call dbms_output.disable}");
    try {
      disable.execute();
    } finally {
      disable.close();
    }
  }

  /** Logs the lines written since the last read, one log entry a line, and removes them. */
  public void getResult() throws SQLException {
    CallableStatement getLine = connection.prepareCall("{call dbms_output.get_line(?,?)}");
    try {
      getLine.registerOutParameter(1, Types.VARCHAR);
      getLine.registerOutParameter(2, Types.INTEGER);
      // status 0: a line was read; 1: no more lines
      for (getLine.execute(); getLine.getInt(2) == 0; getLine.execute()) {
        log.info("dbms_output: " + getLine.getString(1));
      }
    } finally {
      getLine.close();
    }
  }
}
