package io.swagger.client.model;

import java.util.List;

/**
 * A patient's consent to be linked to the user: the patient and either the one-time PIN that was sent
 * for it or the answers to the patient's verification questions (body of PatientApi.linkPatient).
 * Also the element of PracticeApi.getPatientPracticeConsent.
 */
public class Consent {
    private Integer patientId;
    private String otp;
    private List<VerificationAnwer> answers;

    public Integer getPatientId() { return patientId; }
    public void setPatientId(Integer patientId) { this.patientId = patientId; }

    public String getOtp() { return otp; }
    public void setOtp(String otp) { this.otp = otp; }

    public List<VerificationAnwer> getAnswers() { return answers; }
    public void setAnswers(List<VerificationAnwer> answers) { this.answers = answers; }
}
