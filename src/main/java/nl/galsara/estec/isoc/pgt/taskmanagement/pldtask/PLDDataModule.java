package nl.galsara.estec.isoc.pgt.taskmanagement.pldtask;

import esa.isoc.persist.Domain;
import esa.isoc.persist.dao._RootDAO;
import esa.isoc.persist.dao.base.BaseDomainDAO;
import esa.isoc.persist.hibernate.UserConnectionSessionFactory;
import esa.isoc.persist.iodb.ED;
import esa.isoc.persist.iodb.dao.EDDAO;
import esa.isoc.persist.iodb.dao.base.BaseEDDAO;
import esa.isoc.persist.proposal.AbstractProposal;
import esa.isoc.persist.proposal.AdditionalCoordinatedTime;
import esa.isoc.persist.proposal.Address;
import esa.isoc.persist.proposal.Command;
import esa.isoc.persist.proposal.CommandId;
import esa.isoc.persist.proposal.CommandParameter;
import esa.isoc.persist.proposal.CommandParameterId;
import esa.isoc.persist.proposal.Mode;
import esa.isoc.persist.proposal.Multiyear;
import esa.isoc.persist.proposal.MultiyearId;
import esa.isoc.persist.proposal.ObservationId;
import esa.isoc.persist.proposal.PgtMessages;
import esa.isoc.persist.proposal.PrimeInstrument;
import esa.isoc.persist.proposal.ProposalCategory;
import esa.isoc.persist.proposal.ProposalSubscription;
import esa.isoc.persist.proposal.SourceExtentType;
import esa.isoc.persist.proposal.SourceStatus;
import esa.isoc.persist.proposal.SubscriptionSource;
import esa.isoc.persist.proposal.dao.CommandDAO;
import esa.isoc.persist.proposal.dao.InstrumentDAO;
import esa.isoc.persist.proposal.dao.ModeDAO;
import esa.isoc.persist.proposal.dao.MultiyearDAO;
import esa.isoc.persist.proposal.dao.ObservationDAO;
import esa.isoc.persist.proposal.dao.ProposalDAO;
import esa.isoc.persist.proposal.dao.ProposalSubscriptionDAO;
import esa.isoc.persist.proposal.dao.base.BaseAddressDAO;
import esa.isoc.persist.proposal.dao.base.BaseCommandDAO;
import esa.isoc.persist.proposal.dao.base.BaseMultiyearDAO;
import esa.isoc.persist.proposal.dao.base.BaseObservationDAO;
import esa.isoc.persist.proposal.dao.base.BaseObservationStatusDAO;
import esa.isoc.persist.proposal.dao.base.BasePLDObservationTypeDAO;
import esa.isoc.persist.proposal.dao.base.BasePLDPatternDAO;
import esa.isoc.persist.proposal.dao.base.BasePgtMessagesDAO;
import esa.isoc.persist.proposal.dao.base.BasePrimeInstrumentDAO;
import esa.isoc.persist.proposal.dao.base.BaseProposalCategoryDAO;
import esa.isoc.persist.proposal.dao.base.BaseProposalDAO;
import esa.isoc.persist.proposal.dao.base.BaseProposalStatusDAO;
import esa.isoc.persist.proposal.dao.base.BaseProposalSubscriptionDAO;
import esa.isoc.persist.proposal.dao.base.BaseSourceExtentTypeDAO;
import esa.isoc.persist.proposal.dao.base.BaseSourceStatusDAO;
import esa.isoc.util.DbmsOutput;
import esa.isoc.util.Formatter;
import esa.isoc.util.ProposalIdentifierEncoding;
import esa.isoc.util.SoftwareVersionBean;
import esa.isoc.util.sky.Position;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.ObjectNotFoundException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.Transaction;
import net.sf.hibernate.UnresolvableObjectException;
import net.sf.hibernate.cfg.Configuration;

import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.MessageFactory;
import nl.galsara.estec.isoc.pgt.observations.Dataright;
import nl.galsara.estec.isoc.pgt.observations.Instrument;
import nl.galsara.estec.isoc.pgt.observations.Observation;
import nl.galsara.estec.isoc.pgt.observations.Parameter;
import nl.galsara.estec.isoc.pgt.observations.Source;
import nl.galsara.estec.isoc.pgt.proposals.Proposal;
import nl.galsara.estec.isoc.pgt.utils.Constants;
import nl.galsara.estec.isoc.pgt.utils.Keys;
import nl.galsara.estec.isoc.pgt.utils.PropertyKeys;

import oracle.jdbc.driver.OracleDriver;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Data Module for the PLD-task.
 */
public class PLDDataModule {

    private static PLDDataModule dataModule = null;

    private PreparedStatement sql_proposalVersion;

    private PreparedStatement sql_proposalExists;

    private CallableStatement sql_checkProposal;

    private PreparedStatement sql_ruleReport;

    private PreparedStatement sql_countries;

    private Connection connection = null;

    private Session session = null;

    private Transaction transaction = null;

    /**
     * Messages from the latest operation. Most public operations clear it first, and getErrors
     * returns its content.
     */
    private final StringBuffer errorBuffer;

    /**
     * Pads observation numbers to at least four digits: 7 gives "0007" and 12345 gives "12345".
     */
    private final DecimalFormat obsnoDecimalFormat;

    /**
     * individual return value
     */
    public static final int OK = 0;

    /**
     * individual return value
     */
    public static final int ERROR = 1;

    /**
     * If PLD was unable to claim a proposal because it was locked in the
     * database, the return value will be RETRY. If this value is returned, the
     * user should be offered the opportunity to retry.
     */
    public static final int RETRY = 2;

    /**
     * Internal state of the claimProposal loop; claimProposal never returns it.
     */
    public static final int WAIT = 3;

    /**
     * Vendor error code from SQLException.getErrorCode() for a rejected logon; getConnection only
     * uses it to choose a log message.
     */
    public static final int LOGON_ERROR = 1017;

    /**
     * Vendor error code from SQLException.getErrorCode() meaning the database user already has a
     * session; getConnection only uses it to choose a log message.
     */
    public static final int ALREADY_CONNECTED_ERROR = 2391;

    /**
     * Flag indicating if there is a JEM-X 1 unit active on Integral.
     */
    private static boolean jemx1Active = true;

    /**
     * Flag indicating if there is a JEM-X 2 unit active on Integral.
     */
    private static boolean jemx2Active = false;

    private final UserConnectionSessionFactory sessionFactory;

    /**
     * Facility for obtaining 'virtual locks' for proposals. Used to ensure that
     * only one client application edits the proposal at the same time. The
     * Hibernate Session alone will not keep track of proposal locks across
     * sessions.
     */
    private final Lock lockFacility;

    /**
     * The proposals claimed since the last release (releaseProposal frees them all).
     */
    private final Set<String> claimed = new HashSet<String>();

    private static Log log = LogFactory.getLog(PLDDataModule.class.getName());

    /**
     * Sets up Hibernate, the database connection, the lock facility and the
     * active JEM-X units.
     * 
     * @throws HibernateException
     *             if there is a problem initializing the relational mapping
     *             framework.
     * @throws SQLException
     *             if the database connection cannot be opened.
     */
    private PLDDataModule() throws HibernateException, SQLException {
        // errorBuffer and obsnoDecimalFormat are set up first, before any database work.
        this.errorBuffer = new StringBuffer();
        this.obsnoDecimalFormat = new DecimalFormat("0000");
        // Now configure Hibernate and open a session.
        Configuration config = new Configuration();
        // Configures settings from hibernate.cfg.xml
        config.configure();
        SessionFactory hibSessionFactory = config
                .buildSessionFactory();
        // sessionFactory must be assigned before getConnection is called, because getConnection
        // reads it. The JDBC connection and Hibernate factory are installed only if the shared
        // instance does not already have them. The Hibernate configuration is still built on every
        // construction.
        sessionFactory = UserConnectionSessionFactory.getInstance();
        if (sessionFactory.getConnection() == null) {
            sessionFactory.setConnection(getConnection());
        }
        if (sessionFactory.getSessionFactory() == null) {
            sessionFactory.setSessionFactory(hibSessionFactory);
        }
        // The DAOs must be initialised before the domain lookup below and before any later DAO
        // use.
        _RootDAO.initialize(sessionFactory);
        sessionFactory.openSession().close();
        // Set up the lock facility class (used to keep track of locks on
        // proposals in a way that is independent of each Hibernate Session).
        this.lockFacility = Lock.getInstance(sessionFactory);
        // Check which JEM-X is active, after connection to the server.
        final Domain domainEntry = BaseDomainDAO.getInstance().load(
                "activeJEMX");
        // Domain value "K" means only JEM-X 2 is active and "B" means both are. Any other value
        // means only JEM-X 1. The flags set here are static, and the static observation methods
        // (insertObs, fillPHSObservation, insertParameters) read them. Those methods therefore
        // depend on getInstance having run.
        if (domainEntry.getValue().equals("K")) {
            log.info("JEM-X 2 is the active JEM-X.");
            PLDDataModule.jemx2Active = true;
            PLDDataModule.jemx1Active = false;
        } else if (domainEntry.getValue().equals("B")) {
            log.info("Both JEM-X unit active.");
            PLDDataModule.jemx2Active = true;
            PLDDataModule.jemx1Active = true;
        } else {
            log.info("JEM-X 1 is the active JEM-X.");
            PLDDataModule.jemx2Active = false;
            PLDDataModule.jemx1Active = true;
        }
        if (!PLDDataModule.jemx1Active && !PLDDataModule.jemx2Active) {
            throw new IllegalStateException(
                    "Cannot continue without at least one JEM-X unit active");
        }
        // This comes last because it prepares statements on the connection obtained through the
        // session factory set up above.
        initPreparedSql();
    }

    /**
     * Returns the single instance of the data module, creating it if needed.
     */
    public static PLDDataModule getInstance()
            throws HibernateException, SQLException {
        // close() resets dataModule to null. The next call then builds a fresh module, which
        // reconnects and re-reads the active JEM-X units.
        if (dataModule == null) {
            dataModule = new PLDDataModule();
        }
        return dataModule;
    }

    /**
     * In this method, Sql statements are prepared and stored, in order to be
     * reused later.
     */
    private void initPreparedSql() {
        try {
            Connection c = getConnection();
            String sql = "select versno from prop where id = ?";
            sql_proposalVersion = c.prepareStatement(sql);
            sql = "select count(id)"
                    + "from prop p, addr a where p.id = ? and upper(replace(a.surname,' ','')) = ? "
                    + "and upper(replace(a.email, ' ', '')) = ? and upper(replace(a.country, ' ', '')) = ? and p.addr_ikey=a.ikey and p.status='V'";
            sql_proposalExists = c.prepareStatement(sql);
            sql = "call p_check_proposal(?)";
            sql_checkProposal = c.prepareCall(sql);
            sql = "select ruleno,prop_id,obsno,descr from rulereport";
            sql_ruleReport = c.prepareStatement(sql);
            sql = "select country from country order by country";
            sql_countries = c.prepareStatement(sql);
        } catch (SQLException sqle) {
            log.error(sqle.getMessage(), sqle);
            throw new RuntimeException(sqle);
        }
    }

    /**
     * Returns a connection to the database used by the PLD plug in
     */
    public Connection getConnection() throws SQLException {
        // The connection held by the shared session factory is reused when present. Otherwise a
        // thin Oracle connection is opened from the URL suffix in the "Dbuserpwd" property.
        // Auto-commit is switched off so that only saveChanges and rollbackChanges commit or roll
        // back.
        connection = sessionFactory.getConnection();
        if (connection == null) {
            final String url = "jdbc:oracle:thin:"
                    + PropertyKeys.getProperty("Dbuserpwd");
            // The URL contains the credentials, so it is not logged.
            log.debug("Opening database connection");
            try {
                DriverManager.registerDriver(new OracleDriver());
                connection = DriverManager.getConnection(url);
                connection.setAutoCommit(false);
                new DbmsOutput(connection).disable();
            } catch (SQLException e) {
                // Both vendor codes are compared with SQLException.getErrorCode() only to log a
                // clearer cause. The exception is always rethrown.
                if (e.getErrorCode() == ALREADY_CONNECTED_ERROR) {
                    log.error("The plddeamon user is already connnected."
                            + " Ensure no other instance of PLD is running.");
                } else if (e.getErrorCode() == LOGON_ERROR) {
                    log.error("The username and/or password in the "
                            + "properties file is wrong.");
                }
                throw e;
            }
        }
        return connection;
    }

    /**
     * Initialize the Hibernate session.
     * 
     * @throws HibernateException
     *             if there are problems with the Hibernate session.
     */
    public void beginTransaction() throws HibernateException {
        session = sessionFactory.openSession();
        transaction = session.beginTransaction();
    }

    /**
     * Closes the connection to the database
     */
    public void close() {
        try {
            // closing prepared statements
            if (sql_proposalVersion != null) {
                sql_proposalVersion.close();
            }
            if (sql_proposalExists != null) {
                sql_proposalExists.close();
            }
            if (session != null) {
                session.close();
            }
            // After this reset, the next getInstance builds a new module.
            dataModule = null;
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
        } catch (HibernateException e) {
            log.error(e.getMessage(), e);
        }

    }

    /**
     * clear the message buffer.
     */
    private void clearErrorBuffer() {
        // Empties the buffer in place; the buffer object itself is kept.
        this.errorBuffer.delete(0, this.errorBuffer.length());
    }

    /**
     * 
     * @return the messages colected by the PLD plugin
     */
    public String getErrors() {
        return this.errorBuffer.toString();
    }

    /**
     * test if a proposal id exists and if the proposer has the same data
     * 
     * @param p
     *            proposal
     * @return true if the proposer has the same data as the proposer of the
     *         existing proposal
     */
    public boolean existsWithProposer(Proposal p) {
        // The match requires exactly one row. That row must be a proposal with this ID and status
        // 'V' whose PI surname, e-mail and country are equal after removing spaces and uppercasing
        // on both sides, so "van Dijk" and "VANDIJK" match. Any SQL error gives false.
        boolean result = false;
        ResultSet r = null;
        String id = p.getIdentifier();
        String sn = p.getSurnamePI();
        String em = p.getEmailPI();
        String cty = p.getCountryPI().getKey();
        log.debug("Data of proposal: " + id + " " + sn + " " + em + " " + cty
                + "!!!!");
        if (p.getIdentifier() == null) {
            p.setIdentifier("");
        }
        try {
            // Check and warn if closed, method will throw exception by itself
            if (getConnection().isClosed()) {
                log.warn(" Connection is closed");
            }
            this.sql_proposalExists.setString(1, id);
            this.sql_proposalExists.setString(2, sn.replaceAll(" ", "")
                    .toUpperCase());
            this.sql_proposalExists.setString(3, em.replaceAll(" ", "")
                    .toUpperCase());
            this.sql_proposalExists.setString(4, cty.replaceAll(" ", "")
                    .toUpperCase());
            r = sql_proposalExists.executeQuery();
            sql_proposalExists.clearParameters();
            if (r.next()) {
                result = (r.getInt(1) == 1);
            }
        } catch (SQLException sqle) {
            log.error(sqle.getMessage(), sqle);
        } finally {
            try {
                sql_proposalExists.clearParameters();
                if (r != null) {
                    r.close();
                }
            } catch (SQLException e1) {
                log.error(e1.getMessage(), e1);
            }
        }
        return result;
    }

    /**
     * Returns a list of countries from the database
     */
    public List<String> getCountries() {
        List<String> result = new ArrayList<String>();
        ResultSet r = null;
        try {
            // The countries come back in database order. An SQL error yields the rows read so far,
            // possibly none.
            r = sql_countries.executeQuery();
            while (r.next()) {
                result.add(r.getString(1));
            }
        } catch (SQLException sqle) {
            log.error(sqle.getMessage(), sqle);
        } finally {
            try {
                this.sql_countries.clearParameters();
                if (r != null) {
                    r.close();
                }
            } catch (SQLException e1) {
                log.error(e1.getMessage(), e1);
            }
        }
        return result;
    }

    /**
     * Find the multi-year entries for which the given proposal is a
     * confirmation.
     * 
     * @param p
     *            ConfirmationProposal
     * @return the matching multi-year entries, or null on a Hibernate error
     */
    public List<Multiyear> existsConfirmationMYProposal(Proposal p) {
        // null means a Hibernate error, while an empty list means no match. Callers must tell the
        // two apart. The session field must be open.
        List<Multiyear> lmy = null;
        try {
            lmy = BaseMultiyearDAO.getInstance().findMultiyearForConfirmation(
                    p.getIdentifier(), session);
        } catch (HibernateException e) {
            log.error(e.getMessage(), e);
        }
        return lmy;
    }

    public List<Multiyear> hasMultiyearProposal(String id) {
        // Returns null on a Hibernate error, or the list found through the open session field.
        List<Multiyear> lmy = null;
        try {
            lmy = BaseMultiyearDAO.getInstance().findConfirmationForMultiyear(
                    id, session);
        } catch (HibernateException e) {
            log.error(e.getMessage(), e);
        }
        return lmy;
    }

    /**
     * returns the version number of a proposal
     * 
     * @param pid
     *            id of the proposal
     * @return version of the proposal
     * @throws RuntimeException
     *             if no version is returned from the database
     */
    public int getVersion(String pid) {
        int ver = 0;
        ResultSet r = null;
        try {
            // A missing proposal is turned into a RuntimeException rather than a version of 0.
            this.sql_proposalVersion.setString(1, pid);
            r = sql_proposalVersion.executeQuery();
            if (!r.next()) {
                String msg = "Can't find proposal " + pid;
                log.error(msg);
                throw new RuntimeException(msg);
            }
            ver = r.getInt(1);
        } catch (SQLException sqle) {
            log.error(sqle.getMessage(), sqle);
            throw new RuntimeException(sqle);
        } finally {
            try {
                if (r != null) {
                    r.close();
                }
            } catch (SQLException e) {
                log.warn("Ignoring exception: " + e.getMessage(), e);
            }
        }
        return ver;
    }

    /**
     * Returns the user with the claim on the proposal id in the database. If
     * the proposal is not claimed by anyone, the empty string is returned.
     * 
     * @param propId
     *            Proposal whiche claim shall be determined.
     * @return User with claim on the proposal or the empty string if no one has
     *         claimed the proposal.
     */
    public String getUserWithClaim(String propId) throws SQLException,
            HibernateException {
        String userName = "";
        // The claim is reported by the f_check_rowid function for the proposal row. No row, or no
        // claim, gives the empty string.
        final PreparedStatement s = session.connection().prepareStatement(
                "select f_check_rowid(rowid,'PROP') as username from prop where id = ?");
        s.setString(1, propId);
        final ResultSet rs = s.executeQuery();
        if (rs.next()) {
            userName = rs.getString("username");
            log.debug("Proposal " + propId + " claimed by user " + userName);
        } else {
            log.debug("Proposal " + propId + " not yet locked.");
        }
        return userName;
    }

    /**
     * Try to get a lock on a proposal.
     * 
     * @param id
     *            Proposal identifier to be locked.
     * @return 0 if locked successfully, RETRY if the proposal stayed locked
     */
    public int claimProposal(final String id) {
        int result = WAIT;
        int tries = 0;
        boolean gotLock;
        clearErrorBuffer();
        // The result starts as WAIT and the loop runs until it changes, so only OK or RETRY is
        // ever returned. A failed request sleeps 30 s for attempts 0, 1 and 2. The fourth failure
        // gives RETRY, after 4 requests and about 90 s. An interrupt only cuts the current sleep
        // short; the next attempt still follows.
        while (result == WAIT) {
            gotLock = this.lockFacility.requestProp(id);
            if (gotLock) {
                result = OK;
                claimed.add(id);
                log.debug("PLD has been granted lock on proposal " + id);
            } else {
                // Wait 30 s between attempts.
                if (tries < 3) {
                    log.debug("Proposal " + id + " locked by user "
                            + this.lockFacility.getBlockingPropUser(id)
                            + ". Attempt: " + tries + " out of 3");
                    tries++;
                    try {
                        Thread.sleep(30000);
                    } catch (InterruptedException e) {
                        log.debug("InterruptedException");
                    }
                } else {
                    result = RETRY;
                }
            }
        }
        return result;
    }

    /**
     * check the business rules in the database
     * 
     * @param p
     * @return number of errors
     * @throws RuntimeException
     *             on database errors
     */
    public int checkBusinessRules(Proposal p) {
        clearErrorBuffer();
        ResultSet r = null;
        int cnt = 0;
        log.debug("Checking database businessrules for " + p.getIdentifier());
        try {
            // p_check_proposal fills the rulereport table, which is then read in full without a
            // proposal filter. Each row adds one line to the error buffer and counts as one error.
            // Zero rows means no violation.
            this.sql_checkProposal.setString(1, p.getIdentifier());
            sql_checkProposal.execute();
            sql_checkProposal.clearParameters();
            r = sql_ruleReport.executeQuery();
            if (r.next()) {
                this.errorBuffer.append("Business rules violation detected:\n");
                do {
                    this.errorBuffer.append(r.getString(1));
                    this.errorBuffer.append(" observation: ");
                    this.errorBuffer.append(r.getString(2));
                    this.errorBuffer.append(" ");
                    this.errorBuffer.append(r.getString(3));
                    this.errorBuffer.append(" Reason: ");
                    String message = r.getString(4);
                    // The database wording is replaced, because "Unknown" has another meaning in
                    // PGT.
                    if (message.contains("Source name unknown")) {
                        message = message
                                .replaceAll("Source name unknown",
                                        "\"Unknown\" is already used in PGT for a"
                                                + "nother meaning: please use the term \"New\" if "
                                                + "the source is not known. ");
                    }
                    this.errorBuffer.append(message);
                    this.errorBuffer.append("\n");
                    cnt++;
                } while (r.next());
            }
        } catch (SQLException sqle) {
            log.error(sqle.getMessage(), sqle);
            throw new RuntimeException(sqle);
        } finally {
            try {
                if (r != null) {
                    r.close();
                }
            } catch (SQLException e) {
                log.error(e.getMessage(), e);
            }
        }
        log.info("Found " + cnt + " error(s)");
        return cnt;
    }

    /**
     * Insert the proposal header (not including observations) into the
     * database.
     * 
     * @param proposalPGT
     *            The proposal to insert
     * @throws HibernateException
     */
    private void insertProp(final Proposal proposalPGT)
            throws HibernateException {
        log.info("Inserting proposal " + proposalPGT.getIdentifier());
        if (proposalPGT.isSubscription()) {
            log.info("This is a subscription to a normal proposal.");
        }
        final AbstractProposal entity;
        if (proposalPGT.isSubscription()) {
            entity = new ProposalSubscription();
        } else {
            entity = new esa.isoc.persist.proposal.Proposal();
        }
        entity.setId((proposalPGT.getIdentifier()));
        // Replace non-ASCII characters in the abstract with a regular space.
        entity.setAbstractText(Formatter.replaceNonAsciiWith(proposalPGT
                .getAbstract(), " "));
        entity.setTitle((proposalPGT.getTitle()));
        entity.setPgtVersion((proposalPGT.getVersionPGT()));
        entity.setJustFile((proposalPGT.getAttachmentFilename()));
        entity.setJustFileType(proposalPGT.getAttachmentFiletype());
        entity.setXMM(proposalPGT.getRequestXMM());
        entity.setXmmTime(new Integer(proposalPGT.getXmmTime()));
        Set<AdditionalCoordinatedTime> additionalCoordinatedTime = new HashSet<AdditionalCoordinatedTime>();
        for (Map.Entry<String, Integer> entry : proposalPGT.getAdditionalTimeCoordinated().entrySet())
        {
            additionalCoordinatedTime.add(new AdditionalCoordinatedTime(entry.getKey(), entry.getValue(), entity));
        }
        entity.setAdditionalCoordinatedTime(additionalCoordinatedTime);
        final ProposalCategory propCat = BaseProposalCategoryDAO.getInstance()
                .loadByPldKey(proposalPGT.getCategory().getKey(), session);
        entity.setCategory(propCat);
        // A co-investigator text equal to the default message (ignoring case) is stored as empty.
        // updateProp stores the text unchanged.
        entity.setCoIs(proposalPGT.getCoInvestigators().equalsIgnoreCase(
                MessageFactory.defaultCoIsMessage()) ? "" : proposalPGT
                .getCoInvestigators());
        entity.setNumCois(new Integer(proposalPGT.getNumberCoInvestigators()));
        // Each new proposal starts at version 1 with status "V". updateProp later increments the
        // version from the value stored in the database.
        entity.setVersion(new Integer(1));
        entity.setAmalgCap("Y");
        entity.setStatus(BaseProposalStatusDAO.getInstance().load("V", session));
        entity.setAddress(obtainPIAddress(proposalPGT));
        if (proposalPGT.isSubscription()) {
            BaseProposalSubscriptionDAO.getInstance().save(
                    (ProposalSubscription) entity, session);
            // Associate proposal
            for (String id : proposalPGT.getAssociations()) {
                final esa.isoc.persist.proposal.Proposal association = BaseProposalDAO
                        .getInstance().load(id, session);
                // The associated proposal is fully loaded before its subscriber collection is
                // changed and the proposal is updated.
                Hibernate.initialize(association);
                association
                        .addToSubscribers((ProposalSubscription) entity);
                session.update(association);
            }
            log.info("Inserted proposal subscription with ID "
                    + entity.getId());
        } else {
            BaseProposalDAO.getInstance().save(
                    (esa.isoc.persist.proposal.Proposal) entity, session);
            log.info("Inserted proposal with ID " + entity.getId());
        }
        session.flush();
        log.info("Done. (" + entity.getId() + ")");
    }

    /**
     * Search for an address corresponding to the proposal PI. If an address is
     * found, update it with information from the proposal. If no address is
     * found, create a new one. The address is saved before it is returned.
     * 
     * @param pgtProp
     * @return Address found or created.
     * @throws HibernateException
     *             If there is a problem finding or saving the Address.
     */
    private Address obtainPIAddress(final Proposal pgtProp)
            throws HibernateException {
        // Search for existing entry
        final String surname = pgtProp.getSurnamePI();
        final String email = pgtProp.getEmailPI();
        final String country = pgtProp.getCountryPI().getKey();
        // The PI address is looked up by surname, e-mail and country, and the first match is
        // reused. Every insert or update overwrites the remaining PI fields with the latest
        // submission's values, so proposals sharing this address see the change.
        final List<?> addresses = BaseAddressDAO.getInstance().find(surname,
                email, country, session);
        Address piAddress = null;
        if ((addresses != null) && (addresses.size() > 0)) {
            piAddress = (Address) addresses.iterator().next();
        } else {
            piAddress = new Address();
            piAddress.setSurname(surname);
            piAddress.setCountry(country);
            piAddress.setEmail(email);
        }
        // Update address information with that of the PI in the proposal
        // (again).
        piAddress.setFirstname(pgtProp.getFirstNamesPI());
        piAddress.setTitle(pgtProp.getTitlePI());
        piAddress.setFaxNumber(pgtProp.getFaxPI());
        piAddress.setPhoneNumber(pgtProp.getTelephonePI());
        piAddress.setPostalCode(pgtProp.getPostcodePI());
        piAddress.setState(pgtProp.getStatePI());
        piAddress.setCity(pgtProp.getCityPI());
        piAddress.setStreet(pgtProp.getStreetPI());
        piAddress.setInstitute(pgtProp.getInstitutePI());
        piAddress.setDepartment(pgtProp.getDeptPI());
        piAddress.setCcEmail(pgtProp.getEmailCC());
        // Save address.
        BaseAddressDAO.getInstance().save(piAddress, session);
        return piAddress;
    }

    /**
     * Insert the given observation into the database.
     * 
     * @param pgtObs
     *            Observation received from PGT
     * @param multiYear
     *            index of the requested duration to use
     */
    public static void insertObs(final Observation pgtObs,
            final int multiYear, final Session session)
            throws HibernateException {
        final String propId = pgtObs.getProposalID();
        // The first 7 characters of the identifier are taken to be the proposal ID, and the rest
        // is the observation number. This matches how insertProposal and updateProposal build
        // identifiers, as ID plus the padded number. checkAO accepts only 7-character IDs when an
        // ID is given.
        final String obsNo = (pgtObs.getIdentifier()).substring(7);
        log.info("Inserting observation: " + propId + " " + obsNo);
        final ObservationId observationId = new ObservationId();
        observationId.setPropId(propId);
        observationId.setObsno(obsNo);
        final esa.isoc.persist.proposal.Observation observation = new esa.isoc.persist.proposal.Observation(
                observationId);
        log.warn("1 insert phsObs.getJemx2TM" + observation.getJemx2TM());
        log
                .warn("1 insert phsObs.getJemx2Mode"
                        + observation.getJemx2Mode());

        // Fill up the observation object with given observation
        fillPHSObservation(observation, pgtObs, multiYear, session);

        log.warn("2 insert phsObs.getJemx2TM" + observation.getJemx2TM());
        log
                .warn("2 insert phsObs.getJemx2Mode"
                        + observation.getJemx2Mode());

        // Save the observation.
        session.save(observation);
        session.flush();
        // Insert the parameters of JEM-X.
        insertParameters(pgtObs, session);
        session.flush();
    }

    /**
     * Return 0 if NaN, the value itself otherwise.
     * 
     * @param d
     * @return
     */
    private static double checkNaN(final double d) {
        return Double.isNaN(d) ? 0.0 : d;
    }

    /**
     * Fill up the observation object with attributes from PGT observation.
     * 
     * @param phsObs
     *            Observation object which shall be filled in.
     * @param pgtObs
     *            Observation as sent by PGT.
     * @param multiYear
     */
    private static void fillPHSObservation(
            final esa.isoc.persist.proposal.Observation phsObs,
            final Observation pgtObs, final int multiYear, final Session session)
            throws HibernateException {
        // Description
        if (pgtObs.getObsType().getKey().equals(
                Keys.OBS_TYPE_FIXED_TIME.getKey())) {
            phsObs.setDescription(pgtObs.getFixedTimeDescription());
        } else if (pgtObs.getObsType().getKey().equals(
                Keys.OBS_TYPE_TOO.getKey())) {
            phsObs.setDescription(pgtObs.getTOODescription());
        }
        log.warn(pgtObs.isStandardDitherPattern());
        log.warn(pgtObs.getDescDitherPattern());
        phsObs.setDitherPatternJustification(pgtObs.getDescDitherPattern());
        // Source
        final Source source = pgtObs.getSource();
        String sourceName = source.getName();
        // The stored source name is capped at 20 characters, so a 25-character name keeps its
        // first 20. An empty name is stored as "Unspecified".
        if (sourceName.length() > 20) {
            // trim string since DB can only handle 20 chars
            log.warn("Source name of observation "
                    + pgtObs.getIdentifier()
                    + " is longer than can be stored in the DB. Trimming. "
                    + "Source name was: " + sourceName);
            sourceName = sourceName.substring(0, 20);
        } else if (sourceName.length() == 0) {
            sourceName = "Unspecified";
        }
        phsObs.setSourceName(sourceName);
        final SourceExtentType extentType = BaseSourceExtentTypeDAO
                .getInstance().loadWithPldKey(
                        pgtObs.getSource().getExtent().getKey(), session);
        phsObs.setSourceExtent(extentType);
        phsObs.setEnergyRangeMin(checkNaN(pgtObs.getSource()
                .getEnergyRangeMin()));
        phsObs.setEnergyRangeMax(checkNaN(pgtObs.getSource()
                .getEnergyRangeMax()));
        phsObs
                .setSourcePhotonIndex(checkNaN(pgtObs.getSource().getIndex()));

        if (null != pgtObs.getSource().getLineEnergy()) {
            phsObs.setLineEnergy(checkNaN(pgtObs.getSource().getLineEnergy()));
        }
        if (null != pgtObs.getSource().getLineWidth()) {
            phsObs.setLineWidth(checkNaN(pgtObs.getSource().getLineWidth()));
        }
        phsObs.setFlux(checkNaN(pgtObs.getSource().getFlux()));
        // multiYear selects the entry of the requested-duration array: 0 for a normal proposal, 1
        // for a "66" scratch proposal. A confirmation, which updates the scratch proposal, has one
        // entry only, its own year's, and that one is taken.
        phsObs.setRequestedDuration(new Integer(pgtObs.getReqDuration()[Math.min(multiYear, pgtObs.getReqDuration().length - 1)]));
        log.debug("Updated requested time to "
                + phsObs.getRequestedDuration());
        // fillPHSObservation is also used by updateObs. Approved, scheduled and extra time are
        // therefore reset to 0 on every update as well as on insert.
        phsObs.setApprovedDuration(new Integer(0));
        phsObs.setScheduledDuration(new Integer(0));
        phsObs.setExtraTime(new Integer(0));
        if (pgtObs.getSource().getPosition() != null) {
            final Position pos = new Position(pgtObs.getSource().getPosition()
                    .getRa(), pgtObs.getSource().getPosition().getDec());
            phsObs.setPosition(pos);
        } else {
            final Position pos = new Position();
            pos.setNaNPosition();
            phsObs.setPosition(pos);
        }

        // TOO observations are stored with the fixed-time flag set, as are fixed-time ones.
        phsObs.setFixedTime(pgtObs.isFixedTime() || pgtObs.isTOO());
        phsObs
                .setCoordinated(pgtObs.isCoordinatedFlag());
        
        final PrimeInstrument primeInstr = BasePrimeInstrumentDAO.getInstance()
                .loadWithPldKey(pgtObs.getPrimeInst().getKey(), session);
        phsObs.setPrimeInstrument(primeInstr);
        // 1234567890 marks an unset dither orientation.
        if (pgtObs.getDitherOrientationFrom() != Constants.MISSING_INT) {
            phsObs.setDitherOrientationMin(new Integer(pgtObs
                    .getDitherOrientationFrom()));
        }
        if (pgtObs.getDitherOrientationTo() != Constants.MISSING_INT) {
            phsObs.setDitherOrientationMax(new Integer(pgtObs
                    .getDitherOrientationTo()));
        }
        phsObs
                .setSourcePhotonIndex(checkNaN(pgtObs.getSource().getIndex()));
        phsObs.setSourceMagnitude(null);
        phsObs.setSourceVariability(checkNaN(pgtObs.getSource()
                .getVariability()));
        phsObs.setFixedTimeStart(pgtObs.getStartFixedTime());
        // Source extent width, height and OMC window size
        if (!Double.isNaN(pgtObs.getSource().getExtentWidth())) {
            phsObs.setSourceExtentWidth(new Double(pgtObs.getSource()
                    .getExtentWidth()));
        }
        if (!Double.isNaN(pgtObs.getSource().getExtentHeight())) {
            phsObs.setSourceExtentHeight(new Double(pgtObs.getSource()
                    .getExtentHeight()));
        }

        final double omcWindowSize = checkNaN(pgtObs.getSource()
                .getOmcWindowSize());
        phsObs
                .setOmcWindowSize(omcWindowSize);

        // Set the dither pattern
        phsObs.setPattern(BasePLDPatternDAO.getInstance().load(
                pgtObs.getDitherPattern().getKey(), session).getPattern());
        // Set the observation type
        phsObs.setType(BasePLDObservationTypeDAO.getInstance().load(
                pgtObs.getObsType().getKey(), session).getType());
        phsObs.setStatus(BaseObservationStatusDAO.getInstance().load("V"));

        phsObs.setDwellTime(new Integer(0));

        // Instrument parameters
        final Instrument ibis = pgtObs.getIbis();
        setModeAndTM(phsObs, ibis, session);
        final Instrument spi = pgtObs.getSpi();
        setModeAndTM(phsObs, spi, session);
        final Instrument pgtJemx1 = pgtObs.getJemx1();
        final Instrument pgtJemx2 = pgtObs.getJemx2();
        // The JEM-X units are mapped according to the active-unit flags read in the constructor.
        // With both units active, each unit gets the JEM-X 1 mode and data-required flag. With
        // only JEM-X 2 active, the PGT settings of each unit are stored under the other unit's
        // name. Otherwise each unit keeps its own settings.
        if (PLDDataModule.jemx1Active && PLDDataModule.jemx2Active) {
            // Use the JEM-X 1 mode and data flag for both units.
            setModeAndTM(phsObs, pgtJemx2.getName(), pgtJemx1.getMode()
                    .getReference().getKey(), pgtJemx1.dataRequired(), session);
            setModeAndTM(phsObs, pgtJemx1.getName(), pgtJemx1.getMode()
                    .getReference().getKey(), pgtJemx1.dataRequired(), session);
        } else if (PLDDataModule.jemx2Active) {
            // Need to cross the modes and TMs for JEM-X.
            setModeAndTM(phsObs, pgtJemx2.getName(), pgtJemx1.getMode()
                    .getReference().getKey(), pgtJemx1.dataRequired(), session);
            setModeAndTM(phsObs, pgtJemx1.getName(), pgtJemx2.getMode()
                    .getReference().getKey(), pgtJemx2.dataRequired(), session);
        } else {
            setModeAndTM(phsObs, pgtObs.getJemx1(), session);
            setModeAndTM(phsObs, pgtObs.getJemx2(), session);
        }
        final Instrument omc = pgtObs.getOmc();
        setModeAndTM(phsObs, omc, session);
        // Set the JEM-X proposal flag on.
        phsObs.setUseActiveJEMX(new Integer(1));
    }

    /**
     * Look up the PHS mode matching the PGT mode key of the instrument and set
     * the mode, the data-required flag and the default TM on the observation.
     * 
     * @param obs
     *            observation to fill in
     * @param instr
     *            instrument as sent by PGT
     */

    private static void setModeAndTM(final esa.isoc.persist.proposal.Observation obs,
            final Instrument instr, final Session session)
            throws HibernateException {
        setModeAndTM(obs, instr.getName(), instr.getMode().getReference()
                .getKey(), instr.dataRequired(), session);
    }

    private static void setModeAndTM(final esa.isoc.persist.proposal.Observation obs,
            final String pgtInstr, final String pgtModeKey,
            final boolean dataRequired, final Session session)
            throws HibernateException {

        final ModeDAO modeDAO = ModeDAO.getInstance();
        log.warn(" pgtModeKey: "+pgtModeKey+" : pgtInstr: "+pgtInstr);

        final esa.isoc.persist.proposal.Instrument phsInstr = InstrumentDAO.getInstance().loadWithName(
                pgtInstr, session);
        final List<Mode> phsModes = modeDAO
                .findForInstrument(phsInstr);
        Mode phsMode = null;
        // A mode whose PLD key equals pgtModeKey must exist for the instrument. If several match,
        // the last one in the list wins.
        for (final Mode mode : phsModes) {
            if (mode.getPLDKey().equals(pgtModeKey)) {
                phsMode = mode;
            }
        }
        log.warn(" phsInstr: "+phsInstr+" : phsMode: "+phsMode);
        log.warn(" dataRequired: "+dataRequired+" : phsMode: "+phsMode);
        obs.setMode(phsInstr.getId(), phsMode.getId().getName());
        obs.setDataRequired(phsInstr, dataRequired);
        // The default TM is taken from the PHS mode.
        log.warn(phsInstr.getName()+" : TM Default "+phsMode.getDefaultTM());
        // The TM is always the default TM of the matched mode, and the default flag is set to
        // match.
        obs.setTM(phsInstr, new Integer(phsMode.getDefaultTM()));
        obs.setUseDefaultTM(phsInstr, true);
    }

    private static void insertParameters(final Observation pgtObs,
            Session session) throws HibernateException {
        Instrument jemx1 = pgtObs.getJemx1();
        Parameter[] pars = (jemx1.getMode()).getParameters();

        CommandDAO cmdDao = BaseCommandDAO.getInstance();
        CommandId cmdId = new CommandId();
        cmdId.setProposalId(pgtObs.getProposalID());
        cmdId.setObservationNumber(pgtObs.getObsno());
        cmdId.setSequenceNumber(1);
        cmdId.setSetNumber(0);

        // Data-taking ED name.
        String EDname;
        String instrum;
        // The command category of all JEM-X parameters is T.
        String calibCateg;
        // Parameter keys from PGT
        String pgtParamPrimMode;
        String pgtParamSecMode;
        // Parameter ids in the database
        String paramPrimMode;
        String paramSecMode;
        // Instrument code (J or K)
        String instrId;
        // All the JEM-X parameters are integers.
        String vtype;
        // Fill variables with either J or K data.
        if (jemx2Active == true) {
            instrId = "K";
            EDname = "LEDATA";
            pgtParamPrimMode = "JEMX1_PARAM_K0009";
            pgtParamSecMode = "JEMX1_PARAM_K0010";
            paramPrimMode = "L0009F";
            paramSecMode = "L0010F";
        } else {
            instrId = "J";
            EDname = "KEDATA";
            pgtParamPrimMode = "JEMX1_PARAM_K0009";
            pgtParamSecMode = "JEMX1_PARAM_K0010";
            paramPrimMode = "K0009F";
            paramSecMode = "K0010F";
        }
        vtype = "E";
        calibCateg = "T";
        cmdId.setInstrumentId(instrId);
        EDDAO edDao = BaseEDDAO.getInstance();
        ED dataTakingED = edDao.load(EDname, session);
        for (int i = 0; i < pars.length; i++) {
            final String thisParam = pars[i].getReference().getKey();
            // Only the two mode parameters are stored; every other JEM-X parameter from PGT is
            // skipped. The primary one gets parameter sequence number 1 and the secondary one gets
            // 2.
            if (thisParam.equals(pgtParamPrimMode)
                    || thisParam.equals(pgtParamSecMode)) {
                Command cmd = null;
                Integer cmdSeqNumber;
                // Each parameter gets a key of its own.
                final CommandParameterId cmdParId = new CommandParameterId();
                cmdParId.setProposalId(pgtObs.getProposalID());
                cmdParId.setObservationNumber(pgtObs.getObsno());
                cmdParId.setEDSequenceNumber(1);
                cmdParId.setSetNumber(0);
                cmdParId.setInstrumentId(instrId);
                cmdId.setEDName(dataTakingED.getName());
                cmdParId.setEDName(dataTakingED.getName());
                if (thisParam.equals(pgtParamPrimMode)) {
                    cmdSeqNumber = new Integer(1);
                    cmdParId.setParameterId(paramPrimMode);
                } else {
                    cmdSeqNumber = new Integer(2);
                    cmdParId.setParameterId(paramSecMode);
                }
                // cmdId has fixed sequence number 1 and set number 0, so both parameters belong to
                // the same command. If no command exists yet, the load throws
                // UnresolvableObjectException. A new command is then built from the duration, next
                // offset and version of the data-taking ED.
                try {
                    cmd = cmdDao.load(cmdId, session);
                } catch (UnresolvableObjectException e) {
                    log.info("Inserting COMMAND with ED: "
                            + dataTakingED.getName());
                    log.info("For prop ID/observation: "
                            + cmdId.getProposalId() + " / "
                            + cmdId.getObservationNumber());
                    cmd = new Command(cmdId);
                    cmd.setDuration(dataTakingED.getDuration());
                    cmd.setOffset(dataTakingED.getNextEDOffset());
                    cmd.setVersion(dataTakingED.getVersion());
                }
                log.info("Inserting parameter with ED/parameter name: "
                        + cmdParId.getEDName() + " / " + cmdParId.getParameterId());
                log.info("...and value: " + pars[i].getValue());

                CommandParameter cmdPar = new CommandParameter(cmdParId);
                cmdPar.setCategory(calibCateg);
                cmdPar.setValueType(vtype);
                cmdPar.setSequenceNumber(cmdSeqNumber);
                cmdPar.setValue(pars[i]
                        .getValue());

                Set parsOfCmd = cmd.getParameters();
                if (parsOfCmd == null) {
                    parsOfCmd = new HashSet();
                }
                parsOfCmd.add(cmdPar);
                cmdDao.saveOrUpdate(cmd, session);
                session.flush();
            }
        }
    }

    /**
     * Method used by the PrivilegedPage to update the number of Co-I's when the
     * user clicks on "reload from plugin" button of proposal applet.
     * 
     * @param pgtProp
     *            (proposal)
     * @throws HibernateException
     */
    public void updateNCoIs(final Proposal pgtProp) throws HibernateException {
        log.info("Updating proposal: " + pgtProp.getIdentifier());
        final AbstractProposal entity;
        if (pgtProp.isSubscription()) {
            entity = BaseProposalSubscriptionDAO.getInstance().load(
                    pgtProp.getIdentifier(), session);
        } else {
            entity = BaseProposalDAO.getInstance().load(
                    pgtProp.getIdentifier(), session);
        }
        // Only the co-investigator count changes. The flush writes it to the database, but nothing
        // is committed until saveChanges.
        entity.setNumCois(new Integer(pgtProp.getNumberCoInvestigators()));
        log.info("About to save updates (this is not the commit yet).");
        session.update(entity);
        session.flush();
        log.debug("Session flushed.");
    }

    /**
     * Update the proposal header in the database to make it correspond to what
     * was sent from PGT.
     * 
     * @param proposalPGT
     *            Proposal object sent from PGT
     * @throws HibernateException
     */
    private void updateProp(final Proposal proposalPGT)
            throws HibernateException {
        // The version number is read from the database and incremented; the
        // new number is also set on the PGT proposal.
        final AbstractProposal entity;
        if (proposalPGT.isSubscription()) {
            entity = BaseProposalSubscriptionDAO.getInstance().load(
                    proposalPGT.getIdentifier(), session);
        } else {
            entity = BaseProposalDAO.getInstance().load(
                    proposalPGT.getIdentifier(), session);
        }
        entity.setAbstractText(Formatter.replaceNonAsciiWith(proposalPGT
                .getAbstract(), " "));
        entity.setTitle(proposalPGT.getTitle());
        entity.setPgtVersion(proposalPGT.getVersionPGT());
        entity.setJustFile(proposalPGT.getAttachmentFilename());
        entity.setJustFileType(proposalPGT.getAttachmentFiletype());
        // XMM time request
        entity.setXMM(proposalPGT.getRequestXMM());
        entity.setXmmTime(new Integer(proposalPGT.getXmmTime()));
        // Coordinated time requests are synchronised by mission name. Say the stored set is {A:20,
        // B:10} and PGT sends {A:30, C:5}. Then A is updated to 30, C is added, and B is removed
        // and deleted.
        final Set<AdditionalCoordinatedTime> storedAdditionalCoordinatedTime = entity
                .getAdditionalCoordinatedTime();
        final Map<String, AdditionalCoordinatedTime> storedAdditionalCoordinatedTimeAsMap = new HashMap<String, AdditionalCoordinatedTime>();
        for (final AdditionalCoordinatedTime act : storedAdditionalCoordinatedTime) {
            storedAdditionalCoordinatedTimeAsMap.put(act.getMissionName(), act);
        }
        for (Map.Entry<String, Integer> entry : proposalPGT.getAdditionalTimeCoordinated().entrySet()) {
            final String missionName = entry.getKey();
            final Integer requestedTime = entry.getValue();
            final AdditionalCoordinatedTime act = storedAdditionalCoordinatedTimeAsMap.get(missionName);
            if (null != act) {
                if (false == act.getRequestedTime().equals(requestedTime)) {
                    log.info(String.format(
                            "Updating coordinated time for %s from %d to %d", 
                            act.getMissionName(), 
                            act.getRequestedTime(),
                            requestedTime));
                    act.setRequestedTime(requestedTime);
                }
            } else {
                log.info(String.format(
                        "Inserting coordinated time request of %d ks for %s",
                        requestedTime,
                        missionName));
                storedAdditionalCoordinatedTime
                        .add(new AdditionalCoordinatedTime(missionName,
                                requestedTime, entity));
            }
        }
        final Set<String> pgtMissionNames = proposalPGT.getAdditionalTimeCoordinated().keySet();
        // The loop iterates the map built above rather than the stored set. Entries can therefore
        // be removed from the set inside the loop without disturbing the iteration.
        for (final Map.Entry<String, AdditionalCoordinatedTime> existingMission : storedAdditionalCoordinatedTimeAsMap
                .entrySet()) {
            if (false == pgtMissionNames.contains(existingMission.getKey())) {
                log.info(String.format("Removing coordinated time request for %s", 
                        existingMission.getKey()));
                // The back-reference is cleared and the entry is taken out of the parent's set
                // before the delete. After the delete, the parent therefore no longer holds the
                // removed request.
                existingMission.getValue().setProposal(null);
                storedAdditionalCoordinatedTime.remove(existingMission
                        .getValue());
                session.delete(existingMission.getValue());
            }
        }
        final ProposalCategory propCat = BaseProposalCategoryDAO
                .getInstance().loadByPldKey(
                        proposalPGT.getCategory().getKey(), session);
        entity.setCategory(propCat);
        entity.setCoIs(proposalPGT.getCoInvestigators());
        entity
                .setNumCois(new Integer(proposalPGT
                        .getNumberCoInvestigators()));
        // The version is read through the prepared JDBC statement, not through the Hibernate
        // entity, and then incremented. A stored version 3 becomes 4. The new number is also
        // written back to the PGT proposal so the caller sees it. getVersion throws
        // RuntimeException if the row is missing.
        int version = getVersion(proposalPGT.getIdentifier());
        version++;
        entity.setVersion(new Integer(version));
        proposalPGT.setVersionNum(version);
        entity.setAddress(obtainPIAddress(proposalPGT));
        if (proposalPGT.isSubscription()) {
            log.debug("Updating assocation info...");
            // The subscription's parent set is replaced as a whole by the current associations.
            // Associations left out of the PGT proposal are therefore dropped.
            Set parents = new HashSet();
            for (String id : proposalPGT.getAssociations()) {
                final esa.isoc.persist.proposal.Proposal association = BaseProposalDAO
                        .getInstance().load(id, session);
                Hibernate.initialize(association);
                log.debug("Adding assocation " + association.getId());
                parents.add(association);
            }
            ((ProposalSubscription) entity).setParents(parents);
        }
        log.debug("Saving updates (this is not the commit yet).");
        session.update(entity);
        session.flush();
        log.debug("InsertParameters done, session flushed.");
    }

    /**
     * Insert the sources specified in the Proposal object from PGT.
     * 
     * @param pgtProp
     *            Proposal object send from PGT.
     * @throws HibernateException
     *             if there are problems with Hibernate, e.g. disconnected
     *             Session.
     */
    private void insertSources(final Proposal pgtProp)
            throws HibernateException {
        DbmsOutput dbOutput = null;
        try {
            // Database output is enabled for the whole loop and printed after each saved source.
            // The finally block disables it even after an SQL error. SQL errors are reported
            // through the error buffer instead of being thrown.
            dbOutput = new DbmsOutput(session.connection());
            dbOutput.enable();
            // Load a subscription object to reuse
            final ProposalSubscription subscr = BaseProposalSubscriptionDAO
                    .getInstance().loadInitialize(pgtProp.getIdentifier(),
                            session);
            final Observation[] obsArray = pgtProp.getObservationsArray();
            for (int i = 0; i < obsArray.length; i++) {
                final Source pgtSource = obsArray[i].getSource();
                final SubscriptionSource source = new SubscriptionSource();
                source.setName(pgtSource.getName());
                // Here the source position must not be null, whereas fillPHSObservation accepts a
                // missing position.
                source.setRa(checkNaN(pgtSource.getPosition().getRa()));
                source.setDec(checkNaN(pgtSource.getPosition().getDec()));
                final SourceExtentType extentType = BaseSourceExtentTypeDAO
                        .getInstance().loadWithPldKey(
                                pgtSource.getExtent().getKey(), session);
                source.setExtentType(extentType);
                source.setExtentWidth(checkNaN(pgtSource.getExtentWidth()));
                source.setExtentHeight(checkNaN(pgtSource.getExtentHeight()));
                final SourceStatus status = BaseSourceStatusDAO.getInstance()
                        .load("V");
                source.setStatus(status);
                source.setEnergyBandMin(checkNaN(pgtSource
                        .getEnergyRangeMin()));
                source.setEnergyBandMax(checkNaN(pgtSource
                        .getEnergyRangeMax()));
                source.setPhotonIndex(checkNaN(pgtSource.getIndex()));
                if (null != pgtSource.getLineEnergy()) {
                    source.setLineEnergy(checkNaN(pgtSource.getLineEnergy()));
                }
                if (null != pgtSource.getLineWidth()) {
                    source.setLineWidth(checkNaN(pgtSource.getLineWidth()));
                }
                source.setFlux(checkNaN(pgtSource.getFlux()));
                source.setMagnitude(checkNaN(pgtSource.getMagnitude()));
                source.setVariability(checkNaN(pgtSource.getVariability()));
                source.setSubscription(subscr);
                log.info("Saving source [" + source.getName()
                        + "] to KP subscription "
                        + source.getSubscription().getId());
                session.save(source);
                log.info("After save, source has ID " + source.getId()
                        + " and references subscription "
                        + source.getSubscription().getId());
                // Print out the log messages of the current dbmsOutput object.
                dbOutput.getResult();
                session.flush();
            }
        } catch (SQLException se) {
            log.error(se.getMessage(), se);
            this.errorBuffer.append("Can't insert sources\n");
            this.errorBuffer.append(se.getMessage());
            this.errorBuffer.append("\n");
        } finally {
            // Disable the dbmsOutout object.
            if (dbOutput != null) {
                try {
                    dbOutput.disable();
                } catch (Exception e) {
                    e.printStackTrace();
                    log.error(e);
                }
            }

        }
    }

    /**
     * Insert the datarights specified in the Proposal object from PGT. Datarigts
     * are implemented by linking sources from different proposals to a subscription.
     * 
     * @param pgtProp
     *            Proposal object send from PGT.
     * @throws HibernateException
     *             if there are problems with Hibernate, e.g. disconnected
     *             Session.
     */
    private void insertDataRights(final Proposal pgtProp) throws HibernateException {
        DbmsOutput dbOutput = null;
        try {
            // Each data right becomes a source attached to the subscription loaded once above. SQL
            // errors go to the error buffer; Hibernate errors propagate to the caller.
            dbOutput = new DbmsOutput(session.connection());
            dbOutput.enable();
            // Load a subscription object to reuse
            final ProposalSubscription subscr = BaseProposalSubscriptionDAO
                    .getInstance().loadInitialize(pgtProp.getIdentifier(),
                            session);
            for (Dataright dr : pgtProp.getDatarights() ) {
                final Source pgtSource = dr.getSource();
                final SubscriptionSource source = new SubscriptionSource();
                source.setName(pgtSource.getName());
                // Unlike insertSources, RA and Dec are passed without checkNaN, so the position
                // values are stored as PGT sends them.
                source.setRa(new Double(pgtSource.getPosition().getRa()));
                source.setDec(new Double(pgtSource.getPosition().getDec()));
                final SourceExtentType extentType = BaseSourceExtentTypeDAO
                        .getInstance().loadWithPldKey(
                                pgtSource.getExtent().getKey(), session);
                source.setExtentType(extentType);
                source.setExtentWidth(checkNaN(pgtSource.getExtentWidth()));
                source.setExtentHeight(checkNaN(pgtSource.getExtentHeight()));
                final SourceStatus status = BaseSourceStatusDAO.getInstance()
                        .load("V", session);
                source.setStatus(status);
                source.setEnergyBandMin(checkNaN(pgtSource
                        .getEnergyRangeMin()));
                source.setEnergyBandMax(checkNaN(pgtSource
                        .getEnergyRangeMax()));
                source.setPhotonIndex(checkNaN(pgtSource.getIndex()));
                if (null != pgtSource.getLineEnergy()) {
                    source.setLineEnergy(checkNaN(pgtSource.getLineEnergy()));
                }
                if (null != pgtSource.getLineWidth()) {
                    source.setLineWidth(checkNaN(pgtSource.getLineWidth()));
                }
                source.setFlux(checkNaN(pgtSource.getFlux()));
                source.setMagnitude(checkNaN(pgtSource.getMagnitude()));
                source.setVariability(checkNaN(pgtSource.getVariability()));
                source.setSubscription(subscr);
                log.info("Saving source [" + source.getName()
                        + "] to KP subscription "
                        + source.getSubscription().getId());
                session.save(source);
                log.info("After save, source has ID " + source.getId()
                        + " and references subscription "
                        + source.getSubscription().getId());
                // Print out the log messages of the current dbmsOutput object.
                dbOutput.getResult();
                session.flush();
            }
        } catch (SQLException se) {
            log.error(se.getMessage(), se);
            this.errorBuffer.append("Can't insert sources\n");
            this.errorBuffer.append(se.getMessage());
            this.errorBuffer.append("\n");
        } finally {
            // Disable the dbmsOutout object.
            if (dbOutput != null) {
                try {
                    dbOutput.disable();
                } catch (Exception e) {
                    e.printStackTrace();
                    log.error(e);
                }
            }

        }
    }


    /**
     * Update the given observation in the database. The observation in the
     * database is compared to the state of the given one and the differences
     * are updated to the database.
     * 
     * @param pgtObs
     *            Observation received from PGT.
     */
    private void updateObs(final Observation pgtObs, final int multiYear)
            throws HibernateException {
        final String pid = pgtObs.getProposalID();
        // Same split as in insertObs: the first 7 characters are the proposal ID and the rest is
        // the observation number. The identifier must already have been set by updateProposal.
        final String ono = (pgtObs.getIdentifier()).substring(7);
        log.info("Updating Observation: " + pid + " / " + ono
                + "multiyear? = " + multiYear);
        final ObservationId obsId = new ObservationId();
        obsId.setPropId(pid);
        obsId.setObsno(ono);
        final esa.isoc.persist.proposal.Observation phsObs = BaseObservationDAO
                .getInstance().load(obsId, session);
        log.warn("1 update phsObs.getJemx2TM" + phsObs.getJemx2TM());
        log.warn("1 update phsObs.getJemx2Mode" + phsObs.getJemx2Mode());
        // Attributes to update include source name and source position (RA, Dec).
        fillPHSObservation(phsObs, pgtObs, multiYear, session);
        session.update(phsObs);
        log.warn("2 update phsObs.getJemx2TM" + phsObs.getJemx2TM());
        log.warn("2 update phsObs.getJemx2Mode" + phsObs.getJemx2Mode());
        insertParameters(pgtObs, session);
    }

    /**
     * Method that inserts the proposal and its observations, or for a
     * subscription its data rights, into the proposal database. For a
     * multi-year proposal the corresponding scratch proposal is inserted as
     * well; for a confirmation proposal the link to the multi-year proposal is
     * stored.
     * 
     * @param proposalPGT
     *            received from PGT
     * @return OK or ERROR
     */
    public int insertProposal(final Proposal proposalPGT) {
        clearErrorBuffer();
        try {
            final DbmsOutput dbOutput = new DbmsOutput(session.connection());
            dbOutput.enable();
            try {
                String id = proposalPGT.getIdentifier();
                // If the proposer has not yet been assigned an ID, insert
                // anyway
                // (after assigning an ID to the proposal).
                if ((id == null) || (id.length() == 0)) {
                    id = proposalPGT.isSubscription() ? BaseProposalSubscriptionDAO
                            .getInstance().nextSubscriptionID(session)
                            : BaseProposalDAO.getInstance().getNewId(
                                    proposalPGT.getType().getKey(), session);
                    proposalPGT.setIdentifier(id);
                }
                // The lock is claimed only after the ID is known, because a new proposal gets its
                // ID just above. Any result other than OK, including RETRY, is reported as ERROR.
                // The lock is released only by saveChanges or rollbackChanges.
                if (claimProposal(id) != OK) {
                    log.error("Failed to claim lock on proposal " + id);
                    return ERROR;
                }
                // Insert proposal header.
                insertProp(proposalPGT);
                log.debug("Proposal inserted = "
                        + proposalPGT.getIdentifier());
                session.flush();
                if (proposalPGT.isSubscription()) {
                    insertDataRights(proposalPGT);
                    dbOutput.getResult();
                    session.flush();
                }
                else {
                    // Insert observations.
                    final Observation[] obs = proposalPGT
                            .getObservationsArray();
                    for (int i = 0; i < obs.length; i++) {
                        // Observation numbers are the 1-based position in the array, padded to
                        // four digits: index 0 gives "0001" and index 11 gives "0012". The
                        // observation identifier becomes the proposal ID followed by this number.
                        // For a 7-character ID such as "ABCDEFG", the second observation is
                        // "ABCDEFG0002".
                        final String obsno = this.obsnoDecimalFormat
                                .format(i + 1);
                        obs[i].setIdentifier(id + obsno);
                        // The duration index is derived from the ID of the proposal being
                        // inserted, not from the observation. A scratch proposal whose ID starts
                        // with "66" uses entry 1 of getReqDuration(), and every other proposal
                        // uses entry 0. For a scratch proposal the PGT duration array must
                        // therefore hold at least two entries.
                        insertObs(obs[i], getDurationIndexDependingOnMY(proposalPGT.getIdentifier()), session);

                        // Let the database update the commands of the
                        // observation.
                        updateCommands(id, obsno);
                        // Print out the log messages of the current dbmsOutput
                        // object.
                        dbOutput.getResult();
                        session.flush();
                    }
                }
            } finally {
                // Disable the dbmsOutout object.
                dbOutput.disable();
            }
            // If there are data rights, create the corresponding subscription.
            if (! proposalPGT.isSubscription() && proposalPGT.getDatarights().size()!=0) {
                // When a normal proposal has data rights, a clone becomes a subscription. Its ID
                // is derived from the proposal ID, its observations are removed, and its only
                // association is the parent. The nested insertProposal clears the error buffer and
                // claims its own lock.
                final Proposal drProposal = (Proposal)proposalPGT.clone();
                drProposal.setIdentifier(getAutoSubscriptionProposalId(drProposal.getIdentifier()));
                log.debug("Creating dr proposal (subscription) with id = " + drProposal.getIdentifier());
                drProposal.setSubscription(true);
                drProposal.getObservations().clear();
                List<String> associations = new ArrayList<String>();
                associations.add(proposalPGT.getIdentifier());
                drProposal.setAssociations(associations);
                if (insertProposal(drProposal) != OK) {
                    return ERROR;
                }
            }
            // if it is MY
            if (!proposalPGT.isSubscription() && proposalPGT.isMultiY() && proposalPGT.getConfirmationOf() == null) {
                String ao = ProposalIdentifierEncoding.getAO(proposalPGT.getIdentifier());

                // Skipped when the AO part of the ID is "66"; see the multi-year condition above.
                if (!"66".equals(ao)) {
                    createAndInsertMultiYearProposal(proposalPGT);

                }

            }
            // if the proposal to be inserted is a confirmation proposal,
            // update the multiyear table
            if (!proposalPGT.isSubscription() && !proposalPGT.isMultiY() && proposalPGT.getConfirmationOf() != null) {
                final MultiyearId myId = new MultiyearId(proposalPGT
                        .getIdentifier(), proposalPGT.getConfirmationOf());
                final Multiyear my = new Multiyear();
                my.setId(myId);
                BaseMultiyearDAO.getInstance().save(my, session);
                session.flush();

            }
            return OK;
        } catch (final SQLException sqle) {
            log.error(sqle.getMessage(), sqle);
            this.errorBuffer.append("Can't insert proposal\n");
            this.errorBuffer.append(sqle.getMessage());
            this.errorBuffer.append("\n");
        } catch (HibernateException e) {
            log.error("Hibernate exception inserting proposal\n", e);
            this.errorBuffer.append("Error inserting proposal\n");
            this.errorBuffer.append(e.getMessage());
            this.errorBuffer.append("\n");
        }
        return ERROR;
    }

    /**
     * Internal method that will launch the scripts which inherit old values for
     * command parameters
     * 
     * @param prop_id
     *            proposal id
     * @param obsno
     *            observation number
     * @throws SQLException
     *             thrown on connection error
     */
    private void updateCommands(final String prop_id, final String obsno)
            throws SQLException {
        log.debug("Updating command for observation " + prop_id + " / " + obsno);

        PreparedStatement stmt = getConnection().prepareStatement(
                "call p_update_commands(?,?)");
        stmt.setString(1, prop_id);
        stmt.setString(2, obsno);
        stmt.executeQuery();
        stmt.close();
    }

    /**
     * Save all changes made to the database.
     * 
     * @param pid
     * @return OK or ERROR
     */
    public int saveChanges(final String pid) {
        int result = ERROR;
        clearErrorBuffer();
        // The steps run in this order: commit the Hibernate transaction, close the session, commit
        // the JDBC connection (auto-commit is off), then release the application lock. If any step
        // throws, releaseProposal is not reached and the lock stays held.
        try {
            log.debug("Committing changes to proposal " + pid);
            transaction.commit();
            session.close();
            getConnection().commit();
            releaseProposal(pid);
            log
                    .info("Saved changes to proposal " + pid
                            + " (result: " + result + ")");
            result = OK;
        } catch (final SQLException sqle) {
            this.errorBuffer.append("Can't save changes for proposal " + pid
                    + "\n");
            this.errorBuffer.append(sqle.getMessage());
            this.errorBuffer.append("\n");
            result = ERROR;
            log.error(sqle.getMessage(), sqle);
        } catch (final HibernateException sqle) {
            this.errorBuffer.append("Can't save changes for proposal " + pid
                    + "\n");
            this.errorBuffer.append(sqle.getMessage());
            this.errorBuffer.append("\n");
            result = ERROR;
            log.error(sqle.getMessage(), sqle);
        }
        return result;
    }

    /**
     * Release the application lock previously claimed for a certain proposal, and those claimed
     * since for the proposals stored with it (its data rights subscription, its scratch proposal).
     * 
     * @param pid
     *            Proposal ID for which the lock shall be released.
     */
    public void releaseProposal(final String pid) {
        claimed.add(pid);
        for (final String id : claimed) {
            log.debug("Releasing application lock on proposal " + id);
            this.lockFacility.releaseProp(id);
        }
        claimed.clear();
        log.debug("Lock on proposal " + pid + " released");
    }

    /**
     * Method that rollback the changes made to proposal the database.
     * 
     * @param pid
     *            id of the proposal to be rolled back
     * @return status of the operation
     */
    public int rollbackChanges(final String pid) {
        log.info("Rolling back changes to database");
        int result = ERROR;
        clearErrorBuffer();
        // Same order as saveChanges, but with rollbacks. The lock is released only if both
        // rollbacks and the session close succeed.
        try {
            transaction.rollback();
            session.close();
            getConnection().rollback();
            releaseProposal(pid);
            result = OK;
        } catch (final SQLException sqle) {
            this.errorBuffer.append("Can't rollback changes\n");
            this.errorBuffer.append(sqle.getMessage());
            this.errorBuffer.append("\n");
            result = ERROR;
            log.error(sqle.getMessage(), sqle);
        } catch (final HibernateException sqle) {
            this.errorBuffer.append("Can't rollback changes\n");
            this.errorBuffer.append(sqle.getMessage());
            this.errorBuffer.append("\n");
            result = ERROR;
            log.error(sqle.getMessage(), sqle);
        }
        return result;
    }

    /**
     * Update the proposal in the database. The proposal in the database is
     * compared to the state of the given one and the differences are updated to
     * the database.
     * 
     * @param proposalPGT
     *            Proposal received from PGT.
     */
    public int updateProposal(final Proposal proposalPGT) {
        clearErrorBuffer();
        final ProposalSubscriptionDAO subscriptionDAO = BaseProposalSubscriptionDAO
                .getInstance();
        final ProposalDAO proposalDAO = BaseProposalDAO.getInstance();
        final String id = proposalPGT.getIdentifier();
        try {
            try {
                // Whether the stored record is of the same kind decides the path taken. If it is
                // not, the UnresolvableObjectException thrown below is caught just after, and
                // control jumps to deleting the record of the other kind and re-inserting from
                // scratch.
                if (proposalPGT.isSubscription()) {
                    final List subscriptions = session.find(
                            "FROM ProposalSubscription s WHERE s.id = ?", id,
                            Hibernate.STRING);
                    if (subscriptions.isEmpty()) {
                        throw new UnresolvableObjectException(
                                "Unable to find ProposalSubscription with ID "
                                        + id, ProposalSubscription.class);
                    }
                } else {
                    // Find all proposals whose ID begins with the given ID.
                    final List proposals = proposalDAO
                            .findAllWhereIdBeginsWith(id, session);
                    if (proposals.isEmpty()) {
                        throw new UnresolvableObjectException(
                                "Unable to find normal Proposal with ID " + id,
                                esa.isoc.persist.proposal.Proposal.class);
                    }
                }
            } catch (final UnresolvableObjectException e) {
                // The proposal was stored as the other kind. The old record is deleted deeply and
                // flushed, and the proposal is inserted again. insertProposal claims the lock
                // again and assigns no new ID, because the identifier is already set.
                if (proposalPGT.isSubscription()) {
                    log
                            .info("Proposal "
                                    + id
                                    + " has now been submitted as a subscription, but "
                                    + "was submitted earlier as a normal proposal.");
                    proposalDAO.deleteDeeply(proposalPGT.getIdentifier(),
                            session);
                } else {
                    log
                            .info("Proposal "
                                    + id
                                    + " has now been submitted as a normal proposal, but "
                                    + "was submitted earlier as a subscription.");
                    subscriptionDAO.deleteDeeply(proposalPGT.getIdentifier(),
                            session);
                }
                session.flush();
                return insertProposal(proposalPGT);
            }
            log.debug("Updating proposal " + id + " ...");
            updateProp(proposalPGT);
            log.debug("Updating observations/sources...");
            if (proposalPGT.isSubscription()) {
                // For subscriptions, all stored sources are dropped and rebuilt from the current
                // data rights, instead of being compared one by one.
                subscriptionDAO.deleteSources(id, session);
                insertDataRights(proposalPGT);
            } else {
                final ObservationDAO observationDAO = BaseObservationDAO
                        .getInstance();
                final Observation[] observation = proposalPGT
                        .getObservationsArray();
                for (int i = 0; i < observation.length; i++) {
                    final String obsNo = this.obsnoDecimalFormat.format(i + 1);
                    observation[i].setIdentifier(id + obsNo);

                    if (BaseObservationDAO.getInstance().exists(id, obsNo,
                            session)) {
                        // Each observation number is updated if it already exists and inserted
                        // otherwise. An observation added at the end of the list is therefore
                        // inserted with the next free number.
                        log.info("Updating observation " + id + " / " + obsNo
                                + " on IndexDuration = "
                                + getDurationIndexDependingOnMY(id));

                        updateObs(observation[i],
                                getDurationIndexDependingOnMY(id));
                    } else {
                        log.info("Inserting observation " + id + " / " + obsNo
                                + " on IndexDuration = "
                                + getDurationIndexDependingOnMY(id));
                        insertObs(observation[i],
                                getDurationIndexDependingOnMY(id), session);
                    }
                }
                session.flush();
                // Remove observations from the proposal if the update in the
                // proposer tool caused the proposal to have fewer observation
                // than
                // there were previously.
                log.debug("Deleting remaining observations...");
                // Leftover observations are removed by walking upward from the new count. Suppose
                // the proposal now has 3 observations and the database still holds 0001 to 0005.
                // Then 0004 and 0005 are deleted deeply, and the loop stops at the first number
                // not found (0006). Only a contiguous run directly after the new count is removed;
                // the first missing number ends the loop.
                boolean flag = true;
                int count = proposalPGT.getObservationCount();
                do {
                    final String obsNo = this.obsnoDecimalFormat
                            .format(count + 1);

                    if (observationDAO.exists(id, obsNo, session)) {
                        observationDAO.deleteDeeply(new ObservationId(id,
                                obsNo), session);
                        count++;
                    } else {
                        flag = false;
                    }
                } while (flag);
                // Update or inserts proposals for datarights
                String drId = null;
                try {
                    drId = getAutoSubscriptionProposalId(proposalPGT.getIdentifier());

                    final List subscriptions = session.find(
                            "FROM ProposalSubscription s WHERE s.id = ?", drId,
                            Hibernate.STRING);
                    if (!subscriptions.isEmpty()) {
                        subscriptionDAO.deleteDeeply(drId, session);
                    }

                } catch (IllegalArgumentException e) {
                   // Ignore, no dr for this proposal
                }

                session.flush();

                if (proposalPGT.getDatarights().size()!=0) {
                    final Proposal drProposal = (Proposal)proposalPGT.clone();
                    drProposal.setIdentifier(drId);
                    log.debug("Creating dr proposal (subscription) with id = " + drProposal.getIdentifier());
                    List<String> associations = new ArrayList<String>();
                    associations.add(proposalPGT.getIdentifier());
                    drProposal.setAssociations(associations);
                    drProposal.setSubscription(true);
                    if (insertProposal(drProposal) != OK) {
                        return ERROR;
                    }
                }
                
                if (!proposalPGT.isSubscription() && proposalPGT.getConfirmationOf() == null) {
                    // Not a confirmation proposal.
                    String ao = ProposalIdentifierEncoding.getAO(proposalPGT.getIdentifier());

                    // As on insert, an AO part of "66" skips the scratch handling.
                    if (!"66".equals(ao)) {

                        // Look for the scratch (multi-year) proposals of
                        // this proposal.
                        final MultiyearDAO myDAO = BaseMultiyearDAO
                                .getInstance();
                        final List<Multiyear> myList = myDAO
                                .findScratchForMultiyear(proposalPGT
                                        .getIdentifier(), session);
                        boolean found = false;
                        // Only linked entries whose ID starts with "66" are treated as scratch
                        // proposals. If the proposal is still multi-year, the scratch proposal is
                        // updated recursively from a clone without data rights. If it no longer
                        // is, both the link and the scratch proposal are deleted.
                        for (final Multiyear my : myList) {
                            final String my_identifier = my.getId().getMy_id();
                            if (my_identifier.startsWith("66")) {
                                found = true;
                                if (proposalPGT.isMultiY()) {
                                    // Still multi-year: update the scratch
                                    // proposal as well.
                                    final Proposal myProposal = (Proposal) proposalPGT
                                            .clone();
                                    // Delete the DR if it exists in the scratch
                                    myProposal.getDatarights().clear();
                                    myProposal.setIdentifier(my_identifier);
                                    log
                                            .debug("About to update the scratch proposal ..."
                                                    + myProposal
                                                            .getIdentifier());
                                    // The recursive call clears the error buffer and runs the full
                                    // update for the scratch ID.
                                    updateProposal(myProposal);
                                    session.flush();
                                } else {
                                    // No longer multi-year: delete the
                                    // multi-year link and the scratch
                                    // proposal.
                                    try {
                                        // The link is removed and flushed first. The scratch
                                        // proposal is then deleted only if it is still stored.
                                        myDAO.delete(my.getId(), session);
                                        session.flush();
                                        final List proposals = session
                                                .find("FROM Proposal p WHERE p.id = ?",
                                                        my_identifier,
                                                        Hibernate.STRING);
                                        if (!proposals.isEmpty()) {
                                            proposalDAO.deleteDeeply(
                                                    my_identifier, session);
                                            session.flush();
                                        }

                                    } catch (IllegalArgumentException e) {
                                    }
                                }
                            }
                        }
                        // A proposal that has become multi-year since the last submission has no
                        // scratch link yet, so the scratch proposal is created here.
                        if (!found && proposalPGT.isMultiY()) {
                            log
                                    .debug("It is my, but there is no scratch yet. Let's create it");
                            createAndInsertMultiYearProposal(proposalPGT);

                        }
                    }

                }
            }
            return OK;
        } catch (final HibernateException he) {
            log.error("Hibernate exception updating proposal.", he);
            this.errorBuffer.append("Error updating proposal\n");
            this.errorBuffer.append(he.getMessage());
            this.errorBuffer.append("\n");
        }
        return ERROR;
    }

    /**
     * Check that a proposal submitted with an ID exists in the database with
     * the same PI last name, e-mail address and country. If not, an error
     * message for the proposer is put in the error buffer.
     * 
     * @param proposal
     *            The proposal given by PGT.
     * 
     * @return true if the proposal has no ID or matches the stored proposer,
     *         false otherwise.
     */
    public boolean checkProposer(Proposal proposal) {
        clearErrorBuffer();
        // A proposal without an ID always passes, because insertProposal will assign one. With an
        // ID, the stored PI surname, e-mail and country must match. Otherwise the proposalIdExists
        // result picks which message the proposer receives.
        if ((proposal.getIdentifier() == null)
                || (proposal.getIdentifier().length() == 0)) {
            return true;
        } else if (!existsWithProposer(proposal)) {
            boolean proposalExists = false;
            try {
                proposalExists = proposalIdExists(proposal.getIdentifier());
            } catch (SQLException e) {
                log.error("Unable to determine if proposal with ID ["
                        + proposal.getIdentifier() + "] exists in the database: " + e.getMessage(), e);
                log.info("Continuing as if it does not exist -- at this point only affects which"
                        + " error message goes to the proposer.");
            }
            // An SQL error in proposalIdExists leaves proposalExists false, so the proposer gets
            // the "no such ID" message.
            if (proposalExists) {
                this.errorBuffer
                        .append("PI address data has changed for proposal ID ");
                this.errorBuffer.append(proposal.getIdentifier());
                this.errorBuffer.append(" with title \""+proposal.getTitle()+"\"");
                this.errorBuffer.append(" or wrong proposal ID.\n\nThis means that either the PI last name, e-mail address or country were "
                                + "changed, with respect to a previous submission under this ID. You can either undo the change to the address "
                                + "data and re-submit, or re-submit without specifying the ID. You will then be given a new ID.\n"
                                + "If you made changes to the PI last name, e-mail address or country to fix an "
                                + "error, we request you submit the proposal without specifying the ID and "
                                + "inform helpdesk@proposals.example that the old proposal ("
                                + proposal.getIdentifier()
                                + ") is obsolete.\n\nIt is also possible that you have re-submitted this proposal using a wrong proposal ID. Please "
                                + "check the acceptance e-mail from ISOC for the correct ID. Note that all "
                                + "characters in the ID, including leading zeros, are significant.");
            } else {
                this.errorBuffer
                        .append("You submitted proposal with ID ");
                this.errorBuffer.append(proposal.getIdentifier());
                this.errorBuffer.append(" and title \""+proposal.getTitle()+"\"");
                this.errorBuffer.append(", but no proposal with this ID exists in the ISOC database.\n\n");
                this.errorBuffer
                        .append("If this is the first time this proposal is submitted, please leave the proposal ID field blank and press 'Submit Proposal to ISOC'. "
                                + "ISOC will generate a proposal ID for you and return it to you by e-mail. "
                                + "If you have submitted this proposal before, please check the acceptance e-mail from ISOC for the "
                                + "correct ID. Note that all characters in the ID, including leading zeroes, are significant.");

            }
            return false;
        }
        return true;
    }

    /**
     * Check that the PGT version used for the proposal is at least the version
     * given by the system property "CompatiblePGT".
     * 
     * @param proposal
     *            Proposal received from PGT.
     * 
     * @return true if the PGT version is equal or higher, false otherwise with
     *         the error buffer set indicating the required PGT version.
     */
    public boolean checkPGTVersion(Proposal proposal) {
        SoftwareVersionBean requiredVersion = new SoftwareVersionBean(System
                .getProperty("CompatiblePGT"));

        try {
            log.debug("Required version: " + requiredVersion);
            log.debug("Read version from file: " + proposal.getVersionPGT());
            SoftwareVersionBean versionFromFile = new SoftwareVersionBean(
                    proposal.getVersionPGT());

            // The error buffer is cleared only after both versions have been parsed. If parsing
            // the file version fails, the number-format message is appended to the existing buffer
            // content.
            clearErrorBuffer();

            if (versionFromFile.atLeast(requiredVersion)) {
                return true;
            }
            String url = System.getProperty("downloadUrlPGT",
                    "http://downloads.example");

            String obsoletePGTVersionMessage = "PGT version: {fromVersion} is no longer supported by the proposal handling system.\nPGT version: {requiredVersion} or higher is required to ensure correct handling.\nPlease download the current version from the Integral website:\n{downloadUrl}";
            // replaceAll treats '$' and '\' in the replacement text specially. The version strings
            // and the download address must therefore not contain them.
            errorBuffer.append(obsoletePGTVersionMessage.replaceAll(
                    "\\{fromVersion\\}", versionFromFile.toString())
                    .replaceAll("\\{requiredVersion\\}",
                            requiredVersion.toString()).replaceAll(
                            "\\{downloadUrl\\}", url));
        } catch (NumberFormatException e) {
            log.error("NumberFormatException checking PGT version: "
                            + e.getMessage());
            log.debug("and your stacktrace", e);
            errorBuffer
                    .append("Error checking PGT version for compatibility (number format exception). ");
            errorBuffer.append("PGT version ");
            errorBuffer.append(requiredVersion.toString());
            errorBuffer.append(" or higher is required.\n");
        }
        return false;
    }

    /**
     * Check the announcement of opportunity (AO) of the proposal ID against
     * the current AO.
     * 
     * @param p
     *            Proposal received from PGT.
     * 
     * @return see {@link #checkAO(String)}
     */
    public boolean checkAO(final Proposal p) {
        return checkAO(p.getIdentifier());
    }


    /**
     * Check that proposal ID length is 7 characters, and that AO in ID matches
     * that of the current AO for the corresponding proposal type.
     * 
     * @param propId
     *            Proposal ID
     * @return True if the proposal ID is empty, or its length is correct and
     *         the AO part is the same as the current AO. False otherwise (will
     *         also be false if not sure about current AO).
     */
    public boolean checkAO(final String propId) {
        // An empty ID passes. Any non-empty ID must have 7 characters, and its AO part must equal
        // the current AO stored for its proposal type. A failure to read that AO counts as a
        // failed check.
        if ((propId == null) || (propId.length() == 0)) {
            return true;
        }
        if (propId.length() != 7) {
            return false;
        }
        // Check if the proposal AO matches the current AO.
        String currentAO = null;
        try {
            currentAO = getCurrentAO(propId);
        } catch (HibernateException e) {
            final String msg = "Can't determine current AO number: "
                    + e.getMessage();
            log.error(msg);
            log.info("Unable to perform check, return failed.");
            return false;
        }
        return currentAO.equals(ProposalIdentifierEncoding.getAO(propId));
    }

    /**
     * Check that all the associated proposals have an AO equal to the current
     * AO for the corresponding proposal type.
     * 
     * @param proposal
     *            Proposal to be checked
     * @return true if all the associated proposals pass the AO check.
     */
    public boolean checkAOofAssociations(Proposal proposal) {
        if (!proposal.isSubscription()) {
            // No check to perform if not a subscription proposal
            return true;
        }
        final List<String> associations = proposal.getAssociations();
        if ((associations == null) || (associations.size() == 0)) {
            // There should always be someting selected on proposal create
            log.error("No associations selected for the subscription.");
            return false;
        }
        for (final String id : associations) {
            try {
                // Each association is loaded only to confirm that it exists; its own ID is then
                // put through checkAO. A missing proposal or any Hibernate error fails the whole
                // check.
                if (!checkAO(ProposalDAO.getInstance().load(id).getId())) {
                    return false;
                }
            } catch (ObjectNotFoundException oe) {
                log.error("Proposal ID " + id
                        + " not existing in proposal database.", oe);
                return false;
            } catch (final HibernateException he) {
                log.error(
                        "Hibernate Exception when checking proposal associations.",
                        he);
                return false;
            }
        }
        return true;
    }

    /**
     * Get the acceptance of opportunity (AO) number for the current AO.
     * 
     * @param p
     *            Proposal
     * 
     * @return String representing the AO number.
     * 
     */
    public String getCurrentAO(final Proposal p) throws HibernateException {
        return getCurrentAO(p.getIdentifier());
    }

    /**
     * Get the acceptance of opportunity (AO) number for the current AO.
     * 
     * @param propId
     *            The proposal ID for which to get the current AO
     * @return String representing the AO number
     * @throws HibernateException
     *             if it was not possible to determine the current AO from the
     *             database.
     */
    public String getCurrentAO(final String propId) throws HibernateException {
        String propType = null;
        try {
            propType = ProposalIdentifierEncoding.getProposalType(propId);
        } catch (IllegalArgumentException e) {
            // In this case, 'propType' remains null
        }
        if (propType == null) {
            final String msg = "Can't determine proposal type from proposal ID ["
                    + propId + "]";
            PLDDataModule.log.error(msg);
            throw new HibernateException(msg);
        }
        // The current AO is looked up under "isoc.AO." plus the proposal type, so type T uses the
        // key "isoc.AO.T". An ID whose type cannot be read, or a missing domain entry, raises
        // HibernateException.
        final String domainKey = "isoc." + "AO" + "." + propType;
        final Domain domain = BaseDomainDAO.getInstance().load(domainKey);
        if (domain == null) {
            throw new HibernateException(
                    "Can't load current AO from domain table using key "
                            + domainKey);
        }
        return domain.getValue();
    }

    /**
     * Check if a proposal ID exists in the database, regardless of the address
     * entered along with it.
     * 
     * @param propId
     *            Proposal ID to look for
     * @return true if a proposal with the given ID already exists in the
     *         database, false if not.
     * @throws SQLException
     *             if the query to the database **has** to be performed but
     *             raises SQL errors
     */
    public boolean proposalIdExists(String propId) throws SQLException {
        // A null ID gives false without querying. Otherwise any count above zero means the ID
        // exists, whatever its address or status.
        if (propId == null) {
            return false;
        }
        String sql = "select count(id) "
                + "from prop p where p.id = ?";

        PreparedStatement query = getConnection().prepareStatement(sql);

        ResultSet result = null;
        try {
            query.setString(1, propId);
            result = query.executeQuery();
            if (result.next() == false) {
                String msg = "Error checking for proposal existence in database.";
                log.error(msg);
                throw new SQLException (msg);
            }
            int count = result.getInt(1);
            log.debug("Counted " + count + " proposals with ID " + propId);
            if (count != 0) {
                return true;
            }
            return false;
        } finally {
            query.close();
            if (result != null) {
                result.close();
            }
        }
    }
    
    /**
     * Check that all the associated proposals exist in the pld database.
     * 
     * @param proposal
     *            Proposal to be checked
     * @return true if all the associated proposals exist.
     */
    public boolean checkAssociations(Proposal proposal) {
        // Only subscriptions are checked. A subscription must name at least one association, and
        // every association must load.
        if (!proposal.isSubscription()) {
            // No check to perform if not a subscription proposal
            return true;
        }
        final List<String> associations = proposal.getAssociations();
        if ((associations == null) || (associations.size() == 0)) {
            // There should always be someting selected on proposal create
            log.error("No associations selected for the subscription.");
            return false;
        }
        for (final String id : associations) {
            try {
                ProposalDAO.getInstance().load(id);
            } catch (ObjectNotFoundException oe) {
                log.error("Proposal ID " + id
                        + " not existing in proposal database.", oe);
                return false;
            } catch (final HibernateException he) {
                log.error(
                        "Hibernate Exception when checking proposal associations.",
                        he);
                return false;
            }
        }
        return true;
    }

    /**
     * Store the messages for a proposal in the pgt_messages table. If
     * messages for the proposal ID are already present they are updated,
     * otherwise they are saved.
     * 
     * @param prop_id
     *            proposal ID
     * @param messages
     *            messages relative to prop_id
     * @return Status of the operation
     */
    public int addMsgtoDb(final String prop_id, final StringBuffer messages) {
        int result = ERROR;
        try {
            final PgtMessages pgtMsg = new PgtMessages(prop_id);
            pgtMsg.setMessages(messages.toString());
            // beginTransaction replaces the session and transaction fields. Calling this while a
            // proposal edit is open would redirect later work to this new session, which is
            // committed and closed here.
            beginTransaction();
            if (BasePgtMessagesDAO.getInstance().exists(prop_id, session)) {
                // Update if already present
                BasePgtMessagesDAO.getInstance().update(pgtMsg, session);
            } else {
                BasePgtMessagesDAO.getInstance().save(pgtMsg, session);
            }
            log.debug("Messages for proposal " + prop_id
                    + "saved in pgt_messages table");
            transaction.commit();
            session.flush();
            session.close();
            result = OK;
        } catch (HibernateException e) {
            log.error(
                    "Hibernate exception inserting warnings for proposal: "
                            + e.getMessage(), e);
            this.errorBuffer.append("Error inserting warnings for proposal\n");
            this.errorBuffer.append(e.getMessage());
            this.errorBuffer.append("\n");
            result = ERROR;
        }

        return result;
    }

    /**
     * Method that builds the AutoSubscriptionProposalID for normal proposal
     * with some ID (ProposalID) received as parameter.
     * 
     * @param proposalID
     *            received as parameter for which we generate the auto id
     * @return new name
     */
    public String getAutoSubscriptionProposalId(final String proposalID) {
        // The subscription ID for data rights is derived from the proposal ID. updateProposal
        // treats an IllegalArgumentException from this call as "no data-rights subscription".
        return AbstractProposal
                .generateAutoSubscriptionProposalId(proposalID);
    }

    /**
     * Returns the index of the requested duration to be used: 1 if the
     * proposal ID starts with "66" (multi-year scratch), 0 otherwise.
     * 
     * @param id
     *            ProposalId to be verified
     * @return 0 || 1 (not MY || MY)
     */
    private int getDurationIndexDependingOnMY(String id) {
        // The ID must have at least 2 characters. An ID starting with "66" gives 1, and any other
        // ID gives 0.
        log.debug("Getting index duration on id = " + id + " returns "
                + (id.substring(0, 2).equals("66") ? 1 : 0));
        return id.substring(0, 2).equals("66") ? 1 : 0;
    }

    /**
     * Create and insert in the database a multiyear proposal derived from the
     * one given as parameter, and store the link between the two.
     * 
     * @param proposalPGT
     *            which originates the MY one
     */
    private void createAndInsertMultiYearProposal(final Proposal proposalPGT)
            throws HibernateException {

        try {
            String ao = ProposalIdentifierEncoding
                    .getAO(proposalPGT.getIdentifier());
            final Proposal myProposal = (Proposal) proposalPGT.clone();
            // Delete the DR if it exists in the scratch
            myProposal.getDatarights().clear();

            // The scratch ID is drawn with prefix "66" followed by the original AO. For an AO of
            // "12", the prefix is "6612".
            myProposal.setIdentifier(BaseProposalDAO.getInstance()
                    .nextMultiYearID("66" + ao, session));
            log.debug("Creating multi-year proposal with id = "
                    + myProposal.getIdentifier());
            insertProposal(myProposal);

            // Link the multi-year proposal to the original one.
            final MultiyearId myId = new MultiyearId(myProposal
                    .getIdentifier(), proposalPGT.getIdentifier());
            final Multiyear my = new Multiyear();
            my.setId(myId);
            BaseMultiyearDAO.getInstance().save(my, session);
            session.flush();

        } catch (HibernateException e) {
            log.error("Hibernate exception inserting proposal\n", e);
            this.errorBuffer.append("Error inserting proposal\n");
            this.errorBuffer.append(e.getMessage());
            this.errorBuffer.append("\n");
            throw new HibernateException(
                    "Hibernate exception inserting my proposal\n" + e);
        }

    }

}
