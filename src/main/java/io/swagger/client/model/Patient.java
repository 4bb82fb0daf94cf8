/*
 * Holds one patient's record as a set of linked parts and stores it as a Sugar ORM row. The parts
 * include person, medical aid, phones, addresses, employer, emergency contact, family doctor,
 * referrer and guarantor, alongside funding, avatar and completeness values. Jackson binds the
 * annotated getters and setters to JSON keys, while save() writes each present part before the
 * patient row itself. savePatients() replaces the whole stored table with a new list, and
 * getAllPatients() reads it back. compareTo() orders patients by the complete flag and then by
 * person, and equals(), hashCode() and toString() work over the same set of value fields.
 */
package io.swagger.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Patient domain object. Composition of domain objects describing a patient
 **/

public class Patient  extends SugarRecord implements Comparable<Patient>, Serializable {

/**
 * Identifier read from the JSON key id (see setPatientId). It is a field of its own, apart from
 * the row id that SugarRecord keeps, and equals() ignores it.
 */
private Long patientId = null;
  private Person person = null;
  private MedicalAid medicalAid = null;
  private Phone homePhone = null;
  private Phone cellPhone = null;
  private Phone workPhone = null;
  private Address postalAddress = null;
  private Address residentialAddress = null;
  private Email email = null;
  private Employer employer = null;
  private RelatedPerson emergencyContact = null;
  private FamilyDoctor familyDoctor = null;

  private Referrer referrer = null;
  private Guarantor guarantor = null;

  /**
   * Free-form text; nothing in this class checks it against a fixed set of values.
   */
  private String funderType = null;

  private String guarantorType = null;

  private String fundingDetails = null;

  private String avatarUrl = null;

  /**
   * Image data held as text next to avatarUrl. Both are compared by equals(), so a large avatar
   * also makes hashing and comparing slower.
   */
  private String avatarData = null;

  /**
   * Three states: true, false or null. Only when both sides hold the same non-null value does
   * compareTo() go on to compare persons.
   */
  private Boolean complete = null;

  @Ignore
  private String message = null;

/**
 * No-argument constructor, needed by Sugar ORM and Jackson when they build instances from rows or
 * JSON.
 */
public Patient(){

}
/**
 * Builds a patient that carries only a message and no record data. The text is never written to
 * the database because the field is ignored by Sugar ORM.
 */
public Patient(String messageText){
  message = messageText;
}
  /**
   * Replaces every stored patient with the given list: the table is emptied first, then each entry
   * is written through save(), which also writes its parts. A null or empty list leaves no
   * patients stored.
   */
  public   static void savePatients(ArrayList<Patient> patients){
    // Only Patient rows are removed; parts saved by earlier calls stay in their own tables.
    deleteAll(Patient.class);
    if(patients != null){
    for(Patient patient: patients){
      patient.save();
    }  }

  }

  /**
   * Writes each non-null part with its own save() before super.save() stores the patient row, so
   * the parts are already stored when the patient is. It returns whatever super.save() returns. If
   * any part's save() throws, the exception stops the sequence and the patient row is not written.
   */
  @Override
  public long save() {
    if(getPerson() != null){
      getPerson().save();
    }
    if(getMedicalAid() != null){
      getMedicalAid().save();
    }
    if(getHomePhone() != null){
      getHomePhone().save();
    }
    if(getCellPhone() != null){
      getCellPhone().save();
    }
    if(getWorkPhone() != null){
      getWorkPhone().save();
    }
    if(getPostalAddress() != null){
      getPostalAddress().save();
    }
    if(getResidentialAddress() != null){
      getResidentialAddress().save();
    }
    if(getEmail() != null){
      getEmail().save();
    }
    if(getEmployer() != null){
      getEmployer().save();
    }
    if(getEmergencyContact() != null){
      getEmergencyContact().save();
    }
    if(getFamilyDoctor() != null){
      getFamilyDoctor().save();
    }
    if(getReferrer() != null){
      getReferrer().save();
    }
    if(getGuarantor() != null){
      getGuarantor().save();
    }
    if(getReferrer() != null){
      getReferrer().save();
    }

    return super.save();
  }

  /**
   * Removes only the patient row; the parts that save() wrote are not deleted here.
   */
  @Override
  public boolean delete() {
    return super.delete();
  }

  /**
   * Loads every stored patient. The cast assumes listAll hands back an ArrayList; any other List
   * type would throw ClassCastException here.
   */
  public static ArrayList<Patient> getAllPatients(){
    return (ArrayList<Patient>)listAll(Patient.class);
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }
/**
 * Complete patients sort before incomplete ones. Patients with the same non-null flag are ordered
 * by person when both have one, and are otherwise equal; else the result comes from the argument's
 * flag alone.
 */
@Override
  public int compareTo(Patient patient){
    //first compare the complete status
    if( this.complete != null && patient.getComplete() != null && this.complete.compareTo(patient.getComplete()) == 0 ){
     if( this.getPerson() != null && patient.getPerson() != null){
      return this.getPerson().compareTo(patient.getPerson());
      }
     return 0;
    }
    // Reached when either flag is null or the two flags differ. For example, this false and
    // argument true gives 1, so this patient sorts after; this true and argument false gives -1.
    // An argument with a null flag gives 0, whatever this patient's flag is.
    return Boolean.TRUE.equals(patient.getComplete())?1:Boolean.FALSE.equals(patient.getComplete())? -1: 0;
  }

  /**
   * Get patientId
   * @return patientId
   **/
  public Long getPatientId() {
    return patientId;
  }

  /**
   * Binds the JSON key id to patientId, so the id found in JSON fills this field rather than the
   * row id kept for the database.
   */
  @JsonProperty("id")
  @ApiModelProperty("")
  public void setPatientId(Long patientId) {
    this.patientId = patientId;
  }

  /**
   * Get person
   * @return person
   **/
  @JsonProperty("person")
  @ApiModelProperty("")
  public Person getPerson() {
    return person;
  }

  /**
   * Changing the person changes equals(), hashCode() and the order among patients with the same
   * complete flag. A patient held in a hash-based set or a sorted collection should therefore not
   * be changed in place.
   */
  public void setPerson(Person person) {
    this.person = person;
  }

  /**
   * Get medicalAid
   * @return medicalAid
   **/
  @JsonProperty("medicalAid")
  @ApiModelProperty("")
  public MedicalAid getMedicalAid() {
    return medicalAid;
  }

  public void setMedicalAid(MedicalAid medicalAid) {
    this.medicalAid = medicalAid;
  }

  /**
   * Get homePhone
   * @return homePhone
   **/
  @JsonProperty("homePhone")
  @ApiModelProperty("")
  public Phone getHomePhone() {
    return homePhone;
  }

  public void setHomePhone(Phone homePhone) {
    this.homePhone = homePhone;
  }

  /**
   * Get cellPhone
   * @return cellPhone
   **/
  @JsonProperty("cellPhone")
  @ApiModelProperty("")
  public Phone getCellPhone() {
    return cellPhone;
  }

  public void setCellPhone(Phone cellPhone) {
    this.cellPhone = cellPhone;
  }

  /**
   * Get workPhone
   * @return workPhone
   **/
  @JsonProperty("workPhone")
  @ApiModelProperty("")
  public Phone getWorkPhone() {
    return workPhone;
  }

  public void setWorkPhone(Phone workPhone) {
    this.workPhone = workPhone;
  }

  /**
   * Get postalAddress
   * @return postalAddress
   **/
  @JsonProperty("postalAddress")
  @ApiModelProperty("")
  public Address getPostalAddress() {
    return postalAddress;
  }

  public void setPostalAddress(Address postalAddress) {
    this.postalAddress = postalAddress;
  }

  /**
   * Get residentialAddress
   * @return residentialAddress
   **/
  @JsonProperty("residentialAddress")
  @ApiModelProperty("")
  public Address getResidentialAddress() {
    return residentialAddress;
  }

  public void setResidentialAddress(Address residentialAddress) {
    this.residentialAddress = residentialAddress;
  }

  /**
   * Get employer
   * @return employer
   **/
  @JsonProperty("employer")
  @ApiModelProperty("")
  public Employer getEmployer() {
    return employer;
  }

  public void setEmployer(Employer employer) {
    this.employer = employer;
  }

  /**
   * Get emergencyContact
   * @return emergencyContact
   **/
  @JsonProperty("emergencyContact")
  @ApiModelProperty("")
  public RelatedPerson getEmergencyContact() {
    return emergencyContact;
  }

  public void setEmergencyContact(RelatedPerson emergencyContact) {
    this.emergencyContact = emergencyContact;
  }

  /**
   * Get familyDoctor
   * @return familyDoctor
   **/
  @JsonProperty("familyDoctor")
  @ApiModelProperty("")
  public FamilyDoctor getFamilyDoctor() {
    return familyDoctor;
  }

  public void setFamilyDoctor(FamilyDoctor familyDoctor) {
    this.familyDoctor = familyDoctor;
  }

  /**
   * Get referrer
   * @return referrer
   **/
  @JsonProperty("referrer")
  @ApiModelProperty("")
  public Referrer getReferrer() {
    return referrer;
  }

  public void setReferrer(Referrer referrer) {
    this.referrer = referrer;
  }

  /**
   * Get guarantor
   * @return guarantor
   **/
  @JsonProperty("guarantor")
  @ApiModelProperty("")
  public Guarantor getGuarantor() {
    return guarantor;
  }

  public void setGuarantor(Guarantor guarantor) {
    this.guarantor = guarantor;
  }

  /**
   * Get funderType
   * @return funderType
   **/
  @JsonProperty("funderType")
  @ApiModelProperty("")
  public String getFunderType() {
    return funderType;
  }

  public void setFunderType(String funderType) {
    this.funderType = funderType;
  }

  /**
   * Get guarantorType
   * @return guarantorType
   **/
  @JsonProperty("guarantorType")
  @ApiModelProperty("")
  public String getGuarantorType() {
    return guarantorType;
  }

  public void setGuarantorType(String guarantorType) {
    this.guarantorType = guarantorType;
  }

  /**
   * Get fundingDetails
   * @return fundingDetails
   **/
  @JsonProperty("fundingDetails")
  @ApiModelProperty("")
  public String getFundingDetails() {
    return fundingDetails;
  }

  public void setFundingDetails(String fundingDetails) {
    this.fundingDetails = fundingDetails;
  }

  /**
   * The URL of the patient&#39;s avatar image. 
   * @return avatarUrl
   **/
  @JsonProperty("avatarUrl")
  @ApiModelProperty("")
  public String getAvatarUrl() {
    return avatarUrl;
  }

  public void setAvatarUrl(String avatarUrl) {
    this.avatarUrl = avatarUrl;
  }

  /**
   * The Base64 encoding of the patient&#39;s avatar image.
   * @return avatarData
   **/
  @JsonProperty("avatarData")
  @ApiModelProperty("")
  public String getAvatarData() {
    return avatarData;
  }

  public void setAvatarData(String avatarData) {
    this.avatarData = avatarData;
  }

  /**
   * Indicates whether the patient&#39;s record is considered complete or not.
   * @return complete
   **/
  @JsonProperty("complete")
  @ApiModelProperty("")
  public Boolean getComplete() {
    return complete;
  }

  /**
   * Setting null takes this patient out of person-based ordering in compareTo().
   */
  public void setComplete(Boolean complete) {
    this.complete = complete;
  }

  /**
   * Get email
   * @return email
   **/
  @JsonProperty("email")
  @ApiModelProperty("")
  public Email getEmail() {
    return email;
  }

  /**
   * email is left out of equals(), hashCode() and toString(), so changing it alters none of them.
   */
  public void setEmail(Email email) {
    this.email = email;
  }


  /**
   * Each value field is compared with Objects.equals, so two nulls match. patientId, email and
   * message are not compared, so records that differ only there are equal. The classes must match
   * exactly, so a subclass instance never equals a Patient.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Patient patient = (Patient) o;
    return Objects.equals(this.person, patient.person) &&
        Objects.equals(this.medicalAid, patient.medicalAid) &&
        Objects.equals(this.homePhone, patient.homePhone) &&
        Objects.equals(this.cellPhone, patient.cellPhone) &&
        Objects.equals(this.workPhone, patient.workPhone) &&
        Objects.equals(this.postalAddress, patient.postalAddress) &&
        Objects.equals(this.residentialAddress, patient.residentialAddress) &&
        Objects.equals(this.employer, patient.employer) &&
        Objects.equals(this.emergencyContact, patient.emergencyContact) &&
        Objects.equals(this.familyDoctor, patient.familyDoctor) &&
        Objects.equals(this.referrer, patient.referrer) &&
        Objects.equals(this.guarantor, patient.guarantor) &&
        Objects.equals(this.funderType, patient.funderType) &&
        Objects.equals(this.guarantorType, patient.guarantorType) &&
        Objects.equals(this.fundingDetails, patient.fundingDetails) &&
        Objects.equals(this.avatarUrl, patient.avatarUrl) &&
        Objects.equals(this.avatarData, patient.avatarData) &&
        Objects.equals(this.complete, patient.complete);
  }

  /**
   * Hashes the same fields that equals() compares, so equal patients hash alike.
   */
  @Override
  public int hashCode() {
    return Objects.hash(person, medicalAid, homePhone, cellPhone, workPhone, postalAddress, residentialAddress, employer, emergencyContact, familyDoctor, referrer, guarantor, funderType, guarantorType, fundingDetails, avatarUrl, avatarData, complete);
  }

  /**
   * Prints the same fields that equals() compares, one per line. patientId, email and message are
   * not shown.
   */
  @Override
  public java.lang.String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Patient {\n");

    sb.append("    person: ").append(toIndentedString(person)).append("\n");
    sb.append("    medicalAid: ").append(toIndentedString(medicalAid)).append("\n");
    sb.append("    homePhone: ").append(toIndentedString(homePhone)).append("\n");
    sb.append("    cellPhone: ").append(toIndentedString(cellPhone)).append("\n");
    sb.append("    workPhone: ").append(toIndentedString(workPhone)).append("\n");
    sb.append("    postalAddress: ").append(toIndentedString(postalAddress)).append("\n");
    sb.append("    residentialAddress: ").append(toIndentedString(residentialAddress)).append("\n");
    sb.append("    employer: ").append(toIndentedString(employer)).append("\n");
    sb.append("    emergencyContact: ").append(toIndentedString(emergencyContact)).append("\n");
    sb.append("    familyDoctor: ").append(toIndentedString(familyDoctor)).append("\n");
    sb.append("    referrer: ").append(toIndentedString(referrer)).append("\n");
    sb.append("    guarantor: ").append(toIndentedString(guarantor)).append("\n");
    sb.append("    funderType: ").append(toIndentedString(funderType)).append("\n");
    sb.append("    guarantorType: ").append(toIndentedString(guarantorType)).append("\n");
    sb.append("    fundingDetails: ").append(toIndentedString(fundingDetails)).append("\n");
    sb.append("    avatarUrl: ").append(toIndentedString(avatarUrl)).append("\n");
    sb.append("    avatarData: ").append(toIndentedString(avatarData)).append("\n");
    sb.append("    complete: ").append(toIndentedString(complete)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private java.lang.String toIndentedString(java.lang.Object o) {
    // A null part prints as the word null rather than failing on a toString() call.
    if (o == null) {
      return "null";
    }
    // Example: a nested part whose text is "a\nb" becomes "a\n    b", so its later lines sit under
    // this object's field label.
    return o.toString().replace("\n", "\n    ");
  }
}
