package nl.galsara.estec.isoc.pgt.observations;

import nl.galsara.estec.isoc.pgt.interfaces.external.ISOCPrintable;
import nl.galsara.estec.isoc.pgt.interfaces.external.PageFullException;
import nl.galsara.estec.isoc.pgt.interfaces.external.Printer;
import nl.galsara.estec.isoc.pgt.proposals.Proposal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * class PrintObservationPageTwo 
 * This class implements ISOCPrintable for Observations Page Two
 */
public class PrintObservationPageTwo implements ISOCPrintable
{
    /**
     * Overflows in print are reported through this log.
     */
    private static Log log = LogFactory.getLog(PrintObservationPageTwo.class.getName());
    
    /*----------------------------Attributes-------------------------------*/
    
    /** The observation number */
    private int obsNum;
    /** A reference to the observation */
    private Observation obs;
    /** The proposal identification number */
    private String propID;
    /** The proposal title */
    private String propTitle;
    /** The name of the instrument for this new page to start with */
    private String beginInst;
    /** The mode parameter to start printing for this new page */
    private int beginParam;
    /** Working copy of beginInst for use in print and checkPageLength */
    private String startInst;
    /** Working copy of beginParam for use in print and checkPageLength */
    private int startParam;
    /** Stores the instrument when checkPageLength overflows */
    private String saveInst;
    /** Stores the parameter when checkPageLength overflows */
    private int saveParam;
    
    /*----------------------------Constructors-------------------------------*/
    
    /**
     * Initialise a new observation printer, where the observation
     * is given
     * @param proposal The proposal of the observation to be printed
     * @param obsIndex The index of the observation to be printed
     */
    public PrintObservationPageTwo(Proposal proposal, int obsIndex)
    {
        Observation[] obsList = proposal.getObservationsArray();
        obs = obsList[obsIndex];
        propID = proposal.getIdPI();
        propTitle = proposal.getTitle();
        obsNum = obsIndex+1;
        // A null instrument with step 0 means starting from the top. That includes the
        // prime-instrument line and all five instrument sections.
        beginInst = null;
        beginParam = 0;
    }
    
    /**
     * Initialise a new observation printer for a single observation.
     * @param observation Observation to be printed
     */
    public PrintObservationPageTwo(Observation observation)
    {
        // propID and propTitle stay null here and are passed to the printer as null.
        obs = observation;
        obsNum = 1;
        beginInst = null;
        beginParam = 0;
    }
    
    /**
     * Create a printer for page two of an observation that starts at a
     * specific place in the listing of instruments and has already
     * filled up a page.
     * @param observation Observation to be printed
     * @param instrument Instrument to start with
     * @param param Parameter position (from start of section) to start with
     */
    public PrintObservationPageTwo(Observation observation, String instrument, int param)
    {
        obs = observation;
        obsNum = 1;
        // The instrument is one of "IBIS", "SPI", "JEMX-1", "JEMX-2" or "OMC". param is the step
        // inside that section, numbered as in printInstrumentData.
        beginInst = instrument;
        beginParam = param;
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
        Instrument ibis = obs.getIbis();
        Instrument spi = obs.getSpi();
        Instrument jemx1 = obs.getJemx1();
        Instrument jemx2 = obs.getJemx2();
        Instrument omc = obs.getOmc();
        // These are working copies reset from the begin values on every call. print and
        // checkPageLength can therefore both run on one object.
        startInst = beginInst;
        startParam = beginParam;
        
        try
        {
            printer.setProposerID(propID);
            printer.setProposalTitle(propTitle);
            printer.newPage();
            printer.printCentredHeading("Observation "+obsNum+" (continued)");
            
            // Print the instrument parameters
            printer.printSeparator();
            // The prime-instrument line appears only on the first page.
            if (startInst==null && startParam==0) // If this is the first pass through
            {
                printer.printSubHeading("Instrument Parameters",12.0F,true,true);
                printer.printLabelledText("Prime instrument:",
                                          obs.getPrimeInst().getGuiText(),true);
            }
            else printer.printSubHeading("Instrument Parameters (continued)",12.0F,true,true);
            // Sections run in a fixed order. A non-null startInst skips sections until its name
            // matches, and that section resumes at startParam. Clearing both afterwards makes
            // every later section start from its beginning.
            if (startInst==null || startInst.equals("IBIS"))
            {
                printer.printSeparator();
                printInstrumentData(printer,"IBIS",ibis);
                startInst = null;
                startParam = 0;
            }
            
            if (startInst==null || startInst.equals("SPI"))
            {
                printer.printSeparator();
                printInstrumentData(printer,"SPI",spi);
                startInst = null;
                startParam = 0;
            }
            
            if (startInst==null || startInst.equals("JEMX-1"))
            {
                printer.printSeparator();
                printInstrumentData(printer,"JEMX-1",jemx1);
                startInst = null;
                startParam = 0;
            }
            
            if (startInst==null || startInst.equals("JEMX-2"))
            {
                printer.printSeparator();
                printInstrumentData(printer,"JEMX-2",jemx2);
                startInst = null;
                startParam = 0;
            }
            
            if (startInst==null || startInst.equals("OMC"))
            {
                printer.printSeparator();
                printInstrumentData(printer,"OMC",omc);
                // The window size is cast to int, which truncates toward zero (12.7 prints as 12).
                printer.printLabelledText("Window size:",
                                          Integer.toString((int)s.getOmcWindowSize()),false);
                startInst = null;
                startParam = 0;
            }
        }
        catch (PageFullException e)
        {
            // Output stops at the overflow. Continuation pages are queued by checkPageLength, not
            // here.
            log.warn("Page full. Not everything was printed.");
        }
    }
    
    /**
     * Prints one instrument section starting at step startParam. Step 0 is the heading, 1 the mode
     * line, 2 data required, 3 the parameters title, and 4+n is params[n]. For example, startParam
     * 6 starts at params[2].
     */
    private void printInstrumentData(Printer printer,
                                     String name,
                                     Instrument inst)
    throws PageFullException
    {
        int startloop = 0;
        String modeName = inst.getMode().getReference().getGuiText();
        Parameter[] params = inst.getMode().getParameters();
        String tmp;
        
        if (startParam==0) printer.printSubHeading(name);
        if (startParam<=1)
            printer.printLabelledText("Mode:",modeName,false);
        if (startParam<=2)
        {
            if (inst.dataRequired())  tmp = "yes";
            else tmp = "no";
            saveInst = name; // Set up for an overflow.
            printer.printLabelledText("Data required:",tmp,false);
        }
        // A mode without parameters ends the section after the data-required line, with no
        // parameters title.
        if (params==null || params.length<=0) return; // nothing to do
        if (startParam<=3) printer.printText("Parameters for "+modeName+" mode:",20);
        if (startParam>4) startloop = startParam-4;
        for (int i=startloop;i<params.length;i++)
        {
            saveParam = i+4; // Set up for an overflow.
            // An overflow on a parameter line ends this section here and never reaches print's
            // catch. Overflows on the lines above do propagate to it.
            try
            {
                // A parameter with a value reference shows that reference's GUI text. Otherwise
                // the raw value string is shown.
                if (params[i].getValueReference()==null) tmp = params[i].getValue();
                else tmp = params[i].getValueReference().getGuiText();
                printer.printText(params[i].getReference().getGuiText()+" : "+tmp,40);
            }
            catch (PageFullException e)
            {
                // The entire function will need to be restarted as a new page will be used
                return;
            }
        }
    }
    
    // Page break stuff: /////////////////////////////////////////////
    
    /**
     * Check page length as part of page breaking
     */
    public void checkPageLength(Printer printer)
    {
        // Mirrors print line for line using the page length calculator. Any line added to print
        // must be counted here as well, or page breaks drift. On overflow a single continuation
        // page is queued.
        Instrument ibis = obs.getIbis();
        Instrument spi = obs.getSpi();
        Instrument jemx1 = obs.getJemx1();
        Instrument jemx2 = obs.getJemx2();
        Instrument omc = obs.getOmc();
        // Same reset as in print, so both walk the same sections from the same start.
        startInst = beginInst;
        startParam = beginParam;
        
        try
        {
            printer.setProposalTitle(propTitle);
            printer.pageLengthCalculator.reset();
            printer.pageLengthCalculator.addCentredHeading();
            
            printer.pageLengthCalculator.addLineFeed();
            printer.pageLengthCalculator.addSubHeading();
            printer.pageLengthCalculator.addLineFeed();
            if (startInst==null && startParam==0) // If this is the first pass through
            {
                // The prime-instrument line is counted only on the first page, as in print.
                printer.pageLengthCalculator.addText("Prime instrument:");
            }
            if (startInst==null || startInst.equals("IBIS"))
            {
                printer.pageLengthCalculator.addSeparator();
                checkInstrumentData(printer,"IBIS",ibis);
                startInst = null;
                startParam = 0;
            }
            
            if (startInst==null || startInst.equals("SPI"))
            {
                printer.pageLengthCalculator.addSeparator();
                checkInstrumentData(printer,"SPI",spi);
                startInst = null;
                startParam = 0;
            }
            
            if (startInst==null || startInst.equals("JEMX-1"))
            {
                printer.pageLengthCalculator.addSeparator();
                checkInstrumentData(printer,"JEMX-1",jemx1);
                startInst = null;
                startParam = 0;
            }
            
            if (startInst==null || startInst.equals("JEMX-2"))
            {
                printer.pageLengthCalculator.addSeparator();
                checkInstrumentData(printer,"JEMX-2",jemx2);
                startInst = null;
                startParam = 0;
            }
            
            if (startInst==null || startInst.equals("OMC"))
            {
                printer.pageLengthCalculator.addSeparator();
                checkInstrumentData(printer,"OMC",omc);
                // The window size line is counted after the OMC section, as in print.
                printer.pageLengthCalculator.addText("Window size:");
                startInst = null;
                startParam = 0;
            }
        } catch (PageFullException e)
        {
            // saveInst and saveParam hold the section and step being counted when the overflow
            // came. The new page resumes from there.
            PrintObservationPageTwo next = new PrintObservationPageTwo(obs,saveInst,saveParam);
            next.obsNum = obsNum;
            next.propID = propID;
            next.propTitle = propTitle;
            Printer.addPage(next);
        }
    }
    
    /**
     * Counting counterpart of printInstrumentData, using the same skip rules by startParam.
     * saveParam is updated before each counted line so an overflow leaves a resume point.
     */
    private void checkInstrumentData(Printer printer,
                                     String name,
                                     Instrument inst)
    throws PageFullException
    {
        int startloop = 0;
        Parameter[] params = inst.getMode().getParameters();
        saveInst = name; // Set up for an overflow.
        if (startParam==0)
        {
            saveParam = 1;
            printer.pageLengthCalculator.addSubHeading();
        }
        if (startParam<=1)
        {
            saveParam = 2;
            printer.pageLengthCalculator.addText("Mode:");
        }
        if (startParam<=2)
        {
            saveParam = 3;
            printer.pageLengthCalculator.addText("Data required:");
        }
        // Without parameters nothing more is counted, matching print.
        if (params==null || params.length<=0) return; // nothing to do
        if (startParam<=3)
        {
            saveParam = 4;
            printer.pageLengthCalculator.addText("Parameters for ");
        }
        if (startParam>4) startloop = startParam-4;
        
        for (int i=startloop;i<params.length;i++)
        {
            saveParam = i+5; // Set up for an overflow.
            printer.pageLengthCalculator.addText(params[i].getReference().getGuiText()+" : ");
        }
    }
}
