/*
 * Validates a Source and logs each finding as a WARNING or INFO CheckMessage on the shared Checker
 * singleton. check runs the name, ASCII, magnitude and spectral checks, then flux, extent and OMC
 * window size. The spectral check depends on the energy-band flag: band limits and photon index,
 * or line energy and width. A SIMBAD position lookup comes last and is skipped once an earlier
 * lookup failed with anything other than SimbadException. The isDown flag behind this is static,
 * so one failure stops lookups for every later source. The returned message is only the last one
 * check itself created; findings from the helper methods are logged but not returned.
 */
package nl.galsara.estec.isoc.pgt.observations;

import esa.isoc.simbad.SimbadException;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

import nl.galsara.estec.isoc.pgt.checking.Check;
import nl.galsara.estec.isoc.pgt.checking.CheckMessage;
import nl.galsara.estec.isoc.pgt.checking.Checker;
import nl.galsara.estec.isoc.pgt.utils.Constants;
import nl.galsara.estec.isoc.pgt.utils.Debug;
import nl.galsara.estec.isoc.pgt.utils.Keys;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SourceCheck extends SimbadClientCheck implements Check {
  private static Log log = LogFactory.getLog(SourceCheck.class.getName());

  private final Checker checker = Checker.getInstance();

  public SourceCheck() {
  }

  /**
   * Tells the checking framework which class this check handles. It returns null after logging if
   * the lookup by name fails.
   */
  public Class<?> whichClass() {
    Class<?> c = null;

    try {
      c = Class.forName("nl.galsara.estec.isoc.pgt.observations.Source");
    } catch(Exception e) {
      Debug.error("SourceCheck: Source class not found");
    }

    return c;
  }

  /**
   * obj must be a Source with a non-null name; otherwise the cast or getName().length() throws.
   * With no finding from the name or SIMBAD steps, a plain CheckMessage for obj is returned.
   */
  public CheckMessage check(Object obj) {
    Source source = (Source) obj;
    CheckMessage chkmsg = new CheckMessage(obj);

      if (source.getName().length() == 0) {
          chkmsg = new CheckMessage(CheckMessage.WARNING, "Source Name missing (Observation Details Panel)", obj);
          checker.logMessage(chkmsg);
      }

      //check if source name contains non ASCII characters
     CharsetEncoder asciiEncoder = Charset.forName("US-ASCII").newEncoder();
     if(false==asciiEncoder.canEncode(source.getName())){
          chkmsg = new CheckMessage(CheckMessage.WARNING, "Source Name contains non ASCII characters  (Observation Details Panel)", obj);
          checker.logMessage(chkmsg);
      }

      checkMagnitude(source);

      log.debug("The EnergyBand Field. Which is selected?");
      log.debug("isEnergyBandSelected: "+source.isEnergyBandSelected());

      // The two spectral descriptions are exclusive. For example, a line-mode source with photon
      // index 9 gives no photon-index message.
      if(source.isEnergyBandSelected()){
          log.debug("Checking energy band settings");
          checkEnergyBand(source);
          checkPhotonIndex(source);
      }else{
          log.debug("Checking line settings");
          checkEnergLineAndWidth(source);
      }

      checkFlux(source);

      checkSourceExtent(source);

      checkOmcWindowSize(source);

    // isDown is static and public, so once set, no source gets a SIMBAD lookup until other code
    // clears it.
    if(!isDown){
        try {
          checkSimbad(source, " (Observation Details Panel)");
        } catch (SimbadException e) {
          // SimbadException leaves isDown unchanged, so the next source tries SIMBAD again.
          chkmsg = new CheckMessage(CheckMessage.INFO, "The SIMBAD source resolution service was currently not able to\nprovide information" + "  (Observation Details Panel)", source);
          checker.logMessage(chkmsg);
        }catch (Exception e){
            chkmsg = new CheckMessage(CheckMessage.INFO, e.getMessage() + " (Observation Details Panel)", source);
            checker.logMessage(chkmsg);
            isDown=true;
        }
    }


    return chkmsg;
  }

  /**
   * NaN marks a missing value. The comparisons are strict, so -3.0 warns while exactly -2.0 and
   * exactly 99.9 pass.
   */
  private void checkMagnitude(Source source){
    if (Double.isNaN(source.getMagnitude())){
        CheckMessage chkmsg = new CheckMessage(CheckMessage.WARNING, "Visible Magnitude missing (Observation Details Panel)", source);
        checker.logMessage(chkmsg);
    }else if (source.getMagnitude() < Source.VMAG_MIN){
        CheckMessage chkmsg = new CheckMessage(CheckMessage.WARNING, "Visible Magnitude less than -2.0 (Observation Details Panel)", source);
        checker.logMessage(chkmsg);
    }else if (source.getMagnitude() > Source.VMAG_MAX){
        CheckMessage chkmsg = new CheckMessage(CheckMessage.WARNING, "Visible Magnitude greater than 99.9 (Observation Details Panel)", source);
        checker.logMessage(chkmsg);
    }
  }

  /**
   * The first matching branch wins. For example, 6 gives only "greater than 5.0", 3 gives
   * "positive value", and the default -2 gives nothing.
   */
  private void checkPhotonIndex(Source source){
    if (Double.isNaN(source.getIndex())){
        CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO, "Photon index missing (Observation Details Panel)", source);
        checker.logMessage(chkmsg);
    }else if (source.getIndex() < Source.PHOTON_INDEX_MIN){
        CheckMessage chkmsg = new CheckMessage(CheckMessage.WARNING, "Photon index less than -5.0 (Observation Details Panel)", source);
        checker.logMessage(chkmsg);
    }else if (source.getIndex() >Source.PHOTON_INDEX_MAX){
        CheckMessage chkmsg = new CheckMessage(CheckMessage.WARNING, "Photon index greater than 5.0 (Observation Details Panel)", source);
        checker.logMessage(chkmsg);
    }
    else if (source.getIndex() == 0){
        CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO, "Photon index is zero (Observation Details Panel)", source);
        checker.logMessage(chkmsg);
    }
    else if (source.getIndex() > 0){
        CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO, "Photon index is a positive value (Observation Details Panel)", source);
        checker.logMessage(chkmsg);
    }
  }

  /**
   * Min and max are graded on their own, then compared when both are present. Min 20 with max 10
   * logs only the "min greater than max" message.
   */
  private void checkEnergyBand(Source source){
    if (Double.isNaN(source.getEnergyRangeMin())){
        CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO, "Energy Band Min missing (Observation Details Panel)", source);
        checker.logMessage(chkmsg);
    }else if (source.getEnergyRangeMin() < Source.EB_MIN){
        CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO, "Energy Band Min less than 15.0 (Observation Details Panel)", source);
        checker.logMessage(chkmsg);
    }

    if (Double.isNaN(source.getEnergyRangeMax())){
        CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO, "Energy Band Max missing (Observation Details Panel)", source);
        checker.logMessage(chkmsg);
    }else if (source.getEnergyRangeMax() > Source.EB_MAX){
        CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO, "Energy Band Max greater than 10000.0 (Observation Details Panel)", source);
        checker.logMessage(chkmsg);
    }

    if(!Double.isNaN(source.getEnergyRangeMin()) &&
       !Double.isNaN(source.getEnergyRangeMax())){
        if (source.getEnergyRangeMin() > source.getEnergyRangeMax()){
            CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO, "Energy Band Min greater than Energy Band Max (Observation Details Panel)", source);
            checker.logMessage(chkmsg);
        }
    }
  }

  /**
   * Null and NaN count equally as missing, and each field is reported separately.
   */
  private void checkEnergLineAndWidth(Source source) {
      if (source.getLineEnergy() == null || source.getLineEnergy().isNaN()) {
          CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO, "Line energy is missing (Observation Details Panel)", source);
          checker.logMessage(chkmsg);
      }

      if (source.getLineWidth() == null || source.getLineWidth().isNaN()) {
          CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO, "Line width is missing (Observation Details Panel)", source);
          checker.logMessage(chkmsg);
      }
  }

  /**
   * The first chain reports at most one finding, but the 1e11 test runs on its own. For example,
   * 2e11 logs both "larger than 1" and "too large", 5e-8 logs "Low Flux", and -1 logs only
   * "negative".
   */
  private void checkFlux(Source source){
    if (Double.isNaN(source.getFlux())){
        CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO, "Flux missing (Observation Details Panel)", source);
        checker.logMessage(chkmsg);
    }else if(source.getFlux() == 0){
        CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO, "Flux is zero (Observation Details Panel)", source);
        checker.logMessage(chkmsg);
    }else if(source.getFlux() < 0){
        CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO, "Flux is negative (Observation Details Panel)", source);
        checker.logMessage(chkmsg);
    }else if(source.getFlux() > 1){
        CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO, "Flux is larger than 1 (Observation Details Panel)", source);
        checker.logMessage(chkmsg);
    }else if(source.getFlux() < 1e-07){
        CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO, "Low Flux (Min is 1E-7 ph/cm2/s. Note that units are in photons and not in ergs.) (Observation Details Panel) ", source);
        checker.logMessage(chkmsg);
    }

    if(source.getFlux() >= 1e11){
        CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO, "Flux is too large (1E11) (Observation Details Panel)", source);
        checker.logMessage(chkmsg);
    }
  }

  /**
   * Only diffuse sources are checked. For them, an INFO message with the width and height is
   * logged every time, before the range findings.
   */
  private void checkSourceExtent(Source source){

    if (source.getExtent().equals(Keys.SRC_EXT_DIFFUSE)){
        CheckMessage check = new CheckMessage(CheckMessage.INFO, "Diffuse source extent is: "+source.getExtentWidth()+ " by "+source.getExtentHeight(), source);
        checker.logMessage(check);

        if (Double.isNaN(source.getExtentWidth())){
            CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO, "Extent width missing (Observation Details Panel)", source);
            checker.logMessage(chkmsg);
        }else if (source.getExtentWidth() <= Source.EXT_MIN){
            CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO, "Extent width less than or equal to 0.0 (Observation Details Panel)", source);
            checker.logMessage(chkmsg);
        }else if (source.getExtentWidth() > Source.EXT_MAX){
            CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO, "Extent width greater than 180.0 (Observation Details Panel)", source);
            checker.logMessage(chkmsg);
        }

        if (Double.isNaN(source.getExtentHeight())){
            CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO, "Extent height missing (Observation Details Panel)", source);
            checker.logMessage(chkmsg);
        }else if (source.getExtentHeight() <= Source.EXT_MIN){
            CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO, "Extent height less than or equal to 0.0 (Observation Details Panel)", source);
            checker.logMessage(chkmsg);
        }else if (source.getExtentHeight() > Source.EXT_MAX){
            CheckMessage chkmsg = new CheckMessage(CheckMessage.INFO, "Extent height greater than 180.0 (Observation Details Panel)", source);
            checker.logMessage(chkmsg);
        }
    }
  }

  private void checkOmcWindowSize(Source source){
    // The window size is a double compared against an integer constant used as the missing marker.
    // Values from 0 to 30 inclusive raise no message.
    if(source.getOmcWindowSize() == Constants.MISSING_INT){
        CheckMessage chkmsg = new CheckMessage(CheckMessage.WARNING, "OMC Monitoring Window Size missing (Observation Details Panel)", source);
        checker.logMessage(chkmsg);
    }else if(source.getOmcWindowSize() < 0){
        CheckMessage chkmsg = new CheckMessage(CheckMessage.WARNING, "OMC Monitoring Window Size is negative (Observation Details Panel)", source);
        checker.logMessage(chkmsg);
    }else if(source.getOmcWindowSize() > 30){
        CheckMessage chkmsg = new CheckMessage(CheckMessage.WARNING, "OMC Monitoring Window Size is greater than 30 (Observation Details Panel)", source);
        checker.logMessage(chkmsg);
    }
  }

  /**
   * Saving and deleting both run the full check, including the SIMBAD lookup and its 200 ms pause.
   */
  public CheckMessage preSave(Object obj) {
    return check(obj);
  }

  public CheckMessage preDelete(Object obj) {
    return check(obj);
  }
}
