/*
 * Prints the first page of one observation: a heading with the 1-based observation number, the
 * requested durations, the fixed-time or TOO description when the observation type calls for one,
 * the source parameters, and the dither pattern. The constructors set the observation, its number
 * and the proposal details, and print reads them. checkPageLength does nothing, so this page is
 * never split. When the page fills up, printing stops and a message goes to standard error.
 */
package nl.galsara.estec.isoc.pgt.observations;

import esa.isoc.util.sky.Position;

import nl.galsara.estec.isoc.pgt.interfaces.external.ISOCPrintable;
import nl.galsara.estec.isoc.pgt.interfaces.external.PageFullException;
import nl.galsara.estec.isoc.pgt.interfaces.external.Printer;
import nl.galsara.estec.isoc.pgt.proposals.Proposal;
import nl.galsara.estec.isoc.pgt.utils.Keys;

/**
 * class PrintObservationPageOne 
 * This class implements ISOCPrintable for Observations Page One
 */
public class PrintObservationPageOne implements ISOCPrintable
{
    /*----------------------------Attributes-------------------------------*/
    
    /** The observation number */
    private final int obsNum;
    
    /** A reference to the observation */
    private final Observation obs;
    
    /** The proposal identification number */
    private String propID;
    
    /** The proposal title */
    private String propTitle;
    
    /*----------------------------Constructors-------------------------------*/
    
    /**
     * Initialise a new observation printer
     * @param proposal The proposal of the observation to be printed
     * @param obsIndex The index of the observation to be printed
     */
    public PrintObservationPageOne(Proposal proposal, int obsIndex)
    {
        // obsIndex must be a valid index into the proposal's observation array. obsNum is 1-based,
        // so index 0 prints as "Observation 1".
        Observation[] obsList = proposal.getObservationsArray();
        obs = obsList[obsIndex];
        propID = proposal.getIdPI();
        propTitle = proposal.getTitle();
        obsNum = obsIndex+1;
    }
    
    /**
     * Initialise a new observation printer for a single observation.
     * @param observation Observation to be printed
     */
    public PrintObservationPageOne(Observation observation)
    {
        // This constructor leaves propID and propTitle null, and print passes them to the printer
        // unchanged.
        obs = observation;
        obsNum = 1;
    }
    
    /*----------------------------Public methods-------------------------------*/
    
    /**
     * Perform printer specific slavery to do all
     * the work required to get the observation details out
     * @param printer The printer to be used.
     */
    public void print(Printer printer)
    {
        Source s = obs.getSource();
        // A source stored without coordinates prints as a position with none (NaN).
        Position p = s.getPosition() == null ? new Position() : s.getPosition();
        
        try
        {
            printer.setProposerID(propID);
            printer.setProposalTitle(propTitle);
            printer.newPage();
            printer.printCentredHeading("Observation "+obsNum);
            
            printer.printSeparator();
            printer.printSubHeading("Requested duration");
            // Only the first duration is printed alone; " following AOs: " goes in just before the
            // second. For example, [1000, 2000, 3000] gives "1000 s  following AOs: 2000 s 3000 s
            // ". An empty array prints empty text.
            StringBuilder requestedTime = new StringBuilder();
            int aoCount = 0;
            for (int req : obs.getReqDuration()) {
                if (aoCount == 1) {
                    requestedTime.append(" following AOs: ");
                }
                requestedTime.append(req + " s ");
                aoCount++;
            }
            printer.printText(requestedTime.toString());
            printer.lineFeed();
            // The two type checks are independent, so each matching type adds its own description
            // block.
            if (obs.getObsType().equals(Keys.OBS_TYPE_FIXED_TIME))
            {
                printer.printSubHeading("Fixed time description");
                printer.printText(obs.getFixedTimeDescription());
            }
            if (obs.getObsType().equals(Keys.OBS_TYPE_TOO))
            {
                printer.printSubHeading("TOO description");
                printer.printText(obs.getTOODescription());
            }
            
            printer.printSeparator();
            printer.printSubHeading("Source parameters");
            printer.printLabelledText("Name:", s.getName(), true);
            // RA falls back to "- - -" when the hours string is empty, but Decl. has no such
            // fallback and prints whatever strings the position gives.
            if (p.getRaHrsStr().length() == 0)
            {
                printer.printLabelledText("RA:", "- - -", true);
            }
            else
            {
                printer.printLabelledText("RA:",p.getRaHrsStr() + "h " +
                                          p.getRaMinsStr() + "m " +
                                          p.getRaSecsStr() + "s", true);
            }
            printer.printLabelledText("Decl.:",p.getDecDegsStr() + "d " +
                                      p.getDecMinsStr() + "m " +
                                      p.getDecSecsStr() + "s", true);
            printer.printLabelledText("Flux:", Double.toString(s.getFlux()) +
                                      " photons/cm2/s", true);
            printer.printLabelledText("Energy range:", Double.toString(s.getEnergyRangeMin()) +
                                     " to " + Double.toString(s.getEnergyRangeMax()) + " keV", true);
            printer.printLabelledText("Extended/Point source:", s.getExtent().getGuiText(), true);
            // A real extension is printed only for diffuse sources. If either width or height is
            // NaN, the value is left empty; every other extent prints "N/A".
            if (s.getExtent().equals(Keys.SRC_EXT_DIFFUSE))
            {
                if (Double.isNaN(s.getExtentWidth()) ||
                    Double.isNaN(s.getExtentHeight()))
                {
                    printer.printLabelledText("Source extension:", "", true);
                }
                else
                {
                    printer.printLabelledText("Source extension:", Double.toString(s.getExtentWidth())
                                              + " to " + Double.toString(s.getExtentHeight()) + " degrees", true);
                }
            }
            else
            {
                printer.printLabelledText("Source extension:", "N/A", true);
            }
            
            printer.printSeparator();
            printer.printSubHeading("Dither pattern");
            printer.printText(obs.getDitherPattern().getGuiText());
            // A justification block appears only when the dither pattern is not the standard one.
            if (!obs.isStandardDitherPattern())
            {
                printer.printSubHeading("Dither pattern justification ");
                printer.printText(obs.getDescDitherPattern());
            }
        } catch (PageFullException e)
        {
            // Any section not reached before the exception is dropped, because no continuation
            // page is queued.
            System.err.println("Page full! Not everything was printed.");
        }
    }

    /**
     * With no page-length accounting, the page-breaking pass never schedules extra pages for this
     * printable, so overflow is handled only by the catch in print.
     */
    @Override
    public void checkPageLength(Printer printer) {
        // not implemented
    }
}
