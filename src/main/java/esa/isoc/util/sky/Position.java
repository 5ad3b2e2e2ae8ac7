package esa.isoc.util.sky;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Locale;
import java.util.Objects;

/**
 * A J2000 equatorial sky position, held as decimal degrees.
 * <p>
 * NaN in both coordinates means "no position": every string getter then returns {@code ""}, so
 * callers can test {@code getRaHrsStr().length() == 0}.
 * <p>
 * The sexagesimal getters all work on one value rounded to 0.1 s (RA, seconds of time) or
 * 0.1" (Dec), so a rounding carry reaches the minutes and hours ("59.96 s" never prints as
 * "60.0"), and the Dec sign is taken from the rounded value ("-00:00:00.0" is never printed).
 */
public class Position implements Cloneable, Serializable {

  private static final long serialVersionUID = 1L;

  /** Right ascension of the north galactic pole, J2000, degrees. */
  private static final double GALACTIC_POLE_RA = 192.85948;
  /** Declination of the north galactic pole, J2000, degrees. */
  private static final double GALACTIC_POLE_DEC = 27.12825;
  /** Galactic longitude of the north celestial pole, degrees. */
  private static final double NCP_LONGITUDE = 122.93192;

  /** Tenths of a second of time in 24 hours. */
  private static final long RA_TENTHS_PER_DAY = 24L * 36000L;

  /** Right ascension, degrees. The name is kept: it is the XML tag in saved proposals. */
  private double m_ra;
  /** Declination, degrees. */
  private double m_dec;

  /** A position with no coordinates (NaN, NaN). */
  public Position() {
    setNaNPosition();
  }

  /**
   * @param raDeg  right ascension in degrees, 0 to 360, or NaN
   * @param decDeg declination in degrees, -90 to +90, or NaN
   * @throws NumberFormatException if a value is neither NaN nor in range
   */
  public Position(double raDeg, double decDeg) {
    if (!Double.isNaN(raDeg) && !(raDeg >= 0.0 && raDeg <= 360.0)) {
      throw new NumberFormatException("RA must be between 0 and 360 degrees (got " + raDeg + ")");
    }
    if (!Double.isNaN(decDeg) && !(decDeg >= -90.0 && decDeg <= 90.0)) {
      throw new NumberFormatException("Dec must be between -90 and +90 degrees (got " + decDeg + ")");
    }
    setRa(raDeg);
    setDec(decDeg);
  }

  /** Sets both coordinates to NaN, meaning "no position". */
  public void setNaNPosition() {
    m_ra = Double.NaN;
    m_dec = Double.NaN;
  }

  public double getRa() {
    return m_ra;
  }

  public double getDec() {
    return m_dec;
  }

  /** No validation; NaN is allowed. */
  public void setRa(double raDeg) {
    m_ra = raDeg + 0.0; // turns -0.0 into 0.0, so equals() sees one zero
  }

  /** No validation; NaN is allowed. */
  public void setDec(double decDeg) {
    m_dec = decDeg + 0.0;
  }

  // ---------------------------------------------------------------- decimal strings

  /** RA in decimal degrees, e.g. "83.63308333"; "" for NaN. Readable by Double.parseDouble. */
  public String getRaStr() {
    return decimal(m_ra);
  }

  /** Dec in decimal degrees, e.g. "22.0145"; "" for NaN. */
  public String getDecStr() {
    return decimal(m_dec);
  }

  /** Galactic longitude in decimal degrees; "" without a position. */
  public String getLStr() {
    return decimal(equatorial2Galactic(m_ra, m_dec)[0]);
  }

  /** Galactic latitude in decimal degrees; "" without a position. */
  public String getBStr() {
    return decimal(equatorial2Galactic(m_ra, m_dec)[1]);
  }

  /** All the digits of the value, without exponent, so that it reads back as the same double. */
  private static String decimal(double value) {
    return Double.isFinite(value) ? BigDecimal.valueOf(value).toPlainString() : "";
  }

  // ---------------------------------------------------------------- RA, sexagesimal

  /** RA rounded to tenths of a second of time, 0 to 24h exclusive (24h wraps to 0h). */
  private long raTenths() {
    return Math.floorMod(Math.round(m_ra * 2400.0), RA_TENTHS_PER_DAY);
  }

  private boolean hasRa() {
    return Double.isFinite(m_ra);
  }

  /** "hh:mm:ss.s", e.g. "05:34:31.9"; "" for NaN. */
  public String getRaHMS() {
    return hasRa() ? getRaHrsStr() + ":" + getRaMinsStr() + ":" + getRaSecsStr() : "";
  }

  /** Hours of the rounded RA; 0 for NaN. */
  public int getRaHrs() {
    return hasRa() ? (int) (raTenths() / 36000) : 0;
  }

  /** Minutes of the rounded RA; 0 for NaN. */
  public int getRaMins() {
    return hasRa() ? (int) (raTenths() / 600 % 60) : 0;
  }

  /** Seconds of the rounded RA, to 0.1 s, e.g. 31.9; NaN for NaN. */
  public double getRaSecs() {
    return hasRa() ? (raTenths() % 600) / 10.0 : Double.NaN;
  }

  /** "05"; "" for NaN. */
  public String getRaHrsStr() {
    return hasRa() ? twoDigits(getRaHrs()) : "";
  }

  /** "34"; "" for NaN. */
  public String getRaMinsStr() {
    return hasRa() ? twoDigits(getRaMins()) : "";
  }

  /** "31.9"; "" for NaN. */
  public String getRaSecsStr() {
    return hasRa() ? seconds(raTenths() % 600) : "";
  }

  /** The digit after the seconds' decimal point, e.g. "9"; "" for NaN. */
  public String getRaSubSecs() {
    return hasRa() ? Long.toString(raTenths() % 10) : "";
  }

  // ---------------------------------------------------------------- Dec, sexagesimal

  /** |Dec| rounded to tenths of an arcsecond. */
  private long decTenths() {
    return Math.round(Math.abs(m_dec) * 36000.0);
  }

  private boolean hasDec() {
    return Double.isFinite(m_dec);
  }

  /** "±dd:mm:ss.s", e.g. "+22:00:52.2" or "-00:30:00.0"; "" for NaN. */
  public String getDecDMS() {
    return hasDec() ? getDecDegsStr() + ":" + getDecMinsStr() + ":" + getDecSecsStr() : "";
  }

  /** "+" or "-", from the rounded value (so a tiny negative Dec gives "+"); "" for NaN. */
  public String getDecSignStr() {
    if (!hasDec()) {
      return "";
    }
    return m_dec < 0 && decTenths() != 0 ? "-" : "+";
  }

  /** Unsigned degrees of the rounded Dec; 0 for NaN. Use getDecSignStr for the sign. */
  private int getDecDegs() {
    return hasDec() ? (int) (decTenths() / 36000) : 0;
  }

  /** Arcminutes of the rounded Dec; 0 for NaN. */
  public int getDecMins() {
    return hasDec() ? (int) (decTenths() / 600 % 60) : 0;
  }

  /** Arcseconds of the rounded Dec, to 0.1", e.g. 52.2; NaN for NaN. */
  public double getDecSecs() {
    return hasDec() ? (decTenths() % 600) / 10.0 : Double.NaN;
  }

  /** Signed degrees, e.g. "+22" or "-00"; "" for NaN. */
  public String getDecDegsStr() {
    return hasDec() ? getDecSignStr() + twoDigits(getDecDegs()) : "";
  }

  /** "00"; "" for NaN. */
  public String getDecMinsStr() {
    return hasDec() ? twoDigits(getDecMins()) : "";
  }

  /** "52.2"; "" for NaN. */
  public String getDecSecsStr() {
    return hasDec() ? seconds(decTenths() % 600) : "";
  }

  /** The digit after the seconds' decimal point, e.g. "2"; "" for NaN. */
  public String getDecSubSecs() {
    return hasDec() ? Long.toString(decTenths() % 10) : "";
  }

  private static String twoDigits(int value) {
    return String.format(Locale.ROOT, "%02d", value);
  }

  /** Tenths of a second below one minute, as "ss.s". */
  private static String seconds(long tenths) {
    return String.format(Locale.ROOT, "%02d.%d", tenths / 10, tenths % 10);
  }

  // ---------------------------------------------------------------- geometry

  /**
   * Great-circle distance to another position, in degrees (haversine formula).
   * NaN if either position has no coordinates.
   */
  public double calcAngle(Position other) {
    Objects.requireNonNull(other, "other position");
    double dec1 = Math.toRadians(m_dec);
    double dec2 = Math.toRadians(other.m_dec);
    double sinDDec = Math.sin((dec2 - dec1) / 2);
    double sinDRa = Math.sin(Math.toRadians(other.m_ra - m_ra) / 2);
    double h = sinDDec * sinDDec + Math.cos(dec1) * Math.cos(dec2) * sinDRa * sinDRa;
    return Math.toDegrees(2 * Math.asin(Math.min(1.0, Math.sqrt(h))));
  }

  /**
   * Converts galactic coordinates to J2000 equatorial ones.
   *
   * @param lDeg galactic longitude, degrees (any finite value)
   * @param bDeg galactic latitude, degrees, -90 to +90
   * @return {ra, dec} in degrees, ra in [0, 360)
   * @throws NumberFormatException if l is not finite or b is out of range
   */
  public static double[] galactic2Equatorial(double lDeg, double bDeg) {
    if (!Double.isFinite(lDeg)) {
      throw new NumberFormatException("Galactic longitude must be a number (got " + lDeg + ")");
    }
    if (!(bDeg >= -90.0 && bDeg <= 90.0)) {
      throw new NumberFormatException("Galactic latitude must be between -90 and +90 degrees (got " + bDeg + ")");
    }
    double b = Math.toRadians(bDeg);
    double dl = Math.toRadians(NCP_LONGITUDE - lDeg);
    double poleDec = Math.toRadians(GALACTIC_POLE_DEC);

    double sinDec = Math.sin(b) * Math.sin(poleDec) + Math.cos(b) * Math.cos(poleDec) * Math.cos(dl);
    double y = Math.cos(b) * Math.sin(dl);
    double x = Math.sin(b) * Math.cos(poleDec) - Math.cos(b) * Math.sin(poleDec) * Math.cos(dl);
    double ra = normalise(Math.toDegrees(Math.atan2(y, x)) + GALACTIC_POLE_RA);
    double dec = Math.toDegrees(Math.asin(clamp(sinDec)));
    return new double[] {ra, dec};
  }

  /**
   * Converts J2000 equatorial coordinates to galactic ones.
   *
   * @return {l, b} in degrees, l in [0, 360); NaN in gives NaN out
   */
  private static double[] equatorial2Galactic(double raDeg, double decDeg) {
    double dec = Math.toRadians(decDeg);
    double da = Math.toRadians(raDeg - GALACTIC_POLE_RA);
    double poleDec = Math.toRadians(GALACTIC_POLE_DEC);

    double sinB = Math.sin(dec) * Math.sin(poleDec) + Math.cos(dec) * Math.cos(poleDec) * Math.cos(da);
    double y = Math.cos(dec) * Math.sin(da);
    double x = Math.sin(dec) * Math.cos(poleDec) - Math.cos(dec) * Math.sin(poleDec) * Math.cos(da);
    double l = normalise(NCP_LONGITUDE - Math.toDegrees(Math.atan2(y, x)));
    double b = Math.toDegrees(Math.asin(clamp(sinB)));
    return new double[] {l, b};
  }

  private static double normalise(double deg) {
    double r = deg % 360.0;
    return r < 0 ? r + 360.0 : r;
  }

  private static double clamp(double v) {
    return Math.max(-1.0, Math.min(1.0, v));
  }

  // ---------------------------------------------------------------- Object

  /** Equal when both coordinates are equal; NaN equals NaN. */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Position)) {
      return false;
    }
    Position p = (Position) o;
    return Double.compare(m_ra, p.m_ra) == 0 && Double.compare(m_dec, p.m_dec) == 0;
  }

  @Override
  public int hashCode() {
    return 31 * Double.hashCode(m_ra) + Double.hashCode(m_dec);
  }

  @Override
  public Position clone() {
    try {
      return (Position) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e); // Position is Cloneable
    }
  }

  /** "(05:34:31.9, +22:00:52.2)", or "(no position)". */
  @Override
  public String toString() {
    if (!hasRa() && !hasDec()) {
      return "(no position)";
    }
    return "(" + getRaHMS() + ", " + getDecDMS() + ")";
  }
}
