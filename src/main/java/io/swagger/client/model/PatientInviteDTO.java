/*
 * Holds one invitation to a patient as a Sugar ORM row. It records who the invite is for (patient
 * text, id and date of birth), the practice named in it, an invite code, a status, a creation
 * value, a message subject and body, and any attached questionnaires. Jackson maps each annotated
 * getter to a JSON key of the same name. Equality, hashing and the text form use the row id from
 * SugarRecord together with the invite fields, but leave out messageType, subject and body.
 */
package io.swagger.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.orm.SugarRecord;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * An invite sent to a patient.
 **/

public class PatientInviteDTO  extends SugarRecord implements Serializable {

/**
 * Has no JSON annotation, so Jackson uses the default name from its getter and setter. It is not
 * part of equals(), hashCode() or toString().
 */
private String messageType = null;
  private String inviteCode = null;
  /**
   * The patient as plain text, held apart from the numeric patientId; nothing in this class ties
   * the two together.
   */
  private String patient = null;
  private Long patientId = null;
  /**
   * Date of birth kept as text; no format is parsed or checked in this class, and the same holds
   * for created.
   */
  private String patientDOB = null;
  private String practiceName = null;
  private String practiceNumber = null;
  private String created = null;
  private InviteStatusEnum   status = null;

  /**
   * A Boolean wrapper, so null (not given) stays distinct from false.
   */
  private Boolean createNewPatient = null;

  private String subject = null;

  private String body = null;

  /**
   * Nested practice, compared through PracticeDTO.equals(), so every field that class compares
   * must match as well.
   */
  private PracticeDTO  practice = null;

  /**
   * Null until set. It is compared with List.equals(), so the same questionnaires in a different
   * order make two invites unequal.
   */
  private List<Questionnaire>  questionnaires = null;

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }



    /**
   * Get patientDOB
   * @return patientDOB
   **/
  @JsonProperty("patientDOB")
  @ApiModelProperty("")
  public String getPatientDOB() {
    return patientDOB;
  }

  public void setPatientDOB(String patientDOB) {
    this.patientDOB = patientDOB;
  }

  /**
   * Get practiceName
   * @return practiceName
   **/
  @JsonProperty("practiceName")
  @ApiModelProperty("")
  public String getPracticeName() {
    return practiceName;
  }

  public void setPracticeName(String practiceName) {
    this.practiceName = practiceName;
  }

  /**
   * Get practiceNumber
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
   * Get inviteCode
   * @return inviteCode
   **/

  @JsonProperty("inviteCode")
  @ApiModelProperty("")
  public String getInviteCode() {
    return inviteCode;
  }

  public void setInviteCode(String inviteCode) {
    this.inviteCode = inviteCode;
  }

  /**
   * Get patient
   * @return patient
   **/
  @JsonProperty("patient")
  @ApiModelProperty("")
  public String getPatient() {
    return patient;
  }

  public void setPatient(String patient) {
    this.patient = patient;
  }

  /**
   * Get patientId
   * @return patientId
   **/
  @JsonProperty("patientId")
  @ApiModelProperty("")
  public Long getPatientId() {
    return patientId;
  }

  public void setPatientId(Long patientId) {
    this.patientId = patientId;
  }

  /**
   * Get created
   * @return created
   **/
  @JsonProperty("created")
  @ApiModelProperty("")
  public String getCreated() {
    return created;
  }

  public void setCreated(String created) {
    this.created = created;
  }

  /**
   * Get status
   * @return status
   **/
  @JsonProperty("status")
  @ApiModelProperty("")
  public InviteStatusEnum getStatus() {
    return status;
  }

  public void setStatus(InviteStatusEnum  status) {
    this.status = status;
  }

  /**
   * Whether the invited patient needs a new account.
   * @return createNewPatient
   **/
  @JsonProperty("createNewPatient")
  @ApiModelProperty("")
  public Boolean getCreateNewPatient() {
    return createNewPatient;
  }

  public void setCreateNewPatient(Boolean createNewPatient) {
    this.createNewPatient = createNewPatient;
  }
  /**
   * Get body
   * @return body
   **/
  @JsonProperty("body")
  @ApiModelProperty("")
  public String getBody() {
    return body;
  }

  public void setBody(String body) {
    this.body = body;
  }

  /**
   * Get subject
   * @return subject
   **/
  @JsonProperty("subject")
  @ApiModelProperty("")
  public String getSubject() {
    return subject;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

    /**
   * Get practice
   * @return practice
   **/
  @JsonProperty("practice")
  @ApiModelProperty("")
  public PracticeDTO getPractice() {
    return practice;
  }

  public void setPractice(PracticeDTO practice) {
    this.practice = practice;
  }

  /**
   * Get questionnaires
   * @return questionnaires
   **/
  @JsonProperty("questionnaires")
  @ApiModelProperty("")
  public List<Questionnaire> getQuestionnaires() {
    return questionnaires;
  }

  public void setQuestionnaires(List<Questionnaire> questionnaires) {
    this.questionnaires = questionnaires;
  }


  /**
   * Includes getId(), the SugarRecord row id. A copy whose id is null therefore does not equal one
   * whose id is set, even when every other field matches. messageType, subject and body are not
   * compared.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PatientInviteDTO patientInviteDTO = (PatientInviteDTO) o;
    return Objects.equals(this.getId(), patientInviteDTO.getId()) &&
        Objects.equals(this.patientDOB, patientInviteDTO.patientDOB) &&
        Objects.equals(this.practiceName, patientInviteDTO.practiceName) &&
        Objects.equals(this.practiceNumber, patientInviteDTO.practiceNumber) &&
        Objects.equals(this.inviteCode, patientInviteDTO.inviteCode) &&
        Objects.equals(this.patient, patientInviteDTO.patient) &&
        Objects.equals(this.patientId, patientInviteDTO.patientId) &&
        Objects.equals(this.created, patientInviteDTO.created) &&
        Objects.equals(this.status, patientInviteDTO.status) &&
        Objects.equals(this.createNewPatient, patientInviteDTO.createNewPatient) &&
          Objects.equals(this.practice, patientInviteDTO.practice)  &&
          Objects.equals(this.questionnaires, patientInviteDTO.questionnaires);

  }

  /**
   * Uses the same fields as equals(), including the row id. The hash of an invite changes once its
   * id is assigned, so an invite held in a hash-based set should not be saved in place.
   */
  @Override
  public int hashCode() {
    return Objects.hash(this.getId(), patientDOB, practiceName, practiceNumber, inviteCode, patient, patientId, created, status, createNewPatient, practice, questionnaires);
  }

  /**
   * Prints the row id first and then the compared fields in the same order as equals().
   * messageType, subject and body are not shown.
   */
  @Override
  public java.lang.String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class PatientInviteDTO {\n");

    sb.append("    id: ").append(toIndentedString(this.getId())).append("\n");
    sb.append("    patientDOB: ").append(toIndentedString(patientDOB)).append("\n");
    sb.append("    practiceName: ").append(toIndentedString(practiceName)).append("\n");
    sb.append("    practiceNumber: ").append(toIndentedString(practiceNumber)).append("\n");
    sb.append("    inviteCode: ").append(toIndentedString(inviteCode)).append("\n");
    sb.append("    patient: ").append(toIndentedString(patient)).append("\n");
    sb.append("    patientId: ").append(toIndentedString(patientId)).append("\n");
    sb.append("    created: ").append(toIndentedString(created)).append("\n");
    sb.append("    status: ").append(toIndentedString(status)).append("\n");
    sb.append("    createNewPatient: ").append(toIndentedString(createNewPatient)).append("\n");
    sb.append("    practice: ").append(toIndentedString(practice)).append("\n");
    sb.append("    questionnaires: ").append(toIndentedString(questionnaires)).append("\n");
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
    // Example: a nested practice whose text spans several lines is shifted in by four spaces on
    // every line after its first.
    return o.toString().replace("\n", "\n    ");
  }
}
