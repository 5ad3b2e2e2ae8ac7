package nl.galsara.estec.isoc.pgt.proposals;

import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nl.galsara.estec.isoc.pgt.utils.PropertyKeys;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * This class holds information about a proposal, mainly the id
 * and title. It also has a method to load a list of all the
 * proposals.
 */
public class ProposalInfo implements Serializable {

    private static Log log = LogFactory.getLog(ProposalInfo.class.getName());
    private String id;
    private String title;
    private String piCountry;
    private boolean subscribed;
    /**
     * Shared cache for all callers: load() fills it once and returns this same list instance every
     * time.
     */
    private static List<ProposalInfo> proposalsInfo = new ArrayList<>();

    /**
     * Load the information about all the proposals from an XML file
     * whose location is retrieved using {@link #proposalsXML}.
     */
    public static List<ProposalInfo> load() {
        log.info("Loading proposal info.");
        // The file is read only while the cache is empty, so a file with no proposal children is
        // read again on every call.
        if (proposalsInfo.isEmpty()) {
            Document doc = loadDocument();
            // loadDocument() returns null on a parse or I/O failure, and the list then stays empty.
            if (doc == null)
                return proposalsInfo;
            Element proposals = doc.getRootElement();

            // Fills Proposals into the proposalsInfo array.
            Iterator<?> iter = proposals.getChildren().iterator();
            while (iter.hasNext()) {
                Element kid = (Element) iter.next();
                ProposalInfo info = new ProposalInfo();
                // getChildText gives null for a missing child, so id, title and piCountry may each
                // be null.
                info.setId(kid.getChildText("id"));
                info.setTitle(kid.getChildText("title"));
                info.setPiCountry(kid.getChildText("piCountry"));
                proposalsInfo.add(info);
            }
        }

        return proposalsInfo;
    }

    protected static String proposalsXML() {
        return PropertyKeys.getProperty("ProposalInfo");
    }

    protected static Document loadDocument() {
        Document document = null;
        String xml = proposalsXML();
        log.debug("Loading document " + xml);
        // With no "ProposalInfo" property set, the classpath resource "/proposals.xml" is used.
        if (xml == null) {
            log.debug("It was null... let's put the default");
            xml = "/proposals.xml";
        }
        // The resource must be on the classpath, because getResource returns null otherwise and
        // build would throw. Its URL is read as it is, so a resource inside a jar opens too.
        URL url = ProposalInfo.class.getResource(xml);
        try {
            SAXBuilder builder = new SAXBuilder(true);
            // Validation is switched off, so the file is not checked against any DTD it declares.
            builder.setValidation(false);
            document = builder.build(url);
        } catch (JDOMException jde) {
            log.info("XML Document is not valid");
            log.error("JDOM exception");
            log.debug(jde);
        } catch (IOException ioe) {
            log.error("Input/Output exception");
            log.debug(ioe);
        }
        return document;
    }

    /**
     * Get the proposal id
     *
     * @return prop id
     */
    public String getId() {
        return id;
    }

    /**
     * Set the proposal id
     *
     * @param propId
     */
    public void setId(String propId) {
        id = propId;
    }

    /**
     * Get the proposal title
     *
     * @return prop title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Set the proposal title
     *
     * @param propTitle
     */
    public void setTitle(String propTitle) {
        title = propTitle;
    }

    public String getPiCountry() {
        return piCountry;
    }

    public void setPiCountry(String piCountry) {
        this.piCountry = piCountry;
    }

    /**
     * A missing piCountry is not Russian. The match is case-insensitive, so "russian federation"
     * also counts.
     */
    public boolean isRussian() {
        return "Russian Federation".equalsIgnoreCase(piCountry);
    }

    /**
     * Tells whether this proposal is subscribed to.
     */
    public boolean isSubscribed() {
        return subscribed;
    }

    /**
     * Sets whether this proposal is subscribed or not.
     */
    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    @Override
    public String toString() {
        return "Proposal id: " + getId() + " - title: " + getTitle();
    }

    /**
     * Check if the loaded proposal with the given id has a Russian PI
     * 
     * @return true if the proposal is found and its PI country is Russian
     */
    public static boolean anyRussian(String proposalID) {
        for (ProposalInfo info : proposalsInfo) {
            if (proposalID.equals(info.getId())) {
                return info.isRussian();
            }
        }
        return false;
    }

}
