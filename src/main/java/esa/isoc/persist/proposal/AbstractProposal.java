package esa.isoc.persist.proposal;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import esa.isoc.util.ProposalIdentifierEncoding;

/**
 * A row of table prop: the header of a proposal, stored either as a normal {@link Proposal} or
 * as a {@link ProposalSubscription} (column kind).
 */
public abstract class AbstractProposal implements Serializable {

  /** Type character of the subscription proposals, as in the PGT's PROP_TYPE_KEYPROG. */
  private static final String SUBSCRIPTION_TYPE = "3";

  private String id;
  private String abstractText;
  private String title;
  private String pgtVersion;
  private String justFile;
  private String justFileType;
  private boolean xmm;
  private Integer xmmTime;
  private Set<AdditionalCoordinatedTime> additionalCoordinatedTime = new HashSet<AdditionalCoordinatedTime>();
  private ProposalCategory category;
  private String coIs;
  private Integer numCois;
  private Integer version;
  private String amalgCap;
  private ProposalStatus status;
  private Address address;

  /**
   * The ID of the subscription that holds the data rights of a proposal: the proposal's ID with
   * the subscription type, e.g. "2030015" for "2020015".
   *
   * @throws IllegalArgumentException if propId is not a 7-character proposal ID
   */
  public static String generateAutoSubscriptionProposalId(String propId) {
    return ProposalIdentifierEncoding.getAO(propId) + SUBSCRIPTION_TYPE + propId.substring(3);
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setAbstractText(String abstractText) {
    this.abstractText = abstractText;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setPgtVersion(String pgtVersion) {
    this.pgtVersion = pgtVersion;
  }

  public void setJustFile(String justFile) {
    this.justFile = justFile;
  }

  public void setJustFileType(String justFileType) {
    this.justFileType = justFileType;
  }

  public void setXMM(boolean xmm) {
    this.xmm = xmm;
  }

  public void setXmmTime(Integer xmmTime) {
    this.xmmTime = xmmTime;
  }

  public Set<AdditionalCoordinatedTime> getAdditionalCoordinatedTime() {
    return additionalCoordinatedTime;
  }

  public void setAdditionalCoordinatedTime(Set<AdditionalCoordinatedTime> additionalCoordinatedTime) {
    this.additionalCoordinatedTime = additionalCoordinatedTime;
  }

  public void setCategory(ProposalCategory category) {
    this.category = category;
  }

  public void setCoIs(String coIs) {
    this.coIs = coIs;
  }

  public void setNumCois(Integer numCois) {
    this.numCois = numCois;
  }

  public void setVersion(Integer version) {
    this.version = version;
  }

  public void setAmalgCap(String amalgCap) {
    this.amalgCap = amalgCap;
  }

  public void setStatus(ProposalStatus status) {
    this.status = status;
  }

  public void setAddress(Address address) {
    this.address = address;
  }
}
