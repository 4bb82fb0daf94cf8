/*
 * Request body with a getter and setter per field; unlike most models here it is not Serializable.
 */
package dotslash.unified_demographics.models;

import java.util.List;

/**
 * Links uploaded attachments (by uuid) to a patient's consent (body of
 * PracticeApi.linkPatientAttachmentToPractice).
 */
public class ConsentAttachment {
    /**
     * Ids are Integer here, whereas PatientDTO and QuestionnaireShortAnswer carry Long ids.
     */
    private Integer consentId;
    private Integer patientId;
    private List<String> uuids;

    public Integer getConsentId() { return consentId; }
    public void setConsentId(Integer consentId) { this.consentId = consentId; }

    public Integer getPatientId() { return patientId; }
    public void setPatientId(Integer patientId) { this.patientId = patientId; }

    public List<String> getUuids() { return uuids; }
    public void setUuids(List<String> uuids) { this.uuids = uuids; }
}
