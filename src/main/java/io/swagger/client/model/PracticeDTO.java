/*
 * Holds a medical practice's profile as plain data for JSON. It carries a name, id and practice
 * number, Boolean flags such as configured, logo and hpcsaCard, and type strings for three of
 * those flags. It also holds a terms type, a phone and an owner user. Jackson maps each annotated
 * getter to a key of the same name. It does not extend SugarRecord, so it has no save() or row id
 * of its own, and equals(), hashCode() and toString() all work over the same set of fields.
 */
package io.swagger.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.orm.dsl.Ignore;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Objects;

/**
 * A Practice represents a medical practice/clinic&#39;s management profile.
 **/

public class PracticeDTO  implements Serializable {

  private String name = null;
  /**
   * Plain field read from the JSON key id. Since this class is not a SugarRecord, this is the only
   * id it has.
   */
  private Long id = null;
  /**
   * Each Boolean flag here is a wrapper, so null (not given) stays distinct from false. Unboxing a
   * null flag into a boolean throws NullPointerException.
   */
  private Boolean configured = null;
  private Boolean termsAndConditions = null;
  private String practiceNumber = null;
  private Boolean logo = null;
  private Boolean letterhead = null;
  private Boolean practiceRegistration = null;
  private Boolean practiceOwnerIdentity = null;
  private Boolean hpcsaCard = null;
  /**
   * Free-form text; nothing in this class checks it, or ties it to the matching flag above.
   */
  private String practiceRegistrationType = null;
  private String practiceOwnerIdentityType = null;
  private String hpcsaCardType = null;
  private TermsTypeEnum termsType = null;
  private HospitalDTO hospital;



  /**
   * Nested Phone, compared through Phone.equals() when practices are compared.
   */
  private Phone phone = null;
  @Ignore
  transient private User ownerUser = null;

      private String vatNumber;


  /**
   * Get name
   * @return name
   **/
  @JsonProperty("name")
  @ApiModelProperty("")
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * Get id
   * @return id
   **/
  @JsonProperty("id")
  @ApiModelProperty("")
  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  /**
   * Get configured
   * @return configured
   **/
  @JsonProperty("configured")
  @ApiModelProperty("")
  public Boolean getConfigured() {
    return configured;
  }

  public void setConfigured(Boolean configured) {
    this.configured = configured;
  }

  /**
   * Get termsAndConditions
   * @return termsAndConditions
   **/
  @JsonProperty("termsAndConditions")
  @ApiModelProperty("")
  public Boolean getTermsAndConditions() {
    return termsAndConditions;
  }

  public void setTermsAndConditions(Boolean termsAndConditions) {
    this.termsAndConditions = termsAndConditions;
  }

  /**
   * The practice number of the Practice
   * @return practiceNumber
   **/
  @JsonProperty("practiceNumber")
  @ApiModelProperty("")
  public String getPracticeNumber() {
    return practiceNumber;
  }

  public void setPracticeNumber(String practiceNumber) {
    this.practiceNumber = practiceNumber;
  }

  /**
   * Get termsType
   * @return termsType
   **/
  @JsonProperty("termsType")
  @ApiModelProperty("")
  public TermsTypeEnum getTermsType() {
    return termsType;
  }

  public void setTermsType(TermsTypeEnum   termsType) {
    this.termsType = termsType;
  }

  /**
   * Get logo
   * @return logo
   **/
  @JsonProperty("logo")
  @ApiModelProperty("")
  public Boolean getLogo() {
    return logo;
  }

  public void setLogo(Boolean logo) {
    this.logo = logo;
  }

  /**
   * Get letterhead
   * @return letterhead
   **/
  @JsonProperty("letterhead")
  @ApiModelProperty("")
  public Boolean getLetterhead() {
    return letterhead;
  }

  public void setLetterhead(Boolean letterhead) {
    this.letterhead = letterhead;
  }


  /**
   * Get ownerUser
   * @return ownerUser
   **/
  @JsonProperty("ownerUser")
  @ApiModelProperty("")
  public User getOwnerUser() {
    return ownerUser;
  }

  /**
   * ownerUser is part of equals() and hashCode(), so setting it changes both.
   */
  public void setOwnerUser(User ownerUser) {
    this.ownerUser = ownerUser;
  }

  /**
   * Get phone
   * @return phone
   **/
  @JsonProperty("phone")
  @ApiModelProperty("")
  public Phone getPhone() {
    return phone;
  }

  public void setPhone(Phone phone) {
    this.phone = phone;
  }

  /**
   * Get practiceRegistration
   * @return practiceRegistration
   **/
  @JsonProperty("practiceRegistration")
  @ApiModelProperty("")
  public Boolean getPracticeRegistration() {
    return practiceRegistration;
  }

  public void setPracticeRegistration(Boolean practiceRegistration) {
    this.practiceRegistration = practiceRegistration;
  }

  /**
   * Get practiceOwnerIdentity
   * @return practiceOwnerIdentity
   **/
  @JsonProperty("practiceOwnerIdentity")
  @ApiModelProperty("")
  public Boolean getPracticeOwnerIdentity() {
    return practiceOwnerIdentity;
  }

  public void setPracticeOwnerIdentity(Boolean practiceOwnerIdentity) {
    this.practiceOwnerIdentity = practiceOwnerIdentity;
  }

  /**
   * Get hpcsaCard
   * @return hpcsaCard
   **/
  @JsonProperty("hpcsaCard")
  @ApiModelProperty("")
  public Boolean getHpcsaCard() {
    return hpcsaCard;
  }

  public void setHpcsaCard(Boolean hpcsaCard) {
    this.hpcsaCard = hpcsaCard;
  }

  /**
   * Get practiceRegistrationType
   * @return practiceRegistrationType
   **/
  @JsonProperty("practiceRegistrationType")
  @ApiModelProperty("")
  public String getPracticeRegistrationType() {
    return practiceRegistrationType;
  }

  public void setPracticeRegistrationType(String practiceRegistrationType) {
    this.practiceRegistrationType = practiceRegistrationType;
  }

  /**
   * Get practiceOwnerIdentityType
   * @return practiceOwnerIdentityType
   **/
  @JsonProperty("practiceOwnerIdentityType")
  @ApiModelProperty("")
  public String getPracticeOwnerIdentityType() {
    return practiceOwnerIdentityType;
  }

  public void setPracticeOwnerIdentityType(String practiceOwnerIdentityType) {
    this.practiceOwnerIdentityType = practiceOwnerIdentityType;
  }

  /**
   * Get hpcsaCardType
   * @return hpcsaCardType
   **/
  @JsonProperty("hpcsaCardType")
  @ApiModelProperty("")
  public String getHpcsaCardType() {
    return hpcsaCardType;
  }

  public void setHpcsaCardType(String hpcsaCardType) {
    this.hpcsaCardType = hpcsaCardType;
  }

  /**
   * Compares each field with Objects.equals, so a null matches only another null. Because
   * ownerUser is transient yet compared here, a copy read back through Java serialization equals
   * the original only if the original's ownerUser was null.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Uses getClass() rather than instanceof, so a subclass instance never equals a PracticeDTO.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PracticeDTO practice = (PracticeDTO) o;
    return Objects.equals(this.name, practice.name) &&
        Objects.equals(this.id, practice.id) &&
        Objects.equals(this.configured, practice.configured) &&
        Objects.equals(this.termsAndConditions, practice.termsAndConditions) &&
        Objects.equals(this.practiceNumber, practice.practiceNumber) &&
        Objects.equals(this.termsType, practice.termsType) &&
        Objects.equals(this.logo, practice.logo) &&
        Objects.equals(this.letterhead, practice.letterhead) &&
        Objects.equals(this.ownerUser, practice.ownerUser) &&
        Objects.equals(this.phone, practice.phone) &&
        Objects.equals(this.practiceRegistration, practice.practiceRegistration) &&
        Objects.equals(this.practiceOwnerIdentity, practice.practiceOwnerIdentity) &&
        Objects.equals(this.hpcsaCard, practice.hpcsaCard) &&
        Objects.equals(this.practiceRegistrationType, practice.practiceRegistrationType) &&
        Objects.equals(this.practiceOwnerIdentityType, practice.practiceOwnerIdentityType) &&
        Objects.equals(this.hpcsaCardType, practice.hpcsaCardType);
  }

  /**
   * Built from the same fields as equals, so equal practices hash alike.
   */
  @Override
  public int hashCode() {
    return Objects.hash(name, id, configured, termsAndConditions, practiceNumber, termsType, logo, letterhead, ownerUser, phone, practiceRegistration, practiceOwnerIdentity, hpcsaCard, practiceRegistrationType, practiceOwnerIdentityType, hpcsaCardType);
  }

  /**
   * Prints one labelled line per field, with nested values shifted in by toIndentedString() and
   * null fields shown as the word null.
   */
  @Override
  public java.lang.String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class PracticeDTO {\n");

    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    configured: ").append(toIndentedString(configured)).append("\n");
    sb.append("    termsAndConditions: ").append(toIndentedString(termsAndConditions)).append("\n");
    sb.append("    practiceNumber: ").append(toIndentedString(practiceNumber)).append("\n");
    sb.append("    termsType: ").append(toIndentedString(termsType)).append("\n");
    sb.append("    logo: ").append(toIndentedString(logo)).append("\n");
    sb.append("    letterhead: ").append(toIndentedString(letterhead)).append("\n");
    sb.append("    ownerUser: ").append(toIndentedString(ownerUser)).append("\n");
    sb.append("    phone: ").append(toIndentedString(phone)).append("\n");
    sb.append("    practiceRegistration: ").append(toIndentedString(practiceRegistration)).append("\n");
    sb.append("    practiceOwnerIdentity: ").append(toIndentedString(practiceOwnerIdentity)).append("\n");
    sb.append("    hpcsaCard: ").append(toIndentedString(hpcsaCard)).append("\n");
    sb.append("    practiceRegistrationType: ").append(toIndentedString(practiceRegistrationType)).append("\n");
    sb.append("    practiceOwnerIdentityType: ").append(toIndentedString(practiceOwnerIdentityType)).append("\n");
    sb.append("    termsType: ").append(toIndentedString(termsType)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private java.lang.String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    // Example: an owner user whose text is "x\ny" prints as "x\n    y", so its second line sits
    // under the ownerUser label.
    return o.toString().replace("\n", "\n    ");
  }

}
