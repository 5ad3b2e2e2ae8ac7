/*
 * Holds one target's data: name, category, sky position, flux, energy band or emission line,
 * photon index, visible magnitude, extent type and size, variability and OMC window size. The
 * default constructor sets the starting values. The copy constructor and clone both give the new
 * object its own Position but share the extent Reference. Source does not enforce the public range
 * constants itself. SourceCheck reads them to grade user input, and its messages quote the same
 * limits.
 */
package nl.galsara.estec.isoc.pgt.observations;

import esa.isoc.util.sky.Position;

import java.io.Serializable;

import nl.galsara.estec.isoc.pgt.utils.Debug;
import nl.galsara.estec.isoc.pgt.utils.Keys;
import nl.galsara.estec.isoc.pgt.utils.Reference;

/**
 * Keys is implemented so that extent constants such as SRC_EXT_POINT can be used without
 * qualification.
 */
public class Source implements Serializable, Keys, Cloneable {
  static final long serialVersionUID = -9102862589896236767L;

  // Defaults for fields of a new Source
  public static final double   DEFAULT_MIN_ENERGY   = 20;
  public static final double   DEFAULT_MAX_ENERGY   = 40;
  public static final double   DEFAULT_PHOTON_IDX   = -2;

  protected   double        flux;
  protected   double        energyRangeMin;
  protected   double        energyRangeMax;
  protected   double        index;
  /**
   * The line fields are Double objects, so they can be null as well as NaN. SourceCheck treats
   * both as missing.
   */
  protected   Double		lineEnergy;
  protected   Double		lineWidth;
  /**
   * Selects which spectral values apply. When true, SourceCheck checks the band limits and photon
   * index. When false, it checks only line energy and width.
   */
  protected   boolean       isEnergyBandSelected;
  protected   double		magnitude;
  /**
   * Visible magnitude default and limits. SourceCheck warns below -2.0 or above 99.9; both bounds
   * themselves pass.
   */
  public static final double VMAG_DEFAULT = 18.2;
  public static final double VMAG_MAX = 99.9;
  public static final double VMAG_MIN = -2.0;
  /**
   * Photon index limits. A value of exactly -5 or 5 passes the range test.
   */
  public static final double PHOTON_INDEX_MIN = -5;
  public static final double PHOTON_INDEX_MAX = 5;
  /**
   * Energy band limits. Only the minimum is checked against EB_MIN and only the maximum against
   * EB_MAX.
   */
  public static final double EB_MIN = 15;
  public static final double EB_MAX = 10000;
  /**
   * Diffuse-extent limits. Width and height must be greater than 0 and at most 180 to pass
   * SourceCheck.
   */
  public static final double EXT_MIN = 0;
  public static final double EXT_MAX = 180;
  protected   double        extentWidth;
  protected   double        extentHeight;
  protected   double        variability;
  protected   double        omcWindowSize;
  protected   Position      thePosition;
  protected   String        name;
  protected   Reference     extent;
  protected   String        category;
    // flag to indicate if source has been set to 0,0 coordinates
    private boolean zeroZeroCoordinates = false;

  public Source() {
    // Name and category start as the same empty string, not null. equals calls name.equals and
    // SourceCheck calls getName().length(), so both need a non-null value.
    final String dummy = new String();

    name             = dummy;
    category         = dummy;
    // Extent must stay non-null, because equals dereferences it for debug output and SourceCheck
    // calls equals on it.
    extent           = SRC_EXT_POINT;
    // A new source has no position. PrintObservationSummary and the SIMBAD check both handle null.
    thePosition      = null;

    magnitude        = VMAG_DEFAULT;
    index            = DEFAULT_PHOTON_IDX;
    energyRangeMin   = DEFAULT_MIN_ENERGY;
    energyRangeMax   = DEFAULT_MAX_ENERGY;
    this.isEnergyBandSelected = true;

    extentWidth      = 0.0;
    // With these defaults, a source later switched to diffuse reports width 0.0, which SourceCheck
    // flags as less than or equal to 0.0. The height of 180.0 equals EXT_MAX and passes.
    extentHeight     = 180.0;
  }


  // copy constructor
  public Source(Source s) {
    // The zero-zero flag is not copied, so it starts as false. The extent Reference is shared.
    this.name = s.getName();
    this.extent = s.getExtent();
    this.flux = s.getFlux();
    this.energyRangeMin = s.getEnergyRangeMin();
    this.energyRangeMax = s.getEnergyRangeMax();
    this.category = s.getCategory();
    this.index = s.getIndex();
    this.magnitude = s.getMagnitude();
    this.extentWidth = s.getExtentWidth();
    this.extentHeight = s.getExtentHeight();
    this.variability = s.getVariability();
    this.omcWindowSize = s.getOmcWindowSize();
    // A new Position is built from RA and Dec, so later edits to the copy's position leave the
    // original alone. A null position stays null.
    if (s.getPosition() != null)
      this.thePosition = new Position(s.getPosition().getRa(), s.getPosition().getDec());
    this.isEnergyBandSelected = s.isEnergyBandSelected();
    this.lineEnergy = s.getLineEnergy();
    this.lineWidth = s.getLineWidth();
  }

  /**
   * Compares name, category, flux, energy range, index, magnitude, extent sizes, extent and
   * position. Doubles are compared with Double.compare, so NaN (a value not given) equals NaN.
   * Both sides need a non-null extent, because it is dereferenced for debug output.
   */
  public boolean equals(Object obj) {
    // Starts true, so passing the same instance returns true after the self-reference debug line.
    boolean result = true;

    if (obj == this) {
      Debug.print("Self reference in Source.equals()");
    } else {
      if (obj != null && obj instanceof Source) {
        Source s = (Source) obj;
        Debug.print("Source data:");
        Debug.print("'" + name + "' : '" + s.name + "'");
        Debug.print("'" + category + "' : '" + s.category + "'");
        Debug.print(flux + " : " + s.flux);
        Debug.print(energyRangeMin + " : " + s.energyRangeMin);
        Debug.print(energyRangeMax + " : " + s.energyRangeMax);
        Debug.print(index + " : " + s.index);
        Debug.print(magnitude + " : " + s.magnitude);
        Debug.print(extentWidth + " : " + s.extentWidth);
        Debug.print(extentHeight + " : " + s.extentHeight);
        Debug.print("'" + extent.getGuiText() + "' : '" + s.extent.getGuiText() + "'");
        if (!name.equals(s.name) ||
            !category.equals(s.category) ||
            Double.compare(flux, s.flux) != 0 ||
            Double.compare(energyRangeMin, s.energyRangeMin) != 0 ||
            Double.compare(energyRangeMax, s.energyRangeMax) != 0 ||
            Double.compare(index, s.index) != 0 ||
            Double.compare(magnitude, s.magnitude) != 0 ||
            Double.compare(extentWidth, s.extentWidth) != 0 ||
            Double.compare(extentHeight, s.extentHeight) != 0 ||
            !extent.equals(s.extent) ||
            diffPosition(this.thePosition, s.thePosition))
          result = false;
      } else {
        Debug.print("null obj in Source.equals()");
        result = false;
      }
    }
    return result;
  }

  /**
   * Two missing positions count as equal, and null against a set position counts as different.
   * When the first position is set, the result comes from Position.equals.
   */
  private boolean diffPosition(Position first, Position second) {
    if (first == null && second == null) {
      return false;
    } else if (first == null && second != null) {
      return true;
    } else {
      return !first.equals(second);
    }
  }

  /**
   * Stores the given object itself, so the caller and this source share it.
   */
  public void setPosition(Position pos) {
    thePosition = pos;
  }

  public Position getPosition() {
    return thePosition;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setExtent(Reference ext) {
    this.extent = ext;
  }

  public Reference getExtent() {
    return extent;
  }

  public void setFlux(double flux) {
    this.flux = flux;
  }

  public double getFlux() {
    return flux;
  }

  /**
   * No order check is made here. SourceCheck reports when min is greater than max.
   */
  public void setEnergyRange(double min, double max) {
    this.energyRangeMin = min;
    this.energyRangeMax = max;
  }

  /**
   * Restores the band limits and photon index to the constructor defaults. Line energy, line width
   * and the band-selection flag keep their values.
   */
  public void setDefaultEnergyLineValues(){

    this.energyRangeMin =  DEFAULT_MIN_ENERGY;
    this.energyRangeMax = DEFAULT_MAX_ENERGY;
    this.index = DEFAULT_PHOTON_IDX;

  }

  public double getEnergyRangeMin() {
    return energyRangeMin;
  }

  public double getEnergyRangeMax() {
    return energyRangeMax;
  }

  public void setCategory(String cat) {
    category = cat;
  }

  public String getCategory() {
    return category;
  }

  public void setIndex(double index) {
    this.index = index;
  }

  public double getIndex() {
    return index;
  }

  public void setMagnitude(double mag) {
    this.magnitude = mag;
  }

  public double getMagnitude() {
    return magnitude;
  }

  public void setExtentWidth(double ext) {
    this.extentWidth = ext;
  }

  public double getExtentWidth() {
    return extentWidth;
  }

  public void setExtentHeight(double ext) {
    this.extentHeight = ext;
  }

  public double getExtentHeight() {
    return extentHeight;
  }

  public void setVariability(double var) {
    this.variability = var;
  }

  public double getVariability() {
    return variability;
  }

  public void setOmcWindowSize(double ext) {
    this.omcWindowSize = ext;
  }

  public double getOmcWindowSize() {
    return omcWindowSize;
  }

  /**
   * super.clone copies every field, including zeroZeroCoordinates, which the copy constructor
   * resets to false. Name, category and extent stay shared, while the position gets its own clone.
   */
  public Object clone() {
    Source s = null;

    try {
      s = (Source) super.clone();

      // Don't deep clone => Strings
      s.name = name;
      s.extent = extent;
      s.category = category;
      s.isEnergyBandSelected = this.isEnergyBandSelected;

      // clone
      s.thePosition = thePosition == null ? null : thePosition.clone();
    } catch(CloneNotSupportedException e) {
      // won't get here
    }
    // Source implements Cloneable, so super.clone succeeds and s is the new copy rather than null.
    return s;
  }

  public String toString() {
    // Only the position is shown. The result is "null" when no position has been set.
    String result = "" + thePosition;

    return result;
  }

  public Double getLineEnergy() {

	  return lineEnergy;
  }

  public void setLineEnergy(Double lineEnergy) {

	  this.lineEnergy = lineEnergy;

  }

  public Double getLineWidth() {

	  return lineWidth;
  }

  public void setLineWidth(Double lineWidth) {

	  this.lineWidth = lineWidth;
  }


  public boolean isEnergyBandSelected() {
   return isEnergyBandSelected;
  }

  public void setEnergyBandSelected(boolean isEnergyBand) {
   this.isEnergyBandSelected = isEnergyBand;
  }

  public boolean isZeroZeroCoordinates() {
      return zeroZeroCoordinates;
  }

  /**
   * Set from outside this class. The flag takes no part in equals and is dropped by the copy
   * constructor.
   */
  public void setZeroZeroCoordinates(boolean zeroZeroCoordinates) {
      this.zeroZeroCoordinates = zeroZeroCoordinates;
  }

}
