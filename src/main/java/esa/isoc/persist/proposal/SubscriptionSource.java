/*
 * Holds one source on which a subscription has data rights: its name, its position as separate
 * right ascension and declination, its extent, its status, its energy band and spectral values,
 * and a reference back to its subscription. All numeric values are boxed, so values that were
 * never set stay null. The id has a getter but no setter, and equals is not overridden, so two
 * instances compare by identity.
 */
package esa.isoc.persist.proposal;

import java.io.Serializable;

/** A source on which a subscription holds data rights (table subscr_source). */
public class SubscriptionSource implements Serializable {

  /**
   * Null on a new instance, since no method here assigns it.
   */
  private Long id;
  private String name;
  private Double ra;
  private Double dec;
  /**
   * Points to a shared extent type object instead of copying its key.
   */
  private SourceExtentType extentType;
  private Double extentWidth;
  private Double extentHeight;
  private SourceStatus status;
  private Double energyBandMin;
  private Double energyBandMax;
  private Double photonIndex;
  private Double lineEnergy;
  private Double lineWidth;
  private Double flux;
  private Double magnitude;
  private Double variability;
  private ProposalSubscription subscription;

  public Long getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setRa(Double ra) {
    this.ra = ra;
  }

  public void setDec(Double dec) {
    this.dec = dec;
  }

  public void setExtentType(SourceExtentType extentType) {
    this.extentType = extentType;
  }

  public void setExtentWidth(Double extentWidth) {
    this.extentWidth = extentWidth;
  }

  public void setExtentHeight(Double extentHeight) {
    this.extentHeight = extentHeight;
  }

  public void setStatus(SourceStatus status) {
    this.status = status;
  }

  public void setEnergyBandMin(Double energyBandMin) {
    this.energyBandMin = energyBandMin;
  }

  public void setEnergyBandMax(Double energyBandMax) {
    this.energyBandMax = energyBandMax;
  }

  public void setPhotonIndex(Double photonIndex) {
    this.photonIndex = photonIndex;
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

  public void setMagnitude(Double magnitude) {
    this.magnitude = magnitude;
  }

  public void setVariability(Double variability) {
    this.variability = variability;
  }

  public ProposalSubscription getSubscription() {
    return subscription;
  }

  /**
   * Sets only this source's reference; nothing on the ProposalSubscription is changed.
   */
  public void setSubscription(ProposalSubscription subscription) {
    this.subscription = subscription;
  }
}
