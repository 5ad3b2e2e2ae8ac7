package nl.galsara.estec.isoc.pgt.proposals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import nl.galsara.estec.isoc.pgt.observations.Dataright;
import nl.galsara.estec.isoc.pgt.observations.Observation;
import nl.galsara.estec.isoc.pgt.utils.Debug;
import nl.galsara.estec.isoc.pgt.utils.Keys;
import nl.galsara.estec.isoc.pgt.utils.Reference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Proposal is a java object representation of a proposal. At most one scientific justification attachment, in
 * PDF or PS format, can be held by the proposal.
 * <p>
 * The constructor will set the version number to 1 and the status to the empty string.
 * </p>
 * 
 */
public class Proposal implements Serializable, Keys, Cloneable {

    /** Proposal's log */
    private static final Log log = LogFactory.getLog(Proposal.class.getName());

    /** Identifier of the proposal; the proposal type is read from it */
    private String identifier;

    /** Version number of the proposal */
    private int versNum = 1;

    /** status of the proposal (SUBMITTED, VALIDATED etc) */
    private String status;

    /** The version number of the PGT. */
    private String versionPGT = "02-01-01";

    /** The type of proposal */
    private Reference type;

    /** Confirmation reference - this is set if the current proposal is a confirmation. */
    private String confirmationOf;

    /** Proposal's title */
    private String propTitle;

    /** Proposal's abstract */
    private String propAbstract;

    /** Contains scientific justification attachment. */
    private Attachment sciJust;

    /** Proposal's category */
    private Reference category;

    /** XMM time requested */
    private int xmmTime;

    /** Value indicating whether or not XMM time was requested */
    private boolean requestXMM;

    /** Map from AKG of XCO observatories to requested time */
    private Map<String, Integer> additionalTimeCoordinated;

    /** Whether proposal is a subscription */
    private boolean subscription;

    /** Observations requested within this proposal. */
    private List<Observation> observations;

    /** Data-rights */
    private List<Dataright> datarights;

    /** Queue Associations */
    private List<String> associations;

    /** The surname of the PI */
    private String surnamePI;

    /** The first names of the PI */
    private String firstNamesPI;

    /** The title of the PI */
    private String titlePI;

    /** The ID of the PI */
    private String idPI;
    private String emailPI;
    private String emailCC;
    private String telPI;
    private String faxPI;
    private String coIs;

    /** Keeps track of the number of Co-Is in the proposal */
    private int nCoIs;

    /** Address information */
    private String deptPI;
    private String institutePI;
    private String streetPI;
    private String cityPI;
    private String statePI;
    private String postcodePI;
    private Reference countryPI;

    /**
     * Empty constructor which assigns any critical information pseudo values.
     * <p>
     * Certain object references are set to non-null pseudo values. For Strings, this is just the empty string. For
     * anything using Reference objects, the NOT_SET reference is used.
     */
    public Proposal() {
        String dummy = new String();
        additionalTimeCoordinated = new LinkedHashMap<String, Integer>();
        identifier = dummy;
        propTitle = dummy;
        surnamePI = dummy;
        firstNamesPI = dummy;
        titlePI = dummy;
        idPI = dummy;
        deptPI = dummy;
        institutePI = dummy;
        streetPI = dummy;
        cityPI = dummy;
        statePI = dummy;
        postcodePI = dummy;
        countryPI = NOT_SET;
        emailPI = dummy;
        emailCC = dummy;
        telPI = dummy;
        faxPI = dummy;
        coIs = dummy;
        nCoIs = 0;
        propAbstract = dummy;
        status = dummy;
        observations = new ArrayList<Observation>();
        datarights = new ArrayList<Dataright>();
        category = NOT_SET;
        countryPI = NOT_SET;
        type = NOT_SET;
    }

    /**
     * Get the total requested duration of the proposal. Observations without a requested duration are ignored.
     * 
     * @return the total requested duraction in kiloseconds
     */
    public int getRequestedDurationKs() {
        int requestedDuration = 0;

        for (Observation o : observations) {
            int[] dur = o.getReqDuration();
            if (null != dur && dur.length > 0) {
                requestedDuration += dur[0];
            }
        }

        return requestedDuration;
    }

    /**
     * Sets the map from AKG to time coordinated
     * 
     * @param additionalTimeCoord
     *            Map from AKG to requested time coordinated
     */
    public void setAdditionalTimeCoordinated(Map<String, Integer> additionalTimeCoord) {
        // Copied first, since the map given may be this proposal's own.
        Map<String, Integer> given = new LinkedHashMap<String, Integer>(additionalTimeCoord);
        additionalTimeCoordinated.clear();
        for (Map.Entry<String, Integer> entry : given.entrySet()) {
            additionalTimeCoordinated.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Returns the Map from AKG to coordinated observation time
     * 
     * @return the Map from AKG to time coordinated
     */
    public Map<String, Integer> getAdditionalTimeCoordinated() {
        return additionalTimeCoordinated;
    }

    /**
     * The method called when a proposal is accepted and its status is set to "Validated". It also sets the state and
     * the data required flags for each observation.
     */
    public void accept() {
        setStatus("Validated");

        for (Observation o : observations) {
            o.setState("Validated");
            if (o.isTOO()) {
                // For TOO, data is always required
                o.getSpi().setDataRequired(true);
                o.getIbis().setDataRequired(true);
                o.getJemx1().setDataRequired(true);
                o.getJemx2().setDataRequired(true);
                o.getOmc().setDataRequired(true);
            } else {
                // set the data rights accordingly
                boolean dataRequired = (datarights.size() > 0);
                o.getSpi().setDataRequired(dataRequired);
                o.getIbis().setDataRequired(dataRequired);
                o.getJemx1().setDataRequired(dataRequired);
                o.getJemx2().setDataRequired(dataRequired);
                o.getOmc().setDataRequired(dataRequired);
            }
        }
        log.debug("Accepting proposal [" + getIdentifier() + "] - status set to VALIDATED and data right flags updated");
    }

    /** Rejects a proposal, and sets the status and state to "Rejected" */
    public void reject() {
        setStatus("Rejected");
        Iterator iter = observations.iterator();

        while (iter.hasNext()) {
            Observation obs = (Observation) iter.next();
            obs.setState("Rejected");
        }
        log.debug("Rejecting proposal [" + getIdentifier() + "] - status set to REJECTED");
    }

    /**
     * Returns the proposal type read from the identifier
     * 
     * @return character representing proposal type
     */
    public String getProposalType() {
        String id = getIdentifier();
        return (id != null) && (id.length() == 7) ? id.substring(2, 3) : null;
    }

    /** Clears the observation list */
    public void clearObservationList() {
        observations.clear();
    }

    /**
     * Add an observation.
     * 
     * @param obs
     *            the observation to be added.
     */
    public void addObservation(Observation obs) {
        observations.add(obs);
    }

    /**
     * Get an array of all the observations.
     * 
     * @return an array of all the observations.
     */
    public Observation[] getObservationsArray() {
        Observation[] array = new Observation[observations.size()];

        for (int i = 0; i < observations.size(); i++) {
            array[i] = observations.get(i);
        }
        return array;
    }

    /**
     * Get the number of observations.
     * 
     * @return int
     */
    public int getObservationCount() {
        return observations.size();
    }

    /**
     * True if object has an attachment
     * 
     * @return true|false
     */
    public boolean hasAttachment() {
        return sciJust != null;
    }

    /**
     * Return the filename of the attachment
     * 
     * @return String
     */
    public String getAttachmentFilename() {
        return sciJust.getFilename();
    }

    /**
     * Return the filename with full path of the attachment
     * 
     * @return String
     */
    public String getAttachmentFullFileName() {
        return sciJust.getFullFileName();
    }

    /**
     * Return the filetype of the attachment
     * 
     * @return String
     */
    public String getAttachmentFiletype() {
        return sciJust.getFiletype();
    }

    /**
     * Writes the attached scientific justification to disk.
     * 
     * @param file
     *            the file to write to.
     * @throws IOException
     *             if there is an error writing the file to disk.
     */
    public void writeAttachmentToFile(File file) throws IOException {
        sciJust.write(file);
    }

    /**
     * Writes the entire object out to disk as a GZIPed binary file.
     * 
     * @param file
     *            File to write to
     * @throws IOException
     *             if proposal cannot be written
     */
    public void writeToFile(File file) throws IOException {

        FileOutputStream fos = new FileOutputStream(file);
        try {
            GZIPOutputStream gzos = new GZIPOutputStream(fos);
            ObjectOutputStream out = new ObjectOutputStream(gzos);
            out.writeObject(this);
            out.flush();
            out.close();
        } finally {
            fos.close();
        }
    }

    /**
     * Reads the entire object from a GZIPed binary file and returns a Proposal object.
     * 
     * @param file
     *            File to read from
     * @throws IOException
     *             if proposal cannot be read
     * @throws ClassNotFoundException
     *             if Proposal class cannot be found
     */
    public static Proposal readFromFile(File file) throws IOException, ClassNotFoundException, InvalidClassException {
        FileInputStream fis = new FileInputStream(file);
        Proposal proposal;
        try {
            GZIPInputStream gzis = new GZIPInputStream(fis);
            ObjectInputStream in = new ObjectInputStream(gzis) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!isProposalContentClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in proposal file");
                    }
                    return super.resolveClass(desc);
                }
            };
            try {
                proposal = (Proposal) in.readObject();
            } finally {
                in.close();
            }
        } finally {
            fis.close();
        }
        return proposal;
    }

    /**
     * Tells whether a class named in a proposal file belongs to the proposal classes, the Java core library or
     * the sky position the sources hold.
     * 
     * @param name
     *            the class name as recorded in the stream
     * @return true if the class may be read
     */
    private static boolean isProposalContentClass(String name) {
        String n = name;
        boolean array = false;
        while (n.startsWith("[")) {
            n = n.substring(1);
            array = true;
        }
        if (array) {
            if (n.length() == 1) {
                return true;
            }
            if (n.startsWith("L") && n.endsWith(";")) {
                n = n.substring(1, n.length() - 1);
            }
        }
        return n.startsWith("java.") || n.startsWith("nl.galsara.estec.isoc.pgt.")
                || n.equals("esa.isoc.util.sky.Position");
    }

    /**
     * Tests equality of the main fields, the observations and the attachment filename.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = true;
        if (obj == this) {
            Debug.print("Self reference in Proposal.equals()");
        } else if (obj != null && obj instanceof Proposal) {
            Proposal p = (Proposal) obj;
            if (!identifier.equals(p.identifier)
                    || !propTitle.equals(p.propTitle)
                    || versNum != p.versNum
                    || !category.equals(p.category)
                    || xmmTime != p.xmmTime
                    || requestXMM != p.requestXMM
                    || !additionalTimeCoordinated.equals(p.additionalTimeCoordinated)
                    || !surnamePI.equals(p.surnamePI)
                    || !firstNamesPI.equals(p.firstNamesPI)
                    || !titlePI.equals(p.titlePI)
                    || !idPI.equals(p.idPI)
                    || !deptPI.equals(p.deptPI)
                    || !institutePI.equals(p.institutePI)
                    || !streetPI.equals(p.streetPI)
                    || !cityPI.equals(p.cityPI)
                    || !statePI.equals(p.statePI)
                    || !postcodePI.equals(p.postcodePI)
                    || !countryPI.equals(p.countryPI)
                    ||

                    !emailPI.equals(p.emailPI)
                    || !emailCC.equals(p.emailCC)
                    || !telPI.equals(p.telPI)
                    || !faxPI.equals(p.faxPI)
                    || !propAbstract.equals(p.propAbstract)
                    || !type.equals(p.type)
                    || this.isMultiY() != p.isMultiY()
                    || this.getObservationCount() != p.getObservationCount()
                    || !versionPGT.equals(p.versionPGT)
                    || !status.equals(p.status)
                    || !observations.equals(p.observations))
                result = false;
            if (this.hasAttachment() && p.hasAttachment()) {
                if (!sciJust.getFilename().equals(p.sciJust.getFilename())) {
                    result = false;
                }
            } else if (this.hasAttachment() && !p.hasAttachment()) {
                result = false;
            } else if (!this.hasAttachment() && p.hasAttachment()) {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Copy of the proposal with its own observation, data right and association lists and its own map of
     * coordinated times.
     * 
     * @return new Proposal
     */
    @Override
    public Object clone() {
        Proposal proposal = null;
        try {
            proposal = (Proposal) super.clone();
            proposal.identifier = identifier;
            proposal.propTitle = propTitle;
            proposal.category = category;
            proposal.surnamePI = surnamePI;
            proposal.firstNamesPI = firstNamesPI;
            proposal.titlePI = titlePI;
            proposal.idPI = idPI;
            proposal.emailPI = emailPI;
            proposal.emailCC = emailCC;
            proposal.telPI = telPI;
            proposal.faxPI = faxPI;
            proposal.propAbstract = propAbstract;
            proposal.type = type;
            proposal.versionPGT = versionPGT;
            proposal.confirmationOf = confirmationOf;
            proposal.status = status;
            proposal.deptPI = deptPI;
            proposal.institutePI = institutePI;
            proposal.streetPI = streetPI;
            proposal.cityPI = cityPI;
            proposal.statePI = statePI;
            proposal.postcodePI = postcodePI;
            proposal.countryPI = countryPI;
            proposal.sciJust = sciJust;
            proposal.additionalTimeCoordinated = new LinkedHashMap<String, Integer>(additionalTimeCoordinated);
            proposal.observations = new ArrayList<Observation>();
            proposal.observations.addAll(observations);
            proposal.datarights = new ArrayList<Dataright>();
            proposal.datarights.addAll(datarights);
            if (associations == null) {
                proposal.associations = null;
            } else {
                proposal.associations = new ArrayList<String>();
                proposal.associations.addAll(associations);
            }
        } catch (CloneNotSupportedException e) {
            log.error("Clone Not Supported Exception", e);
        }
        return proposal;
    }

    /**
     * Sets the list of observation objects of the proposal
     * 
     * @param observations
     *            the list of observations
     */
    public void setObservations(List<Observation> observations) {
        this.observations = observations;
    }

    /**
     * Sets the list of dataright objects of the proposal
     * 
     * @param dataright
     *            the list of data rights
     */
    public void setDatarights(List<Dataright> dataright) {
        this.datarights = dataright;
    }

    /**
     * Gets the observations
     * 
     * @return the list of observations
     */
    public List<Observation> getObservations() {
        return observations;
    }

    /**
     * Gets the datarights
     * 
     * @return the list of dataright objects
     */
    public List<Dataright> getDatarights() {
        return datarights;
    }

    /**
     * Gets the associations
     * 
     * @return the list of association objects
     */
    public List<String> getAssociations() {
        return associations;
    }

    /**
     * Sets the associations
     * 
     * @param associations
     *            the list of associations
     */
    public void setAssociations(List<String> associations) {
        this.associations = associations;
    }

    /**
     * @param id
     *            identifier to set.
     */
    public void setIdentifier(String id) {
        this.identifier = id;
    }

    /**
     * Get an identifier
     * 
     * @return String identifier
     */
    public String getIdentifier() {
        return this.identifier;
    }

    /**
     * Sets the title of the proposal.
     * 
     * @param title
     *            new title.
     */
    public void setTitle(String title) {
        this.propTitle = title;
    }

    /**
     * Returns the title of the proposal with line breaks and tabs replaced by spaces.
     * 
     * @return title.
     */
    public String getTitle() {
        return (propTitle.replaceAll("\n", " ").replaceAll("\t", " ").replaceAll("\r", " "));
    }

    /**
     * Set the version number of the proposal
     * 
     * @param num
     *            the version number
     */
    public void setVersionNum(int num) {
        this.versNum = num;
    }

    /**
     * Get the version number of the proposal
     * 
     * @return the version number
     */
    public int getVersionNum() {
        return this.versNum;
    }

    /**
     * Set the category
     * 
     * @param cat
     *            category
     */
    public void setCategory(Reference cat) {
        category = cat;
    }

    /**
     * Returns the requested XMM-Newton time
     * 
     * @return the requested XMM-Newton time
     */
    public int getXmmTime() {
        return this.xmmTime;
    }

    /**
     * Sets the requested XMM-Newton time
     * 
     * @param time
     *            the requested XMM-Newton time
     */
    public void setXmmTime(int time) {
        this.xmmTime = time;
    }

    /**
     * Returns whether or not XMM-Newton time was requested
     * 
     * @return whether or not XMM-Newton time was requested
     */
    public boolean getRequestXMM() {
        return this.requestXMM;
    }

    /**
     * Sets the XMM requested flag
     * 
     * @param xmm
     *            the flag for XMM observation
     */
    public void setRequestXMM(boolean xmm) {
        this.requestXMM = xmm;
    }

    /**
     * Sets the subscription flag
     * 
     * @param flag
     *            the subscription flag
     */
    public void setSubscription(boolean flag) {
        this.subscription = flag;
    }

    /**
     * Returns whether or not this is a subscription proposal
     * 
     * @return whether or not this is a subscription proposal
     */
    public boolean isSubscription() {
        return this.subscription;
    }

    /**
     * Returns the category
     * 
     * @return the category
     */
    public Reference getCategory() {
        return (category);
    }

    /**
     * Set the surname of the PI
     * 
     * @param surname
     *            the PI's surname
     */
    public void setSurnamePI(String surname) {
        surnamePI = surname;
    }

    /**
     * Returns the surname of the PI
     * 
     * @return the PI's surname
     */
    public String getSurnamePI() {
        return (surnamePI);
    }

    /**
     * Set the first names of the PI
     * 
     * @param names
     *            the PI's first names
     */
    public void setFirstNamesPI(String names) {
        this.firstNamesPI = names;
    }

    /**
     * Returns the first names of the PI
     * 
     * @return the PI's first names
     */
    public String getFirstNamesPI() {
        return (firstNamesPI);
    }

    /**
     * Set the title of the PI
     * 
     * @param title
     *            the PI's title
     */
    public void setTitlePI(String title) {
        titlePI = title;
    }

    /**
     * Returns the Title of the PI
     * 
     * @return the PI's title
     */
    public String getTitlePI() {
        return (titlePI);
    }

    /**
     * Sets the PI's ID
     * 
     * @param id
     *            PI's ID
     */
    public void setIdPI(String id) {
        this.idPI = id;
    }

    /**
     * Returns the PI ID
     * 
     * @return the PI's ID
     */
    public String getIdPI() {
        return (idPI);
    }

    /**
     * Sets the PI's email address
     * 
     * @param email
     *            the PI's email address
     */
    public void setEmailPI(String email) {
        this.emailPI = email;
    }

    /**
     * Gets the PI's email address
     * 
     * @return the PI's email address
     */
    public String getEmailPI() {
        return (emailPI);
    }

    /**
     * Sets the PI's CC email addresses
     * 
     * @param email
     *            the PI's CC email addresses
     */
    public void setEmailCC(String email) {
        this.emailCC = email;
    }

    /**
     * Gets the PI's CC email addresses
     * 
     * @return the PI's CC email addresses
     */
    public String getEmailCC() {
        return (emailCC);
    }

    /**
     * Sets the PI's telephone number
     * 
     * @param tel
     *            the telephone number
     */
    public void setTelephonePI(String tel) {
        this.telPI = tel;
    }

    /**
     * Gets the PI's telephone number
     * 
     * @return the PI's telephone number
     */
    public String getTelephonePI() {
        return (telPI);
    }

    /**
     * Sets the PI's fax number
     * 
     * @param fax
     *            the PI's fax number
     */
    public void setFaxPI(String fax) {
        this.faxPI = fax;
    }

    /**
     * Gets the PI's fax number
     * 
     * @return the PI's fax number
     */
    public String getFaxPI() {
        return (faxPI);
    }

    /**
     * Sets the PI's co-investigators.
     * 
     * @param coIs
     *            the names of the PI's co-investigators
     */
    public void setCoInvestigators(String coIs) {
        this.coIs = coIs;
    }

    /**
     * Gets a string containing the names of the PI's co-investigators.
     * 
     * @return the names of the PI's co-investigators
     */
    public String getCoInvestigators() {
        return (coIs);
    }

    /**
     * Sets the number of co-investigators in the proposal
     * 
     * @param numCoIs
     *            the number of co-Is in the proposal
     */
    public void setNumberCoInvestigators(int numCoIs) {
        this.nCoIs = numCoIs;
    }

    /**
     * Gets the number of co-investigators in the proposal.
     * 
     * @return the number of co-investigators in the proposal
     */
    public int getNumberCoInvestigators() {
        return (nCoIs);
    }

    /**
     * Set the abstract of the proposal
     * 
     * @param abs
     *            the abstract of the proposal
     */
    public void setAbstract(String abs) {
        propAbstract = abs;
    }

    /**
     * Get the abstract of the proposal
     * 
     * @return the abstract of the proposal
     */
    public String getAbstract() {
        return (propAbstract);
    }

    /**
     * Set the type of the proposal
     * 
     * @param type
     *            the type of the proposal
     */
    public void setType(Reference type) {
        this.type = type;
    }

    /**
     * Get the type of the proposal
     * 
     * @return the type of the proposal
     */
    public Reference getType() {
        return (type);
    }

    /** Method to set the PGT version number */
    public void setVersionPGT(String version) {
        versionPGT = version;
    }

    /**
     * Get the PGT version number
     * 
     * @return PGT version
     */
    public String getVersionPGT() {
        return (versionPGT);
    }

    /**
     * Set the status of the proposal
     * 
     * @param status
     *            the status of the proposal
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Get the status of the proposal
     * 
     * @return the status of the proposal
     */
    public String getStatus() {
        return (status);
    }

    /**
     * Sets the department of the PI
     * 
     * @param dept
     *            the PI's department
     */
    public void setDeptPI(String dept) {
        this.deptPI = dept;
    }

    /**
     * Gets the department of the PI
     * 
     * @return the PI's department
     */
    public String getDeptPI() {
        return (deptPI);
    }

    /**
     * Sets the institute of the PI
     * 
     * @param institute
     *            the PI's institute
     */
    public void setInstitutePI(String institute) {
        this.institutePI = institute;
    }

    /**
     * Gets the institute of the PI
     * 
     * @return the PI's institute
     */
    public String getInstitutePI() {
        return (institutePI);
    }

    /**
     * Sets the street address of the PI
     * 
     * @param street
     *            the PI's street address
     */
    public void setStreetPI(String street) {
        this.streetPI = street;
    }

    /**
     * Gets the street address of the PI
     * 
     * @return the PI's street address
     */
    public String getStreetPI() {
        return (streetPI);
    }

    /**
     * Sets the city address of the PI
     * 
     * @param city
     *            the PI's city address
     */
    public void setCityPI(String city) {
        this.cityPI = city;
    }

    /**
     * Gets the city address of the PI
     * 
     * @return the PI's city address
     */
    public String getCityPI() {
        return (cityPI);
    }

    /**
     * Sets the state address of the PI
     * 
     * @param state
     *            the PI's state address
     */
    public void setStatePI(String state) {
        this.statePI = state;
    }

    /**
     * Gets the state address of the PI
     * 
     * @return the PI's state address
     */
    public String getStatePI() {
        return (statePI);
    }

    /**
     * Sets the postcode address of the PI
     * 
     * @param postcode
     *            the PI's postcode address
     */
    public void setPostcodePI(String postcode) {
        this.postcodePI = postcode;
    }

    /**
     * Gets the postcode address of the PI
     * 
     * @return the PI's postcode address
     */
    public String getPostcodePI() {
        return (postcodePI);
    }

    /**
     * Sets the country address of the PI
     * 
     * @param country
     *            the PI's country address
     */
    public void setCountryPI(Reference country) {
        this.countryPI = country;
    }

    /**
     * Gets the country address of the PI
     * 
     * @return the PI's country address
     */
    public Reference getCountryPI() {
        return (countryPI);
    }

    /**
     * Sets the attachment
     * 
     * @param a
     *            Attachment
     */
    public void setAttachment(Attachment a) {
        this.sciJust = a;
    }

    /**
     * Gets the attachment
     * 
     * @return the Attachment. Will be null if no attachment present
     */
    public Attachment getAttachment() {
        return (sciJust);
    }
    
    
    /**
     * Sets the proposal identifier of the proposal for which this proposal is a confirmation. If this value is null,
     * then the proposal is not a confirmation.
     * @param proposalId the ID of the proposal that this is a confirmation of 
     */
    public void setConfirmationOf( String proposalId ) {
        this.confirmationOf = proposalId;
    }
    
    
    /**
     * Gets the the ID of the proposal for which this proposal is a confirmation. If no confirmation,
     * this value will be null.
     * @return ID of the proposal for which this proposal is a confirmation. If no confirmation,
     * this value will be null.
     */
    public String getConfirmationOf() {
        return this.confirmationOf;
    }

    
    /**
     * Returns whether or not the proposal has a MultiY observation
     * 
     * @return true if the first observation requests more than one duration
     */
    public boolean isMultiY() {
        return observations != null
                && observations.size() > 0
                && observations.get(0).getReqDuration() != null
                && observations.get(0).getReqDuration().length > 1;
    }

}
