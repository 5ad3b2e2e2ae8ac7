package nl.galsara.estec.isoc.pgt.proposals;

import java.util.Map;

import nl.galsara.estec.isoc.pgt.interfaces.external.ISOCPrintable;
import nl.galsara.estec.isoc.pgt.interfaces.external.PageFullException;
import nl.galsara.estec.isoc.pgt.interfaces.external.Printer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ISOC printable object for holding the PI details of a proposal
 */
public class PrintProposalPageOne implements ISOCPrintable {

    private Proposal proposal;
    private static Log log = LogFactory.getLog(PrintProposalPageOne.class.getName());

    public PrintProposalPageOne(Proposal proposal) {
        this.proposal = proposal;
    }

    /**
     * Prints the administrative details of the proposal on a new page.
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
            printer.printCentredHeading("Administrative Details");

            printer.printSubHeading("Principal Investigator");
            printer.printLabelledText("Name:",
                    proposal.getTitlePI() + " " + proposal.getFirstNamesPI() + " " + proposal.getSurnamePI(), true);
            printer.printLabelledText("Institute:", proposal.getInstitutePI(), true);
            printer.printText(proposal.getDeptPI(), 180);
            printer.printLabelledText("Address:", proposal.getStreetPI(), true);
            printer.printText(proposal.getCityPI(), 180);
            printer.printText(proposal.getStatePI(), 180);
            printer.printLabelledText("Postcode:", proposal.getPostcodePI(), true);
            printer.printLabelledText("Country:", proposal.getCountryPI().getGuiText(), true);
            printer.printLabelledText("email:", proposal.getEmailPI(), true);
            printer.printLabelledText("Cc email:", proposal.getEmailCC(), true);
            printer.printLabelledText("telephone:", proposal.getTelephonePI(), true);
            printer.printLabelledText("fax:", proposal.getFaxPI(), true);
            printer.lineFeed();

            // print co investigators
            printer.printSubHeading("Co-Investigators");
            printer.printText(proposal.getCoInvestigators());
            printer.lineFeed();

            // print the total requested duration
            printer.printSubHeading("Total requested duration (s)");
            printer.printText(String.valueOf(proposal.getRequestedDurationKs()));
            printer.lineFeed();

            // Only print out the Coordinated Observations details if there are any available
            if (proposal.getAdditionalTimeCoordinated().size() > 0 || proposal.getRequestXMM()) {
                printer.printSubHeading("Additional Coordinated Time(ks)");
                if (proposal.getRequestXMM()) {
                    printer.printText(String.format("%20s %12d", "XMM", proposal.getXmmTime()));
                    printer.lineFeed();
                }

                // print the other observatories
                for (Map.Entry<String, Integer> entry : proposal.getAdditionalTimeCoordinated().entrySet()) {
                    printer.printText(String.format("%20s %12d", entry.getKey(), entry.getValue()));
                    printer.lineFeed();
                }
            }

        } catch (PageFullException e) {
            log.error("Page full! Not everything was printed.");
        }
    }

    @Override
    public void checkPageLength(Printer printer) {
    }

}
