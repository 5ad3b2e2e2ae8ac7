/*
 * Validates a Proposal before it is saved or deleted. Each problem found is logged as a WARNING or
 * INFO CheckMessage to the Checker from Checker.getInstance; the areas covered are the proposal ID
 * and type, subscription associations, PI address and contact fields, title, abstract, category,
 * coordinated mission time, each observation and the data rights. check walks these areas in a
 * fixed order and hands each observation and each data right to Checker.check. It returns the last
 * message it built, or the data rights result when that is not null. While checking, it also
 * rewrites the proposal type from the TOO flags of its observations, so checkDataRights must run
 * after the observation loop.
 */
package nl.galsara.estec.isoc.pgt.proposals;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Collections;
import java.util.Map;

import nl.galsara.estec.isoc.pgt.checking.Check;
import nl.galsara.estec.isoc.pgt.checking.CheckMessage;
import nl.galsara.estec.isoc.pgt.checking.Checker;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.MessageFactory;
import nl.galsara.estec.isoc.pgt.observations.Dataright;
import nl.galsara.estec.isoc.pgt.observations.Observation;
import nl.galsara.estec.isoc.pgt.observations.ObservationCheck;
import nl.galsara.estec.isoc.pgt.utils.Constants;
import nl.galsara.estec.isoc.pgt.utils.Debug;
import nl.galsara.estec.isoc.pgt.utils.Keys;
import nl.galsara.estec.isoc.pgt.utils.StringUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 
 *  This class implements the check methods for the proposal object
 */
public class ProposalCheck implements Check{
	 
	/**
	 * Seconds in an average year of 365.25 days: (365*4+1) days in four years, times 3600*6 (a
	 * quarter of 86400), gives 1461*21600 = 31557600; requested durations above this are flagged.
	 */
	final int SECONDS_IN_YEAR= (365*4+1)*3600*6;
	
	private static Log log = LogFactory.getLog(ProposalCheck.class.getName());
	
	@Override
	public CheckMessage check(Object obj) {
		// Any object that is not a Proposal makes this cast throw ClassCastException.
		Proposal p=(Proposal)obj;
		Observation[] obs=p.getObservationsArray();
		// chkmsg is reassigned for each problem found, so the method returns the last message
		// built rather than the most severe one; with no problems and a null data rights result it
		// returns this initial message.
		CheckMessage chkmsg=new CheckMessage(obj);
		String diagnostic = null;
		boolean propIdValid = true;
		boolean propTypeValid = true;
		Checker checker=Checker.getInstance();
		String propType=p.getProposalType();

		// A null type skips all type checks and leaves propTypeValid true, so only the identifier
		// length can then trigger the invalid ID warning.
		if (propType != null){
			try {
			// Type 3 marks a Key Programme association: type 3 on a non-subscription proposal, or
			// any other number on a subscription, means the ID is being reused across the two
			// kinds.
			if (Integer.parseInt(propType)==3 && !p.isSubscription()) {
				chkmsg=new CheckMessage(
						CheckMessage.WARNING,
						"The ID specified belongs to a proposal associated to a Key Programme.\n" +
						"You cannot resubmit a normal proposal using the same ID.\n"+
						"Please clear the Proposal ID field on the Main panel " +
						"and press \"Submit Proposal to ISOC\", or "+
						"tick the \"Associate with Key Programme\" checkbox on the Proposal Details Panel."
						+ " (Proposal Details Panel)", obj);
					checker.logMessage(chkmsg);
			} 
			if (Integer.parseInt(propType)!=3 && p.isSubscription()) {
				chkmsg=new CheckMessage(
						CheckMessage.WARNING,
						"The ID specified belongs to a normal proposal (not associated to a Key Programme).\n" +
						"You cannot resubmit an associated proposal using the same ID."+
						"Please clear the Proposal ID field on the Main panel " +
						"and press \"Submit Proposal to ISOC\", or "+
						"untick the \"Associate with Key Programme\" checkbox on the Proposal Details Panel."
						+ " (Proposal Details Panel)", obj);
					checker.logMessage(chkmsg);
			}
			// Non-subscription proposals accept numeric types 2 and 4, subscriptions only 3; for
			// example type "2" with isSubscription true gives propTypeValid false and also the
			// resubmission warning above.
			if(!p.isSubscription()) {
				propTypeValid = Integer.parseInt(propType)==2 || Integer.parseInt(propType)==4;
			} else {
				propTypeValid = Integer.parseInt(propType)==3;
			}
			} catch (NumberFormatException e) { // a non-numeric type is only valid as "K"
				propTypeValid = propType.equals("K"); 
                                
			}
		}
		
		if(p.isSubscription()){
			// A null or empty association list only warns; the loop below treats null as an empty
			// list so it does not throw.
			if(p.getAssociations()==null || p.getAssociations().size()==0){
				chkmsg=new CheckMessage(CheckMessage.WARNING,"This is the subscription phase. You should subscribe to, at least, one proposal" + " (Proposal Details Panel)",obj);
					checker.logMessage(chkmsg);

			}
			for(String association:p.getAssociations() == null ? Collections.<String>emptyList() : p.getAssociations()){

				if(ProposalInfo.anyRussian(association)){
					// The PI country key is compared case-insensitively with "Russian Federation",
					// and each offending association gets its own warning naming its ID.
					if(!p.getCountryPI().getKey().equalsIgnoreCase("Russian Federation")){
						chkmsg=new CheckMessage(CheckMessage.WARNING,
							"Only russian PIs can subscribe to russian proposals. Please, check your subscriptions" +
								" [Subscription ID: "+ association + "]"+
								" (Proposal Details Panel)",obj);
						checker.logMessage(chkmsg);
					}

				}
			}
		}


		
		
		// A null or empty identifier is valid, as when submitting without an ID; any other must be
		// exactly 7 characters, so "1234567" passes and "123456" fails.
		propIdValid = p.getIdentifier() == null || p.getIdentifier().length() == 0 ? true : p.getIdentifier().length() == 7;
		// An invalid type and an invalid identifier share this single warning, both being reported
		// as an invalid proposal ID.
		if (false == (propTypeValid && propIdValid)) {
			chkmsg=new CheckMessage(
					CheckMessage.WARNING,
					"You have specified an invalid proposal ID: ["+p.getIdentifier()+"]. If you are trying to update\n" +
					"an existing proposal in the ISOC database, please check the confirmation e-mail\n"+
					"for the correct proposal ID. If you are not trying to update an existing proposal, clear\n"+
					"the Proposal ID field on the Main panel " +
					"and press  \"Submit Proposal to ISOC\"."
					+ " (Main Panel)", obj);
				checker.logMessage(chkmsg);
		}
		
		///// ADMIN PANEL
		if(p.getSurnamePI().length()==0){
			chkmsg=new CheckMessage(CheckMessage.WARNING,"Surname missing"+ " (Admin Details Panel)",obj);
				checker.logMessage(chkmsg);
		}
		checkIsASCII("PI", p.getSurnamePI(), checker, obj, " (Admin Details Panel)");
		checkIsASCII("Department", p.getDeptPI(), checker, obj, " (Admin Details Panel)");
		checkIsASCII("Institute", p.getInstitutePI(), checker, obj, " (Admin Details Panel)");
		checkIsASCII("State", p.getStatePI(), checker, obj, " (Admin Details Panel)");
		
		if(p.getStreetPI().length()==0){
			chkmsg=new CheckMessage(CheckMessage.WARNING,"Street missing"+ " (Admin Details Panel)",obj);
				checker.logMessage(chkmsg);
		}
		checkIsASCII("StreetPI", p.getStreetPI(), checker, obj, " (Admin Details Panel)");
		if(p.getCityPI().length()==0){
			chkmsg=new CheckMessage(CheckMessage.WARNING,"City or Town missing"+ " (Admin Details Panel)",obj);
				checker.logMessage(chkmsg);
		}
		checkIsASCII("CityPI", p.getCityPI(), checker, obj, " (Admin Details Panel)");

		// State is required only when the country equals Keys.COUNTRY_USA; other countries may
		// leave it empty.
		if(p.getCountryPI().equals(Keys.COUNTRY_USA)){
			if(p.getStatePI().length()==0){
				chkmsg=new CheckMessage(CheckMessage.WARNING,"State missing"+ " (Admin Details Panel)",obj);
					checker.logMessage(chkmsg);
			}
		}

		if(p.getPostcodePI().length()==0){
			chkmsg=new CheckMessage(CheckMessage.WARNING,"Postal or Zip Code missing"+ " (Admin Details Panel)",obj);
				checker.logMessage(chkmsg);
		}
		checkIsASCII("PostcodePI", p.getPostcodePI(), checker, obj, " (Admin Details Panel)");

		if(p.getCountryPI().equals(Keys.NOT_SET)){
			chkmsg=new CheckMessage(CheckMessage.WARNING,"Country not selected"+ " (Admin Details Panel)",obj);
				checker.logMessage(chkmsg);
		}
		
		if(p.getEmailPI().length()==0){
			chkmsg=new CheckMessage(CheckMessage.WARNING,"E-mail Address missing"+ " (Admin Details Panel)",obj);
				checker.logMessage(chkmsg);
		} else {
			if (p.getEmailPI().indexOf('@')<=0){ // could also do the whole string split by '@'...
				chkmsg=new CheckMessage(CheckMessage.WARNING,"E-mail Address invalid"+ " (Admin Details Panel)",obj);
					checker.logMessage(chkmsg);
			}
		}
		// The four-argument overload labels this message with its default Proposal Details Panel
		// suffix.
		checkIsASCII("EmailPI", p.getEmailPI(), checker, obj);
		// diagnostic is assigned inside the condition; an expected count of -1 turns off the count
		// test in checkEmailAddressList, which returns null for an acceptable list and a reason
		// string otherwise.
		if (p.getEmailPI().length() != 0 && (diagnostic = checkEmailAddressList(p.getEmailPI(), -1)) != null) {
			chkmsg=new CheckMessage(CheckMessage.WARNING,"E-mail Address invalid ("+diagnostic+")"+ " (Admin Details Panel)",obj);
				checker.logMessage(chkmsg);
				checkIsASCII("diagnostic", diagnostic, checker, obj, " (Admin Details Panel)");
		}
		// The CC list follows the same rules, and its ASCII check runs only when the list was
		// already found invalid.
		if (p.getEmailCC().length() != 0 && (diagnostic = checkEmailAddressList(p.getEmailCC(), -1)) != null) {
			chkmsg=new CheckMessage(CheckMessage.WARNING,"CC E-mail Address invalid ("+diagnostic+")"+ " (Admin Details Panel)",obj);
				checker.logMessage(chkmsg);
				checkIsASCII("EmailCC", p.getEmailCC(), checker, obj, " (Admin Details Panel)");
		}

		// Constants.MISSING_INT means the count was never entered; otherwise count and text must
		// agree, where both the empty string and the MessageFactory default placeholder count as
		// no co-investigators.
		if(p.getNumberCoInvestigators()==Constants.MISSING_INT){
			chkmsg=new CheckMessage(CheckMessage.WARNING,"Number of co-investigators missing"+ " (Admin Details Panel)",obj);
				checker.logMessage(chkmsg);
		} else if (p.getNumberCoInvestigators()!=0){
				// CoIs missing
				if(p.getCoInvestigators().equalsIgnoreCase(MessageFactory.defaultCoIsMessage()) || p.getCoInvestigators().equalsIgnoreCase("")){
					chkmsg=new CheckMessage(CheckMessage.WARNING,"Number of co-investigators is not 0 but Co-investigators are not specified " + " (Admin Details Panel)",obj);      
						checkIsASCII("co-investigators", p.getCoInvestigators(), checker, obj);
						checker.logMessage(chkmsg);
				}
		} else if(p.getNumberCoInvestigators()==0 && !p.getCoInvestigators().equalsIgnoreCase(MessageFactory.defaultCoIsMessage())
									&& !p.getCoInvestigators().equalsIgnoreCase("")){
							chkmsg=new CheckMessage(CheckMessage.WARNING,"Number of co-investigators is 0, but Co-investigators specified."+ " (Admin Details Panel)",obj);
							checker.logMessage(chkmsg);			
		}

		// Every character must appear in allowedChars; the first one that does not logs a single
		// warning and stops the scan, so "+31 (0)71-565 1234" passes while "071 5651234 ext" fails
		// at 'e'.
		if(p.getTelephonePI().length()!=0){
			char[] telephoneChars = p.getTelephonePI().toCharArray();
			String allowedChars = "+-(),/\\. 0123456789";
			for (int i = 0; i < telephoneChars.length; i++) {
				if (allowedChars.indexOf(telephoneChars[i]) == -1) {
					chkmsg=new CheckMessage(CheckMessage.WARNING,"Incorrect telephone number"+ " (Admin Details Panel)",obj);
						checker.logMessage(chkmsg);
					break;
				}
			}
		} else {
				chkmsg=new CheckMessage(CheckMessage.WARNING,"Telephone Number missing"+ " (Admin Details Panel)",obj);
					checker.logMessage(chkmsg);
		}

		/////////////////// INPUT PANEL CHECKS/////////////////
		if(p.getTitle().length()==0){
			chkmsg=new CheckMessage(CheckMessage.WARNING,"Proposal Title missing"+ " (Proposal Details Panel)",obj);
				checker.logMessage(chkmsg);
		}
		else{
        	checkIsASCII("Title", p.getTitle(), checker, obj);
		}        
        
		if(p.getAbstract().length()==0){
			chkmsg=new CheckMessage(CheckMessage.WARNING,"Proposal Abstract missing"+ " (Proposal Details Panel)",obj);
				checker.logMessage(chkmsg);
		} else {
			checkIsASCII("Abstract", p.getAbstract(), checker, obj);
		}
		
		if(p.getCategory().equals(Keys.NOT_SET)){
			chkmsg=new CheckMessage(CheckMessage.WARNING,"Proposal Category not selected"+ " (Proposal Details Panel)",obj);
				checker.logMessage(chkmsg);
		}
		
		if(p.hasAttachment()==false){
			chkmsg=new CheckMessage(CheckMessage.WARNING,"Scientific Justification not attached"+ " (Proposal Details Panel)",obj);
				checker.logMessage(chkmsg);
		}

		// Coordinated time applies only to non-subscription proposals: each requested mission's
		// time is range-checked, then the number of missions is compared with the number of
		// observations flagged as coordinated.
		if(!p.isSubscription()){
			if (p.getRequestXMM()){
				// Java passes the chkmsg reference by value, so messages built inside checkMission
				// are logged but never replace this method's chkmsg.
				checkMission("XMM", p.getXmmTime(), chkmsg, checker);
			}
			for (Map.Entry<String, Integer> mission: p.getAdditionalTimeCoordinated().entrySet()){
				checkMission(mission.getKey(), mission.getValue(), chkmsg, checker);
				
			}
			// XMM counts as one mission when requested, plus one for each entry of
			// getAdditionalTimeCoordinated.
			int numberOfMissionsToCoordinateWith = (p.getRequestXMM() ? 1 : 0) + p.getAdditionalTimeCoordinated().size();
			int numberOfCoordinatedObservations = 0;
			
			for(Observation o : obs){
				numberOfCoordinatedObservations += (o.isCoordinatedFlag() ? 1 : 0);
			}
			// Requested missions with no coordinated observation give a WARNING; coordinated
			// observations with no requested mission give only an INFO.
			if (numberOfMissionsToCoordinateWith > 0) {
				if (0 == numberOfCoordinatedObservations){
					// Each name is followed by ", " and the final separator is cut off; the list
					// is never empty here since at least one mission was counted, so XMM plus one
					// extra mission A turns "XMM, A, " into "XMM, A".
					StringBuilder missions = new StringBuilder();
					String missionSeparator = ", ";
					if(p.getRequestXMM()){
						missions.append("XMM").append(missionSeparator);
					}
					for (String mission: p.getAdditionalTimeCoordinated().keySet()){
						missions.append(mission).append(missionSeparator);
					}
					// strip of the last separator
					missions.setLength(missions.length() - missionSeparator.length());
					
					chkmsg=new CheckMessage(
							CheckMessage.WARNING,
							String.format(
									"You have requested coordinated time from %s however none of your observations is flagged as coordinated %s/%s", 	
									missions, " (Proposal Details Panel)", " (Observation Details Panel)"
									), 
								obj);
					checker.logMessage(chkmsg);
				}
			} else 
			{ // numberOfMissionsToCoordinateWith == 0
				if (numberOfCoordinatedObservations > 0){
					chkmsg=new CheckMessage(
							CheckMessage.INFO,
							String.format(
									"You have some of your observations flagged as coordinated, but not requested coordinated time at Proposal level %s/%s", 	
									" (Proposal Details Panel)", " (Observation Details Panel)"
									), 
								obj);
					checker.logMessage(chkmsg);
				}
			}
		}
		
		// checkForDuplicateObservation ends the duplicate search after the first match, hasToo and
		// hasNormal record which observation kinds were seen, and minArity/maxArity start at the
		// opposite extremes so the first observation sets both.
		boolean checkForDuplicateObservation = true;
		boolean hasToo = false;
		boolean hasNormal = false;
		int minArity = Integer.MAX_VALUE;
		int maxArity = Integer.MIN_VALUE;
		for(int i=0;i<obs.length;i++){
			// n is the message count before this observation's header, used below to tell whether
			// anything else was logged for it.
			int n=checker.numberOfMessages();
			String myInformation = "";
			if(p.getConfirmationOf() != null) {
			  myInformation = "(Skipping detailed observation check for this confirmation proposal)";
			}
			checker.logMessage(new CheckMessage(CheckMessage.OKAY, "Observation "+ (i+1)+": " + myInformation , obj));
			// Confirmation proposals (getConfirmationOf not null) skip the per-observation
			// Checker.check but still get the checks below.
			if(p.getConfirmationOf() == null) {
			  checker.check(obs[i]);
			}
			// Everything up to the closing brace after the Observation Type check runs only for
			// non-subscription proposals; subscriptions still get the header removal and the
			// duplicate search.
			if(!p.isSubscription()){
			if(obs[i].isTOO()){
				hasToo = true;
				log.debug("TOO obs!");
				// A TOO observation keeps type "4", otherwise the type becomes TOO
				if(!"4".equals(p.getType().getId())){
					// The proposal is modified in place, one observation at a time, so the type
					// left afterwards follows the last observation processed and is the one
					// checkDataRights reads.
					p.setType(Keys.PROP_TYPE_TOO_INTAC);
				}
			} else {
				hasNormal = true;
				log.debug("Normal!");
				// A normal observation turns type "4" into Open Time
				if("4".equals(p.getType().getId())){
					p.setType(Keys.PROP_TYPE_OPEN_TIME);
				}
			}
			// A fixed-time observation needs a justification that is neither empty nor the default
			// placeholder; because of the else-if, the TOO justification is checked only when the
			// fixed-time one is present or not needed.
			if(obs[i].isFixedTime() && (obs[i].getFixedTimeDescription()==null || obs[i].getFixedTimeDescription().length()==0
										|| obs[i].getFixedTimeDescription().equalsIgnoreCase(MessageFactory.defaultCoordinatedObsMessage()))){
					chkmsg=new CheckMessage(CheckMessage.WARNING,"Fixed Time Justification missing"+ " (Observation Details Panel)",obj);
				checker.logMessage(chkmsg);

			} else if(obs[i].isTOO()&&(obs[i].getTOODescription()==null || obs[i].getTOODescription().length()==0 
										|| obs[i].getTOODescription().equalsIgnoreCase(MessageFactory.defaultCoordinatedObsMessage()))){
					chkmsg=new CheckMessage(CheckMessage.WARNING,"TOO Justification missing"+ " (Observation Details Panel)",obj);
				checker.logMessage(chkmsg); 
			} 
			
			// Only non-standard dither patterns need a description, and the default placeholder
			// text counts as missing.
			if(!obs[i].isStandardDitherPattern() && (obs[i].getDescDitherPattern()==null || obs[i].getDescDitherPattern().length()==0
			                           ||obs[i].getDescDitherPattern().equalsIgnoreCase(MessageFactory.defaultDitherPatternMessage()))){
			    chkmsg=new CheckMessage(CheckMessage.WARNING,"Dither Pattern Justification missing"+ " (Observation Details Panel)",obj);
			checker.logMessage(chkmsg);
			}
			
			// aos is the number of requested durations, 0 when the array is null; observations
			// with 1 and 2 durations give minArity 1 and maxArity 2, which triggers the multi-year
			// warning after the loop.
			int aos = obs[i].getReqDuration() == null ? 0 : obs[i].getReqDuration().length;
			minArity = Math.min(minArity, aos);
			maxArity = Math.max(maxArity, aos);
			// Durations are tested for negative, zero, above SECONDS_IN_YEAR and exactly 1 in that
			// order, so each gives at most one warning, attached to the observation rather than
			// the proposal.
			for(int requestedTime: obs[i].getReqDuration() == null ? new int[0] : obs[i].getReqDuration()){
				if(Double.isNaN(requestedTime)){ 
					chkmsg=new CheckMessage(CheckMessage.WARNING,"Duration missing"+ " (Observation Details Panel)",obs[i]);
					checker.logMessage(chkmsg);
				} else if (requestedTime < 0){
					chkmsg=new CheckMessage(CheckMessage.WARNING,"Duration is negative"+ " (Observation Details Panel)",obs[i]);
					checker.logMessage(chkmsg);
				} else if (requestedTime == 0){
					chkmsg=new CheckMessage(CheckMessage.WARNING,"Duration is zero"+ " (Observation Details Panel)",obs[i]);
					checker.logMessage(chkmsg);
				}	else if (requestedTime > SECONDS_IN_YEAR){
					chkmsg=new CheckMessage(CheckMessage.WARNING,"Duration longer than one year!"+ " (Observation Details Panel)",obs[i]);
					checker.logMessage(chkmsg);
				} else if (requestedTime ==1){
					chkmsg=new CheckMessage(CheckMessage.WARNING,"Duration must be greater than 1 second"+ " (Observation Details Panel)",obs[i]);
					checker.logMessage(chkmsg);
				}
			}

			if(obs[i].getObsType().equals(Keys.NOT_SET)){
				chkmsg=new CheckMessage(CheckMessage.WARNING,"Observation Type not selected"+ " (Observation Details Panel)",obs[i]);
				checker.logMessage(chkmsg);
			}
			} // if(!p.isSubscription())

			// Drop the observation header if no messages were added for it
			log.debug("number of messages:" + checker.numberOfMessages() + "");
			log.debug("previous + 1:" + (n + 1));
			// The header is logged before the observation's own messages, so if it is the only new
			// one it is also the last, and removing it drops the empty header.
			if (checker.numberOfMessages() == n + 1){
				checker.removeLastMessage();
			}
	
			// check duplicate observations
			if (checkForDuplicateObservation){
				for(int j=0;j<obs.length;j++){
					if (i != j && ObservationCheck.compare(obs[i], obs[j])) {
						// no need to check any more
						checkForDuplicateObservation = false;
						chkmsg=new CheckMessage(CheckMessage.INFO, "You have entered two or more observations with identical", obj); 
						checker.logMessage(chkmsg);
						chkmsg=new CheckMessage(CheckMessage.INFO, "targets.", obj);
						checker.logMessage(chkmsg);
						break;
					}
				}
			}
		}
		
		// All observations must have the same number of requested durations
		if (maxArity > 0 && maxArity != minArity) {
			// maxArity stays Integer.MIN_VALUE with no observations or for a subscription, and
			// stays 0 when no observation has durations, so the condition needs at least one
			// duration and differing counts.
			chkmsg=new CheckMessage(CheckMessage.WARNING,"Mixing multi year and single year in one proposal not supported"+ " (Observation Details Panel)",obj);
			checker.logMessage(chkmsg);
		}
	
		// Both flags are set only in the non-subscription branch, so subscriptions never get this
		// warning.
		if (hasToo && hasNormal){
			chkmsg=new CheckMessage(CheckMessage.WARNING,"The proposal can not mix TOO observations with Normal or Fixed time ones"+ " (Observation Details Panel)",obj);
			checker.logMessage(chkmsg);
		}
			// checkDataRights reads the type as rewritten in the observation loop; a non-null
			// result replaces the returned message.
			CheckMessage datarightsMessage = checkDataRights(p);
			if ( null != datarightsMessage ){
				chkmsg = datarightsMessage;
			}
		return chkmsg;
	}

	/**
	 * Logs at most one warning, testing negative, zero, above maximum and below minimum in that
	 * order, with the subject taken from chkmsg.object; with a maximum of 100 and minimum of 5,
	 * time 3 is below the minimum and 150 above the maximum.
	 */
	private void checkMission(String mission, int time, CheckMessage chkmsg, Checker checker) {
		int maxKsTac = 0;
		int minKsTac = Integer.MAX_VALUE;
		
		// Unboxing a missing map entry throws NullPointerException, which is caught: a mission
		// absent from the maximum map keeps maxKsTac 0, so any positive time is above an allowed
		// 0; one absent only from the minimum map keeps minKsTac Integer.MAX_VALUE, so every
		// positive time up to the maximum is below it.
		try{
			maxKsTac = Constants.MISSION_SPECIFIC_MAX_ALLOCATION_TIME.get(mission);
			minKsTac = Constants.MISSION_SPECIFIC_MIN_ALLOCATION_TIME.get(mission);
		} catch (NullPointerException npe){
			log.debug(npe.getMessage());
			npe.printStackTrace();
		}
		if(Double.isNaN(time)){ 
			chkmsg=new CheckMessage(CheckMessage.WARNING,String.format("%s time missing %s", mission, " (Proposal Details Panel)"), chkmsg.object);
			checker.logMessage(chkmsg);
		} else if (time < 0){
			chkmsg=new CheckMessage(CheckMessage.WARNING,String.format("%s time is negative %s", mission, " (Proposal Details Panel)"), chkmsg.object);
			checker.logMessage(chkmsg);
		} else if (time == 0){
			chkmsg=new CheckMessage(CheckMessage.WARNING,String.format("%s time is zero %s", mission, " (Proposal Details Panel)"), chkmsg.object);
			checker.logMessage(chkmsg);
		}	else if (time > maxKsTac){
			chkmsg=new CheckMessage(CheckMessage.WARNING,String.format("%s time is more than the allowed TAC time (%s ks) %s", mission, maxKsTac, " (Proposal Details Panel)"), chkmsg.object);
			checker.logMessage(chkmsg);
		} else if (time <  minKsTac){
			chkmsg=new CheckMessage(CheckMessage.WARNING,String.format("%s time is less than the minimum allowed TAC time (%s ks) %s", mission, minKsTac, " (Proposal Details Panel)"), chkmsg.object);
			checker.logMessage(chkmsg);
		}

	}

	/**
	 * With no data rights, Open Time gives an INFO and Key Programme a WARNING; with data rights
	 * and any other type, null included, a WARNING says they are not required. Each data right's
	 * Checker.check result then overwrites msg, so with data rights present the return value is
	 * the result for the last one.
	 */
	CheckMessage checkDataRights(Proposal p) {
		CheckMessage msg = null;
		
		// The Keys constants are the receivers of equals, so a null proposal type simply fails
		// these tests instead of throwing.
		if ( p.getDatarights().size() == 0 && Keys.PROP_TYPE_OPEN_TIME.equals(p.getType())){
			msg = new CheckMessage(CheckMessage.INFO, "You have not claimed any data rights on your proposal, are you sure you want to make your data public? If not, please fill in the data rights panel (Datarights Panel)", p);
			Checker.getInstance().logMessage(msg);
		}
		if(p.getDatarights().size() == 0 && Keys.PROP_TYPE_KEYPROG.equals(p.getType())){
			msg = new CheckMessage(CheckMessage.WARNING, "You must claim data rights (Datarights Panel)", p);
			Checker.getInstance().logMessage(msg);
		}
		if(p.getDatarights().size() > 0 && !Keys.PROP_TYPE_OPEN_TIME.equals(p.getType()) && !Keys.PROP_TYPE_KEYPROG.equals(p.getType())){
			msg = new CheckMessage(CheckMessage.WARNING, "Explicitly claiming data rights is not required for this type ("+(p.getType() == null ? "none" : p.getType().getGuiText())+") of  proposal." + " (Proposal Details Panel)", p);
			Checker.getInstance().logMessage(msg);
		}

		for(Dataright dataright : p.getDatarights()){
			msg = Checker.getInstance().check(dataright);
		}

		return msg;
	}

	/**
	 * Returns null for an acceptable list and a short diagnostic otherwise; a negative
	 * expectedCount skips the address-count test, and addresses are counted by their '@' signs.
	 */
	String checkEmailAddressList(String emails, int expectedCount){
			int atCount = StringUtil.howMany(emails, '@');
			int commaCount = StringUtil.howMany(emails, ',');
			String[] singles = null;
			String sep = null; // remember separator for later analysis

			if (expectedCount >= 0 && atCount != expectedCount) {
				return "Expecting "+expectedCount+" email address"+(expectedCount == 1 ?"":"es")+", got "+atCount;
			}
			if (atCount >= 2|| commaCount >= 1){
				if (atCount == commaCount + 1){
					sep = ",";
				} else if (atCount <= commaCount) {
					return "Empty address or dangling comma";
				} else { // atCount > commaCount+1
					int semiCount = StringUtil.howMany(emails, ';');
					int colonCount = StringUtil.howMany(emails, ':');
					int spaceCount = StringUtil.howMany(emails, ' ');
					if (semiCount + 1 == atCount) { sep = ";"; }
					if (colonCount + 1 == atCount) { sep = ":";}
					if (spaceCount + 1 == atCount) { sep = " ";}
						if (sep == null) {
							return "Use a comma to separate multiple email addresses";
						}
				}
				// String.split takes a regular expression; each of the four possible separators
				// matches itself literally.
				singles = emails.split(sep);
			} else if (atCount == 0) {
				if (emails != null && emails.trim().length() > 0) {
					return "incomplete email address";
				}
				return null;
			} else { // single email address, hopefully correct format...
				singles = new String[]{emails};
			}
			// Each piece must hold exactly one '@', catching input such as "a@@x.org,b" where the
			// overall counts matched but one entry has two signs and the other none.
			for (String email: singles){
				if (StringUtil.howMany(email, '@') != 1) {
					return "Incorrent email address" + (sep == null || ",".equals(sep) ? "" : " or not correctlty separated by a comma");
				}
			}
			if (!",".equals(sep) && sep != null)  {
				return "Please use a comma instead of '"+sep+"' to seperate multiple email addresses";
			}
		return null;
	}
	/**
	 * Uses " (Proposal Details Panel)" as the panel suffix.
	 */
	private void checkIsASCII(String textName, String textField, Checker checker, Object obj) {
		checkIsASCII(textName, textField, checker, obj, " (Proposal Details Panel)");
	}
	/**
	 * A new US-ASCII encoder is built per call, so no encoder state is shared between calls; any
	 * character outside ASCII, such as an accented letter, logs one warning naming the field and
	 * panel.
	 */
	private void checkIsASCII(String textName, String textField, Checker checker, Object obj, String panelId) {
		CharsetEncoder asciiEncoder = Charset.forName("US-ASCII").newEncoder();
        if( false == asciiEncoder.canEncode(textField) ) {
            CheckMessage chkmsg=new CheckMessage(CheckMessage.WARNING,
                    textName + " contains non ASCII characters "
                    + panelId, obj);
            checker.logMessage(chkmsg);
        }
		} 

	
	/**
	 * Returns the Proposal class loaded by name, or null after logging an error if it cannot be
	 * loaded.
	 */
	@Override
	public Class<?> whichClass() {
		Class<?> c=null;
		try{
			c=Class.forName("nl.galsara.estec.isoc.pgt.proposals.Proposal");
		}catch(Exception e){
			Debug.error("ProposalCheck: Proposal class not found");
		}
		return c;
	}

	/**
	 * Both preSave and preDelete run the full check, including its rewrite of the proposal type.
	 */
	@Override
	public CheckMessage preSave(Object obj) {
		return check(obj);
	}

	@Override
	public CheckMessage preDelete(Object obj) {
		return check(obj);
	}



}
