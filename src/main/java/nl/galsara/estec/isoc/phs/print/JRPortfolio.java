package nl.galsara.estec.isoc.phs.print;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import nl.galsara.estec.isoc.pgt.utils.ReportDescriptor;

/**
 * The reports of the proposal database that JRControl prints.
 */
public enum JRPortfolio implements ReportDescriptor {

  /**
   * A proposal: its ID, title, PI and abstract and, with printObsDetails, one line per observation.
   * The key is the proposal ID. The database holds no observing time estimates, so the report has
   * nothing to show for printOTE.
   */
  ProposalReport("/nl/galsara/estec/isoc/phs/print/ProposalReport.jrxml", "Proposal",
      new String[] {"Observing time estimates", "printOTE"},
      new String[] {"Observation details", "printObsDetails"});

  private final String reportFileName;
  private final String description;
  private final List<String[]> switchables;

  JRPortfolio(String reportFileName, String description, String[]... switchables) {
    this.reportFileName = reportFileName;
    this.description = description;
    this.switchables = Arrays.asList(switchables);
  }

  public String getReportFileName() {
    return reportFileName;
  }

  public String getDescription() {
    return description;
  }

  /** The switches of the report: {label, parameter name}. */
  public List<String[]> getSwitchables() {
    return switchables;
  }

  public Map<String, Object> parameterMapForKey(Object key) {
    return Collections.<String, Object>singletonMap("proposalId", key);
  }

  public String fileName(Object key) {
    return key + ".pdf";
  }

  public boolean getDefaultValueForSwitch(String switchName) {
    return "printObsDetails".equals(switchName);
  }
}
