/*
 * Carries a pre-admission submission as JSON: the patient and pre-admission ids, the authorisation
 * number and the list of questionnaire answers. Jackson builds it through the no-argument
 * constructor and then the setters. Undeclared keys are kept in a map and written back out as
 * top-level fields.
 */
package io.swagger.client.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreadmissionRequest implements Serializable{
    /**
     * Fixed so that Java serialization does not derive the id from the class shape. A derived id
     * would change whenever a member is added or removed, and streams written before the change
     * would then fail to read.
     */
    private static final long serialVersionUID = -2376832429509510664L;
    @JsonProperty("patientId")
    private Long patientId;
    @JsonProperty("preAdmissionId")
    private Integer preAdmissionId;
    @JsonProperty("medicalAidAuthorisationNumber")
    private String medicalAidAuthorisationNumber;
    @JsonProperty("questionnaireAnswers")
    private List<QuestionAnswerInfoDTO> questionnaireAnswers = null;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * No args constructor for use in serialization
     *
     */
    public PreadmissionRequest() {
    }

    @JsonProperty("patientId")
    public Long getPatientId() {
        return patientId;
    }

    @JsonProperty("patientId")
    public void setPatientId(Long patientId) {
        this.patientId = patientId;
    }

    @JsonProperty("preAdmissionId")
    public Integer getPreAdmissionId() {
        return preAdmissionId;
    }

    @JsonProperty("preAdmissionId")
    public void setPreAdmissionId(Integer preAdmissionId) {
        this.preAdmissionId = preAdmissionId;
    }

    @JsonProperty("medicalAidAuthorisationNumber")
    public String getMedicalAidAuthorisationNumber() {
        return medicalAidAuthorisationNumber;
    }

    @JsonProperty("medicalAidAuthorisationNumber")
    public void setMedicalAidAuthorisationNumber(String medicalAidAuthorisationNumber) {
        this.medicalAidAuthorisationNumber = medicalAidAuthorisationNumber;
    }

    @JsonProperty("questionnaireAnswers")
    public List<QuestionAnswerInfoDTO> getQuestionnaireAnswers() {
        return questionnaireAnswers;
    }

    @JsonProperty("questionnaireAnswers")
    public void setQuestionnaireAnswers(List<QuestionAnswerInfoDTO> questionnaireAnswers) {
        this.questionnaireAnswers = questionnaireAnswers;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
