/*
 * Prints a proposal's observations as a table on one page: a centred heading, a sub-heading, two
 * column-heading rows (titles, then units), a separator, then one row per observation in the range
 * obsNumStart up to but not including obsNumStop. checkPageLength must be called before print,
 * because it replays the same layout through the printer's page-length calculator. If the page
 * overflows, it shortens the range and queues a second summary for the remaining observations
 * through Printer.addPage. Rows are numbered by their index in the whole observation list, so a
 * continuation page keeps counting.
 */
package nl.galsara.estec.isoc.pgt.observations;

import esa.isoc.util.sky.Position;

import nl.galsara.estec.isoc.pgt.interfaces.external.ISOCPrintable;
import nl.galsara.estec.isoc.pgt.interfaces.external.PageFullException;
import nl.galsara.estec.isoc.pgt.interfaces.external.Printer;
import nl.galsara.estec.isoc.pgt.proposals.Proposal;

public class PrintObservationSummary implements ISOCPrintable {
  private Observation [] obsList;
  private int obsNumStart;
  private int obsNumStop;
  private String propID;
  private String propTitle;
  private Proposal proposal;
  /**
   * Horizontal positions handed to the printer, one for each of the seven columns, matched by
   * index to the titles, units and entries arrays. A zero in UNITS_OFFSETS goes with an empty unit
   * string.
   */
  private static final int [] TITLE_OFFSETS   = { 0, 30, 147, 204, 260, 325, 400 };
  private static final int [] UNITS_OFFSETS   = { 0, 0, 141, 206, 277, 0, 0 };
  private static final int [] ENTRY_OFFSETS   = { 0, 30, 140, 199, 265, 325, 400 };

  /**
   * Covers every observation, from index 0 to the array length, until checkPageLength narrows the
   * range.
   */
  public PrintObservationSummary(Proposal proposal) {
    this.proposal = proposal;
    obsList = proposal.getObservationsArray();
    this.propID = proposal.getIdPI();
    this.propTitle = proposal.getTitle();
    obsNumStart = 0;
    obsNumStop = obsList.length;
  }

  public void print(Printer printer) {
    String [] titles = {"Nr", "Name", "RA", "Decl.", "Duration", "Pattern", "Type" };
    String [] units  = {"", "", "h m s", "d m s", "s", "", "" };
    try {
      printer.setProposerID(propID);
      printer.setProposalTitle(propTitle);
      printer.newPage();
      printer.printCentredHeading("Observation Summary");
      printer.lineFeed();
      printer.printSubHeading("Summary of observations in this proposal");
      printer.lineFeed();
      printer.printColumnHeadings(titles, TITLE_OFFSETS);
      printer.printColumnHeadings(units, UNITS_OFFSETS);
      printer.printTableSeparator();
      // Numbering comes from the absolute index, so a continuation page that starts at index 22
      // numbers its first row 23.
      for (int i = obsNumStart; i < obsNumStop; i++)
        this.printSummaryLine(printer, obsList[i], i+1); // for the numbering, start at 1
    } catch (PageFullException e) {
      // A page-full error during printing is only written to standard error, and the remaining
      // rows are not printed.
      System.err.println(e);
    }
  }

  private void printSummaryLine(Printer printer, Observation obs, int num) throws PageFullException {
    String [] entries = new String[7];
    Source s = obs.getSource();
    // A source stored without coordinates prints empty RA and Dec cells.
    Position p = s.getPosition() == null ? new Position() : s.getPosition();
    entries[0] = String.valueOf(num);
    entries[1] = s.getName();
    entries[2] = String.format("%s %s %s", p.getRaHrsStr(), p.getRaMinsStr(), p.getRaSecsStr());
    entries[3] = String.format("%s %s %s", p.getDecDegsStr(), p.getDecMinsStr(), p.getDecSecsStr());
    // Only the first element of the requested-duration array is shown. The %d format needs an
    // integral value, or String.format throws.
    entries[4] = String.format("%d", obs.getReqDuration()[0]);
    entries[5] = obs.getDitherPattern().getGuiText();
    entries[6] = obs.getObsType().getGuiText();
    printer.printTableRow(entries, ENTRY_OFFSETS);
  }

  /**
   * Used only by checkPageLength to build the continuation part.
   */
  private PrintObservationSummary(Proposal proposal, int obsNumStart, int obsNumStop) {
    this(proposal);
    this.obsNumStart = obsNumStart;
    this.obsNumStop = obsNumStop;
  }

  /**
   * Must add lines in the same order as print: two column-heading rows (titles and units) and one
   * separator. If print's layout changes, this must change to match.
   */
  public void checkPageLength(Printer printer) {
    try {
      printer.setProposalTitle(propTitle);
      printer.pageLengthCalculator.reset();
      printer.pageLengthCalculator.addCentredHeading();
      printer.pageLengthCalculator.addLineFeed();
      printer.pageLengthCalculator.addSubHeading();
      printer.pageLengthCalculator.addLineFeed();
      printer.pageLengthCalculator.addColumnHeadings();
      printer.pageLengthCalculator.addColumnHeadings();
      printer.pageLengthCalculator.addSeparator();
      for (int i = obsNumStart; i < obsNumStop; i++)
        printer.pageLengthCalculator.addTableRow();
    } catch (PageFullException e) {
      int lines = e.lineCount;
      if (lines > 8) {  // 7 lines in the header, then the row that did not fit
        // Example: lineCount 30 keeps 22 rows on this page, starting at obsNumStart. At 8 lines or
        // fewer nothing is split and the range is unchanged.
        obsNumStop = obsNumStart + (lines-8);
        // The new part starts at the old cut point and runs to the end of the list, so no
        // observation is lost or printed twice.
        Printer.addPage(new PrintObservationSummary(proposal, obsNumStop, obsList.length));
      }
    }
  }

}
