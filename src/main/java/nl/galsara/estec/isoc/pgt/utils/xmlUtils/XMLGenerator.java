/*
 * Serialises a Proposal into a JDOM document and writes it to a file as pretty-printed XML.
 * saveXMLtoFile builds the root, and a tree of private static builders descends from it into
 * details, principal investigator, observations and datarights; observations are built with their
 * source, position and instruments. Most builders emit their children in a fixed order and write
 * an empty element when a value is null, so the layout stays stable. Text goes through
 * createChild, which retries once after passing rejected text through
 * Formatter.replaceNonAsciiWith. Attachments can optionally be inlined via AttachmentElement.
 */
package nl.galsara.estec.isoc.pgt.utils.xmlUtils;

import esa.isoc.util.Formatter;
import esa.isoc.util.sky.Position;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import nl.galsara.estec.isoc.pgt.observations.Dataright;
import nl.galsara.estec.isoc.pgt.observations.Instrument;
import nl.galsara.estec.isoc.pgt.observations.Observation;
import nl.galsara.estec.isoc.pgt.observations.Source;
import nl.galsara.estec.isoc.pgt.proposals.Proposal;
import nl.galsara.estec.isoc.pgt.utils.Reference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.IllegalDataException;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XMLGenerator {
    private static final Log log = LogFactory.getLog(XMLGenerator.class.getName());
    /**
     * Created on the first getInstance call and reused afterwards; the static methods do not use
     * it.
     */
    private static XMLGenerator generator;


    // singleton generator class.
    public static XMLGenerator getInstance() {
        if (generator == null)
            generator = new XMLGenerator();
        return generator;
    }

    public static void saveXMLtoFile(Proposal proposal, File file) throws IOException {
        // By default attachments are referenced by filename only, not inlined.
        saveXMLtoFile(proposal,file,false);
    }

    public static void saveXMLtoFile(Proposal proposal, File file, boolean includeAttachments) throws IOException {
        // The whole tree is built before the file is opened, so an exception while building leaves
        // the target file untouched.
        Document doc = new Document(createProposalRootElement(proposal,includeAttachments));
        // Serialize it onto a file
        try (FileOutputStream fos = new FileOutputStream(file)) {
            XMLOutputter out = new XMLOutputter(Format.getPrettyFormat());
            out.output(doc, fos);
            fos.flush();
            // Try-with-resources closes the stream again; a second close of a FileOutputStream has
            // no effect.
            fos.close();
        } catch (FileNotFoundException fe) {
            // Failures are logged and passed on, so callers know the file was not written.
            log.error("File " + file.getAbsolutePath() + " not found.");
            log.debug(fe);
            // Both exceptions are logged and rethrown unchanged, so callers still see the original
            // failure.
            throw fe;
        } catch (IOException ie) {
            log.error("I/O exception.");
            log.debug(ie);
            throw ie;
        }
    }

    private static Element createProposalRootElement(Proposal proposal,boolean includeAttachments) {
        Element root = new Element("proposal");
        root.setAttribute("id", proposal.getIdentifier());
        // versNum is the numeric version as text; partOfKeyProgramme mirrors isSubscription.
        root.setAttribute("versNum", new Integer(proposal.getVersionNum()).toString());
        root.setAttribute("versionPGT", proposal.getVersionPGT());
        root.setAttribute("partOfKeyProgramme", new Boolean(proposal.isSubscription()).toString());
        if (proposal.getConfirmationOf() != null)
            root.setAttribute("confirmationOf", proposal.getConfirmationOf());

        root.addContent(createProposalDetails(proposal,includeAttachments));
        root.addContent(createProposalPI(proposal));
        // A subscription proposal gets no observations element at all.
        if (!proposal.isSubscription())
            root.addContent(createObservations(proposal));
        // Datarights appear only when the list is non-null and non-empty, so no empty datarights
        // element is written.
        if (proposal.getDatarights() != null && proposal.getDatarights().size() > 0)
            root.addContent(createDatarights(proposal));
        return root;
    }

    private static Element createReference(Reference ref) {
        Element reference = new Element("reference");
        // Every reference gets key, guiText and id children in this order; a null value, or all
        // three when ref is null, is written as an empty element.
        if (ref != null) {
            // TODO we assume here the Reference object is correctly
            // created
            if (ref.getKey() != null) {
                reference.addContent(createChild("key", ref.getKey()));
            } else {
                reference.addContent(new Element("key"));
            }

            if (ref.getGuiText() != null) {
                reference.addContent(createChild("guiText", ref.getGuiText()));
            } else {
                reference.addContent(new Element("guiText"));
            }

            if (ref.getId() != null) {
                reference.addContent(createChild("id", ref.getId()));
            } else {
                reference.addContent(new Element("id"));
            }
        } else {
            reference.addContent(new Element("key"));
            reference.addContent(new Element("guiText"));
            reference.addContent(new Element("id"));
        }
        return reference;
    }

    /**
     * Wraps the reference in a named element; for example, name "category" gives category, then
     * reference, then key, guiText and id.
     */
    private static Element createReferenceChild(String name, Reference ref) {
        Element child = new Element(name);
        child.addContent(createReference(ref));
        return child;
    }

    private static Element createChild(String name, String text) {
        Element child = new Element(name);
        try {
            // JDOM throws IllegalDataException for text containing characters not allowed in XML.
            child.setText(text);
        } catch (IllegalDataException ide) {
            ide.printStackTrace();
            // Retries once with the text passed through Formatter.replaceNonAsciiWith; if this
            // second setText also fails, the exception propagates to the caller.
            text = Formatter.replaceNonAsciiWith(text, "");
            child.setText(text);
        }
        return child;
    }

    private static Element createProposalDetails(Proposal proposal,boolean includeAttachments) {
        Element propDetails = new Element("proposal-details");
        propDetails.addContent(createReferenceChild("propType", proposal.getType()));
        propDetails.addContent(createChild("propTitle", proposal.getTitle()));
        propDetails.addContent(createChild("propAbstract", proposal.getAbstract()));
        if (proposal.hasAttachment()){
            // sciJust holds the full attachment path as text; when inlining is requested, the
            // attachment element becomes its child.
            Element elt=createChild("sciJust", proposal.getAttachmentFullFileName());
            if(includeAttachments){ //In case it is necessary to inline the attachment
                // asNode returns null when the file is missing or cannot be read.
                elt.addContent(new AttachmentElement(proposal.getAttachmentFullFileName()).asNode());
            }
            propDetails.addContent(elt);
        } else {
            propDetails.addContent(new Element("sciJust"));
        }
        propDetails.addContent(createReferenceChild("category", proposal.getCategory()));
        propDetails.addContent(createChild("propRequestXMM", new Boolean(proposal.getRequestXMM()).toString()));
        propDetails.addContent(createChild("propXMMTime", new Integer(proposal.getXmmTime()).toString()));
        
        Map<String, Integer> additionalCoordinatedTime = proposal.getAdditionalTimeCoordinated();
        // The map must be non-null; each entry becomes a mission element, e.g. an entry "X" mapped
        // to 5 gives mission name="X" time="5", in the map's iteration order.
        if ( false == additionalCoordinatedTime.isEmpty() ){
        	Element additionalCoordinatedTimeRequest = 
        			new Element("additionalCoordinatedTimeRequest");
        	for ( Map.Entry<String, Integer> entry : additionalCoordinatedTime.entrySet() ){
        		Element mission = new Element("mission");
        		mission.setAttribute("name", entry.getKey());
        		mission.setAttribute("time", entry.getValue().toString());
        		additionalCoordinatedTimeRequest.addContent(mission); 
        	}
        	propDetails.addContent(additionalCoordinatedTimeRequest);
        }
        // associations is always written, empty when the proposal has none; each association is
        // written via its toString.
        Element associations = new Element("associations");
        if (proposal.getAssociations() != null) {
            Iterator<?> iter = proposal.getAssociations().iterator();
            while (iter.hasNext())
                associations.addContent(createChild("association", iter.next().toString()));
        }
        propDetails.addContent(associations);
        return propDetails;
    }

    private static Element createProposalPI(Proposal proposal) {
        // Children follow a fixed order: name, title, address, contact details, co-investigators
        // and their count.
        Element propPI = new Element("pi");
        propPI.setAttribute("idPI", proposal.getIdPI());
        Element child = new Element("namePI");
        child.addContent(createChild("surnamePI", proposal.getSurnamePI()));
        child.addContent(createChild("firstNamesPI", proposal.getFirstNamesPI()));
        propPI.addContent(child);
        propPI.addContent(createChild("titlePI", proposal.getTitlePI()));

        child = new Element("addressPI");
        child.addContent(createChild("deptPI", proposal.getDeptPI()));
        child.addContent(createChild("institutePI", proposal.getInstitutePI()));
        child.addContent(createChild("streetPI", proposal.getStreetPI()));
        child.addContent(createChild("cityPI", proposal.getCityPI()));
        child.addContent(createChild("statePI", proposal.getStatePI()));
        child.addContent(createChild("postcodePI", proposal.getPostcodePI()));
        // The country is a reference, so it carries key, guiText and id rather than plain text.
        child.addContent(createReferenceChild("countryPI", proposal.getCountryPI()));
        propPI.addContent(child);

        propPI.addContent(createChild("emailPI", proposal.getEmailPI()));
        propPI.addContent(createChild("emailCC", proposal.getEmailCC()));
        propPI.addContent(createChild("telPI", proposal.getTelephonePI()));
        propPI.addContent(createChild("faxPI", proposal.getFaxPI()));
        propPI.addContent(createChild("coIs", proposal.getCoInvestigators()));
        log.debug("Number co-is is: " + proposal.getNumberCoInvestigators());
        log.debug("Number co-is is: " + new Integer(proposal.getNumberCoInvestigators()).toString());
        propPI.addContent(createChild("numCoIs", new Integer(proposal.getNumberCoInvestigators()).toString()));

        return propPI;
    }

    private static Element createDatarights(Proposal proposal) {
        Element datarights = new Element("datarights");
        for (Dataright dataright : proposal.getDatarights()) {
            datarights.addContent(createDataright(dataright));
        }
        return datarights;
    }

    private static Element createObservations(Proposal proposal) {
        Element observations = new Element("observations");
        // getObservations must be non-null here; the list order is kept.
        for (Observation obs : proposal.getObservations()) {
            observations.addContent(createObservation(obs));
        }
        return observations;
    }

    private static Element createObservation(Observation observation) {
        Element obs = new Element("observation");
        // identifier is always set as an attribute, but obsno is filled only when the identifier
        // is non-empty; otherwise an empty obsno is written.
        obs.setAttribute("identifier", observation.getIdentifier());
        if (observation.getIdentifier() != null && observation.getIdentifier().length() > 0)
            obs.addContent(createChild("obsno", observation.getObsno()));
        else
            obs.addContent(new Element("obsno"));
        obs.addContent(createReferenceChild("obsType", observation.getObsType()));
        obs.addContent(createChild("state", observation.getState()));
        // One requestedDuration element per array entry; AOoffset is added only when there are
        // several. For example, {100, 200} gives two elements with AOoffset 0 and 1, while {100}
        // gives one element without the attribute.
        for (int i = 0; i < observation.getReqDuration().length; i++) {
            Element elt = createChild("requestedDuration", new Integer(observation.getReqDuration()[i]).toString());
            if (observation.getReqDuration().length > 1)
                elt.setAttribute("AOoffset", String.valueOf(i));
            obs.addContent(elt);
        }
        obs.addContent(createChild("fixedTime", new Boolean(observation.isFixedTime()).toString()));
        // A null start time gives an empty startFixedTime element.
        if (observation.getStartFixedTime() != null)
            obs.addContent(createChild("startFixedTime", observation.getStartFixedTime().toString()));
        else
            obs.addContent(new Element("startFixedTime"));
        obs.addContent(createReferenceChild("ditherPattern", observation.getDitherPattern()));
        obs.addContent(createChild("ditherOrientFrom", new Integer(observation.getDitherOrientationFrom()).toString()));
        obs.addContent(createChild("ditherOrientTo", new Integer(observation.getDitherOrientationTo()).toString()));
        // getSource must be non-null, since createSource dereferences it.
        obs.addContent(createSource(observation.getSource()));
        obs.addContent(createChild("descTOO", observation.getTOODescription()));
        obs.addContent(createChild("descFixedTime", observation.getFixedTimeDescription()));
        obs.addContent(createChild("descDitherPattern", observation.getDescDitherPattern()));
        // Instruments come before primeInst, which names the prime instrument as a reference.
        obs.addContent(createInstruments(observation));
        obs.addContent(createReferenceChild("primeInst", observation.getPrimeInst()));
        obs.addContent(createChild("gStartPoint", new Integer(observation.getStartPoint()).toString()));
        obs.addContent(createChild("gEndPoint", new Integer(observation.getEndPoint()).toString()));
        obs.addContent(createChild("coordinatedFlag", new Boolean(observation.isCoordinatedFlag()).toString()));

        return obs;
    }

    private static Element createDataright(Dataright dataright) {
        Element element = new Element("dataright");
        // Datarights reuse the same theSource layout as observations.
        element.addContent(createSource(dataright.getSource()));
        return element;
    }

    private static Element createSource(Source source) {
        Element src = new Element("theSource");
        src.addContent(createChild("name", source.getName()));
        src.addContent(createChild("sourceCategory", source.getCategory()));
        src.addContent(createChild("flux", new Double(source.getFlux()).toString()));
        src.addContent(createChild("isEnergyBand", new Boolean(source.isEnergyBandSelected()).toString()));
        Element child = new Element("energyRange");
        // Min and max are grouped under a single energyRange element.
        child.addContent(createChild("energyRangeMin", new Double(source.getEnergyRangeMin()).toString()));
        child.addContent(createChild("energyRangeMax", new Double(source.getEnergyRangeMax()).toString()));
        src.addContent(child);
        src.addContent(createChild("index", new Double(source.getIndex()).toString()));
        // lineEnergy and lineWidth are nullable objects, and null gives an empty element; the
        // primitive values around them are always written via Double.toString.
        if (source.getLineEnergy() != null)
            src.addContent(createChild("lineEnergy", source.getLineEnergy().toString()));
        else
            src.addContent(new Element("lineEnergy"));
        if (source.getLineWidth() != null)
            src.addContent(createChild("lineWidth", source.getLineWidth().toString()));
        else
            src.addContent(new Element("lineWidth"));
        src.addContent(createChild("magnitude", new Double(source.getMagnitude()).toString()));
        src.addContent(createChild("extentWidth", new Double(source.getExtentWidth()).toString()));
        src.addContent(createChild("extentHeight", new Double(source.getExtentHeight()).toString()));
        src.addContent(createChild("variability", new Double(source.getVariability()).toString()));
        src.addContent(createChild("omcWindowSize", new Double(source.getOmcWindowSize()).toString()));
        src.addContent(createPosition(source.getPosition()));

        return src;
    }

    private static Element createPosition(Position position) {
        Element pos = new Element("thePosition");
        // Without a position, all four coordinates are written as "-1", so the element always has
        // four children.
        if (position != null) {
            pos.addContent(createChild("m_ra", position.getRaStr()));
            pos.addContent(createChild("m_dec", position.getDecStr()));
            pos.addContent(createChild("m_l", position.getLStr()));
            pos.addContent(createChild("m_b", position.getBStr()));
        } else {
            pos.addContent(createChild("m_ra", "-1"));
            pos.addContent(createChild("m_dec", "-1"));
            pos.addContent(createChild("m_l", "-1"));
            pos.addContent(createChild("m_b", "-1"));
        }

        return pos;
    }

    private static Element createInstruments(Observation observation) {
        Element instruments = new Element("instruments");

        // Always five instrument elements in this fixed order; each getter must return non-null.
        instruments.addContent(createInstrument(observation.getIbis()));
        instruments.addContent(createInstrument(observation.getSpi()));
        instruments.addContent(createInstrument(observation.getJemx1()));
        instruments.addContent(createInstrument(observation.getJemx2()));
        instruments.addContent(createInstrument(observation.getOmc()));

        return instruments;
    }

    private static Element createInstrument(Instrument instrument) {
        Element instr = new Element("instrument");

        instr.setAttribute("name", instrument.getName());
        instr.setAttribute("dataRequired", new Boolean(instrument.dataRequired()).toString());
        instr.setAttribute("prime", new Boolean(instrument.isPrime()).toString());
        instr.setAttribute("printout", new Boolean(instrument.getPrintout()).toString());
        // The mode is written through its Reference, so getMode must be non-null.
        instr.addContent(createReferenceChild("mode", instrument.getMode().getReference()));

        return instr;
    }

}
