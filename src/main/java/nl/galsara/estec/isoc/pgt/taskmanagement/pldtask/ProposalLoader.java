package nl.galsara.estec.isoc.pgt.taskmanagement.pldtask;

import esa.isoc.persist.proposal.Multiyear;
import esa.isoc.util.FileMgr;
import esa.isoc.util.GMTDateFormat;
import esa.isoc.util.sky.Position;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InvalidClassException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.hibernate.HibernateException;

import nl.galsara.estec.isoc.pgt.checking.CheckMessage;
import nl.galsara.estec.isoc.pgt.checking.Checker;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.MessageFactory;
import nl.galsara.estec.isoc.pgt.observations.Observation;
import nl.galsara.estec.isoc.pgt.observations.Source;
import nl.galsara.estec.isoc.pgt.proposals.Proposal;
import nl.galsara.estec.isoc.pgt.utils.EMailer;
import nl.galsara.estec.isoc.pgt.utils.JRControlForPGT;
import nl.galsara.estec.isoc.pgt.utils.PropertyKeys;
import nl.galsara.estec.isoc.pgt.utils.TaskUtil;
import nl.galsara.estec.isoc.pgt.utils.xmlUtils.XMLGenerator;
import nl.galsara.estec.isoc.pgt.utils.xmlUtils.XMLLoader;
import nl.galsara.estec.isoc.phs.print.JRControl;
import nl.galsara.estec.isoc.phs.print.JRPortfolio;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The file based interface to ISOC Prop. System. All Proposal files are read from a directory.
 * Normally this directory is named r_/dir.pr/received. On read, the proposal is checked against PGT checks. If checks are ok,
 * the attached files are saved in PSJ and the proposal is either uploaded to the db or updated in the db.
 * If all goes well, a response is sent to the user and the file is moved to /dir.pr/accepted
 * If something goes wrong, a response is sent to the PI and a notification of the problem is sent to ISOC;
 * the proposal file is moved to the /dir.pr/rejected directory.
 */
public class ProposalLoader {

    static final String STOP_INDICATOR_FILENAME = "STOP_PLD";

    // keeps track of existing instance (Singleton)
    private static ProposalLoader loader = null;

    // flag to determine whether loader is running or not
    private volatile boolean isRunning = false;

    // contents of automated email message (configurable, read from file)
    private String m_mailText = null;
    private static PLDDataModule dataModule = null;
    private GMTDateFormat m_formatter = null;

    private static Log log = LogFactory.getLog(ProposalLoader.class.getName());

    private String mailTextFile = null;

    private ProposalLoader() {
        init();
    }

    public static ProposalLoader getInstance() {
        if (loader == null)
            loader = new ProposalLoader();
        return loader;
    }

    /**
     * Run the proposal loader: check for production directory proposals and load them into the DB / check them
     */
    public void run() {
        isRunning = true;

        // read properties
        String baseDir = PropertyKeys.getProperty("dir.basedir");
        String ps = PropertyKeys.getProperty("dir.pr");
        String receivedPath = baseDir + File.separator + ps + File.separator + "received";
        File inpath = new File(receivedPath);
        String dbConnString = PropertyKeys.getProperty("Dbuserpwd");

        log.info("Proposal Loader Ready");
        log.info("Submitted proposals directory: " + baseDir + File.separator + ps);
        // the connection string holds credentials, so only its presence is logged
        log.info("Loading into DB:             : " + (dbConnString == null ? "not configured" : "configured"));
        log.info("Create " + receivedPath + File.separator + STOP_INDICATOR_FILENAME + " to stop PLD");
        log.info("Changes to the e-mail message text in " + mailTextFile + " will be discovered and applied automatically without the need for stopping the process.");

        // check for stop indicator and wait for delay if appropriate
        if (!TaskUtil.stopIndicatorFound(inpath, STOP_INDICATOR_FILENAME))
            TaskUtil.delayStartup();
        else
            requestStop();

        //scan the files to handle
        while (isRunning) {

            // check to see whether the mail text has been updated
            updateMailTextIfNecessary();

            File[] list = inpath.listFiles();
            int pcount = 0;
            if ((list != null) && (list.length != 0)) {

                for (; pcount < list.length && isRunning; pcount++) {

                    if (TaskUtil.stopIndicatorFound(inpath, STOP_INDICATOR_FILENAME)) {
                        requestStop();
                        // stop immediately
                        break;
                    }

                    if (list[pcount].isFile()) {
                        handleProp(list[pcount]);
                    }
                }
            }
            //yield
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                log.info(e.getMessage(), e);
            }
        }
        // close handles
        dataModule.close();
        log.info("Finished...");
    }

    /**
     * Init the Proposal Loader:
     * - read the mail text file
     * - maintain a single dbConnection for all requests
     */
    private void init() {
        try {
            dataModule = PLDDataModule.getInstance();
            mailTextFile = System.getProperty("MailTextFile");
            m_mailText = readMailTextFile();
            m_formatter = new GMTDateFormat( "yyyy-MM-dd.HH:mm:ss" );

        } catch (FileNotFoundException e) {
            log.error("Failed to find Mail Text File: " + e.getMessage());
            throw new RuntimeException("Failed to find Mail Text File: " + e.getMessage());
        } catch (IOException e) {
            log.error("I/O Exception on Mail Text File: " + e.getMessage(), e);
            throw new RuntimeException("I/O Exception on Mail Text File: " + e.getMessage());
        } catch (SQLException e) {
            String msg = "Problem opening connection to database: " + e.getMessage();
            log.error(msg, e);
            throw new RuntimeException(msg);
        } catch (Exception e) {
            log.error("Failed to get DbDirectoryI: " + e.getMessage(), e);
            throw new RuntimeException("Failed to get DbDirectoryI: " + e.getMessage());
        }
    }

    /**
     * Updates the mail text contained in the <code>m_mailText</code> field if it is needed based on the
     * contents of the <code>mailText</code> file.
     */
    void updateMailTextIfNecessary() {
        try {
            String textFromFile = readMailTextFile();
            if (!textFromFile.equals(m_mailText)) {
                m_mailText = textFromFile;
                log.info("Updated mail text");
            }
        } catch (IOException e) {
            // keep the current mail text
        }
    }

    private String readMailTextFile() throws FileNotFoundException, IOException {
        BufferedReader in = new BufferedReader(new FileReader(mailTextFile));
        StringBuilder txtbuf = new StringBuilder();
        String line;
        int lineCount = 0;

        while (in.ready()) {
            line = in.readLine();
            if (line.startsWith("//")) {
                // skip comment
            } else {
                txtbuf.append(line);
                txtbuf.append("\n");
                lineCount++;
            }
        }

        in.close();
        return txtbuf.toString();
    }

    private String createEmailBody(Proposal prop) {
        String mailbody = "";
        int mind, oind;

        for (oind = 0; (mind = m_mailText.indexOf('%', oind)) != -1; oind = mind + 2) {
            // copy stuff up to but not including percent sign
            mailbody = mailbody.concat(m_mailText.substring(oind, mind));

            // figure out what we need to substitute based on the character
            // immediately following the percent sign
            switch (m_mailText.charAt(mind + 1)) {
                case 'i':
                    // identifier
                    mailbody = mailbody.concat(prop.getIdentifier());
                    break;
                case 't':
                    // proposal title
                    mailbody = mailbody.concat(prop.getTitle());
                    break;
                case 'v':
                    // version number
                    int versint = prop.getVersionNum();
                    mailbody = mailbody.concat(Integer.toString(versint));
                    break;
                default:
                    // problem
                    String msg = "Bad code in mail text file: '" + m_mailText.charAt(mind + 1) + "' in mail text file.";
                    log.fatal(msg);
                    throw new RuntimeException(msg);
            }
        }

        // lastly copy whatever is left into the email message
        mailbody = mailbody.concat(m_mailText.substring(oind));

        // return the final result
        return mailbody;
    }

    private void move(File src, File target) {
        try {
            FileMgr.move(src, target);
        } catch (IOException e) {
            log.error("Error moving file: " + e.getMessage());
            String isocEmail = System.getProperty("ISOCsmmAddress");
            informProposer(null, isocEmail, // dest
                    "File move problem", // subject
                    src.getName(), // logging
                    "Can't move file: " + src.getName() + "to: " + target.getName() + "\nError was: " + e.getMessage(), false);

            // in case of failure to move, we raise an exception
            // which again will cause shutdown of the PL
            throw new RuntimeException("Can't move file " + src.getName() + " to " + target.getName() + ": " + e.getMessage());
        }
    }

    /**
     * Handle incoming PRODUCTION proposal files!
     * Reads the file, checks the proposal, saves in db, copies attachment, saves in db and moves to accepted dir.
     * Moves the file to rejected if rejected
     * Moves the file to error dir if catastrophic failure
     */
    public void handleProp(File propFile) {
        Proposal proposal = new Proposal();
        String bd = PropertyKeys.getProperty("dir.basedir");
        String sp = PropertyKeys.getProperty("dir.pr");
        //directories where to move the proposal files to
        File okpath = new File(bd + File.separator + sp + File.separator + "accepted");
        File rejpath = new File(bd + File.separator + sp + File.separator + "rejected");
        File errpath = new File(bd + File.separator + sp + File.separator + "errors");
        String psj = PropertyKeys.getProperty("dir.psj");
        File psjpath = new File(bd + File.separator + psj);
        String isocEmail = System.getProperty("ISOCsmmAddress");

        log.info("==============================================");
        log.debug("\tOK path: " + okpath);
        log.debug("\tRejected path: " + rejpath);
        log.debug("\tError path: " + errpath);
        log.info("Start handling of file: " + propFile.getName());
        try {
            // read proposal from file
            proposal = readProposalFromFile(propFile);
        } catch (ClassNotFoundException cnfe) {
            // something went wrong!
            informProposer(null, // proposal
                    isocEmail, // dest
                    "Error validating proposal -- proposal rejected", // subject
                    propFile.getName(), // logging
                    "The ISOC is sorry to inform you that the system was unable to validate your proposal. " +
                            "Please contact helpdesk@observatory.example.\nError message: ClassNotFoundException: " + cnfe.getMessage(), false);

            String msg = "ClassNotFound exception opening file: " + propFile.getName() + "\nMessage: " + cnfe.getMessage();
            log.error(msg, cnfe);

            //Move the proposal to directory rejected
            move(propFile, new File(rejpath.getAbsolutePath() + File.separator + propFile.getName() + ".ClassNotFound"));
            log.info("Moved file to rejected directory.");
            return;
        } catch (InvalidClassException e) {
            // something went wrong!
            informProposer(null, // proposal
                    isocEmail, // dest
                    "Error validating proposal -- proposal rejected", // subject
                    propFile.getName(), // logging
                    "The ISOC is sorry to inform you that the system was unable to validate your proposal. " +
                            "Please contact helpdesk@observatory.example.\nError message: InvalidClassException: " + e.getMessage(), false);

            String msg = "Invalid class exception opening file: " + propFile.getName() + "\nMessage: " + e.getMessage();
            log.error(msg, e);

            //Move the proposal to directory rejected
            move(propFile, new File(rejpath.getAbsolutePath() + File.separator + propFile.getName() + ".InvalidClass"));
            log.info("Moved file to rejected directory.");
            return;
        } catch (IOException ioe) {
            // something went wrong!
            informProposer(null, // proposal
                    isocEmail, // dest
                    "Error validating proposal -- proposal rejected", // subject
                    propFile.getName(), // logging
                    "The ISOC is sorry to inform you that the system was unable to validate your proposal. " +
                            "Please contact helpdesk@observatory.example.\nError message: IOException: " + ioe.getMessage(), false);

            // something went wrong with the proposal file
            String msg = "IOException opening proposal file: " + propFile.getName() + " -- msg: " + ioe.getMessage();
            log.error(msg, ioe);

            if (!(ioe instanceof FileNotFoundException)) {
                // the file was read but holds no proposal: move it to directory rejected
                move(propFile, new File(rejpath.getAbsolutePath() + File.separator + propFile.getName() + ".IO"));
                log.info("Moved file to rejected directory.");
                return;
            }

            // catastrophic failure --> log the failure
            log.error("The Proposal Loader is exiting due to an IOException! It has to be restarted.");

            // catastrophic failure -> we cannot even gain access to the file
            // so we do not handle the file at all and the loader has to be shut down
            throw new RuntimeException(msg);
        }
        log.info("Read proposal file: " + propFile.getName());

        //get the recipients for the proposal info messages
        String addressee = proposal.getEmailPI();
        if ((proposal.getEmailCC() != null) && (proposal.getEmailCC().length() != 0))
            addressee += "," + proposal.getEmailCC();

        // reject proposals made with an obsolete PGT version
        if (!dataModule.checkPGTVersion(proposal)) {
            proposal.reject(); // mark as rejected
            log.info("Obsolete PGT version in file: " + propFile.getName() + ". Proposal rejected.");
            log.debug(dataModule.getErrors());

            informProposer(null, addressee, // dest
                    "Proposal rejected: PGT version " + proposal.getVersionPGT() + " is obsolete", // subject
                    propFile.getName(), // logging
                    dataModule.getErrors(), false);
            // rejected to directory
            move(propFile, new File(rejpath.getAbsolutePath() + File.separator + propFile.getName() + ".pgt"));
            return;  // do not continue!
        }

        // check the associations of subscription proposals
        String proposalID = proposal.getIdentifier();
        // determine if the proposal has subscriptions
        if ((proposalID != null) && (proposalID.length() > 0) && // sanity checks
                (proposal.isSubscription()) && !dataModule.checkAssociations(proposal)) {
            proposal.reject();
            log.debug("Proposal subscription " + proposalID + " has no or illegal associations.");
            log.debug(dataModule.getErrors());
            informProposer(null, addressee, MessageFactory.illegalAssociationsMessage(), propFile.getName(), dataModule.getErrors(), false);
            // rejected to directory
            move(propFile, new File(rejpath.getAbsolutePath() + File.separator + propFile.getName() + ".pgt"));
            return;  // do not continue!
        }

        //check if the proposer is identical to the one in the DB
        if (!dataModule.checkProposer(proposal)) {
            proposal.reject();
            String msg = "Proposal rejected: Unable to update proposal with ID " + proposalID;
            log.debug(msg);
            informProposer(null, addressee, // dest
                    msg, // subject
                    propFile.getName(), // logging
                    dataModule.getErrors(), false);
            // rejected to directory
            move(propFile, new File(rejpath.getAbsolutePath() + File.separator + propFile.getName()));
            log.info("Proposal " + proposalID + " has different Surname and/or email and/or country. Proposal rejected.");
            return;  // do not continue!
        }

        // checks that the proposal is for an AO currently accepted
        if (!dataModule.checkAO(proposal)) {
            proposal.reject();
            try {
                String msg = "Proposal ID [" +
                        proposal.getIdentifier() +
                        "] rejected: " +
                        "Currently only accepting proposals for AO " + dataModule.getCurrentAO(proposal) + ". " +
                        "If you are trying to update\n" +
                        "an existing proposal in the ISOC database, please check the confirmation e-mail\n" +
                        "for the correct proposal ID. " +
                        "If you are not trying to update an existing proposal, clear\n" +
                        "the Proposal ID field on the Main panel and press  \"Submit Proposal to ISOC\".";
                log.debug(msg);
                informProposer(null, addressee, msg, propFile.getName(), dataModule.getErrors(), false);
            } catch (HibernateException e) {
                log.error(e.getMessage(), e);
                String msg = "Proposal ID [" +
                        proposal.getIdentifier() +
                        "] rejected when checking the AO number specified.\n" +
                        "Please check that a valid proposal ID was specified in the PGT. If you are trying to\n" +
                        "update an existing proposal in the ISOC database, please check the confirmation e-mail\n" +
                        "for the correct proposal ID. " +
                        "If you are not trying to update an existing proposal, clear\n" +
                        "the Proposal ID field on the Main panel and press  \"Submit Proposal to ISOC\".";
                log.debug(msg);
                informProposer(null, addressee, msg, propFile.getName(), dataModule.getErrors(), false);

            }
            // rejected to directory
            move(propFile, new File(rejpath.getAbsolutePath() + File.separator + propFile.getName()));
            log.info("Rejecting proposal based on AO check. Proposal ID: [" + proposal.getIdentifier() + "]");
            return;  // do not continue!
        }

        //checks that the correct Proposal types are checked for associations
        if (proposal.isSubscription() && !dataModule.checkAOofAssociations(proposal)) {
            proposal.reject();
            log.info("Rejecting proposal based on AO check of normal proposal selected");
            log.debug(dataModule.getErrors());
            informProposer(null, addressee, // dest
                    MessageFactory.illegalAOofAssociationsMessage(), // subject
                    propFile.getName(), // logging
                    dataModule.getErrors(), false);
            // rejected to directory
            move(propFile, new File(rejpath.getAbsolutePath() + File.separator + propFile.getName()));
            return;  // do not continue!
        }

        // check the proposal (and return this information)
        Checker checker = Checker.getInstance();
        checker.reset();
        checker.check(proposal);
        CheckMessage[] msgs = checker.messages(CheckMessage.OKAY);
        StringBuffer msg = new StringBuffer();
        //check if there are messages to be stored
        if (msgs.length != 0) {
            for (int i = 0; i < msgs.length; i++) {
                msg.append(msgs[i].getMessage());
                msg.append("\n");
            }
            log.debug("The field WARNINGS will be: " + msg.toString());
        } else {
            log.debug("The field WARNINGS will be null!: " + msg.toString());
        }
        // a status of 2 or higher rejects the proposal
        if (checker.status() >= CheckMessage.WARNING) {
            proposal.reject(); // mark rejected

            // notify proposer
            informProposer(proposal, addressee, // dest
                    "Proposal rejected: Validation checks failed - please check and re-submit", // subject
                    propFile.getName(), // logging
                    "Failed checks:\n" + msg.toString(), false);

            // ( proposal has been rejected to directory )
            move(propFile, new File(rejpath.getAbsolutePath() + File.separator + propFile.getName()));
            log.info(propFile.getName() + " Failed validation checks. -> Rejected");
        } else {
            // accepted.
            log.info("Proposal passes checks");

            // result codes: 0 = success, 1 = failure, 2 = retry later
            int result = PLDDataModule.OK;

            // mark accepted -- we must do this before insert/updating,
            // so the decision dialog is initialized correctly when calling Proposal.getStatus()
            proposal.accept();

            try {
                // let's make sure we get a database connection and we start a transaction
                dataModule.beginTransaction();
            } catch (HibernateException e) {
                // not good, let's abort!
                log.error("Exception opening session and start transaction: " + e.getMessage(), e);
                result = PLDDataModule.ERROR;
            }
            if (result == PLDDataModule.OK) {

                // update or insert?
                if (dataModule.existsWithProposer(proposal)) {
                    //1.- Verify if the proposal is a legacy My Proposals and claim it accordingly
                    //    Report error if it is a confirmation and prompt users to choose the right option
                    if (dataModule.existsConfirmationMYProposal(proposal).size() != 0) {
                        proposal.reject();
                        informProposer(proposal, // proposal
                                addressee, // dest
                                "Trying to submit a confirmation of multi-year proposal not using the correct menu option ", // subject
                                propFile.getName(), // logging
                                dataModule.getErrors(), false);
                        // rejected to directory
                        move(propFile, new File(rejpath.getAbsolutePath() + File.separator + propFile.getName()));
                        log.info("Trying to submit a confirmation of a multi-year proposal not using the correct menu option " + proposal.getIdentifier());
                        dataModule.rollbackChanges(proposal.getIdentifier());
                        return;  // do not continue!
                    }

                    //2.1 claim it (or not...) if it is not a confirmation proposal

                    result = dataModule.claimProposal(proposal.getIdentifier());
                    if (result == PLDDataModule.OK) {
                        // update the proposal itself
                        result = dataModule.updateProposal(proposal);
                        log.info("Updated proposal " + proposal.getIdentifier());
                    } else if (result == PLDDataModule.RETRY) {
                        log.info("Retry proposal " + proposal.getIdentifier() + " later");
                    } else {
                        // this shouldn't happen! we log and throw
                        String message = "Unrecognized return code from claiming proposal " + proposal.getIdentifier() + " . Return code: " + result;
                        log.error(message);
                        throw new RuntimeException(message);
                    }
                } else {
                    /*
                    The proposal may be a confirmation of multi-year proposal !!!
                     */
                    log.debug("Let's see if it is a confirmation of a my proposal...");
                    if (proposal.getConfirmationOf() != null) {
                        log.debug("YES!!! = " + proposal.getConfirmationOf());

                        // claim the original multi-year proposal
                        List<Multiyear> lmy = null;
                        lmy = dataModule.hasMultiyearProposal(proposal.getConfirmationOf());

                        if (lmy.size() != 0) {
                            log.debug("My proposal found = " + lmy.get(0).getId().getMy_id());

                            // In order to claim the my proposal I have to reset the identifier of the xml accordingly
                            proposal.setIdentifier(lmy.get(0).getId().getMy_id());
                            result = dataModule.claimProposal(proposal.getIdentifier());

                            if (result == PLDDataModule.OK) {
                                // update the proposal itself
                                result = dataModule.updateProposal(proposal);
                                log.info("Updated proposal " + proposal.getIdentifier());
                            } else if (result == PLDDataModule.RETRY) {
                                log.info("Retry proposal " + proposal.getIdentifier() + " later");
                            } else {
                                // this shouldn't happen! we log and throw
                                String message = "Unrecognized return code from claiming proposal " + proposal.getIdentifier() + " . Return code: " + result;
                                log.error(message);
                                throw new RuntimeException(message);
                            }
                        } else {
                            log.debug("Confirming proposal not found, let's create one");

                            result = dataModule.insertProposal(proposal);

                            if (result == PLDDataModule.OK) {
                                log.info("Inserted proposal " + proposal.getIdentifier());
                            } else {
                                log.warn("Insert of proposal " + proposal.getIdentifier() + " went wrong. Return code: " + result);
                            }
                        }

                    } else {
                        result = dataModule.insertProposal(proposal);

                        if (result == PLDDataModule.OK) {
                            log.info("Inserted proposal " + proposal.getIdentifier());
                        } else {
                            log.warn("Insert of proposal " + proposal.getIdentifier() + " went wrong. Return code: " + result);
                        }
                    }
                }
            }


            // check that all checks pass -- otherwise for example multiple observations could
            // violate maximum number of obs per user
            if (result == PLDDataModule.OK) {
                if (dataModule.checkBusinessRules(proposal) > 0) {
                    proposal.reject(); // mark as rejected

                    // notify proposer
                    informProposer(proposal, // proposal
                            addressee, // dest
                            "Proposal failed second level validation checks - Please check and re-submit", // subject
                            propFile.getName(), // logging
                            dataModule.getErrors(), false);
                    // REJECTED
                    move(propFile, new File(rejpath.getAbsolutePath() + File.separator + propFile.getName()));
                    result = PLDDataModule.ERROR;
                    log.info("Businessrule check failed for proposal " + proposal.getIdentifier() + "\n" + dataModule.getErrors());
                } else {
                    log.debug("Business rules passed. Writing attachment.");
                    // if so, let's write it to a file in the psj directory (/dir.psj)
                    String extension = proposal.getAttachmentFiletype();
                    File file = new File(psjpath, proposal.getIdentifier() + "_" + proposal.getVersionNum() + "." + extension);
                    try {
                        if (!isWithinDirectory(psjpath, file)) {
                            throw new IOException("Attachment file " + file.getName() + " does not resolve to a location inside " + psjpath);
                        }
                        proposal.writeAttachmentToFile(file);
                        log.debug("Proposal attachment written");
                    } catch (IOException ioe) {
                        result = PLDDataModule.ERROR;
                        // notify ISOC
                        informProposer(null, isocEmail,  // dest
                                "Can't write the attachment of Proposal " + proposal.getIdentifier() + " to file: " + file.getName(), // subject
                                propFile.getName(), // logging
                                "IOException: " + ioe.getMessage(), false);
                        // ( proposal has been moved to the error directory )
                        move(propFile, new File(errpath.getAbsolutePath() + File.separator + propFile.getName() + ".attach"));
                        log.error("Can't write the attachment for proposal " + proposal.getIdentifier());
                    }
                }

                if (result == PLDDataModule.OK) {
                    if (dataModule.saveChanges(proposal.getIdentifier()) != PLDDataModule.OK) {
                        log.warn("Commit failed!");
                        // notify ISOC
                        informProposer(null, isocEmail, // dest
                                "Error saving proposal " + proposal.getIdentifier(), // subject
                                propFile.getName(), // logging
                                dataModule.getErrors(), false);
                        // ( proposal has been moved to the error directory )
                        move(propFile, new File(errpath.getAbsolutePath() + File.separator + propFile.getName() + ".db.commit"));
                        isRunning = false;
                        log.error("The Proposal Loader is exiting due to problem committing proposal! It has to be restarted.");
                        throw new RuntimeException("Can't commit inserted proposal " + proposal.getIdentifier());
                    }

                    // create the mail with the information of the proposal
                    String mailbody = createEmailBody(proposal);

                    // notify the PI
                    informProposer(proposal, addressee, // dest
                            "Proposal " + proposal.getIdentifier() + " passed validation checks", // subject
                            propFile.getName(), // logging
                            mailbody, true);

                    // move file to accepted directory (/dir.pr/accepted)
                    move(propFile,
                            new File(okpath, propFile.getName() + "." + proposal.getIdentifier()));

                    log.info("Let's save warnings if applicable");
                    //Save warnings, if any
                    if (msg.length() > 0) {
                        int res = dataModule.addMsgtoDb(proposal.getIdentifier(), msg);
                        if (res == PLDDataModule.OK) {
                            log.info("Warnings saved");
                        } else {
                            log.info("It was not possible to save warnings");
                        }
                    }
                    // lastly, log successful completion
                    log.info("Proposal handling successfully completed");
                } else {
                    log.info("Rolling back changes in the database");
                    // rollback db
                    if (dataModule.rollbackChanges(proposal.getIdentifier()) == PLDDataModule.ERROR) {
                        log.info("Rollback due to errors...");
                        // notify ISOC
                        informProposer(null, isocEmail, // dest
                                "Can't rollback the insert of Proposal " + proposal.getIdentifier(), // subject
                                propFile.getName(), // logging
                                dataModule.getErrors(), false);

                        // catastrophic failure: rollback impossible
                        move(propFile, new File(errpath.getAbsolutePath() + File.separator + propFile.getName() + ".db.rollback"));

                        throw new RuntimeException("Can't rollback inserted Proposal " + proposal.getIdentifier());
                    }
                }
                log.info("Proposal handling finished OK.");
            } else if (result == PLDDataModule.RETRY) {
                // we just return and wait for the next turn
                log.debug("Retry " + propFile.getName() + " later...");
            } else {
                isRunning = false;
                // notify isoc
                informProposer(null, isocEmail, // dest
                        "Proposal Database problem", // subject
                        propFile.getName(), // logging
                        dataModule.getErrors(), false);

                // rollback db (after the mail: the rollback clears the errors)
                dataModule.rollbackChanges(proposal.getIdentifier());

                // ( proposal has been moved to the error directory )
                move(propFile, new File(errpath.getAbsolutePath() + File.separator + propFile.getName() + ".db"));

                // catastrophic failure -- stop the loader and log the failure
                log
                        .error("The Proposal Loader is exiting due to a database problem! It has to be restarted.");
            }
        }

    }

    /**
     * Cause this instance to stop running.
     */
    public void requestStop() {
        isRunning = false;
    }

    /**
     * Tells whether the given file resolves to a location inside the given directory.
     */
    private static boolean isWithinDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * Inform directly the proposer abot the status of his proposal (email)
     */
    private boolean informProposer(Proposal proposal, String address, String subject, String logging, String message, boolean attachPDF) {
    File file = null;
    String fileName = null;
            
        if (proposal!= null){

            if (attachPDF) {
                log.debug("About to generate the PDF from PHS");
                          
                // create a unique temporary file name
                if ( proposal.getIdentifier().length() > 0 ) {
                    fileName = proposal.getIdentifier();
                }
                else {
                    Date now = new Date();
                    fileName = "tmp-" + m_formatter.format( now );
                }
                
                try{
                    printJasperReport(new String[]{proposal.getIdentifier()});
                    file = new File(fileName + ".pdf");
                    if (file == null) {
                        log.debug("Sorry, it was not possible to create the PDF");
                    } else {
                        log.debug("File created at " + file.getAbsolutePath());
                    }
                } catch (Exception ioe) {
                    log.error(ioe.getMessage(),  ioe);
                }
            } else {
                log.debug("It is not the PDF, we need to replace Obs Positions with PGT");
                Observation observations[] = proposal.getObservationsArray();
                proposal.clearObservationList();
                for( int i = 0; i < observations.length; i++ ) {
                    Source src = observations[i].getSource();
                    Position position = src.getPosition();
                    src.setPosition(position);
                    observations[i].setSource(src);
                    proposal.addObservation( observations[i] );
                }
              
                // create a unique temporary file name
                if ( proposal.getIdentifier().length() > 0 ) {
                    fileName = proposal.getIdentifier();
                }
                else {
                    Date now = new Date();
                    fileName = "tmp-" + m_formatter.format( now );
                }
                
                file = new File(fileName + ".xml");
                // Convert this to XML!
                try {
                    XMLGenerator.saveXMLtoFile(proposal,file);
                } catch (IOException e) {
                    log.error(e.getMessage(), e);
                    return false;
                }

            }
        }
        try {
            String bd = PropertyKeys.getProperty("dir.basedir");
            String md = PropertyKeys.getProperty("dir.mail");
            String mailPath = bd + File.separator + md + File.separator + "generated" + File.separator;

            // TODO: we could delete the files we create IF mail creation went OK and remove the 'tempFile' param from mail process(er)

            // create the mail, with the generated file if any
            EMailer.createEMail(address, subject, logging, message, mailPath, file);

            // done
            return true;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return false;
    }

    public static List<File> printJasperReport(String[] proposalID) {
        return printJasperReport(proposalID, true);
    }

    /**
     * Let's use Jasper Control
     * @return the generated PDF files, or null if the connection could not be set
     */
    static List<File> printJasperReport(String[] proposalID, boolean printObsdetails) {

        log.debug("Let's execute PDF");
        JRControl jrControl = new JRControlForPGT();

        try{
            jrControl.setConnection(dataModule.getConnection());
            Map<String, Object> paramsFromSwitches = new HashMap<String, Object>();
            for (String[] sw : JRPortfolio.ProposalReport.getSwitchables()) {
                String name = sw[1];
                paramsFromSwitches.put(name, Boolean.TRUE);
            }
            // The following parameters appear in the Switchables but in 
            // the main Jasper Control window they appear as being disabled
            // so we need to set the values manually
            paramsFromSwitches.put("printOTE", Boolean.FALSE);
            paramsFromSwitches.put("printObsDetails", new Boolean(printObsdetails));
            jrControl.setDescriptor(JRPortfolio.ProposalReport, paramsFromSwitches);
            jrControl.addKeys(Arrays.asList(proposalID));
            return jrControl.executePDF(null);
            
        } catch ( SQLException e ) {
            log.error("SQLException while setting the connection to JasperReports " + e.toString());
            return null;
        }
    }

    /**
     * Read the file and reconstruct the proposal.
     * The file is first read as XML; if that fails, it is read with Proposal.readFromFile.
     * @param file the proposal file
     * @return the proposal read from the file
     * @throws InvalidClassException
     * @throws IOException
     * @throws ClassNotFoundException
     */
    private Proposal readProposalFromFile(File file) throws InvalidClassException, IOException, ClassNotFoundException {
        try {
            Proposal proposal = new XMLLoader().loadXMLToProposal(file);
            if (proposal != null) {
                return proposal;
            }
        } catch (Exception failureXml) {
            // not a proposal in XML: read below as a serialised one
        }
        return Proposal.readFromFile(file);
    }

}
