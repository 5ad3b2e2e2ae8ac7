package nl.galsara.estec.isoc.pgt.observations;

import esa.isoc.util.sky.Position;

import nl.galsara.estec.isoc.pgt.checking.Check;
import nl.galsara.estec.isoc.pgt.checking.CheckMessage;
import nl.galsara.estec.isoc.pgt.checking.Checker;
import nl.galsara.estec.isoc.pgt.utils.Debug;
import nl.galsara.estec.isoc.pgt.utils.Keys;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * provides checking for observations and safes.
 */
public class ObservationCheck implements Check {
	/**
	 * Findings go to the shared Checker instance; this log only carries debug and info output.
	 */
	private static final Log log = LogFactory.getLog(ObservationCheck.class.getName());

	/**
	 * checks the object.
	 *
	 * @param obj the object to check
	 *
	 */
	public CheckMessage check(Object obj) {
		// cast the object
		Observation o = (Observation)obj;

		// define message
		CheckMessage chkmsg = new CheckMessage(obj);

		// retrieve the checker
		Checker checker = Checker.getInstance();

		// get and check the position of the source
		Position p = o.getSource().getPosition();

		if (o.getSource() != null &&
			o.getSource().getName().equals("Unknown"))
		{
	    	// 'Unknown' is reserved as a source name, so only an exact, case-sensitive match is
	    	// reported at level 2; other spellings such as 'unknown' pass.
	    	chkmsg = new CheckMessage(CheckMessage.WARNING,
									      "'Unknown' is already used in PGT for another meaning: " +
									      "please use the term 'New' if the source is not known.  " +
									      "(Observation Details Panel)", obj);
	    	checker.logMessage(chkmsg);
	    }

		if (o.getSource() != null) {
		    if (o.getSource().isZeroZeroCoordinates()) {
	    	    // Reported at level 1 rather than 2, because (0, 0) may still be requested on
	    	    // purpose by the PI.
	    	    chkmsg = new CheckMessage(CheckMessage.INFO,
	    	        " Unless explicitly requested by the PI, the source coordinates (0, 0) will be interpreted as an undefined source position." +
			        "  (Observation Details Panel)", obj);
	    	    checker.logMessage(chkmsg);
		    }
		}

		// The dither checks form one chain: an unset pattern and the plain 5x5 pattern are
		// reported, 5x5_SEQ is only logged, and any other pattern passes without a message.
		if (o.getDitherPattern().equals(Keys.NOT_SET) == true) {
	    	chkmsg = new CheckMessage(CheckMessage.WARNING,
									      "Dither Pattern not selected" + " (Observation Details Panel)", obj);
	    	checker.logMessage(chkmsg);
		}
		else
	    if (o.getDitherPattern().equals(
	    Keys.DITHER_5x5) == true) {
	        log.debug("Observation check: It is 5x5");
	    	chkmsg = new CheckMessage(CheckMessage.WARNING,
									      "Dither Pattern cannot be 5x5, please use the 5x5_SEQ" + " (Observation Details Panel)", obj);
	    	checker.logMessage(chkmsg);
	    }
	    else
	    if (o.getDitherPattern().equals(
	    Keys.DITHER_5x5_SEQ) == true) {
	        log.debug("Observation check: It is seq");
	    }


		// check source position if not custom dither or a TOO in which case
		// we need position if RA and DEC come from a predefined source
		if (((false == o.getDitherPattern().equals(Keys.DITHER_CUSTOM)) &&
		     (o.getSource().getPosition() == null)) && (false == o.isTOO())) {
		    // A custom-dither or TOO observation without a position is not reported here; it
		    // reaches the position block below, where a null position only gives an info log.
		    checker.logMessage(new CheckMessage(CheckMessage.WARNING,
										        "Correct source position must be provided for standard observation patterns." +
			                                    o.identifier + " (Observation Details Panel)", o));
		}

		// Source checks run before the TOO and position checks, so their messages come before
		// those in the checker's list.
		checkSource(o.getSource());

		checkToONotMultiyear(checker, o);

		if (p != null) {
			if (o.getObsType().equals(Keys.OBS_TYPE_TOO)) {
				if (p.getRaHrsStr().length() > 0 ||
					p.getRaMinsStr().length() > 0 ||
					p.getRaSecsStr().length() > 0 ||
					p.getRaSubSecs().length() > 0 ||
					p.getDecSignStr().equals("+") ||
					p.getDecSignStr().equals("-") ||
					p.getDecDegsStr().length() > 0 ||
					p.getDecMinsStr().length() > 0 ||
					p.getDecSecsStr().length() > 0 ||
					p.getDecSubSecs().length() > 0) {

					// TOO so check only if specified (either by hand or when
					// override of standard position is done
					checker.check(p);
				}
			}
			else {
				// Non-TOO positions are always passed to the registered Position checks.
				checker.check(p);
			}
		}
		else {
            log.info("Empty source position.");
		}

		// check Mode parameters
		checkParams(o.getIbis().getMode(), "IBIS", obj);
		// Each instrument's parameters appear under their own header line in the checker;
		// checkParams removes the header again for an instrument with no findings.
		checkParams(o.getSpi().getMode(), "SPI", obj);

		checkParams(o.getJemx1().getMode(), "JEM-X 1", obj);
		checkParams(o.getJemx2().getMode(), "JEM-X 2", obj);

		checkParams(o.getOmc().getMode(), "OMC", obj);

		// check if we have only one prime instrument
		log.debug("IBIS prime  " + o.getIbis().isPrime());
		log.debug("SPI prime   " + o.getSpi().isPrime());
		log.debug("JEMX1 prime " + o.getJemx1().isPrime());
		log.debug("JEMX2 prime " + o.getJemx2().isPrime());
		log.debug("OMC prime   " + o.getOmc().isPrime());

	    // Flags any pair of prime instruments except IBIS with SPI: that pair alone satisfies none
	    // of the five terms. Example: IBIS and OMC both prime is reported; IBIS and SPI both prime
	    // is not.
	    if (o.getIbis().isPrime() &&
	        (o.getJemx1().isPrime() || o.getJemx2().isPrime() || o.getOmc().isPrime()) ||
	        o.getSpi().isPrime() &&
	        (o.getJemx1().isPrime() || o.getJemx2().isPrime() || o.getOmc().isPrime()) ||
            o.getJemx1().isPrime() &&
            (o.getIbis().isPrime() || o.getSpi().isPrime() || o.getJemx2().isPrime() || o.getOmc().isPrime()) ||
            o.getJemx2().isPrime() &&
            (o.getIbis().isPrime() || o.getSpi().isPrime() || o.getJemx1().isPrime() || o.getOmc().isPrime()) ||
            o.getOmc().isPrime() &&
            (o.getIbis().isPrime() || o.getSpi().isPrime() || o.getJemx1().isPrime() || o.getJemx2().isPrime())) {
	    	chkmsg = new CheckMessage(CheckMessage.WARNING,
								          "More than one prime instrument specified" + " (Observation Details Panel)", obj);
	    	checker.logMessage(chkmsg);
	    }

	    // check that we have one primary instrument
	    if (! (o.getIbis().isPrime() || o.getSpi().isPrime() || o.getJemx1().isPrime() ||
	            o.getJemx2().isPrime() || o.getOmc().isPrime())) {
	    	// Together with the block above, this requires exactly one prime instrument, or
	    	// exactly IBIS and SPI.
	    	chkmsg = new CheckMessage(CheckMessage.WARNING,
								          "No prime instrument specified" + " (Observation Details Panel)", obj);
	    	checker.logMessage(chkmsg);
	    }

	    // The grey-level order is only checked in a data-taking JEM-X mode; the keys passed name
	    // the lower and then the higher limit.
	    if (o.getJemx1().getMode().isJemxDataTaking()) {
	    	if (!checkGreyLevels(o.getJemx1().getMode(), obj, "JEMX1_PARAM_K0022", "JEMX1_PARAM_K0023")) {
		    	chkmsg = new CheckMessage(CheckMessage.WARNING,
									          "JEMX1_PARAM_K0022 must be less than JEMX1_PARAM_K0023" + " (Observation Details Panel)", obj);
		    	checker.logMessage(chkmsg);
		    }
	    }

	    if (o.getJemx2().getMode().isJemxDataTaking()) {
	    	if (!checkGreyLevels(o.getJemx2().getMode(), obj, "JEMX2_PARAM_L0022", "JEMX2_PARAM_L0023")) {
		    	chkmsg = new CheckMessage(CheckMessage.WARNING,
									          "JEMX2_PARAM_L0022 must be less than JEMX2_PARAM_L0023" + " (Observation Details Panel)", obj);
		    	checker.logMessage(chkmsg);
		    }
	    }

	    // The two OMC calibration checks are independent; a mode that reports both runs both.
	    if (o.getOmc().getMode().isOmcDCCal()) {
	    	checkOmcDCCal(o.getOmc().getMode(), obj, checker);
	    }

	    if (o.getOmc().getMode().isOmcFFCal()) {
	    	checkOmcFFCal(o.getOmc().getMode(), obj, checker);
	    }

		// Every finding has already been logged with the checker. The return value is only the
		// last message built, or the empty message for obj when nothing was found.
		return chkmsg;
	}

	/**
	 * Default methods, needed by the check mechanism.
	 *
	 * @return the class that the check applies to.
	 */
	public Class<?> whichClass() {
		Class<?> c = null;
		try {
			// Looked up by name; if the lookup fails, the error is reported and null is returned.
			c = Class.forName("nl.galsara.estec.isoc.pgt.observations.Observation");
		}
		catch (Exception e) {
			Debug.error("ObservationCheck: Observation class not found");
		}
		return c;
	}

    /**
     * Only check the observation data values on save.
     * @param o the observation
     * @return the check message.
     */
    public CheckMessage preSave(Object o) {
    	// Saving runs the full observation check.
    	return check(o);
    }

    /**
     * Only check the observation data values on delete.
     * @param o the observation
     * @return the check message.
     */
    public CheckMessage preDelete(Object o) {
    	// Deleting runs the same full check as saving.
    	return check(o);
    }

    /**
     * Checks the source.
     *
     * @param source the source
     */
    private void checkSource(Source source) {
    	Checker checker = Checker.getInstance();

    	// determine if we have source checks defined
    	boolean sourceChecksRegistered = false;

    	try {
    		// Any exception from the lookup, including one from a null source, counts as no source
    		// checks registered, so the source is then skipped with only a debug log.
    		sourceChecksRegistered = (checker.findChecks(source.getClass()).size() > 0);
    	}
    	catch (Exception e) {
    		log.debug("Observation check does not descend into checking Source because no source check was registered: " +
    				   e.getMessage());
    	}

    	if (sourceChecksRegistered) {
			// if we have then check the source
			checker.check(source);
    	}
    }

    /**
     * Checks a mode.
     *
     * @param mode the mode
     * @param inst the instrument for which the parameters are
     * @param obj  the observation
     */
    private void checkParams(Mode mode, String inst, Object obj) {
    	Checker checker = Checker.getInstance();

    	// check Mode parameters
    	checker.logMessage(
			new CheckMessage(CheckMessage.OKAY,
							 inst + " " + mode.getReference().getGuiText() + " mode parameters:", obj));
    	// The level-0 header is logged first and the count is taken after it. An unchanged count
    	// after the loop means the parameters added nothing and the header is still the last
    	// message, so it is removed.
    	int n = checker.numberOfMessages();
    	Parameter[] params = mode.getParameters();
    	for (int i = 0; i < params.length; i++) {
    		checker.check(params[i]);
    	}

    	// if no additional message then remove statement that no check errors
    	if (checker.numberOfMessages() == n) {
    		checker.removeLastMessage();
    	}
    }

    /**
     * Check that grey levels are ok.
     *
     * @param mode the mode to be checked
     * @param obj the object for which the check is done
     * @param firstParam key of the parameter that must have the lower value
     * @param lastParam key of the parameter that must have the higher value
     * @return true if ok, false otherwise
     */
    private boolean checkGreyLevels(Mode mode, Object obj, String firstParam, String lastParam) {
    	// -1 marks an absent or empty value, and the pair is compared only when both were found. A
    	// parameter actually set to -1 is treated the same way.
    	int firstVal = -1;
    	int lastVal = -1;
    	boolean retval = true;

    	Parameter[] params = mode.getParameters();
    	for (int p = 0; p < params.length; p++) {
    		if (params[p].getReference().getKey().equals(firstParam)) {
    			if (params[p].value != null) {
    				if ((params[p].value != null) && (params[p].value.length() == 0)) {
    					;
    				}
    				else {
    					// Non-numeric text makes Integer.parseInt throw NumberFormatException,
    					// which is not caught here.
    					firstVal = Integer.parseInt(params[p].value);
    				}
    			}
    		}
    		else if (params[p].getReference().getKey().equals(lastParam)) {
    			if (params[p].value != null) {
    				if ((params[p].value != null) && (params[p].value.length() == 0)) {
    					;
    				}
    				else {
    					lastVal = Integer.parseInt(params[p].value);
    				}
    			}
    		}
    	}

    	if ((firstVal != -1) && (lastVal != -1)) {
    		// Equal values fail: 10 and 10 return false, while 10 and 11 return true.
    		if (firstVal >= lastVal) {
    			retval = false;
    		}
    	}

    	return retval;
    }

    /**
     * Check the OMC DC Cal parameters
     *
     * @param mode the mode to be checked
     * @param obj the object for which the check is done
     * @param checker the checker
     */
    private void checkOmcDCCal(Mode mode, Object obj, Checker checker) {
    	// Same -1 convention as checkGreyLevels; each sum below is only checked when both of its
    	// parameters are set.
    	int valM1520A1 = -1;
    	int valM1522A1 = -1;

    	int valM1520A2 = -1;
    	int valM1522A2 = -1;

    	int valM1521A1 = -1;
    	int valM1523A1 = -1;

    	int valM1521A2 = -1;
    	int valM1523A2 = -1;

		CheckMessage chkmsg;

    	Parameter[] params = mode.getParameters();
    	for (int p = 0; p < params.length; p++) {
    		if (params[p].getReference().getKey().equals("OMC_PARAM_M1520_A1")) {
    			if (params[p].value != null) {
    				if ((params[p].value != null) && (params[p].value.length() == 0)) {
    					;
    				}
    				else {
    					valM1520A1 = Integer.parseInt(params[p].value);
    				}
    			}
    		}
    		else if (params[p].getReference().getKey().equals("OMC_PARAM_M1522_A1")) {
    			if (params[p].value != null) {
    				if ((params[p].value != null) && (params[p].value.length() == 0)) {
    					;
    				}
    				else {
    					valM1522A1 = Integer.parseInt(params[p].value);
    				}
    			}
    		}
    		else if (params[p].getReference().getKey().equals("OMC_PARAM_M1520_A2")) {
    			if (params[p].value != null) {
    				if ((params[p].value != null) && (params[p].value.length() == 0)) {
    					;
    				}
    				else {
    					valM1520A2 = Integer.parseInt(params[p].value);
    				}
    			}
    		}
    		else if (params[p].getReference().getKey().equals("OMC_PARAM_M1522_A2")) {
    			if (params[p].value != null) {
    				if ((params[p].value != null) && (params[p].value.length() == 0)) {
    					;
    				}
    				else {
    					valM1522A2 = Integer.parseInt(params[p].value);
    				}
    			}
    		}
    		else if (params[p].getReference().getKey().equals("OMC_PARAM_M1521_A1")) {
    			if (params[p].value != null) {
    				if ((params[p].value != null) && (params[p].value.length() == 0)) {
    					;
    				}
    				else {
    					valM1521A1 = Integer.parseInt(params[p].value);
    				}
    			}
    		}
    		else if (params[p].getReference().getKey().equals("OMC_PARAM_M1523_A1")) {
    			if (params[p].value != null) {
    				if ((params[p].value != null) && (params[p].value.length() == 0)) {
    					;
    				}
    				else {
    					valM1523A1 = Integer.parseInt(params[p].value);
    				}
    			}
    		}
    		else if (params[p].getReference().getKey().equals("OMC_PARAM_M1521_A2")) {
    			if (params[p].value != null) {
    				if ((params[p].value != null) && (params[p].value.length() == 0)) {
    					;
    				}
    				else {
    					valM1521A2 = Integer.parseInt(params[p].value);
    				}
    			}
    		}
    		else if (params[p].getReference().getKey().equals("OMC_PARAM_M1523_A2")) {
    			if (params[p].value != null) {
    				if ((params[p].value != null) && (params[p].value.length() == 0)) {
    					;
    				}
    				else {
    					valM1523A2 = Integer.parseInt(params[p].value);
    				}
    			}
    		}
    	}

    	// only check if some values, the individual parameter checks should pick up any non-initialsed definitions
    	if ((valM1520A1 != -1) && (valM1522A1 != -1)) {
    		// The limit is exclusive: 600 + 463 = 1063 passes, while 600 + 464 = 1064 is reported.
    		if ((valM1520A1 +valM1522A1) >= 1064) {
	        	chkmsg = new CheckMessage(CheckMessage.WARNING,
									      "OMC_PARAM_M1520A1+OMC_PARAM_M1522A1 must be less than 1064" + " (Observation Details Panel)", obj);
	        	checker.logMessage(chkmsg);
    	    }
    	}

    	// only check if some values, the individual parameter checks should pick up any non-initialsed definitions
    	if ((valM1520A2 != -1) && (valM1522A2 != -1)) {
    		if ((valM1520A2 +valM1522A2) >= 1064) {
	        	chkmsg = new CheckMessage(CheckMessage.WARNING,
									      "OMC_PARAM_M1520A2+OMC_PARAM_M1522A2 must be less than 1064" + " (Observation Details Panel)", obj);
	        	checker.logMessage(chkmsg);
    	    }
    	}


    	// only check if some values, the individual parameter checks should pick up any non-initialsed definitions
    	if ((valM1521A1 != -1) && (valM1523A1 != -1)) {
    		// The M1521/M1523 pairs have an exclusive limit of 1033, against 1064 for the
    		// M1520/M1522 pairs.
    		if ((valM1521A1 +valM1523A1) >= 1033) {
	        	chkmsg = new CheckMessage(CheckMessage.WARNING,
									      "OMC_PARAM_M1521A1+OMC_PARAM_M1523A1 must be less than 1033" + " (Observation Details Panel)", obj);
	        	checker.logMessage(chkmsg);
    	    }

    		// Evaluated only when both A1 values are set. M1521_A2 must be at least their sum:
    		// M1521_A1 = 300 and M1523_A1 = 200 require M1521_A2 of at least 500.
    		if (valM1521A2 != -1) {
    			if ((valM1521A2) < (valM1521A1 +valM1523A1)) {
    	        	chkmsg = new CheckMessage(CheckMessage.WARNING,
    	        	 "OMC_PARAM_M1521A2 is less than OMC_PARAM_M1521A1+OMC_PARAM_M1523A1" +
    	        	 " (Observation Details Panel)", obj);
    	        	checker.logMessage(chkmsg);
    			}
    	    }
    	}

    	// only check if some values, the individual parameter checks should pick up any non-initialsed definitions
    	if ((valM1521A2 != -1) && (valM1523A2 != -1)) {
    		if ((valM1521A2 +valM1523A2) >= 1033) {
	        	chkmsg = new CheckMessage(CheckMessage.WARNING,
									      "OMC_PARAM_M1521A2+OMC_PARAM_M1523A2 must be less than 1033" + " (Observation Details Panel)", obj);
	        	checker.logMessage(chkmsg);
    	    }
    	}
    }

    /**
     * Check the OMC FF Cal parameters
     *
     * @param mode the mode to be checked
     * @param obj the object for which the check is done
     * @param checker the checker
     */
    private void checkOmcFFCal(Mode mode, Object obj, Checker checker) {
    	// Same parsing and exclusive limits as checkOmcDCCal, for the B1 parameters only.
    	int valM1520B1 = -1;
    	int valM1522B1 = -1;

    	int valM1521B1 = -1;
    	int valM1523B1 = -1;

		CheckMessage chkmsg;

    	Parameter[] params = mode.getParameters();
    	for (int p = 0; p < params.length; p++) {
    		if (params[p].getReference().getKey().equals("OMC_PARAM_M1520_B1")) {
    			if (params[p].value != null) {
    				if ((params[p].value != null) && (params[p].value.length() == 0)) {
    					;
    				}
    				else {
    					valM1520B1 = Integer.parseInt(params[p].value);
    				}
    			}
    		}
    		else if (params[p].getReference().getKey().equals("OMC_PARAM_M1522_B1")) {
    			if (params[p].value != null) {
    				if ((params[p].value != null) && (params[p].value.length() == 0)) {
    					;
    				}
    				else {
    					valM1522B1 = Integer.parseInt(params[p].value);
    				}
    			}
    		}
    		else if (params[p].getReference().getKey().equals("OMC_PARAM_M1521_B1")) {
    			if (params[p].value != null) {
    				if ((params[p].value != null) && (params[p].value.length() == 0)) {
    					;
    				}
    				else {
    					valM1521B1 = Integer.parseInt(params[p].value);
    				}
    			}
    		}
    		else if (params[p].getReference().getKey().equals("OMC_PARAM_M1523_B1")) {
    			if (params[p].value != null) {
    				if ((params[p].value != null) && (params[p].value.length() == 0)) {
    					;
    				}
    				else {
    					valM1523B1 = Integer.parseInt(params[p].value);
    				}
    			}
    		}
    	}

    	// only check if some values, the individual parameter checks should pick up any non-initialsed definitions
    	if ((valM1520B1 != -1) && (valM1522B1 != -1)) {
    		if ((valM1520B1 +valM1522B1) >= 1064) {
	        	chkmsg = new CheckMessage(CheckMessage.WARNING,
									      "OMC_PARAM_M1520B1+OMC_PARAM_M1522B1 must be less than 1064" + " (Observation Details Panel)", obj);
	        	checker.logMessage(chkmsg);
    	    }
    	}

    	// only check if some values, the individual parameter checks should pick up any non-initialsed definitions
    	if ((valM1521B1 != -1) && (valM1523B1 != -1)) {
    		if ((valM1521B1 +valM1523B1) >= 1033) {
	        	chkmsg = new CheckMessage(CheckMessage.WARNING,
									      "OMC_PARAM_M1521B1+OMC_PARAM_M1523B1 must be less than 1033" + " (Observation Details Panel)", obj);
	        	checker.logMessage(chkmsg);
    	    }
    	}
    }

    /**
     * Checks that a multiyear observation is not selected for a TOO.
     *
     * @param checker the checker used during checking
     * @param o the observation
     */
    private void checkToONotMultiyear(Checker checker, Observation o) {
		if (o.getObsType().equals(Keys.OBS_TYPE_TOO)) {
			// More than one requested-duration entry means the observation spans several AOs,
			// which a TOO may not do.
			int n = o.getReqDuration().length;

			if (n > 1) {
				CheckMessage chkmsg = new CheckMessage(CheckMessage.WARNING,
						   "Target of opportinuty type observations are not supported across multiple AOs" +
						   " (Observation Details Panel)", o);
				checker.logMessage(chkmsg);
			}
		}
    }

    /**
     * Compares if two observations have the same source.
     *
     * @param obj1 observation 1.
     * @param obj2 observation 2.
     * @return true if same observation, false otherwise.
     */
    public static boolean compare(Object obj1, Object obj2) {
    	boolean retval = false;

    	Observation o1 = (Observation)obj1;
    	Observation o2 = (Observation)obj2;

    	// Only two normal observations can match; any other type pair, or a missing position on
    	// either side, gives false. Source names are not compared, only positions.
    	if (o1.getObsType().equals(Keys.OBS_TYPE_NORMAL) && o2.getObsType().equals(Keys.OBS_TYPE_NORMAL)) {
        	Position p1 = o1.getSource().getPosition();
        	Position p2 = o2.getSource().getPosition();

        	if (p1 == null || p2 == null) {
        		return false;
        	} else {
        		retval = p1.equals(p2);
        	}
    	}

    	return retval;
    }
}
