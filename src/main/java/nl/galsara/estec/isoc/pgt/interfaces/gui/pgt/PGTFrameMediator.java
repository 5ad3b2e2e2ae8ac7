package nl.galsara.estec.isoc.pgt.interfaces.gui.pgt;

import esa.isoc.pgt.gui.SelectMYToConfirmDialog;
import esa.isoc.pgt.model.ClasspathXMLContinuationsDataSource;
import esa.isoc.pgt.model.ConfirmationCodeService;
import esa.isoc.pgt.model.ConfirmationCodeServiceImpl;
import esa.isoc.pgt.model.ContinuationsDataSource;
import esa.isoc.pgt.model.LockingOutCodeServiceImpl;
import esa.isoc.util.PreferedFileLocationManager;
import esa.isoc.util.SoftwareVersionBean;

import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import nl.galsara.estec.isoc.pgt.checking.CheckMessage;
import nl.galsara.estec.isoc.pgt.checking.Checker;
import nl.galsara.estec.isoc.pgt.interfaces.external.Printer;
import nl.galsara.estec.isoc.pgt.interfaces.external.ProposalSender;
import nl.galsara.estec.isoc.pgt.interfaces.gui.FailedChecksFrame;
import nl.galsara.estec.isoc.pgt.interfaces.gui.ListDialog;
import nl.galsara.estec.isoc.pgt.interfaces.gui.ReadOnlySwitchable;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.ComponentFactory;
import nl.galsara.estec.isoc.pgt.observations.Observation;
import nl.galsara.estec.isoc.pgt.observations.PrintAssociationsSummary;
import nl.galsara.estec.isoc.pgt.observations.PrintDataRightsSummary;
import nl.galsara.estec.isoc.pgt.observations.PrintObservationPageOne;
import nl.galsara.estec.isoc.pgt.observations.PrintObservationPageTwo;
import nl.galsara.estec.isoc.pgt.observations.PrintObservationSummary;
import nl.galsara.estec.isoc.pgt.proposals.PrintProposalPageOne;
import nl.galsara.estec.isoc.pgt.proposals.PrintProposalPageTwo;
import nl.galsara.estec.isoc.pgt.proposals.Proposal;
import nl.galsara.estec.isoc.pgt.utils.Keys;
import nl.galsara.estec.isoc.pgt.utils.PropertyKeys;
import nl.galsara.estec.isoc.pgt.utils.ProposalSummarizer;
import nl.galsara.estec.isoc.pgt.utils.SplashScreen;
import nl.galsara.estec.isoc.pgt.utils.xmlUtils.XMLGenerator;
import nl.galsara.estec.isoc.pgt.utils.xmlUtils.XMLLoader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds main PGT frame and the other frames open in the background.
 */
public final class PGTFrameMediator
{
    //--------------------------------------------------------------------------
    // Class-variables ---------------------------------------------------------

    /** Logger for this class. */
    private static final Log log = LogFactory
            .getLog(PGTFrameMediator.class);

    /** Property-key for directory, where the last Proposal XML has been loaded from. */
    private final static String KEY_DIR_PROPOSAL_XML = "dir.proposalXML";

    /**
     * Continuations data source.
     */
    private final ContinuationsDataSource continuations =
        new ClasspathXMLContinuationsDataSource();
    
    
    /**
     * Confirmation code service.
     */
    private final ConfirmationCodeService confirmationCodeService =
        new LockingOutCodeServiceImpl(
            new ConfirmationCodeServiceImpl());


    private final ProposalSummarizer summarizer = new ProposalSummarizer();

    //--------------------------------------------------------------------------
    // Member-variables --------------------------------------------------------
    private final PreferedFileLocationManager generalPGTPrefs = new PreferedFileLocationManager("/int/esa/isoc/pgt");
    /**
     * A separate preferences node per PGT version, e.g. "/int/esa/isoc/pgt/v20" for version "20",
     * so a new release first falls back to the general node.
     */
    private final PreferedFileLocationManager versionPrefs = new PreferedFileLocationManager("/int/esa/isoc/pgt/v"+PGTVersionInfo.PGT_VERSION_STRING);
    

    /** Autosave timer, or null if autosaving is disabled. */
    protected Timer autosaveTimer;

    /** Title for all PGT frames. */
    static final String titlePrefix = "ISOC PGT: ";
    
    protected AdminPGTFrame adminWindow;
    protected PropPGTFrame propWindow;

    /**
     * Observing proposal PGT main frame.
     */
    protected MainPGTFrame mainWindow;

    /**
     * May still be null after construction when the proposal is a subscription, because
     * doUpdateProposal skips it; getObsWin creates it on demand.
     */
    protected ObsPGTFrame obsWindow;
    protected DatarightsPGTFrame datarightsWindow;


    /** The singleton instance. */
    private static PGTFrameMediator mediator = null;

    protected File currentDir;
    protected Proposal proposal;
    
    /** Previous proposal state, to check if saving is needed. */
    protected Proposal savedProposal;
    
    /**
     * If true then the datarights need to be generated from the observations which
     * are present. If false then no generation needs to be done. Only the normal
     * configuration has observations to generate them from.
     */
    protected boolean generateDatarightsOnSaveOrSubmit = isDefaultConfig();

    /** The proposal file last loaded, or null. */
    private File currentlyOpenFile;

    //--------------------------------------------------------------------------
    // Constructors ------------------------------------------------------------

    /**
     * Creates the mediator. As part of initialisation it creates the base frames
     * which the mediator coordinates.
     * 
     */
    protected PGTFrameMediator()
    {
        SplashScreen.show();
	        currentDir = getPreferedFileLocation(KEY_DIR_PROPOSAL_XML);
	        mainWindow = new MainPGTFrame(PGTFrameMediator.titlePrefix);
	        // mainWindow must exist first because doUpdateProposal reads its resubmitID field.
	        // Building the proposal here also creates the admin, proposal and data rights frames,
	        // and the observation frame unless the proposal is a subscription.
	        updateProposal();
	        // An untouched GUI counts as saved, so quitting straight away does not ask to save.
	        savedProposal = proposal;
        SplashScreen.hide();
        mainWindow.setVisible(true);
    }

    //--------------------------------------------------------------------------
    @Override
    protected void finalize()
    {
        // get rid of avaliable resources
    	mainWindow.dispose();
        
        
        if (adminWindow != null)
        {
            adminWindow.dispose();
        }
        if (propWindow != null)
        {
            propWindow.dispose();
        }
        if (obsWindow != null)
        {
            obsWindow.dispose();
        }
        if (datarightsWindow != null) 
        {
            datarightsWindow.dispose();
        }
        
        if (autosaveTimer != null)
        {
            autosaveTimer.stop();
        }
        

    }

    /**
     * Rebuilds the current proposal from the fields in each window, keeping
     * the confirmation reference of the previous proposal.
     */
    protected void updateProposal()
    {
        //get new proposal from the fields in each window
        Proposal updated = doUpdateProposal();
        
        if (proposal != null)
        {
            // Keeps the confirmation reference across rebuilds, so confirmation mode survives
            // every field refresh.
            updated.setConfirmationOf(proposal.getConfirmationOf());
        }
        
        proposal = updated;
    }

    /**
     * Updates all window fields with Information from current proposals
     *      
     */
    protected void updateWindows()
    {
        //update Frames with new proposal
    
        getAdminWin().updateFields(this.proposal);
        getPropWin().updateFields(this.proposal);
        getObsWin().updateFields(this.proposal);
        getDatarightsWindow().updateFields(this.proposal);
        
        // The resubmit ID field always mirrors the proposal's identifier after a load or
        // confirmation.
        mainWindow.resubmitID.setText( this.proposal.getIdentifier() );
        
        if (isDefaultConfig()) 
        {
            if (this.proposal.getType() != null) 
            {
                // Target-of-opportunity INTAC proposals get no data rights panel; any other set
                // type, or no type, gets it.
                setDatarightsPanelAccess(!Keys.PROP_TYPE_TOO_INTAC.equals(this.proposal.getType()));
            } 
            else 
            {
                setDatarightsPanelAccess(true);
            }
        } 
        else //for other configurations, make datarights available without generating them
        {
            setDatarightsPanelAccess(true);
            // Outside the normal configuration, data rights are never generated from observations.
            generateDatarightsOnSaveOrSubmit = false;
        }
    }

    /**
     * Frames are created on first access; the frame fields may be null until their getter has run.
     */
    protected AdminPGTFrame getAdminWin()
    {
        //for initialising all frames only when first needed
        if (adminWindow == null) 
        {
            adminWindow = new AdminPGTFrame(PGTFrameMediator.titlePrefix);
        }
        return adminWindow; 
    }

    protected PropPGTFrame getPropWin()
    {
        //for initialising all frames only when first needed
        if (propWindow == null) 
        {
            propWindow = new PropPGTFrame(getPreferedFileLocation("dir.sciJustifications"));
        }
        return propWindow;
    }

    protected ObsPGTFrame getObsWin()
    {
        //for initialising all frames only when first needed
        if (obsWindow == null) 
        {
            obsWindow = new ObsPGTFrame(PGTFrameMediator.titlePrefix);
        }
        return obsWindow;
    }

    public DatarightsPGTFrame getDatarightsWindow()
    {
        //for initialising all frames only when first needed
        if (datarightsWindow == null) 
        {
            datarightsWindow = new DatarightsPGTFrame(PGTFrameMediator.titlePrefix);
        }
        return datarightsWindow;
    }

    protected void doQuit()
    {
        mainWindow.dispose();
        
        // Any value of this system property, even empty, suppresses the exit. The other frames are
        // then disposed and the singleton dropped, so the next getInstance builds a fresh mediator.
        if (System.getProperty("PgtDoesNotCallSystem.exit") == null)
        {
        	System.exit(0);
        }
        else
        {
            finalize();
            mediator = null;
            System.gc();
        }
    }

    /**
     * Returns if the main pgt window is visible.
     * @return  <CODE>true</CODE> if and only if the main pgt window is visible; 
     *           <CODE>false</CODE>otherwise.
     */
    public boolean isVisible()
    {
    	return mainWindow.isVisible();
    }
    
    //--------------------------------------------------------------------------
    // Listener-methods --------------------------------------------------------

    /** Creates and/or returns the frame mediator (singleton). */
    public static PGTFrameMediator getInstance()
    {
        // Creating the mediator shows the splash screen and the main frame.
        if (mediator == null)
        {
            mediator = new PGTFrameMediator();
        }
        return mediator;
    }

    /** Opens up the admin window */
    public void showAdminWindow()
    {
      getAdminWin().setVisible(true);
    }

    /** Opens up the proposal window */
    public void showPropWindow()
    {
        getPropWin().setVisible(true);
    }

    /** Opens up the observation window */
    public void showObsWindow()
    {
        getObsWin().setVisible(true);
    }

    /** Opens up the data rights window, generating data rights from the observations if needed. */
    public void showDatarightsWindow()
    {
        generateDatarightsIfNeeded();
        getDatarightsWindow().setVisible(true);
    }

    /**
     * Generates the data rights from the observations when generateDatarightsOnSaveOrSubmit is
     * set, and puts them into the proposal.
     */
    private void generateDatarightsIfNeeded()
    {
        if (generateDatarightsOnSaveOrSubmit)
        {
            if (getObsWin().getObservations().size() > 0)
            {
                // The flag is cleared before generating and then set to count == 0, so a run that
                // produced no data rights is retried the next time the panel opens.
                generateDatarightsOnSaveOrSubmit = false;
                // Stores the observation being edited first, so it is included in the generated
                // data rights.
                obsWindow.storeCurrentObservation();
                int count = getDatarightsWindow().generateDatarights(getObsWin().getObservations());
                generateDatarightsOnSaveOrSubmit = count == 0;
                log.debug("Datarights generated ("+count+")");
                getDatarightsWindow().fillProposalFields(this.proposal);
            }
            else
            {
                log.debug("No observations to be taken as datarights");
            }
        }
        else
        {
            log.debug("generating datarights disabled");
        }
    }


    /**
     * This method takes the proposal from the GUI and submits it.  It guarantees that:
     * <ul>
     * <li> The proposal passes the checks.
     * <li> The proposal does not have an Identifier listed.   
     * <li> The user has confirmed the summary before sending.
     * </ul>   
     */
    public void submitProposal()
    {
        if (checkProposal())
        { //do checks first

            //submit only if already no proposal id
            //(otherwise can get multiple proposals submitted)
            if (proposal.getIdentifier().length() != 0)
            {
                log.info("Submit button hit, even though proposal ID was entered: " + proposal.getIdentifier());
                String message =
                        "You have entered a Proposal ID. Please use the\n"
                                + "Resubmit Proposal to ISOC button or delete the\n"
                                + "Proposal ID before submitting your proposal.";
                String title = PGTFrameMediator.titlePrefix + "Submit";
                ComponentFactory.showErrorMessageDialog(mainWindow,
                        message,
                        title);
            }
            else
            {
                generateDatarightsIfNeeded();
                if (! datarightsStatusConfirmed()) return;

                // ListDialog returns the string "submit" only when the user confirms the summary;
                // any other result cancels.
                if (showSummary(proposal).equals("submit"))
                {
                    // Rebuilt after the summary dialog, so the proposal sent matches the GUI
                    // fields at the moment of sending.
                    Proposal updated = doUpdateProposal();
                    log.debug(updated.getStatePI());
                    ProposalSender.getProposalSender().send(updated, mainWindow);
                }
            }
        }
    }

    /**
     * This method takes the proposal from the GUI and resubmits it.  It guarantees that:
     * <ul>
     * <li> The proposal passes the checks.
     * <li> The Proposal Identifier is not blank.    (NOT CHECKING THE ID's FORM)
     * <li> The user has confirmed the summary before sending.
     * </ul>   
     */
    public void resubmitProposal()
    {
        if (checkProposal())
        { //do checks first

            //submit only if pid has characters in it
            if (proposal.getIdentifier().length() == 0)
            {
                String message =
                        "Proposal ID of previously\n"
                                + "submitted proposal required.";
                String title = PGTFrameMediator.titlePrefix + "Resubmit";
                ComponentFactory.showErrorMessageDialog(mainWindow,
                        message,
                        title);
            }
            else
            {
                generateDatarightsIfNeeded();
                if (showSummary(proposal).equals("submit"))
                {
                    Proposal updated = doUpdateProposal();
                    ProposalSender.getProposalSender().send(updated, mainWindow);
                }
            }
        }

    }

    /** This method loads saved Proposal into the GUI. */
    public void loadXML()
    {
        JFileChooser fileDialog = new JFileChooser(currentDir);
        
        //check that any changes were saved
        updateProposal();
        if (!proposal.equals(savedProposal)) 
        		{
            String message = "Save current proposal before loading?";
            String title = PGTFrameMediator.titlePrefix + "Load";
            int option =
                    ComponentFactory.showConfirmDialog(mainWindow,
                            message,
                            title,
                            JOptionPane.YES_NO_CANCEL_OPTION);
            if (option == JOptionPane.YES_OPTION)
            { 
                // Loads only if the file was actually written, as quit does.
                if (saveXML() != JFileChooser.APPROVE_OPTION)
                { return; }
            }
            else if (option == JOptionPane.CANCEL_OPTION)
            { return; }
        }

        int userChoice = fileDialog.showOpenDialog(mainWindow);

        if (userChoice == JFileChooser.APPROVE_OPTION)
        {
            try
            {
                // Assigned before the existence check; saveXML only preselects it later if it
                // exists.
                currentlyOpenFile = fileDialog.getSelectedFile();
                // Check that the file exists.
                if (!currentlyOpenFile.exists())
                    throw new java.io.FileNotFoundException(
                    "File not found: " + currentlyOpenFile.getName());
                XMLLoader loader = new XMLLoader(mainWindow);
                Proposal loaded = loader.loadXMLToProposal(currentlyOpenFile);
                // The loader has shown why it refused the file; the current proposal stays.
                if (loaded == null)
                    return;
                proposal = loaded;

                // Must run on the freshly loaded proposal, before the windows are filled from it.
                fixPreAO9Categories(proposal);
                // savedProposal and proposal are the same object, so the in-place fixes below do
                // not make the loaded file look modified.
                savedProposal = proposal;
                // Files saved without data rights have them generated from their observations on
                // the next save or submit.
                generateDatarightsOnSaveOrSubmit = proposal.getDatarights().size() == 0;
                log.debug("Generate Data rights on save or submit? " + generateDatarightsOnSaveOrSubmit);

                log.debug("let's see what we load!");
                for (int x=0; x < proposal.getObservationsArray().length; x++)
                {
                    log.debug("Observation type " + proposal.getObservationsArray()[x].getObsType().getKey());
                    log.debug("Observation ibis " + proposal.getObservationsArray()[x].getIbis().isPrime());
                }

                // Must run before updateWindows so the windows show the collapsed text.
                fixOversizedCoText( proposal );
                updateWindows();

                // The chooser directory is remembered only after a successful load.
                currentDir = fileDialog.getCurrentDirectory();
                mainWindow.setMessage("Loaded: " +
                        currentlyOpenFile.getAbsolutePath());

                storePreferedFileLocation(KEY_DIR_PROPOSAL_XML, currentlyOpenFile);
                
                log.debug("Proposal loaded from " + currentlyOpenFile.getName());
            }
            catch (java.io.FileNotFoundException ex)
            {
                String message = ex.getMessage();
                String title = PGTFrameMediator.titlePrefix + "Load";
                ComponentFactory.showInformationMessageDialog(mainWindow,
                        message,
                        title);
            }
            catch (java.io.IOException ex)
            {
                String message = ex.getMessage();
                String title = PGTFrameMediator.titlePrefix + "Load";
                ComponentFactory.showInformationMessageDialog(mainWindow,
                        message,
                        title);
            }
        }
    }

    /**
     * Resets the category to "not set" for proposals saved by a PGT older
     * than version 9.
     * @param prop A proposal.
     * @return The same proposal.
     * */
    private Proposal fixPreAO9Categories(Proposal prop) 
    {
    	SoftwareVersionBean versionFromFile = new SoftwareVersionBean(prop.getVersionPGT());

    	// A file written by version 8 has its category reset to NOT_SET; a file from version 20
    	// keeps its category.
    	if (!versionFromFile.atLeast(new SoftwareVersionBean(9))) 
    	{
    		prop.setCategory(Keys.NOT_SET);
    	}
        
    	return prop; 
    }


    /** Replaces in the co-investigators text field repeated newlines 
     * with single newlines.
     * @param prop A proposal.
     * @return The proposal with fixed text field value(s).
     * */
    private Proposal fixOversizedCoText(Proposal prop)
    {
        String text = prop.getCoInvestigators();

        if (text != null)
        {
            // Collapses two or more consecutive newlines, e.g. "a\n\n\nb" becomes "a\nb". A single
            // newline is kept.
            text = text.replaceAll("\n\n+", "\n");
            prop.setCoInvestigators(text);
        }

        return prop;
    }

    /**
     * Invokes a file dialog so the user can save Proposal via XML.
     * @return The file chooser option; cancel if saving was abandoned.
     */
    public int saveXML()
    {
        boolean saved = false;
        
        int userChoice;

        JFileChooser fileDialog = new JFileChooser(currentDir);
        // Preselects the last loaded file only while it still exists on disk.
        if (null != currentlyOpenFile && currentlyOpenFile.exists())
        {
            fileDialog.setSelectedFile(currentlyOpenFile);
        }
        log.debug("Let's save to an XML");
        // The save dialog reopens after the user declines to overwrite or the file cannot be
        // written; the loop ends only on a successful save or when the chooser is cancelled.
        do
        {
            userChoice = fileDialog.showSaveDialog(mainWindow);
            if (userChoice == JFileChooser.APPROVE_OPTION) {
                File file = fileDialog.getSelectedFile();
                int overwrite = 0;
                if (! file.exists() || (overwrite = ComponentFactory.showConfirmDialog(mainWindow, "" + file + "\nalready exists. Overwrite?", PGTFrameMediator.titlePrefix + "Save", JOptionPane.OK_CANCEL_OPTION)) == JOptionPane.OK_OPTION)
                {
                    log.debug("update Proposal");
                    updateProposal();
                    generateDatarightsIfNeeded();
                    // If the user chooses to add data rights, the save is abandoned and reported
                    // as cancel, so callers such as quit do not proceed.
                    if (! datarightsStatusConfirmed())
                    {
                        // The file is not written in this case.
                        userChoice = JFileChooser.CANCEL_OPTION;
                        break;
                    }
                    log.debug("xmlCreate with the proposal");
                    
                    //tell util Class to create XML doc
                    try
                    {
                        XMLGenerator.saveXMLtoFile(this.proposal, file);
                    }
                    catch (IOException e)
                    {
                        ComponentFactory.showErrorMessageDialog(mainWindow,
                                "The proposal could not be saved to\n" + file + ":\n" + e.getMessage(),
                                PGTFrameMediator.titlePrefix + "Save");
                        continue;
                    }

                    currentDir = fileDialog.getCurrentDirectory();
                    storePreferedFileLocation(KEY_DIR_PROPOSAL_XML, file);

                    mainWindow.setMessage("Saved: " + file.getName());
                    
                    // Set only after the XML has been written, so a failed write leaves the
                    // proposal marked as unsaved.
                    savedProposal = proposal;
                    saved = true;
                }
            }
            else
            {
                return userChoice;
            }
        }
        while (! saved);

        return userChoice;
    }

    /** 
     * Prepares the GUI to allow confirmation of a loaded proposal. 
     * @param continuation A Proposal loaded as a tempate for confirmation.
     */
    public void enterConfirmationMode(Proposal continuation)
    {
        proposal = continuation;
        savedProposal = proposal;
        generateDatarightsOnSaveOrSubmit = false;
        // updateWindows goes through the lazy getters, so every frame exists by the time
        // goReadOnly receives the frame fields; none of them can be null here.
        updateWindows();
        mainWindow.setMessage(
            "Confirming " + proposal.getConfirmationOf());

        goReadOnly(
              mainWindow,
              adminWindow,
              propWindow,
              obsWindow,
              datarightsWindow);
    }

    private void goReadOnly(ReadOnlySwitchable... components)
    {
        for (ReadOnlySwitchable c : components)
        {
            c.setReadOnly(true);
        }
    }

    /** Queues all pages and prints them. */
    public void printAll()
    {
        updateProposal();
        // The pages receive a clone from preProcessObservations, not this.proposal itself.
        Proposal p = preProcessObservations(this.proposal);
        Observation[] obsList = p.getObservationsArray();

        // Clears anything queued by the single-page queue methods, so the printout holds exactly
        // the pages below.
        Printer.reset();
        Printer.addPage(new PrintProposalPageOne(p));
        Printer.addPage(new PrintProposalPageTwo(p));

        // Subscription proposals print data rights and associations instead of the observation
        // summary and per-observation pages.
        if (p.isSubscription())
        {
            Printer.addPage(new PrintDataRightsSummary(p));
            Printer.addPage(new PrintAssociationsSummary(p));
        }
        else
        {
            Printer.addPage(new PrintObservationSummary(p));
            for (int i = 0; i < obsList.length; i++)
            {
                doQueueObservationPage(p, i);
            }
            Printer.addPage(new PrintDataRightsSummary(p));
        }

        Printer.print();
    }

    /** Method that shuts down the application */
    public void quit()
    {

        //check that any changes were saved
        updateProposal();
        // In confirmation mode (confirmationOf set), the save prompt is skipped and only the plain
        // exit confirmation is shown.
        if (! proposal.equals(savedProposal) && proposal.getConfirmationOf() == null) 
        		{
            String message = "Save proposal before exiting?";
            int option =
                    ComponentFactory.showConfirmDialog(mainWindow,
                            message,
                            PGTFrameMediator.titlePrefix + "Quit",
                            JOptionPane.YES_NO_CANCEL_OPTION);
            if (option == JOptionPane.YES_OPTION)
            { 
                // Exits only if the file was actually written; cancelling the chooser or taking
                // the data rights prompt keeps the application open.
                int saveOption = saveXML();
                if (saveOption == JFileChooser.APPROVE_OPTION)
                {
                    doQuit();
                }
            }
            else if (option == JOptionPane.NO_OPTION)
            { 
                doQuit();
            }
        }
        else
        {
            String message = "Are you sure you want to exit?";
            if (ComponentFactory.showConfirmDialog(
                mainWindow,
                message,PGTFrameMediator.titlePrefix + "Quit",JOptionPane.OK_CANCEL_OPTION)
                == JOptionPane.OK_OPTION)
            {
                doQuit();
            }
        }
    }

    /** Method that checks if this proposal is good enough */
    public boolean checkProposal()
    {
        boolean pass = true;
        Checker checker =  Checker.getInstance();
        // Reset so messages from a previous check do not appear again in this run.
        checker.reset();
        updateProposal();
        checker.check(proposal);

        // status 1: passed with messages, 2 and above: errors
        if (checker.status() >= CheckMessage.INFO)
        {
            if (checker.status() >= CheckMessage.WARNING)
            {
                pass = false;
            }
            StringBuffer errors = new StringBuffer();
            CheckMessage[] msgs =  checker.messages(CheckMessage.OKAY);
            for (int i = 0; i < msgs.length; i++)
            {
                errors.append(msgs[i].getMessage());
                errors.append('\n');
            }
            FailedChecksFrame.showErrors(errors.toString());

            if (pass)
            {
                String message1 =
                      "Your proposal passed all checks, but checking did produce\n"
                    + "some messages. See the Failed Checks Panel for details.";
                String title = PGTFrameMediator.titlePrefix + "Checking";
                ComponentFactory.showErrorMessageDialog(mainWindow,
                        message1,
                        title);
            }
            else
            {
                String message1 =
                        "Your proposal failed some checks.\n"
                            + "See the Failed Checks Panel for details.";
                String title = PGTFrameMediator.titlePrefix + "Checking";
                ComponentFactory.showErrorMessageDialog(mainWindow,
                        message1,
                        title);
            }
        }
        return pass;
    }

    //--------------------------------------------------------------------------
    // Protected methods -------------------------------------------------------

    /** Builds a new proposal from all fields in all windows. 
     *      @return The new Proposal.
     */
    protected Proposal doUpdateProposal()
    {
    	Proposal p = new Proposal(); // note: without a Locale at this stage.
        p = getAdminWin().fillProposalFields(p);
        p = getPropWin().fillProposalFields(p);
        // Order matters: admin and proposal windows must fill the proposal before isSubscription
        // is read. Subscription proposals take no observation fields.
        if (! p.isSubscription()) 
        {
            p = getObsWin().fillProposalFields(p);
        }
        p = getDatarightsWindow().fillProposalFields(p);
        
        p.setIdentifier(mainWindow.resubmitID.getText());
        // Every rebuilt proposal is stamped with the running version, which is what
        // fixPreAO9Categories reads back from a loaded file.
        p.setVersionPGT(PGTVersionInfo.PGT_VERSION_STRING);
        
        if (proposal != null)
        {    
            p.setConfirmationOf(proposal.getConfirmationOf());
        }
        return p;
    }

    //--------------------------------------------------------------------------
    // Public methods

    /** Queues the admin/Details One page in the printer. */
    public void queueAdminDetailsPage()
    {
        updateProposal();
        Printer.addPage(new PrintProposalPageOne(this.proposal));
    }

    /** Queues the proposal details page in the printer. */
    public void queueProposalDetailsPage()
    {
        updateProposal();
        Printer.addPage(new PrintProposalPageTwo(this.proposal));
    }


    /** Queues the Observation summary page in the printer. */
    public void queueObservationSummaryPage()
    {
        updateProposal();
        Proposal p = preProcessObservations(this.proposal);
        Printer.addPage(new PrintObservationSummary(p));
    }

    /** Queues all observation entry pages in the printer. */
    public void queueAllObservationPages()
    {
        updateProposal();
        Proposal p = preProcessObservations(this.proposal);
        Observation[] obsList = p.getObservationsArray();
        
        for (int i = 0; i < obsList.length; i++)
        {
            doQueueObservationPage(p, i);
        }
    }

    /** 
     * Queues the observation entry page of specified observation in printer. 
     * @param obsIndex The index pointing to an observation of the proposal.
     */
    public void queueObservationPage(int obsIndex)
    {
        updateProposal();
        Proposal p = preProcessObservations(this.proposal);
        doQueueObservationPage(p, obsIndex);
    }

    private void doQueueObservationPage(Proposal prop, int obsIndex)
    {
        // Subscription proposals get a second page for each observation.
        Printer.addPage(new PrintObservationPageOne(prop, obsIndex));
        // if subscription then add also page two
        if (prop.isSubscription())
        {
            Printer.addPage(new PrintObservationPageTwo(prop, obsIndex));
        }
    }

    /**
     * Queues the data rights summary page in printer. */
    public void queueDataRightsSummaryPage()
    {
        updateProposal();
        Proposal p = preProcessObservations(this.proposal);
        Printer.addPage(new PrintDataRightsSummary(p));
    }

    private Proposal preProcessObservations(Proposal prop)
     {
        return (Proposal)prop.clone();
    }


    //--------------------------------------------------------------------------
    private String showSummary(Proposal proposal)
    {
        // Shows the summary lines in a modal list dialog; the returned string is the user's
        // choice.
        String[] summary = summarizer.createSummary(proposal).toArray(new String[0]);
        ListDialog.initialize(mainWindow, summary, "Summary Panel", null);
        return ListDialog.showDialog();
    }

    /**
	 * @return true if configuration mode is "normal", false otherwise
	 */
	public static boolean isDefaultConfig() 
	{
		// Only the exact value "normal" counts as the default configuration.
		return PropertyKeys.getProperty("GuiConfiguration").equals("normal");
	}
    
	/**
	 * @return true if configuration mode is "subscription", false otherwise
	 */
	public static boolean isSubscriptionConfig() 
	{
		return PropertyKeys.getProperty("GuiConfiguration").equals("subscription");
	}

	/**
     * Returns the current AO string identifier, e.g. "20".
     * @return the current AO string identifier
     */
    public static String getCurrentAO() 
    {
        return PGTVersionInfo.PGT_VERSION_STRING;
    }

	public void setDatarightsPanelAccess(boolean accessible)
	{
	    mainWindow.datarightsButton.setEnabled(accessible);
	    if (! accessible)
	    {
	        // Assumes the data rights frame already exists; updateWindows creates it before
	        // calling this method.
	        if (datarightsWindow.isVisible())
                datarightsWindow.setVisible(false);
	        // Access is withdrawn, so any data rights already in the proposal are dropped and the
	        // frame is refreshed to show that.
	        if (proposal.getDatarights().size() > 0)
	        {
	            proposal.getDatarights().clear();
	            datarightsWindow.updateFields(this.proposal);
	        }
	    }
	}

	private boolean datarightsStatusConfirmed()
	{
        // Only open-time proposals with no data rights get this prompt. Yes opens the data rights
        // panel and returns false so the caller stops; No lets the caller continue.
        if (Keys.PROP_TYPE_OPEN_TIME.equals(proposal.getType())) 
        {
            if (proposal.getDatarights().size() == 0)
            {
                int option = ComponentFactory.showConfirmDialog(mainWindow,
                        "Your proposal does not claim data rights and so all data are public. Would you like to add any in the Data Rights panel?",
                        "No data rights",
                        JOptionPane.YES_NO_OPTION);
                if (option == JOptionPane.YES_OPTION)
                {
                    showDatarightsWindow();
                    return false;
                }
            }
        }
        return true;
	}

    /**
     * Will instruct the default Web browser to go to the webpage describing the specified proposal. 
     * @param propId The identifier of the proposal, eg. "0030156".
     * @return true if a web browser has been requested to show the proposal page.
     */
    public boolean browseToProposalDetails(String propId)
    {
        try
        {
            // Placeholders are {propId}, {AO} and {SforSubscriptionPhase}. With AO_ISSUE 20,
            // "AO{AO}{SforSubscriptionPhase}" becomes "AO20" in the normal configuration and
            // "AO20S" in any other configuration.
            String url = PropertyKeys.getProperty("proposalDetailsURLTemplate","http://integral.esa.int/AO{AO}{SforSubscriptionPhase}/details/{propId}.html");
            // propId is used as a replaceAll replacement, so '$' and '\' in it are treated as
            // special characters.
            url = url.replaceAll("\\{propId\\}", propId)
                     .replaceAll("\\{AO\\}", String.valueOf(PGTVersionInfo.AO_ISSUE))
                     .replaceAll("\\{SforSubscriptionPhase\\}", isDefaultConfig() ? "" : "S");
            log.info("Go see "+url);
            Desktop.getDesktop().browse(new URI(url));
            return true;
        }
        catch(Throwable t)
        {
            // Any failure, such as no desktop support or a malformed URI, only makes the method
            // return false.
            log.debug("Ignoring", t);
            return false;
        }

    }

    /**
     * Stores given File to File preferences under given key.
     * @param key      The key of the preferred file.
     * @param f        The preferred File under the key.
     */
    public void storePreferedFileLocation(String key, File f) 
    {
    	try {
			// Given a directory, the general node keeps that directory while the version node
			// keeps its parent; given a file, both keep the file's parent. IOException is logged
			// and ignored, so a failed store never interrupts loading or saving.
			generalPGTPrefs.store(key, f.isDirectory()?f:f.getParentFile());
	    	versionPrefs.store(key, f.getParentFile());
    	} catch(IOException e) {
    		log.debug("Ignoring exception", e);
    	}
    }

    /**
     * Returns a File pointing to a preferred value of given key.
     *  @param key      The key of the preferred file.
     *  @return  The File under the key (may not exist and may be null).
     */
    public File getPreferedFileLocation(String key) 
    {
        // Lookup order is the version-specific node, then the general node, then the user's home
        // directory as the last default.
        return(versionPrefs.get(key, generalPGTPrefs.get(key, new File(System.getProperty("user.home")))));
    }

    /** Activates the dialog part which allows for the "Select MY to Confirm"
     * operation.
     */
    public void selectMYToConfirm() 
    {
        // Each dialog gets the mediator's single continuations source and confirmation code
        // service, so their state lasts as long as the mediator.
        SelectMYToConfirmDialog dialog = new SelectMYToConfirmDialog();
        dialog.setLocationRelativeTo(mainWindow);
        dialog.setContinuations(continuations);
        dialog.setConfirmationCodeService(confirmationCodeService);
        dialog.setVisible(true);
    }

    public void propagateMultiyear (boolean multiyear)
    {
        // Goes through the getter, which creates the observation frame if it does not exist yet.
        getObsWin().setMultiyear(multiyear);
    }


}
