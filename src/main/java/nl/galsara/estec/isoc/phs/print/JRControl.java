package nl.galsara.estec.isoc.phs.print;

import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;

import nl.galsara.estec.isoc.pgt.utils.ReportDescriptor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Prints the report of a report descriptor through JasperReports: for each key the report is
 * filled on the database connection with the key's parameters and the switch values, and exported
 * as a PDF file.
 */
public class JRControl {

  private static final Log log = LogFactory.getLog(JRControl.class);

  private Connection connection;
  private ReportDescriptor descriptor;
  private Map<String, Object> switchValues;
  private final List<Object> keys = new ArrayList<Object>();

  /** The connection the reports are filled on. */
  public void setConnection(Connection connection) throws SQLException {
    if (connection == null || connection.isClosed()) {
      throw new SQLException("No open connection for the reports");
    }
    this.connection = connection;
  }

  /** The report to print, and the values of its switches by parameter name. */
  public void setDescriptor(ReportDescriptor descriptor, Map<String, Object> switchValues) {
    this.descriptor = descriptor;
    this.switchValues = switchValues;
  }

  /** Adds the keys (e.g. proposal IDs) to print the report for, one file each. */
  public void addKeys(List<?> keys) {
    this.keys.addAll(keys);
  }

  /**
   * Fills and exports the report for every key, as the file named by the descriptor for that key.
   *
   * @param outDir the directory of the files; null is the working directory
   * @return the files written
   */
  public List<File> executePDF(File outDir) {
    List<File> files = new ArrayList<File>();
    try (InputStream jrxml = JRControl.class.getResourceAsStream(descriptor.getReportFileName())) {
      if (jrxml == null) {
        throw new JRException("Report not found: " + descriptor.getReportFileName());
      }
      JasperReport report = JasperCompileManager.compileReport(jrxml);
      for (Object key : keys) {
        Map<String, Object> parameters = new HashMap<String, Object>(switchValues);
        parameters.putAll(descriptor.parameterMapForKey(key));
        JasperPrint print = JasperFillManager.fillReport(report, parameters, connection);
        File file = new File(outDir, descriptor.fileName(key));
        JasperExportManager.exportReportToPdfFile(print, file.getPath());
        log.debug("Report " + descriptor.getDescription() + " written to " + file);
        files.add(file);
      }
    } catch (JRException | java.io.IOException e) {
      throw new JRRuntimeException(e);
    }
    return files;
  }
}
