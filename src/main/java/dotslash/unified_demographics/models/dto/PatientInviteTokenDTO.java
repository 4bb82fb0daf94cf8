/*
 * Carries a patient invite's ids, invite code, invite type and pre-admission id, and converts them
 * to and from org.json objects. getJson writes each field under a key named after it, and
 * loadFromJSON reads those same keys back. Reading uses org.json's opt getters, so absent keys
 * become 0 or an empty string rather than null. The invite type travels as the enum constant's
 * toString() text and is matched back to a constant by comparing strings.
 */
package dotslash.unified_demographics.models.dto;

import dotslash.unified_demographics.enums.PatientInviteType;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientInviteTokenDTO implements Serializable {
    private Long patientInviteId;
    private Long patientId;
    private Long practiceId;
    private String inviteCode;
    private Long invitedUserId;
    private Long requestingUserId;
    private PatientInviteType patientInviteType;
    /**
     * Primitive int defaulting to 0, unlike the boxed ids, so it never holds null.
     */
    private int preAdmissionId = 0;

    public PatientInviteType getPatientInviteType() {
        return patientInviteType;
    }

    public void setPatientInviteType(PatientInviteType patientInviteType) {
        this.patientInviteType = patientInviteType;
    }

    public Long getPatientInviteId() {
        return patientInviteId;
    }

    public void setPatientInviteId(Long patientInviteId) {
        this.patientInviteId = patientInviteId;
    }

    public Long getPatientId() {
        return patientId;
    }

    public void setPatientId(Long patientId) {
        this.patientId = patientId;
    }

    public Long getPracticeId() {
        return practiceId;
    }

    public void setPracticeId(Long practiceId) {
        this.practiceId = practiceId;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public Long getInvitedUserId() {
        return invitedUserId;
    }

    public void setInvitedUserId(Long invitedUserId) {
        this.invitedUserId = invitedUserId;
    }

    public Long getRequestingUserId() {
        return requestingUserId;
    }

    public void setRequestingUserId(Long requestingUserId) {
        this.requestingUserId = requestingUserId;
    }

    /**
     * Builds a fresh JSONObject with one key per field. patientInviteType must be set first,
     * because toString() is called on it directly and a null type throws NullPointerException.
     */
    public JSONObject getJson() throws JSONException {
        JSONObject ret = new JSONObject();

        ret.put("patientInviteId", patientInviteId);
        ret.put("patientId", patientId);
        ret.put("practiceId", practiceId);
        ret.put("inviteCode", inviteCode);
        ret.put("invitedUserId", invitedUserId);
        ret.put("requestingUserId", requestingUserId);
        ret.put("patientInviteType", patientInviteType.toString());
        ret.put("preAdmissionId", preAdmissionId);

        return ret;
    }

    /**
     * Overwrites the ids, code and pre-admission id from incoming; a missing numeric key yields 0
     * and a missing inviteCode yields an empty string.
     */
    public void loadFromJSON(JSONObject incoming) {
        patientInviteId = incoming.optLong("patientInviteId");
        patientId = incoming.optLong("patientId");
        practiceId = incoming.optLong("practiceId");
        inviteCode = incoming.optString("inviteCode");
        invitedUserId = incoming.optLong("invitedUserId");
        requestingUserId = incoming.optLong("requestingUserId");
        preAdmissionId = incoming.optInt("preAdmissionId");
        // Compared against each constant's toString() in turn; if none matches, including when the
        // key is absent and the string is empty, patientInviteType keeps whatever value it had
        // before this call.
        String inviteType = incoming.optString("patientInviteType");
        if (inviteType.equals(PatientInviteType.EXISTING_PATIENT_EXISTING_USER.toString())) {
            patientInviteType = PatientInviteType.EXISTING_PATIENT_EXISTING_USER;
        } else if (inviteType.equals(PatientInviteType.EXISTING_PATIENT_NEW_USER.toString())) {
            patientInviteType = PatientInviteType.EXISTING_PATIENT_NEW_USER;
        } else if (inviteType.equals(PatientInviteType.NEW_PATIENT_EXISTING_USER.toString())) {
            patientInviteType = PatientInviteType.NEW_PATIENT_EXISTING_USER;
        } else if (inviteType.equals(PatientInviteType.NEW_PATIENT_NEW_USER.toString())) {
            patientInviteType = PatientInviteType.NEW_PATIENT_NEW_USER;
        }
    }

    public int getPreAdmissionId() {
        return preAdmissionId;
    }

    public void setPreAdmissionId(int preAdmissionId) {
        this.preAdmissionId = preAdmissionId;
    }
}
