package nl.galsara.estec.isoc.pgt.observations;

import esa.isoc.simbad.ISimbadService;
import esa.isoc.simbad.SimbadException;
import esa.isoc.simbad.SimbadInformationBean;
import esa.isoc.simbad.SimbadService;
import esa.isoc.util.sky.Position;

import java.text.DecimalFormat;

import nl.galsara.estec.isoc.pgt.checking.CheckMessage;
import nl.galsara.estec.isoc.pgt.checking.Checker;
import nl.galsara.estec.isoc.pgt.utils.PropertyKeys;

/**
 * Provides methods for performing checks involving SIMBAD - to be used from classes that need to perform one
 * of the SIMBAD checks.
 */

public abstract class SimbadClientCheck {
  public static final double DEFAULT_MAX_DISTANCE = 0.1;  // Default maximum distance between position and SIMBAD position in degrees.
  /**
   * A single instance is shared by every check in the application.
   */
  private static ISimbadService service = new SimbadService(25);
  
  // Indicate if the service was not available during the previous check.
  // The static member is only there to make sure that the warning that Simbad is
  // non-responsive is shown only once, not for each source in the proposal.
  public static boolean isDown=false;
  
  public SimbadClientCheck() {
  }

  /**
   * Uses the default tolerance of 0.1 degrees.
   */
  protected void checkSimbad(Source source, String panelName) throws SimbadException, InterruptedException {
    checkSimbad(source, panelName, DEFAULT_MAX_DISTANCE);
  }

  /**
   * Check that the position of a source is close enough to the position of the same
   * source in SIMBAD.
   * This method does not do anything if no name is provided, but it will throw a
   * SimbadException if the connection to SIMBAD does not work.
   * @param source the source to check.
   * @param panelName the panel name in the GUI where the source is defined (if
   * not applicable, just pass an empty string).
   * @param maxDistance maximum allowed distance to SIMBAD in degrees.
   * @throws SimbadException if the connection to SIMBAD does not work.
   */
  protected void checkSimbad(Source source, String panelName, double maxDistance) throws SimbadException, InterruptedException {
    // Simbad Check
    if (PropertyKeys.getBooleanProperty("SimbadCheck") && source != null && source.getName().length() > 0) {
      CheckMessage chkmsg;
      Checker checker = Checker.getInstance();
      Position position = null;

      // A source without a position is skipped silently, with no message.
      if (source.getPosition() == null)
        return;

      try {
        // Rebuilding the position from RA and Dec makes malformed values surface here. They are
        // logged as a level 2 message, and the SIMBAD lookup is skipped.
        position = new Position(source.getPosition().getRa(), source.getPosition().getDec());
      } catch(NumberFormatException e) {
        chkmsg = new CheckMessage(CheckMessage.WARNING, "(RA, Dec) for source '" + source.getName() + "' missing or invalid.", source);
        checker.logMessage(chkmsg);
        position = null;
      }
      
      // Only carry out check if we have a sensible position
      if (position != null) {
        String sourceName = source.getName();
        // Spaces consecutive lookups at least 200 ms apart when a proposal holds many sources. An
        // interrupt propagates to the caller.
        Thread.sleep(200);
        SimbadInformationBean info = null;
        // A SimbadException thrown here is not caught and reaches the caller.
        info = service.lookupSource(sourceName);
        Position simbadPosition = info.getPosition();
        // For example, 0.12345 is shown as "0.12".
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        double angle = position.calcAngle(simbadPosition);
        // The test is strict, so a difference of exactly maxDistance is accepted. panelName is
        // appended unchanged, so callers supply its leading space.
        if (angle > maxDistance) {
          chkmsg = new CheckMessage(CheckMessage.INFO, "The given position for source '" + source.getName() + "' (" +
              position.getRaHMS() + ", " + position.getDecDMS() + ") does not match the position in Simbad (" +
              simbadPosition.getRaHMS() + ", " + simbadPosition.getDecDMS() + "). The difference is " +
             twoDForm.format(angle) + " degrees." + panelName, source);
          checker.logMessage(chkmsg);
        }
      }
    }
  }
}
