package nl.galsara.estec.isoc.pgt.observations;

import esa.isoc.util.Formatter;

import java.util.List;

import nl.galsara.estec.isoc.pgt.interfaces.external.ISOCPrintable;
import nl.galsara.estec.isoc.pgt.interfaces.external.PageFullException;
import nl.galsara.estec.isoc.pgt.interfaces.external.Printer;
import nl.galsara.estec.isoc.pgt.proposals.Proposal;
import nl.galsara.estec.isoc.pgt.proposals.ProposalInfo;

/**
 * class PrintAssociationsSummary 
 * This class implements ISOCPrintable for Associations Summary.
 * A list of associated
 * proposals is listed with their titles.
 */
public class PrintAssociationsSummary
  implements ISOCPrintable
{
  /*----------------------------Attributes-------------------------------*/

  /** Offsets for the table titles */
  private static final int[] TITLE_OFFSETS = {0,30,97,204,260,325,420};
  /** Offsets for the table entries */
  private static final int[] ENTRY_OFFSETS = {0,25,90,200,275,325,415};

  /** A complete list of ProposalInfo objects;
      for finding the titles of associated proposals */
  private static List<ProposalInfo> proposals = ProposalInfo.load();
  /** A reference to the associated proposals */
  private List<String> associations;
  /** The proposal identification number */
  private String propID;
  /** The proposal title */
  private String propTitle;
  /** A reference to the proposal */
  private Proposal proposal;

  // These variables are used to implement paging
  // They default so that we can fail gracefully.

  /** The index of the first association to be printed */
  private int firstIndex = 0;
  /** The number of associations being printed */
  private int printCount = 0;

  /*----------------------------Constructors-------------------------------*/

  /**
   * Initialise a new Associations Summary printer
   * @param proposal The proposal whose details will be printed.
   */
  public PrintAssociationsSummary(Proposal proposal)
  {
    this.proposal = proposal;
    this.associations = proposal.getAssociations();
    this.propID = proposal.getIdentifier();
    this.propTitle = proposal.getTitle();
    this.firstIndex = 0;
    // By default one printer covers every association. checkPageLength narrows this when the rows
    // overflow a page.
    this.printCount = associations.size();
  }


  /*----------------------------Public methods-------------------------------*/

  /**
   * Perform printer specific slavery to do all
   * the work required to get the association details out
   * @param printer The printer to be used.
   */
  public void print(Printer printer)
  {
    // There are six column titles, but each row fills only the first three cells.
    String[] titles = { "Nr", "Prop Id", "Title", "", "", "" };

    try
    {
      printer.setProposerID(propID);
      printer.setProposalTitle(propTitle);
      printer.newPage();
      printer.printCentredHeading("Associations Summary");
      printer.lineFeed();
      printer.printSubHeading("Overview of proposals this proposal is associated to");
      printer.lineFeed();

      // Print the column titles
      printer.printColumnHeadings(titles,TITLE_OFFSETS);
      printer.printTableSeparator();

      // Print out the actual table of details about
      // the associations on this page
      for (int i=0;i<printCount;i++)
      {
        // Row numbers are 1-based and continue across pages. A page with firstIndex 20 numbers its
        // first row 21.
        printSummaryLine(printer,associations.get(firstIndex+i),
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
   * Print the details of an association on a line.
   * @param printer The printer to use
   * @param association Information about the associated proposal
   * @param num The association number to use
   */
  private void printSummaryLine(Printer printer,
                                String association,
                                int num)
    throws PageFullException
  {
    // The title cell stays empty when no loaded ProposalInfo has a matching id.
    String[] entries = new String[3];

    entries[0] = Formatter.padLeft(Integer.toString(num),3);
    entries[1] = association;
    entries[2] = "";
    // This is a linear search per row over the list loaded once at class initialisation. The first
    // matching id wins.
    for (ProposalInfo pInfo: proposals)
    {
      if (association.equals(pInfo.getId()))
      {
        entries[2] = pInfo.getTitle();
        break;
      }
    }

    printer.printTableRow(entries,ENTRY_OFFSETS);
  }

  /**
   * Private constructor for use with the paging algorithm
   * @param proposal The proposal to be used.
   * @param startIndex First association to be printed
   * @param count Number of associations to be printed
   */
  private PrintAssociationsSummary(Proposal proposal,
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
    // Counts the page layout without printing. On overflow it shrinks this page's row count and
    // queues further pages for the remaining rows.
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
        // Example: with firstIndex 0, lineCount 30 and 50 associations, printCount becomes 22.
        // Pages (22,22) and (44,6) are then queued.
        int todo;
        int totalCount = printCount;
        while (totalCount!=associations.size())
        {
          todo = associations.size() - totalCount;
          // Follow-up pages hold at most as many rows as this first page.
          if (todo > printCount) todo = printCount;
          // Generate a new page print for each remaining block of rows
          Printer.addPage(new PrintAssociationsSummary(proposal,totalCount,todo)); 
          totalCount += todo;
        }
      }
    }
  }
}
