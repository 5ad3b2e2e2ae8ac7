package nl.galsara.estec.isoc.pgt.interfaces.gui.widgets;

/**
 * Static builders for text shown to the user in fields and dialogs.
 */
public class MessageFactory {

	/**
	 * defaultCoordinatedObsMessage
	 *
	 * @return default message to display in CoordinatedObs description.
	 */
	public final static String defaultCoordinatedObsMessage() {
		// The whole text is a compile-time constant, so every call returns the same interned
		// string.
		return "... Fill in your justification here. If coordinated,"
               + "please enter the details on which satellites or "
			   + "observatories the observations are to be coordinated "
			   + "with and the respective time constraints. ...";
	}

	/**
	 * defaultDitherPatternMessage
	 *
	 * @return default message to display in Dither Pattern description.
	 */
	public final static String defaultDitherPatternMessage() {
		// A single constant string. Line breaks are left to the component's wrapping.
		return "... Fill in your justification here. Proposers requesting a "
			   + "non-standard dither pattern (which is any pattern except "
			   + "the standard 5x5 rectangular dither), are required to provide "
			   + "a justification for their request. Such patterns compromise "
			   + "image quality in deep mosaics and the investigation of high-"
			   + "energy emission with SPI. Please also note that observations "
			   + "to be done under special conditions frequently lead to loss "
			   + "of total observing time as the planning cannot be optimized "
			   + "fully. The justification will be evaluated by the TAC....";
	}


	/**
	 * defaultCoIsMessage
	 *
	 * @return default message to display in CoI description.
	 */
	public final static String defaultCoIsMessage() {
		return "... Fill in your co-investigators here with one Co-I per line. "
			   + "If you copy and paste your list in this area, please be "
			   + "aware that because of the interface restrictions a longer "
			   + "text might not be copied in one piece, while copying shorter "
			   + "segments may work.";
	}

	/**
	 * incorrectProposalTypeMessage
	 *
	 * @return message to display when the proposal type is not valid for the AO period.
	 */
	public final static String incorrectProposalTypeMessage(String invalidType, String type) {
		// ("A", "B") gives "A is not valid for this AO period. Please note, your proposal will
		// automatically be updated to: B". Neither argument is checked, so null shows as "null".
		return invalidType + " is not valid for this AO period. " +
		       "Please note, your proposal will automatically be updated to: " + type;
	}


	/**
	 * illegalAssociationsMessage
	 *
	 * @return message to display when associated proposals are missing or don't exist.
	 */
	public final static String illegalAssociationsMessage() {
		// The "\n" splits the dialog text into two lines, with the hint on the second.
		return "Proposal rejected: "+
			   "The subscription either doesn't have any associated proposal or " +
			   "one or more of the associate proposals does not exist.\n" +
			   "Please review your selection of associate proposals in PGT's " +
			   "Proposal Details window.";

	}

	/**
	 * illegalAOofAssociationsMessage
	 *
	 * @return message to display when associated proposal is not part of the current AO.
	 */
	public final static String illegalAOofAssociationsMessage() {
		// Unlike the other rejection message, this one has no line break, so all of it wraps as
		// one paragraph.
		return "Proposal rejected: "+
			   "You submitted a subscription for a associated proposal, that is not part "+
			   "of the current AO. Please review the selected proposals on the "+
			   "Proposal Details panel, or contact: support@helpdesk.example.";

	}

	/**
	 * illegalSubscriptionUpdateMessage
	 *
	 * @return message to display when a resubmitted proposal subscribes to different or non-existing associates.
	 */
	public final static String illegalSubscriptionUpdateMessage() {
		// A single line with no "Proposal rejected:" prefix.
		return "Resubmitted proposal subscribes to different or not existing associates.";
	}

}
