/*
 * Holds a principal investigator's name, contact details and institute as strings under the
 * numeric key ikey. Each field except ikey has a plain setter that stores the value as given, with
 * no checks.
 */
package esa.isoc.persist.proposal;

import java.io.Serializable;

/** The address of a principal investigator (table addr), shared by all the PI's proposals. */
public class Address implements Serializable {

  /**
   * This is the only field that is not a string and the only one without a setter, so a new
   * Address keeps it null.
   */
  private Long ikey;
  private String surname;
  private String country;
  private String email;
  private String firstname;
  private String title;
  private String faxNumber;
  private String phoneNumber;
  private String postalCode;
  private String state;
  private String city;
  private String street;
  private String institute;
  private String department;
  private String ccEmail;

  public void setSurname(String surname) {
    this.surname = surname;
  }

  public void setCountry(String country) {
    this.country = country;
  }

  /**
   * The value is stored unchanged, with no format check, so null or empty text is kept.
   */
  public void setEmail(String email) {
    this.email = email;
  }

  public void setFirstname(String firstname) {
    this.firstname = firstname;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setFaxNumber(String faxNumber) {
    this.faxNumber = faxNumber;
  }

  public void setPhoneNumber(String phoneNumber) {
    this.phoneNumber = phoneNumber;
  }

  public void setPostalCode(String postalCode) {
    this.postalCode = postalCode;
  }

  public void setState(String state) {
    this.state = state;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public void setStreet(String street) {
    this.street = street;
  }

  public void setInstitute(String institute) {
    this.institute = institute;
  }

  public void setDepartment(String department) {
    this.department = department;
  }

  /**
   * This is independent of email: setting one leaves the other as it was.
   */
  public void setCcEmail(String ccEmail) {
    this.ccEmail = ccEmail;
  }
}
