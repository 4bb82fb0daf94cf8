package io.swagger.client.model;

/**
 * Body of PracticeApi.invitePatient: the patient a practice invites.
 */
public class PatientInviteRequest {
    private Long patientId;

    public Long getPatientId() { return patientId; }
    public void setPatientId(Long patientId) { this.patientId = patientId; }
}
