package nl.galsara.estec.isoc.pgt.proposals;

import nl.galsara.estec.isoc.pgt.interfaces.external.ISOCPrintable;
import nl.galsara.estec.isoc.pgt.interfaces.external.PageFullException;
import nl.galsara.estec.isoc.pgt.interfaces.external.Printer;

public class PrintProposalPageTwo implements ISOCPrintable {
    private Proposal proposal;

    public PrintProposalPageTwo(Proposal proposal) {
        this.proposal = proposal;
    }

    /**
     * Prints the title, abstract and category of the proposal on a new page.
     * 
     * @param printer
     *            the printer to lay the page out on
     */
    @Override
    public void print(Printer printer) {
        try {
            // Print Proposal id and title in upper right hand corner of each page.
            printer.setProposerID(proposal.getIdPI());
            printer.setProposalTitle(proposal.getTitle());

            // start a new page
            printer.newPage();

            // print the page header element
            printer.printCentredHeading("Proposal Details");

            // print the title
            printer.printSubHeading("Proposal Title");
            printer.printText(proposal.getTitle());
            printer.lineFeed();

            // print the abstract
            printer.printSubHeading("Proposal Abstract");
            printer.printText(proposal.getAbstract());
            printer.lineFeed();

            // print the category
            printer.printSubHeading("Proposal Category");
            printer.printText(proposal.getCategory().getGuiText());
        } catch (PageFullException e) {
            System.err.println(e);
        }
    }

    @Override
    public void checkPageLength(Printer printer) {
    }
}
