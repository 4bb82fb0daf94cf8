/*
 * Holds one pre-admission record as Jackson maps it to and from JSON, with the patient, admitting
 * doctor and practice, hospital and hospital practice nested as their own model types. Each
 * annotated field and its accessor pair share one JSON name, so Jackson reads through the setters
 * and writes through the getters. Keys the class does not declare go into a shared map through the
 * any-setter and are written back out by the any-getter, so an unknown field neither fails parsing
 * nor is lost when the object is written again. Two values sit outside the annotated set: one is
 * ignored for JSON, and one is bound by accessor name alone.
 */
package io.swagger.client.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import dotslash.unified_demographics.models.AdditionalConsent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PreadmissionDTO implements Serializable{
    private Integer hospitalConsentId;
    @JsonProperty("id")
    private Integer id;
    @JsonProperty("preAdmissionNumber")
    private String preAdmissionNumber;
    @JsonProperty("patient")
    private PreAdmissionPatient patient;
    @JsonProperty("admittingDoctor")
    private User admittingDoctor;
    @JsonProperty("admittingPractice")
    private PracticeDTO admittingPractice;
    @JsonProperty("admissionDate")
    private String admissionDate;
    @JsonProperty("admissionTime")
    private String admissionTime;
    @JsonProperty("procedureDate")
    private Object procedureDate;
    @JsonProperty("hospital")
    private HospitalDTO hospital;
    @JsonProperty("hospitalPractice")
    private PracticeDTO hospitalPractice;
    @JsonProperty("preAdmissionStatus")
    private String preAdmissionStatus;
    @JsonProperty("admissionCreateDate")
    private String admissionCreateDate;
    /**
     * The boxed Boolean has three states: true, false, or null when the key was absent or null.
     * Unboxing it into a boolean without a check throws NullPointerException.
     */
    @JsonProperty("procedureInvolved")
    private Boolean procedureInvolved;
    /**
     * Open typing as with procedureDate: a JSON null leaves null here, and a JSON string arrives
     * as a String.
     */
    @JsonProperty("procedureDescription")
    private Object procedureDescription;
    @JsonProperty("medicalAidAuthorisationNumber")
    private String medicalAidAuthorisationNumber;
    @JsonProperty("additionalConsent")
    private ArrayList<AdditionalConsent> additionalConsent;
    @JsonIgnore
    private Boolean hasMedicalAidCard;
    @JsonProperty("specialInstructions")
    private String specialInstructions;
    @JsonProperty("capturedByHospital")
    private Boolean capturedByHospital;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("id")
    public Integer getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(Integer id) {
        this.id = id;
    }

    @JsonProperty("preAdmissionNumber")
    public String getPreAdmissionNumber() {
        return preAdmissionNumber;
    }

    @JsonProperty("preAdmissionNumber")
    public void setPreAdmissionNumber(String preAdmissionNumber) {
        this.preAdmissionNumber = preAdmissionNumber;
    }

    @JsonProperty("patient")
    public PreAdmissionPatient getPatient() {
        return patient;
    }

    @JsonProperty("patient")
    public void setPatient(PreAdmissionPatient patient) {
        this.patient = patient;
    }

    @JsonProperty("admittingDoctor")
    public User getAdmittingDoctor() {
        return admittingDoctor;
    }

    @JsonProperty("admittingDoctor")
    public void setAdmittingDoctor(User admittingDoctor) {
        this.admittingDoctor = admittingDoctor;
    }

    @JsonProperty("admittingPractice")
    public PracticeDTO getAdmittingPractice() {
        return admittingPractice;
    }

    @JsonProperty("admittingPractice")
    public void setAdmittingPractice(PracticeDTO admittingPractice) {
        this.admittingPractice = admittingPractice;
    }

    @JsonProperty("admissionDate")
    public String getAdmissionDate() {
        return admissionDate;
    }

    @JsonProperty("admissionDate")
    public void setAdmissionDate(String admissionDate) {
        this.admissionDate = admissionDate;
    }

    @JsonProperty("admissionTime")
    public String getAdmissionTime() {
        return admissionTime;
    }

    @JsonProperty("admissionTime")
    public void setAdmissionTime(String admissionTime) {
        this.admissionTime = admissionTime;
    }

    @JsonProperty("procedureDate")
    public Object getProcedureDate() {
        return procedureDate;
    }

    @JsonProperty("procedureDate")
    public void setProcedureDate(Object procedureDate) {
        this.procedureDate = procedureDate;
    }

    @JsonProperty("hospital")
    public HospitalDTO getHospital() {
        return hospital;
    }

    @JsonProperty("hospital")
    public void setHospital(HospitalDTO hospital) {
        this.hospital = hospital;
    }

    @JsonProperty("hospitalPractice")
    public PracticeDTO getHospitalPractice() {
        return hospitalPractice;
    }

    @JsonProperty("hospitalPractice")
    public void setHospitalPractice(PracticeDTO hospitalPractice) {
        this.hospitalPractice = hospitalPractice;
    }

    @JsonProperty("preAdmissionStatus")
    public String getPreAdmissionStatus() {
        return preAdmissionStatus;
    }

    @JsonProperty("preAdmissionStatus")
    public void setPreAdmissionStatus(String preAdmissionStatus) {
        this.preAdmissionStatus = preAdmissionStatus;
    }

    @JsonProperty("admissionCreateDate")
    public String getAdmissionCreateDate() {
        return admissionCreateDate;
    }

    @JsonProperty("admissionCreateDate")
    public void setAdmissionCreateDate(String admissionCreateDate) {
        this.admissionCreateDate = admissionCreateDate;
    }

    @JsonProperty("procedureInvolved")
    public Boolean getProcedureInvolved() {
        return procedureInvolved;
    }

    @JsonProperty("procedureInvolved")
    public void setProcedureInvolved(Boolean procedureInvolved) {
        this.procedureInvolved = procedureInvolved;
    }

    @JsonProperty("procedureDescription")
    public Object getProcedureDescription() {
        return procedureDescription;
    }

    @JsonProperty("procedureDescription")
    public void setProcedureDescription(Object procedureDescription) {
        this.procedureDescription = procedureDescription;
    }

    @JsonProperty("medicalAidAuthorisationNumber")
    public String getMedicalAidAuthorisationNumber() {
        return medicalAidAuthorisationNumber;
    }

    @JsonProperty("medicalAidAuthorisationNumber")
    public void setMedicalAidAuthorisationNumber(String medicalAidAuthorisationNumber) {
        this.medicalAidAuthorisationNumber = medicalAidAuthorisationNumber;
    }

    /**
     * Returns the held list itself, so adding or removing items through it changes what this
     * object serializes.
     */
    @JsonProperty("additionalConsent")
    public ArrayList<AdditionalConsent> getAdditionalConsent() {
        return additionalConsent;
    }

    @JsonProperty("additionalConsent")
    public void setAdditionalConsent(ArrayList<AdditionalConsent> additionalConsent) {
        this.additionalConsent = additionalConsent;
    }

    public Boolean getHasMedicalAidCard() {
        return hasMedicalAidCard;
    }

    public void setHasMedicalAidCard(Boolean hasMedicalAidCard) {
        this.hasMedicalAidCard = hasMedicalAidCard;
    }

    @JsonProperty("specialInstructions")
    public String getSpecialInstructions() {
        return specialInstructions;
    }

    @JsonProperty("specialInstructions")
    public void setSpecialInstructions(String specialInstructions) {
        this.specialInstructions = specialInstructions;
    }

    @JsonProperty("capturedByHospital")
    public Boolean getCapturedByHospital() {
        return capturedByHospital;
    }

    @JsonProperty("capturedByHospital")
    public void setCapturedByHospital(Boolean capturedByHospital) {
        this.capturedByHospital = capturedByHospital;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public Integer getHospitalConsentId() {
        return hospitalConsentId;
    }

    public void setHospitalConsentId(Integer hospitalConsentId) {
        this.hospitalConsentId = hospitalConsentId;
    }
}
