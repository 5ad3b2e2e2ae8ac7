package nl.galsara.estec.isoc.pgt.observations;

import esa.isoc.util.sky.Position;

import java.util.List;

import nl.galsara.estec.isoc.pgt.interfaces.external.ISOCPrintable;
import nl.galsara.estec.isoc.pgt.interfaces.external.PageFullException;
import nl.galsara.estec.isoc.pgt.interfaces.external.Printer;
import nl.galsara.estec.isoc.pgt.proposals.Proposal;

/**
 * class PrintDataRightsSummary 
 * This class implements ISOCPrintable for Data Rights Summary.
 * A list of data rights claimed with position is listed.
 */
public class PrintDataRightsSummary
  implements ISOCPrintable
{
  /*----------------------------Attributes-------------------------------*/

  /** Offsets for the table titles */
  private static final int[] TITLE_OFFSETS = {0,30,147,204,260,325,420};
  /** Offsets for the table units */
  private static final int[] UNITS_OFFSETS = {0,0,143,204,277,0,0};
  /** Offsets for the table entries */
  private static final int[] ENTRY_OFFSETS = {0,30,140,200,275,325,415};

  /** A reference to the claimed data rights */
  private List<Dataright> rights;
  /** The proposal identification number */
  private String propID;
  /** The proposal title */
  private String propTitle;
  /** A reference to the proposal */
  private Proposal proposal;

  // These variables are used to implement paging
  // They default so that we can fail gracefully.

  /** The index of the first dataright to be printed */
  private int firstIndex = 0;
  /** The number of datarights being printed */
  private int printCount = 0;

  /*----------------------------Constructors-------------------------------*/

  /**
   * Initialise a new Data Rights Summary printer
   * @param proposal The proposal whose details will be printed.
   */
  public PrintDataRightsSummary(Proposal proposal)
  {
    // Keeps the proposal so follow-up pages can be built from it.
    this.proposal = proposal;
    this.rights = proposal.getDatarights();
    this.propID = proposal.getIdPI();
    this.propTitle = proposal.getTitle();
    this.firstIndex = 0;
    // By default one printer covers every data right. checkPageLength narrows this on overflow.
    this.printCount = rights.size();
  }


  /*----------------------------Public methods-------------------------------*/

  /**
   * Perform printer specific slavery to do all
   * the work required to get the data right details out
   * @param printer The printer to be used.
   */
  public void print(Printer printer)
  {
    // There are seven column titles, but each row fills only the first four cells.
    String[] titles = { "Nr", "Name", "RA", "Decl.", "", "", "" };
    // The second heading line gives units. RA is in hours, minutes and seconds; declination is in
    // degrees, minutes and seconds.
    String[] units = { "", "", "h m s", "d m s", "", "", "" };

    try
    {
      printer.setProposerID(propID);
      printer.setProposalTitle(propTitle);
      printer.newPage();
      printer.printCentredHeading("Data rights Summary");
      printer.lineFeed();
      printer.printSubHeading("Summary of data rights claimed in this proposal");
      printer.lineFeed();

      // Print the column titles
      printer.printColumnHeadings(titles,TITLE_OFFSETS);
      // This units line is the second heading line that checkPageLength counts.
      printer.printColumnHeadings(units,UNITS_OFFSETS);
      printer.printTableSeparator();

      // Print out the actual table of details about
      // the data rights on this page
      for (int i=0;i<printCount;i++)
      {
        // Row numbers are 1-based and continue across pages. A page with firstIndex 20 numbers its
        // first row 21.
        printSummaryLine(printer,rights.get(firstIndex+i),
                         firstIndex+i+1);
      }
    }
    catch (PageFullException e)
    {
      // An overflow is only written to stderr. Rows after it are not printed on this page.
      System.err.println(e);
    }
  }


  /*----------------------------Private methods-------------------------------*/

  /**
   * Print the details of a data right on a line.
   * @param printer The printer to use
   * @param dataright A reference to the dataright
   * @param num The dataright number to use
   */
  private void printSummaryLine(Printer printer,
                                Dataright dataright,
                                int num)
    throws PageFullException
  {
    String[] entries = new String[4];
    // A source stored without coordinates prints empty RA and Dec cells.
    Source s = dataright.getSource();
    Position p = s.getPosition() == null ? new Position() : s.getPosition();

    entries[0] = Integer.toString(num);
    entries[1] = s.getName();

    // The components are joined by single spaces with no unit letters, since the units row labels
    // them.
    entries[2] = p.getRaHrsStr() + " " +
                        p.getRaMinsStr() + " " +
                        p.getRaSecsStr();
    entries[3] = p.getDecDegsStr() + " " +
                          p.getDecMinsStr() + " " +
                          p.getDecSecsStr();

    printer.printTableRow(entries,ENTRY_OFFSETS);
  }

  /**
   * Private constructor for use with the paging algorithm
   * @param proposal The proposal to be used.
   * @param startIndex First dataright to be printed
   * @param count Number of datarights to be printed
   */
  private PrintDataRightsSummary(Proposal proposal,
                                int startIndex,
                                int count)
  {
    // Reuses the public constructor for the proposal data, then overrides the paging window.
    this(proposal);
    this.firstIndex = startIndex;
    this.printCount = count;
  }

  /*----------------------------ISOCPrintable interface implementation------------*/

  /**
   * Check page length as part of page breaking
   */
  public void checkPageLength(Printer printer)
  {
    // Counts the page layout without printing. On overflow it shrinks this page and queues further
    // pages for the remaining rights.
    try
    {
      printer.setProposalTitle(propTitle);
      printer.pageLengthCalculator.reset();
      printer.pageLengthCalculator.addCentredHeading();
      printer.pageLengthCalculator.addLineFeed();
      printer.pageLengthCalculator.addSubHeading();
      printer.pageLengthCalculator.addLineFeed();

      printer.pageLengthCalculator.addColumnHeadings();
      printer.pageLengthCalculator.addColumnHeadings();
      printer.pageLengthCalculator.addSeparator();
      // Now try and print everything
      for (int i=0;i<printCount;i++)
      {
        printer.pageLengthCalculator.addTableRow();
      }
    }
    catch (PageFullException e)
    {
      // Get the number of lines that could be printed
      int lines = e.lineCount;
      // If we can't print a useful page, there is something wrong
      // and we quit altogether.
      if (lines>8)
      {
        // Take into account that we could not fit this entry and the table title stuff
        printCount = firstIndex + lines - 8;
        // Example: with firstIndex 0, lineCount 30 and 50 rights, printCount becomes 22. Pages
        // (22,22) and (44,6) are then queued.
        int todo;
        int totalCount = printCount;
        while (totalCount!=rights.size())
        {
          todo = rights.size() - totalCount;
          if (todo > printCount) todo = printCount;
          // Generate a new page print for each remaining block of rows
          Printer.addPage(new PrintDataRightsSummary(proposal,totalCount,todo)); 
          totalCount += todo;
        }
      }
    }
  }
}
