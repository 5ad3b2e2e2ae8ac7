package nl.galsara.estec.isoc.pgt.utils.xmlUtils;

import esa.isoc.util.Formatter;
import esa.isoc.util.sky.Position;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import nl.galsara.estec.isoc.pgt.observations.Dataright;
import nl.galsara.estec.isoc.pgt.observations.Instrument;
import nl.galsara.estec.isoc.pgt.observations.Mode;
import nl.galsara.estec.isoc.pgt.observations.Observation;
import nl.galsara.estec.isoc.pgt.observations.Source;
import nl.galsara.estec.isoc.pgt.proposals.Attachment;
import nl.galsara.estec.isoc.pgt.proposals.InvalidAttachmentTypeException;
import nl.galsara.estec.isoc.pgt.proposals.Proposal;
import nl.galsara.estec.isoc.pgt.utils.Keys;
import nl.galsara.estec.isoc.pgt.utils.PropertyKeys;
import nl.galsara.estec.isoc.pgt.utils.Reference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.DataConversionException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * This class gives methods for loading an XML file to a Proposal object.
 * It validates the XML document against a given XML schema.
 */
public class XMLLoader
{
   private static final Log log = LogFactory.getLog(XMLLoader.class);
	
   private static final String SCHEMA_FEATURE                    = "http://apache.org/xml/features/validation/schema";
   private static final String SCHEMA_FULL_CHECKING_FEATURE      = "http://apache.org/xml/features/validation/schema-full-checking";
   private static final String LOAD_EXTERNAL_DTD_FEATURE         = "http://apache.org/xml/features/nonvalidating/load-external-dtd";
   private static final String EXTERNAL_NONAMESPACESCHEMALOCATION = "http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation";
   private static final String EXTERNAL_GENERAL_ENTITIES_FEATURE  = "http://xml.org/sax/features/external-general-entities";
   private static final String EXTERNAL_PARAMETER_ENTITIES_FEATURE = "http://xml.org/sax/features/external-parameter-entities";
   
   /** Maximum number of characters in the abstract */
   private static int MAX_ABSTRACT = 2000;
   
   protected XMLLoaderMessageHandler messageHandler = new XMLLoaderMessageHandler() {
	   public void handleInformationMessage(String msg)
	   {
		   log.info("Default handler: "+msg);
	   }
	   public void handleErrorMessage(String msg)
	   {
		   log.error("Default handler: "+msg);
	   }
   };
	   	   
   public XMLLoader() {}
   
   public XMLLoader(XMLLoaderMessageHandler messageHandler)
   {
	   this.messageHandler = messageHandler;
   }
   
   /**
    * Loads and XML file to Proposal using the old XML proposal format
    * @param file to load.
    * @return proposal object.
    */
	public Proposal loadXMLToProposal(File file) throws IOException
	{
	    return loadXMLToProposal("file:"+file.getAbsolutePath());
	}
	
	/**
	 * Loads any XML file to Proposal using the old XML proposal format
	 * @param url URL of the file.
	 * @return proposal object.
	 */
	
	public Proposal loadXMLToProposal(String url) throws IOException
	{
	    String proposalSchema = PropertyKeys.getProperty("ProposalSchema", XMLLoader.class.getResource("local-proposal.xsd").toString());
	    if (proposalSchema != null)
	    {
	        return loadXMLToProposal(url, proposalSchema);
	    }
	    else
	    {
	        log.error("Proposal XML Schema not defined.");
	    }
        return null;
	}

	/**
	 * Loads any XML file to Proposal using the old XML proposal format.
	 * 
	 * @param xmlLoc document url.
	 * @param xsdUrlS schema url.
	 * 
	 * @return the proposal object or null if the XML schema is wrong.
	 */
	Proposal loadXMLToProposal(String xmlLoc, String xsdUrlS) throws IOException
	{
	    if (xsdUrlS != null)
	    {
	        log.debug("Which is the schema used? "+xsdUrlS);
	        
	        if (validateSchema(xsdUrlS, xmlLoc, messageHandler))
	        {
	            log.debug("XML Proposal Document is valid.");
	            // A second read that fails after the validation gives no document.
	            Document doc = getValidatedXMLDocument(xsdUrlS, xmlLoc);
	            if (doc == null)
	                throw new IOException("Could not read " + xmlLoc);
	            return getProposalFromDoc(doc);
	        }
	        else
	        {
	            log.error("XML Proposal Document is invalid.");
	        }
	    }
	    else
	    {
	        log.error("Proposal XML Schema not defined.");
	    }
	    return null;
	}
	
	/**
	 * Validate the xml document with a specific schema.
	 * 
	 * @param schemaUrl
	 * @param xmlDocumentUrl
	 * @return <code>false</code> if it is not possible to parse the file.
	 * @throws IOException
	 */
	public static boolean validateSchema(String schemaUrl, String xmlDocumentUrl, XMLLoaderMessageHandler messageHandler) throws IOException {
        boolean wellFormed     = false;
        try
        {
    		SAXBuilder builder = new SAXBuilder(true); 
    		builder.setFeature(SCHEMA_FEATURE,true);
    		builder.setFeature(SCHEMA_FULL_CHECKING_FEATURE,true);
    		builder.setFeature(LOAD_EXTERNAL_DTD_FEATURE,false);
    		// external entities are not resolved
    		builder.setFeature(EXTERNAL_GENERAL_ENTITIES_FEATURE,false);
    		builder.setFeature(EXTERNAL_PARAMETER_ENTITIES_FEATURE,false);
    		builder.setValidation(true);
    		builder.setProperty(EXTERNAL_NONAMESPACESCHEMALOCATION, schemaUrl);
    		builder.build(xmlDocumentUrl);
    		wellFormed = true;
    		log.info("XML Document is valid");
        }
        catch (JDOMException jde)
        {
    	    	wellFormed = false;
    	    	log.info("XML Document is not valid");
    	    	log.error("JDOM exception", jde);
    	    	if (messageHandler != null){
    	    		messageHandler.handleErrorMessage("XML Document is not valid:\n"+jde);
    	    	}
        } 
        catch (IOException ioe)
        {
    	    	log.error("Input/Output exception",ioe);
    	    	throw new IOException(ioe);
        }
        return wellFormed;
	}

	/**
	 * Build the XML document.
	 * 
	 * @param schemaUrl
	 * @param xmlDocumentUrl
	 * @return the document, or null if it could not be built.
	 */
	public static Document getValidatedXMLDocument(String schemaUrl, String xmlDocumentUrl)
	{
	    Document document = null;
	    try
	    {
	        SAXBuilder builder = new SAXBuilder(true);
	        builder.setFeature(SCHEMA_FEATURE, true);
	        builder.setFeature(SCHEMA_FULL_CHECKING_FEATURE, true);
	        builder.setFeature(LOAD_EXTERNAL_DTD_FEATURE, false);
	        // external entities are not resolved
	        builder.setFeature(EXTERNAL_GENERAL_ENTITIES_FEATURE, false);
	        builder.setFeature(EXTERNAL_PARAMETER_ENTITIES_FEATURE, false);
	        builder.setValidation(true);
	        
	        builder.setProperty(EXTERNAL_NONAMESPACESCHEMALOCATION, schemaUrl);
	        document = builder.build(xmlDocumentUrl);
	        log.info("XML Document is valid");
	    }
	    catch (JDOMException jde)
	    {
	        log.info("XML Document is not valid");
	        log.error("JDOM exception");
	        log.debug(jde);
	    }
	    catch (IOException ioe)
	    {
	        log.error("Input/Output exception");
	        log.debug(ioe);
	    }
	    return document;
	}

	
	/**
	 * Gets the proposal object from the document.
	 * 
	 * @param doc the JDOM XML Document.
	 * @return the Proposal object out of the document.
	 */
	private Proposal getProposalFromDoc(Document doc)
	{
		Proposal proposal = new Proposal();
		Element prop = doc.getRootElement();
		fillInAttributes(proposal, prop);
		List<?> children = prop.getChildren();
		Iterator<?> i = children.iterator();
		while(i.hasNext())
        {
			Element e = (Element) i.next();
			if(e.getName() == "proposal-details")
			{
				setProposalDetails(proposal, e);
			}
			else if(e.getName() == "pi")
			{
				setPiDetails(proposal, e);
			}
			else if(e.getName() == "observations")
			{
				if (proposal.isSubscription())
				{
					setDatarightsForAO7Subscription(proposal, e);
				}
				else
				{
					setObservations(proposal, e);
				}
			} 
			else if(e.getName() == "datarights")
			{
				setDatarights(proposal, e);
			}
        }
		return proposal;
	}
	
	/**
	 * fills proposal object with the attributes in the Proposal tag of the xml document
	 * @param proposal
	 * @param element
	 * @return proposal
	 */
	private Proposal fillInAttributes(Proposal proposal, Element element)
	{
	    if (!emptyAttribute(element,"id"))
	    {
	        proposal.setIdentifier(element.getAttributeValue("id"));
	    }
	    if (!emptyAttribute(element,"versNum"))
	    {
	        proposal.setVersionNum(Integer.parseInt(element.getAttributeValue("versNum")));
	    }
	    if (!emptyAttribute(element,"versionPGT"))
	    {
	    	proposal.setVersionPGT(element.getAttributeValue("versionPGT"));
	    }
	    if (!emptyAttribute(element,"partOfKeyProgramme"))
	    {
	        proposal.setSubscription(Boolean.valueOf(element.getAttributeValue("partOfKeyProgramme")));
	    }
	    if (!emptyAttribute(element,"confirmationOf"))
	    {
	        proposal.setConfirmationOf(element.getAttributeValue("confirmationOf"));
	    }
	    return proposal;
	}
	
	/**
	 * Sets proposal details on proposal object
	 * @param proposal
	 * @param proposalDetails
	 */
	private void setProposalDetails(Proposal proposal, Element proposalDetails) {
	    String invalidAttMsg = "The file you are trying to load has not a reachable justification file.\n" +
        "  You should upload your justification file again before submitting.";
	    Element ref = proposalDetails.getChild("propType").getChild("reference");
	    if (!emptyReference(ref))
	    	proposal.setType(makeReference(ref));
		Element propTitle = proposalDetails.getChild("propTitle");
		proposal.setTitle(propTitle.getText());
		Element propAbstract = proposalDetails.getChild("propAbstract");
		if(propAbstract.getText().length() > MAX_ABSTRACT){
			messageHandler.handleInformationMessage("The abstract proposal only accepts "+MAX_ABSTRACT+" characters.");
		}else{
			proposal.setAbstract(Formatter.replaceNonAsciiWith(propAbstract.getText(), ""));
		}
		
		Element sciJust = proposalDetails.getChild("sciJust");
		Attachment att=null;
		if (sciJust.getValue()!=null && sciJust.getValue()!="")
		{
		    try 
		    {
		        // first case the file is a local one, with a path reference only
		        String fileName=sciJust.getText();
		        File myFile = new File(fileName);
                if (myFile.exists()) {
                    att = new Attachment(myFile);
                } else {
                    //then this is a file contained in "attachment" child
                    Element attElt = sciJust.getChild("attachment");
                    if (attElt != null) {
                        AttachmentElement ae = new AttachmentElement(attElt);
                        try {
                            //we need to create a local temp. file to be used for the attachment.
                            File file = File.createTempFile("isoc-",".psj");
                            ae.writeFile(file.getPath());
                            if (file.exists()) {
                                att = new Attachment(file);
                                file.deleteOnExit();
                            }
                        } catch (IOException ioe) {
                            //not a fatal error, just not created
                            log.debug("Despite the attachement in the XML, the file could not be stored locally.", ioe);
                        }
                    }
                }
                proposal.setAttachment(att);
		    } 
		    catch (FileNotFoundException ex) 
		    {
			log.error(ex.getMessage());
		    	messageHandler.handleInformationMessage(invalidAttMsg);
		    }
		    catch (IOException ex) 
		    {
			log.error(ex.getMessage());
		    }
		    catch (InvalidAttachmentTypeException ex)
		    {
			log.error(ex.getMessage());
		    }
		}
		ref = proposalDetails.getChild("category").getChild("reference");
		if (!emptyReference(ref))
			proposal.setCategory(makeReference(ref));	
		Element propRequestXMM = proposalDetails.getChild("propRequestXMM");
		if(propRequestXMM != null)
			proposal.setRequestXMM(Boolean.valueOf(propRequestXMM.getText()));
		else
			proposal.setRequestXMM(false);
		Element child = proposalDetails.getChild("propXMMTime");
		if (child != null&&!emptyValue(child))
			proposal.setXmmTime(Integer.parseInt(child.getValue()));

		Element additionalCoordinatedTime = proposalDetails.getChild("additionalCoordinatedTimeRequest");		
		if (null != additionalCoordinatedTime) { 
			List<?> children = additionalCoordinatedTime.getChildren();
			Map<String, Integer> additionalCoordinatedTimeValues = new LinkedHashMap<String, Integer>();						
			for (int i = 0; i < children.size(); i++) {
				Element mission = (Element) children.get(i);
				String name = mission.getAttribute("name").getValue();
				Integer time = Integer.valueOf(mission.getAttribute("time").getValue());				
				additionalCoordinatedTimeValues.put(name, time);				
			}
			if (false == additionalCoordinatedTimeValues.isEmpty()) {
				proposal.setAdditionalTimeCoordinated(additionalCoordinatedTimeValues);
			}
		}
		if (proposal.isSubscription())
		{
				// there is no need to check whether attributes are missing, if we get here, the proposal is defined as subscription
				Element associations = proposalDetails.getChild("associations");
				if (associations!=null)
				{
					Iterator<?> iter = associations.getChildren().iterator();
					List<String> list = new ArrayList<String>();
					while (iter.hasNext())
					{
						Element id = (Element) iter.next();
						if(id.getName() == "association")
							list.add(id.getText());
					}
					proposal.setAssociations(list);	
				}
				else
				{
					proposal.setAssociations(null);
				}
		}
	}
	
	/**
	 * Sets pi details on proposal object
	 * @param proposal
	 * @param piDetails
	 */
	
    private void setPiDetails(Proposal proposal, Element piDetails) {
        
        log.debug("Let's fill in PiDetails");
    	proposal.setIdPI(piDetails.getAttributeValue("idPI"));
        Element namePI = piDetails.getChild("namePI");
        proposal.setSurnamePI(namePI.getChildText("surnamePI"));
    	proposal.setFirstNamesPI(namePI.getChildText("firstNamesPI"));
    	proposal.setTitlePI(piDetails.getChildText("titlePI"));
    	Element addressPI = piDetails.getChild("addressPI");
    	proposal.setDeptPI(addressPI.getChildText("deptPI"));
    	proposal.setInstitutePI(addressPI.getChildText("institutePI"));
    	proposal.setStreetPI(addressPI.getChildText("streetPI"));
    	proposal.setStatePI(addressPI.getChildText("statePI"));
    	proposal.setPostcodePI(addressPI.getChildText("postcodePI"));
    	proposal.setCityPI(addressPI.getChildText("cityPI"));
    	Element ref = addressPI.getChild("countryPI").getChild("reference"); 
    	if (!emptyReference(ref))
    		proposal.setCountryPI(new Reference(ref.getChildText("key"), ref.getChildText("guiText"), ref.getChildText("id")));
    	proposal.setEmailPI(piDetails.getChildText("emailPI"));
    	proposal.setEmailCC(piDetails.getChildText("emailCC"));	    
    	proposal.setTelephonePI(piDetails.getChildText("telPI"));
    	proposal.setFaxPI(piDetails.getChildText("faxPI"));
    	proposal.setCoInvestigators(piDetails.getChildText("coIs"));
    	Element numCoIs = piDetails.getChild("numCoIs");
    	if (!emptyValue(numCoIs)){
    		proposal.setNumberCoInvestigators(Integer.parseInt(numCoIs.getValue()));
    	}
    }

	/**
	 * Sets observations on proposal object
	 * @param proposal
	 * @param observations
	 */
    private void setObservations(Proposal proposal, Element observations) {
    	if (proposal.isSubscription())
    	{
    		throw new IllegalStateException("Subscriptions can only have datarights, no observations.");
    	}
        Observation observation = null;
        List<?> children = observations.getChildren();
        log.debug("Number of observations: "+children.size());
		Iterator<?> iter = children.iterator();
		while(iter.hasNext())
        {
			Element element = (Element) iter.next();
			observation = createObservation(element);
			proposal.addObservation(observation);
        }
    }

    /**
     * creates an Observation object out of an xml observation element
     * @param observation
     * @return Observation
     */
    private Observation createObservation(Element observation)
    {    	
    	log.debug("Let's fill in obs individual");
    	Observation obs = new Observation();
		obs.setIdentifier(observation.getAttributeValue("identifier"));
		Element ref = observation.getChild("obsType").getChild("reference");
		if (!emptyReference(ref))
			obs.setObsType(new Reference(ref.getChildText("key"), ref.getChildText("guiText"), ref.getChildText("id"))); 
		obs.setState(observation.getChildText("state"));
		
	    // support for proposals with AOoffset attributes for the requestedDuration field
	    List<?> requestedDurationsList = observation.getChildren("requestedDuration");
	    int [] durations = new int [requestedDurationsList.size()];
	    for (int i=0; i<requestedDurationsList.size(); i++) 
	    {
	        int index = 0;
	        Element child = (Element) requestedDurationsList.get(i);
	        if (child.getAttribute("AOoffset") != null)
	        {
	            try 
	            {
				index = child.getAttribute("AOoffset").getIntValue();
			    }
	            catch (DataConversionException dce)
			    {
				log.debug("Reading the AOoffset attribute failed:"+dce.getMessage(),dce);
			    }
	        }
	        if (!emptyValue(child))
	        {
	            durations[index] = Integer.parseInt(child.getValue());
	        }
	    }
        obs.setReqDuration(durations);
		Element child = observation.getChild("startFixedTime");
		if (!emptyValue(child))
		{
		    try 
		    {
				// XMLGenerator writes the date with Date.toString().
				DateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
				obs.setStartFixedTime(df.parse(child.getValue()));
			} 
		    catch (ParseException ex)
			{
		        log.error("Error parsing the fixed time start date.");
		        log.debug(ex);
            }
		}
		child = observation.getChild("fixedTime");
		if (!emptyValue(child))
			obs.setFixedTime(Boolean.parseBoolean(child.getValue()));
		ref = observation.getChild("ditherPattern").getChild("reference"); 
		if (!emptyReference(ref))
			obs.setDitherPattern(new Reference(ref.getChildText("key"),ref.getChildText("guiText"), ref.getChildText("id"))); 
		child = observation.getChild("ditherOrientFrom");
		if (!emptyValue(child))
			obs.setDitherOrientationFrom(Integer.parseInt(child.getValue()));
		child = observation.getChild("ditherOrientTo");
		if (!emptyValue(child))
			obs.setDitherOrientationTo(Integer.parseInt(child.getValue()));
		Element theSource = observation.getChild("theSource");
		Source s = createSource(theSource);
		obs.setSource(s);
		// descriptions saved too
		obs.setTOODescription(observation.getChildText("descTOO"));
		obs.setFixedTimeDescription(observation.getChildText("descFixedTime"));
		if(observation.getChildText("descDitherPattern") == null){
			obs.setDescDitherPattern("");
		}
		else{
			obs.setDescDitherPattern(observation.getChildText("descDitherPattern"));
		}
		obs.setStandardDitherPattern(obs.getDitherPattern().equals(Keys.DITHER_5x5_SEQ));
		List<?> children = observation.getChild("instruments").getChildren();
		Iterator<?> iter = children.iterator();
		while(iter.hasNext())
        {
			Element element = (Element) iter.next();
			ref = element.getChild("mode").getChild("reference");
			if (!emptyReference(ref))
			{
			    Mode mod = new Mode(new Reference(ref.getChildText("key"),ref.getChildText("guiText"), ref.getChildText("id")));
			    String name = element.getAttributeValue("name");
			    boolean dataRequired = Boolean.valueOf(element.getAttributeValue("dataRequired")).booleanValue();
			    boolean prime = Boolean.valueOf(element.getAttributeValue("prime")).booleanValue();
	    		log.debug("About to create instrument "+name+","+mod+","+dataRequired+","+prime);
			    Instrument instrument = new Instrument(name, mod, dataRequired, prime);
			    if(name.equalsIgnoreCase("ibis"))
	    		{
			    	obs.setIbis(instrument);
	    		}
			    else if(name.equalsIgnoreCase("spi"))
	    		{
			    	obs.setSpi(instrument);
	    		}
			    else if(name.equalsIgnoreCase("jemx1"))
	    		{
			    	obs.setJemx1(instrument);
	    		}
			    else if(name.equalsIgnoreCase("jemx2"))
	    		{
			    	obs.setJemx2(instrument);
	    		}
			    else if(name.equalsIgnoreCase("omc"))
	    		{
			    	obs.setOmc(instrument);
	    		}
			}
        }
		ref = observation.getChild("primeInst").getChild("reference"); 
		if (!emptyReference(ref))
			obs.setPrimeInst(new Reference(ref.getChildText("key"), ref.getChildText("guiText"), ref.getChildText("id"))); 
		child = observation.getChild("gStartPoint");
		if (!emptyValue(child))
			obs.setStartPoint(Integer.parseInt(child.getValue()));
		child = observation.getChild("gEndPoint");
		if (!emptyValue(child))
			obs.setEndPoint(Integer.parseInt(child.getValue()));
		obs.setCoordinatedFlag(Boolean.valueOf(observation.getChildText("coordinatedFlag")));
		return obs;
    }
    
	/**
	 * AO7 subscriptions can only be saved as datarights. Instead of calling the 
	 * normal setObservations, the observations tag is treated as a list of
	 * datarights, and datarights are added to the proposal.
	 * @param proposal
	 * @param observations
	 */
    private void setDatarightsForAO7Subscription(Proposal proposal, Element observations) {
        log.debug("Converting subscription with observations to datarights");
		Observation observation = null;
		List<?> children = observations.getChildren();
        log.debug("Number of observations: "+children.size());
		Iterator<?> iter = children.iterator();
		while(iter.hasNext())
        {
			Element element = (Element) iter.next();
			observation = createObservation(element);
			Dataright dr = new Dataright();
			dr.setSource(observation.getSource());
			proposal.getDatarights().add(dr);
        }
    }
    
    /**
     * creates a source object from an xml source element
     * @param theSource
     * @return the source object
     */
	private Source createSource(Element theSource) {
		Source s = new Source();
		s.setName(theSource.getChildText("name"));
		s.setCategory(theSource.getChildText("sourceCategory"));
		Element child = theSource.getChild("flux");
		if (!emptyValue(child))
			s.setFlux(Double.parseDouble(child.getValue()));
		s.setEnergyBandSelected(Boolean.valueOf(theSource.getChildText("isEnergyBand")));
		Element energyRange = theSource.getChild("energyRange");
		Element energyRangeMin = energyRange.getChild("energyRangeMin");
		Element energyRangeMax = energyRange.getChild("energyRangeMax");
		if (!emptyValue(energyRangeMin)&&!emptyValue(energyRangeMax))
			s.setEnergyRange(Double.parseDouble(energyRangeMin.getValue()), Double.parseDouble(energyRangeMax.getValue()));		
		child = theSource.getChild("index");
		if (!emptyValue(child))
			s.setIndex(Double.parseDouble(child.getValue()));
		child = theSource.getChild("lineEnergy");
		if (!emptyValue(child))
		{
			log.debug("source line energy "+child.getValue());
			s.setLineEnergy(new Double(child.getValue()));
			log.debug(s.getLineEnergy());
		}
		child = theSource.getChild("lineWidth");
		if (!emptyValue(child))
			s.setLineWidth(new Double(child.getValue()));
		child = theSource.getChild("magnitude");
		if (!emptyValue(child))
			s.setMagnitude(Double.parseDouble(child.getValue()));
		child = theSource.getChild("extentWidth");
		boolean vWidth = false;
		if (!emptyValue(child))
		{
			double v = Double.parseDouble(child.getValue());
			// NaN (no extent, as the panel stores for a point source) is kept, so a loaded
			// proposal equals what the panels give back for it.
			s.setExtentWidth(v);
			if (!Double.isNaN(v))
				vWidth = true;
		}
		child = theSource.getChild("extentHeight");
		boolean vHeight = false;
		if (!emptyValue(child))
		{
			double v = Double.parseDouble(child.getValue());
			s.setExtentHeight(v);
			if (!Double.isNaN(v))
				vHeight = true;
		}
		if (vWidth&&vHeight&&s.getExtentHeight()>0&&s.getExtentWidth()>0)
			s.setExtent(Keys.SRC_EXT_DIFFUSE);
		child = theSource.getChild("variability");
		if (!emptyValue(child))
			s.setVariability(Double.parseDouble(child.getValue()));
		child = theSource.getChild("omcWindowSize");
		if (!emptyValue(child))
			s.setOmcWindowSize(Double.parseDouble(child.getValue()));
		Element thePosition = theSource.getChild("thePosition");
		// a value of -1 in either coordinate means there is no position
		Position pos = new Position();
		if (thePosition.getChildText("m_ra").equals("-1") || thePosition.getChildText("m_dec").equals("-1"))
			pos = null;
		else
		{
			if (!"".equals(thePosition.getChildTextTrim("m_ra")))
				pos.setRa(Double.parseDouble(thePosition.getChildText("m_ra")));
			if (!"".equals(thePosition.getChildTextTrim("m_dec")))
				pos.setDec(Double.parseDouble(thePosition.getChildText("m_dec")));
		}
		s.setPosition(pos);			
		return s;
	}
	
	private void setDatarights(Proposal proposal, Element datarights) {
		List<?> children = datarights.getChildren();
		log.debug("Number of datarights: "+children.size());
		Iterator<?> iter = children.iterator();
		while(iter.hasNext())
        {
			Element element = (Element) iter.next();
			proposal.getDatarights().add(createDataright(element));
		}
	}

	private Dataright createDataright(Element element) {
		Dataright dataright = new Dataright();
		Element theSource = element.getChild("theSource");
		dataright.setSource(createSource(theSource));			
		return dataright;
	}

	
	/**
     * Checks if an attribute value is empty. Takes over all possibilities like
     * null or "".
     * @param element such as observation that has the attribute
     * @param value name of the attribute to check
     * @return <code>true</code> if the attribute is empty.
     */
	private boolean emptyAttribute(Element element, String value){
		String attributeValue = element.getAttributeValue(value);
	    return((attributeValue==null||attributeValue.isEmpty())?true:false);
	}
	
	/**
	 * Checks if the value of the element is empty. Takes over all possibilities like
     * null or "". 
     * @param element
     * @return <code>true</code> if the value is empty.
	 */
	private boolean emptyValue(Element element){
	    return ((element==null||element.getValue()==null
	            ||element.getValue().isEmpty())?true:false);
	}
	
	/**
	* Checks if the reference is empty.
	* 
	* @param reference The reference element to be checked
	* @return <code>true</code> if the reference is empty.
	*/
	private boolean emptyReference( Element reference )
	{
		if( !emptyValue( reference.getChild( "key" ) ) ||
			!emptyValue( reference.getChild( "guiText" ) ) || 
			!emptyValue( reference.getChild( "id" ) ) )
			return false;
		return true;
	}

	/**
	* Builds a Reference out of the key, guiText and id children of the element.
	* 
	* @param reference
	* @return the new Reference.
	*/
	private Reference makeReference( Element reference )
	{
		return new Reference(reference.getChildText( "key" ),reference.getChildText( "guiText" ),reference.getChildText( "id" ));
	}
}
