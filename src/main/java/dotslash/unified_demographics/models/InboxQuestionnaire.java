/*
 * Serializable bean of four strings naming a waiting questionnaire, its patient and practice, and
 * when it was created, each behind a getter and setter.
 */
package dotslash.unified_demographics.models;

import java.io.Serializable;

/**
 * A questionnaire waiting in the user's inbox.
 */
public class InboxQuestionnaire implements Serializable {
    private String questionnaireName;
    private String patientName;
    private String practiceName;
    /**
     * Kept as text, not a Date; no format is parsed or checked here.
     */
    private String created;

    public String getQuestionnaireName() { return questionnaireName; }
    public void setQuestionnaireName(String questionnaireName) { this.questionnaireName = questionnaireName; }

    public String getPatientName() { return patientName; }
    public void setPatientName(String patientName) { this.patientName = patientName; }

    public String getPracticeName() { return practiceName; }
    public void setPracticeName(String practiceName) { this.practiceName = practiceName; }

    public String getCreated() { return created; }
    public void setCreated(String created) { this.created = created; }
}
