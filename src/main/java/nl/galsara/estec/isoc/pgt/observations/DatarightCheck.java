/*
 * Validates the source held by a Dataright whenever check, preSave or preDelete is called, and
 * reports findings by logging CheckMessages to the shared Checker singleton. The source name is
 * tested for presence, ASCII characters and the reserved word 'Unknown', then resolved through the
 * inherited SIMBAD lookup unless the inherited static isDown flag is set. Next, depending on which
 * spectral model the source selects, either the energy band and photon index or the line energy
 * and width are checked. Flux and, for diffuse sources, extent are checked for every source. Most
 * findings are only logged, so the caller must read the Checker rather than the return value.
 */
package nl.galsara.estec.isoc.pgt.observations;

import esa.isoc.simbad.SimbadException;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

import nl.galsara.estec.isoc.pgt.checking.Check;
import nl.galsara.estec.isoc.pgt.checking.CheckMessage;
import nl.galsara.estec.isoc.pgt.checking.Checker;
import nl.galsara.estec.isoc.pgt.utils.Keys;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Class DatarightCheck.
 */
public class DatarightCheck extends SimbadClientCheck implements Check {

    /** The logger. */
    private static Log log = LogFactory.getLog(DatarightCheck.class.getName());

    /** The checker that collects the messages. */
    private final Checker checker = Checker.getInstance();

    /*
     * (non-Javadoc)
     *
     * @see nl.galsara.estec.isoc.pgt.checking.Check#whichClass()
     */
    @Override
    public Class<?> whichClass() {
        return Dataright.class;
    }

    /*
     * (non-Javadoc)
     *
     * @see nl.galsara.estec.isoc.pgt.checking.Check#check(java.lang.Object)
     */
    @Override
    public CheckMessage check(Object obj) {

        // This object-only message is what gets returned unless a name warning or a SIMBAD info
        // reassigns it, and the last reassignment wins. For example, a source named 'Unknown'
        // whose lookup throws SimbadException returns the SIMBAD info. Messages raised by the
        // helper checks are never returned, only logged.
        CheckMessage chkmsg = new CheckMessage(obj);

        // isAssignableFrom also accepts subclasses of Dataright. A null or unrelated object falls
        // through to the error log and gets the object-only message back.
        if (obj != null && Dataright.class.isAssignableFrom(obj.getClass())) {
            Source source = ((Dataright) obj).getSource();
            // getName is expected to be non-null here. An empty name logs a warning and skips the
            // ASCII test.
            if (source.getName().length() == 0) {
                chkmsg = new CheckMessage(CheckMessage.WARNING,
                    "Source Name missing (Datarights Panel)", obj);
                checker.logMessage(chkmsg);

            } else {
                checkIsASCII("Source Name", source.getName(), checker, obj);
            }

            // This test runs whether or not the name was empty. The match is exact and
            // case-sensitive, so 'unknown' passes without a warning.
            if (source.getName().equals("Unknown")) {
                chkmsg = new CheckMessage(CheckMessage.WARNING,
                "'Unknown' is already used in PGT for another meaning: " +
                "please use the term 'New' if the source is not known. " +
                " (Datarights Panel)", obj);
                checker.logMessage(chkmsg);
            }

            // SIMBAD lookup only while the service is not known to be down
            if (!isDown) {
                // A SimbadException is treated as a passing failure: an INFO is logged and later
                // checks still try SIMBAD. Any other exception logs its own message and switches
                // lookups off.
                try {
                    checkSimbad(source, " (Datarights Panel)");
                } catch (SimbadException e) {
                    // This message and all later range messages are attached to the Source, not to
                    // the Dataright.
                    chkmsg = new CheckMessage(CheckMessage.INFO,
                        "The SIMBAD source resolution service was currently not able to"
                            + "\n" + "provide information  (Datarights Panel)",
                        source);
                    checker.logMessage(chkmsg);
                } catch (Exception e) {
                    chkmsg = new CheckMessage(CheckMessage.INFO, e
                        .getMessage()
                        + " (Datarights Panel)", source);
                    checker.logMessage(chkmsg);
                    // The flag is static, so once it is set every later check skips SIMBAD.
                    // Nothing in this class sets it back to false.
                    SimbadClientCheck.isDown = true;
                }
            }

            // an energy-band observation has energy range and photon index,
            // a line observation has line energy and width
            if (source.isEnergyBandSelected()) {
            	// Only energy-band sources get the photon index checked. A line source is checked
            	// for line energy and width instead.
            	log.debug("Checking energy band settings");
                checkEnergyBand(source);
                checkPhotonIndex(source);
            }
            else {
            	log.debug("Checking line settings");
                checkEnergLineAndWidth(source);
            }
            // These two checks run for both spectral models.
            checkFlux(source);
            checkSourceExtent(source);
        } else {
            // The object is appended straight after the text, with no separator.
            log.error("Datarights check invoked on incompatible object" + obj);
        }
        return chkmsg;
    }

    /**
     * Check photon Index.
     * 
     * @param source the source to be checked
     */
    private void checkPhotonIndex(Source source) {
        // NaN is tested first because every comparison with NaN is false. The else-if chain logs
        // at most one message: an in-range zero gives the zero message and an in-range positive
        // value the positive message, so only negative values within the bounds log nothing.
        if (Double.isNaN(source.getIndex())) {
            CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO,
                "Photon index missing (Datarights Panel)", source);
            checker.logMessage(chkmsg);

        } else if (source.getIndex() < Source.PHOTON_INDEX_MIN) {
            CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO,
                "Photon index less than -5.0 (Datarights Panel)", source);
            checker.logMessage(chkmsg);

        } else if (source.getIndex() > Source.PHOTON_INDEX_MAX) {
            CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO,
                "Photon index greater than 5.0 (Datarights Panel)", source);
            checker.logMessage(chkmsg);

        } else if (source.getIndex() == 0.0) {
            CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO,
                "Photon index is zero (Datarights Panel)", source);
            checker.logMessage(chkmsg);

        } else if (source.getIndex() > 0.0) {
            CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO,
                "Photon index is a positive value (Datarights Panel)", source);
            checker.logMessage(chkmsg);
        }

    }

    /**
     * Check energy band.
     * 
     * @param source the source to be checked
     */
    private void checkEnergyBand(Source source) {

        // Min and max are judged separately, so each can log its own message in the same call.
        if (Double.isNaN(source.getEnergyRangeMin())) {
            CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO,
                "Energy Band Min missing (Datarights Panel)", source);
            checker.logMessage(chkmsg);

        } else if (source.getEnergyRangeMin() < Source.EB_MIN) {
            CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO,
                "Energy Band Min less than 15.0 (Datarights Panel)", source);
            checker.logMessage(chkmsg);
        }

        if (Double.isNaN(source.getEnergyRangeMax())) {
            CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO,
                "Energy Band Max missing (Datarights Panel)", source);
            checker.logMessage(chkmsg);

        } else if (source.getEnergyRangeMax() > Source.EB_MAX) {
            CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO,
                "Energy Band Max greater than 10000.0 (Datarights Panel)",
                source);
            checker.logMessage(chkmsg);
        }

        // This is the only WARNING in the method, and it needs both bounds to be numbers. For
        // example, min 200 and max 100 raise it, even when each value is in range on its own.
        if (!Double.isNaN(source.getEnergyRangeMin())
            && !Double.isNaN(source.getEnergyRangeMax())
            && source.getEnergyRangeMin() > source.getEnergyRangeMax()) {
            CheckMessage chkmsg = new CheckMessage(CheckMessage.WARNING,
                "Energy Band Min greater than Energy Band Max (Datarights Panel)",
                source);
            checker.logMessage(chkmsg);

        }
    }

    /**
     * Check energy and line and width.
     * 
     * @param source the source to be checked
     */
    private void checkEnergLineAndWidth(Source source) {
        // The line energy is a boxed value, so the null test must come before isNaN to avoid a
        // NullPointerException. Null and NaN both count as missing, and the value is not
        // range-checked.
        if (source.getLineEnergy() == null || source.getLineEnergy().isNaN()) {
            CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO,
                "Line energy is missing (Datarights Panel)", source);
            checker.logMessage(chkmsg);

        }

        // The same null-then-NaN order applies to the width.
        if (source.getLineWidth() == null || source.getLineWidth().isNaN()) {
            CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO,
                "Line width is missing (Datarights Panel)", source);
            checker.logMessage(chkmsg);

        }
    }

    /**
     * Check flux.
     * 
     * @param source the source to be checked
     */
    private void checkFlux(Source source) {

        // The whole block runs only for a numeric flux, so a NaN flux logs nothing here.
        if (!(Double.isNaN(source.getFlux()))) {

            if (Double.isNaN(source.getFlux())) {
                CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO,
                    "Flux missing (Datarights Panel)", source);
                checker.logMessage(chkmsg);

            } else if (source.getFlux() == 0.0) {
                CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO,
                    "Flux is zero (Datarights Panel)", source);
                checker.logMessage(chkmsg);

            } else if (source.getFlux() < 0.0) {
                CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO,
                    "Flux is negative (Datarights Panel)", source);
                checker.logMessage(chkmsg);

            } else if (source.getFlux() > 1.0) {
                // The chain logs at most one of these messages. For example, 5e-3 logs nothing,
                // 2.0 logs 'larger than 1' and 1e-8 logs the low-flux note.
                CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO,
                    "Flux is larger than 1 (Datarights Panel)", source);
                checker.logMessage(chkmsg);

            } else if (source.getFlux() < 1.e-7) {
                CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO,
                    "Low Flux (Min is 1E-7 ph/cm2/s. Note that units are "
                        + "in photons and not in ergs.) (Datarights "
                        + "Panel) ", source);
                checker.logMessage(chkmsg);

            }

            // This is a separate if, outside the chain, so a flux of 1e11 or more logs both
            // 'larger than 1' and 'too large'.
            if (source.getFlux() >= 1e+11) {
                CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO,
                    "Flux is too large (1E11) (Datarights Panel)", source);
                checker.logMessage(chkmsg);

            }
        }
    }

    /**
     * Check source extent.
     * 
     * @param source the source to be checked
     */
    private void checkSourceExtent(Source source) {

        // getExtent must be non-null because equals is called on it. Only diffuse sources are
        // checked, and their dimensions are echoed first even when missing, which prints as 'NaN
        // by NaN'.
        if (source.getExtent().equals(Keys.SRC_EXT_DIFFUSE)) {

            CheckMessage check = new CheckMessage(CheckMessage.INFO,
                "Diffuse source extent is: " + source.getExtentWidth() + " by "
                    + source.getExtentHeight(), source);
            checker.logMessage(check);

            // Width and height are checked independently. Each uses NaN first, then an inclusive
            // lower bound and an exclusive upper bound, so a value equal to EXT_MIN is reported.
            if (Double.isNaN(source.getExtentWidth())) {
                CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO,
                    "Extent width missing (Datarights Panel)", source);
                checker.logMessage(chkmsg);

            } else if (source.getExtentWidth() <= Source.EXT_MIN) {
                CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO,
                    "Extent width less than or equal to 0.0 (Datarights Panel)",
                    source);
                checker.logMessage(chkmsg);

            } else if (source.getExtentWidth() > Source.EXT_MAX) {
                CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO,
                    "Extent width greater than 180.0 (Datarights Panel)",
                    source);
                checker.logMessage(chkmsg);

            }

            if (Double.isNaN(source.getExtentHeight())) {
                CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO,
                    "Extent height missing (Datarights Panel)", source);
                checker.logMessage(chkmsg);

            } else if (source.getExtentHeight() <= Source.EXT_MIN) {
                CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO,
                    "Extent height less than or equal to 0.0 (Datarights Panel)",
                    source);
                checker.logMessage(chkmsg);

            } else if (source.getExtentHeight() > Source.EXT_MAX) {
                CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO,
                    "Extent height greater than 180.0 (Datarights Panel)",
                    source);
                checker.logMessage(chkmsg);

            }
        }
    }

    /* (non-Javadoc)
     * @see nl.galsara.estec.isoc.pgt.checking.Check#preSave(java.lang.Object)
     */
    @Override
    public CheckMessage preSave(Object obj) {
        // Saving runs the full check, so every message is logged again on each save.
        return check(obj);
    }

    /* (non-Javadoc)
     * @see nl.galsara.estec.isoc.pgt.checking.Check#preDelete(java.lang.Object)
     */
    @Override
    public CheckMessage preDelete(Object obj) {
        // Deleting also runs the full check, logging the same messages a save would.
        return check(obj);
    }

    /**
     * Checks if is ascii.
     * 
     * @param textName
     *            the text name
     * @param textField
     *            the text field
     * @param checker
     *            the checker
     * @param obj
     *            the obj
     */
    private void checkIsASCII(String textName, String textField,
        Checker checker, Object obj) {
        // A new encoder is built on each call. canEncode is false if any character falls outside
        // US-ASCII, such as an accented letter, and an empty string passes. This warning is
        // attached to the Dataright rather than the Source.
        CharsetEncoder asciiEncoder = Charset.forName("US-ASCII").newEncoder();
        if (false == asciiEncoder.canEncode(textField)) {
            CheckMessage chkmsg = new CheckMessage(CheckMessage.WARNING,
                textName + " contains non ASCII characters " + " (Datarights"
                    + " Panel)", obj);
            checker.logMessage(chkmsg);
        }
    }
}
