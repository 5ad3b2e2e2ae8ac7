/*
 * Holds one observation in memory: its key, its source description and spectral values, its
 * durations, its timing, its dither and prime instrument settings, and a Unit record for each of
 * the five instruments. Instrument settings go through setters that take a one-letter code or an
 * Instrument and route it through unit() to the matching Unit, so callers never reach a Unit
 * directly. Besides the setters, the only getters are for the requested duration and for the JEMX2
 * mode and telemetry.
 */
package esa.isoc.persist.proposal;

import java.io.Serializable;
import java.util.Date;

import esa.isoc.util.sky.Position;

/**
 * An observation of a proposal (table obs), with its source, its timing and the mode and
 * telemetry of each instrument.
 */
public class Observation implements Serializable {

  /** Mode, telemetry and flags of one instrument in an observation. */
  static class Unit implements Serializable {
    /**
     * A mode name as plain text, not a Mode entity, and null until setMode runs for this
     * instrument. The tm value is boxed so that it can stay null, while both flags start false.
     */
    private String mode;
    private Integer tm;
    private boolean dataRequired;
    private boolean useDefaultTm;
  }

  /**
   * Set only by the one-argument constructor, since there is no setter; the empty constructor
   * leaves it null.
   */
  private ObservationId id;
  private String description;
  private String ditherPatternJustification;
  private String sourceName;
  private SourceExtentType sourceExtent;
  private Double energyRangeMin;
  private Double energyRangeMax;
  private Double sourcePhotonIndex;
  private Double lineEnergy;
  private Double lineWidth;
  private Double flux;
  private Double sourceMagnitude;
  private Double sourceVariability;
  /**
   * The durations are boxed, so a duration that was never supplied stays null rather than 0.
   */
  private Integer requestedDuration;
  private Integer approvedDuration;
  private Integer scheduledDuration;
  private Integer extraTime;
  private Integer dwellTime;
  private Position position;
  /**
   * Primitive flags, so they are false until they are set.
   */
  private boolean fixedTime;
  private boolean coordinated;
  private Date fixedTimeStart;
  private Integer ditherOrientationMin;
  private Integer ditherOrientationMax;
  private Double sourceExtentWidth;
  private Double sourceExtentHeight;
  private Double omcWindowSize;
  private PrimeInstrument primeInstrument;
  private String pattern;
  private String type;
  private ObservationStatus status;
  private Integer useActiveJEMX;
  /**
   * Every instrument gets its Unit at construction, so unit() never returns null and the setters
   * can write into its fields straight away.
   */
  private Unit ibis = new Unit();
  private Unit spi = new Unit();
  private Unit jemx1 = new Unit();
  private Unit jemx2 = new Unit();
  private Unit omc = new Unit();

  public Observation() {
  }

  public Observation(ObservationId id) {
    this.id = id;
  }

  /** The settings of the instrument with this code: I, S, J, K or O. */
  private Unit unit(String instrumentId) {
    // A switch on a String throws NullPointerException for a null code, and the match is
    // case-sensitive, so "i" falls through to the default branch. For example, setMode("K", m)
    // writes jemx2.mode, which getJemx2Mode then returns.
    switch (instrumentId) {
      case "I":
        return ibis;
      case "S":
        return spi;
      case "J":
        return jemx1;
      case "K":
        return jemx2;
      case "O":
        return omc;
      default:
        throw new IllegalArgumentException("No instrument with code " + instrumentId);
    }
  }

  public void setMode(String instrumentId, String modeName) {
    // Replaces any earlier mode of that instrument. The name is not checked against any Mode.
    unit(instrumentId).mode = modeName;
  }

  public void setDataRequired(Instrument instrument, boolean dataRequired) {
    // The code comes from instrument.getId(), so an instrument whose code is not I, S, J, K or O
    // throws here, and a null instrument throws NullPointerException.
    unit(instrument.getId()).dataRequired = dataRequired;
  }

  public void setTM(Instrument instrument, Integer tm) {
    // Passing null clears the instrument's telemetry value.
    unit(instrument.getId()).tm = tm;
  }

  public void setUseDefaultTM(Instrument instrument, boolean useDefaultTm) {
    unit(instrument.getId()).useDefaultTm = useDefaultTm;
  }

  /**
   * Reads the unit for code K; it stays null until setTM is called with the JEMX2 instrument.
   */
  public Integer getJemx2TM() {
    return jemx2.tm;
  }

  public String getJemx2Mode() {
    return jemx2.mode;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setDitherPatternJustification(String ditherPatternJustification) {
    this.ditherPatternJustification = ditherPatternJustification;
  }

  public void setSourceName(String sourceName) {
    this.sourceName = sourceName;
  }

  public void setSourceExtent(SourceExtentType sourceExtent) {
    this.sourceExtent = sourceExtent;
  }

  public void setEnergyRangeMin(Double energyRangeMin) {
    this.energyRangeMin = energyRangeMin;
  }

  public void setEnergyRangeMax(Double energyRangeMax) {
    this.energyRangeMax = energyRangeMax;
  }

  public void setSourcePhotonIndex(Double sourcePhotonIndex) {
    this.sourcePhotonIndex = sourcePhotonIndex;
  }

  public void setLineEnergy(Double lineEnergy) {
    this.lineEnergy = lineEnergy;
  }

  public void setLineWidth(Double lineWidth) {
    this.lineWidth = lineWidth;
  }

  public void setFlux(Double flux) {
    this.flux = flux;
  }

  public void setSourceMagnitude(Double sourceMagnitude) {
    this.sourceMagnitude = sourceMagnitude;
  }

  public void setSourceVariability(Double sourceVariability) {
    this.sourceVariability = sourceVariability;
  }

  public Integer getRequestedDuration() {
    return requestedDuration;
  }

  public void setRequestedDuration(Integer requestedDuration) {
    this.requestedDuration = requestedDuration;
  }

  public void setApprovedDuration(Integer approvedDuration) {
    this.approvedDuration = approvedDuration;
  }

  public void setScheduledDuration(Integer scheduledDuration) {
    this.scheduledDuration = scheduledDuration;
  }

  public void setExtraTime(Integer extraTime) {
    this.extraTime = extraTime;
  }

  public void setDwellTime(Integer dwellTime) {
    this.dwellTime = dwellTime;
  }

  public void setPosition(Position position) {
    this.position = position;
  }

  public void setFixedTime(boolean fixedTime) {
    this.fixedTime = fixedTime;
  }

  public void setCoordinated(boolean coordinated) {
    this.coordinated = coordinated;
  }

  public void setFixedTimeStart(Date fixedTimeStart) {
    this.fixedTimeStart = fixedTimeStart;
  }

  public void setDitherOrientationMin(Integer ditherOrientationMin) {
    this.ditherOrientationMin = ditherOrientationMin;
  }

  public void setDitherOrientationMax(Integer ditherOrientationMax) {
    this.ditherOrientationMax = ditherOrientationMax;
  }

  public void setSourceExtentWidth(Double sourceExtentWidth) {
    this.sourceExtentWidth = sourceExtentWidth;
  }

  public void setSourceExtentHeight(Double sourceExtentHeight) {
    this.sourceExtentHeight = sourceExtentHeight;
  }

  public void setOmcWindowSize(Double omcWindowSize) {
    this.omcWindowSize = omcWindowSize;
  }

  public void setPrimeInstrument(PrimeInstrument primeInstrument) {
    this.primeInstrument = primeInstrument;
  }

  public void setPattern(String pattern) {
    this.pattern = pattern;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setStatus(ObservationStatus status) {
    this.status = status;
  }

  public void setUseActiveJEMX(Integer useActiveJEMX) {
    this.useActiveJEMX = useActiveJEMX;
  }
}
