/*
 * Holds the union of fields used by every inbox entry kind, so one Serializable object can travel
 * inside an InboxItem. Fields are filled through setters, as InboxItem.convertToInboxItem does, or
 * through the full constructor, and any left unfilled stay null. Java serialization of a Message
 * succeeds only if the practice, the questionnaire list and its elements are serializable too.
 */
package dotslash.unified_demographics.models;

import io.swagger.client.model.InviteStatusEnum;
import io.swagger.client.model.PracticeDTO;
import io.swagger.client.model.Questionnaire;

import java.io.Serializable;
import java.util.List;

public class Message implements Serializable{

    /**
     * Integer, while the DTO id is a Long; convertToInboxItem narrows it.
     */
    private Integer id = null;
    private String inviteCode = null;
    /**
     * Both patient and patientName exist: convertToInboxItem fills only patient, while the
     * questionnaire converter in Invite reads patientName.
     */
    private String patient = null;
    private Long patientId = null;
    private String patientDOB = null;
    private String practiceName = null;
    private String practiceNumber = null;
    private String created = null;
    private InviteStatusEnum status = null;
    private Boolean createNewPatient = null;
    private String subject = null;
    private String body = null;
    /**
     * Also serves as a fallback source of the practice id in getPracticeId.
     */
    private PracticeDTO practice = null;
    private List<Questionnaire> questionnaires = null;
    private String patientName = null;
    /**
     * May be left null when practice carries the id, so read it through getPracticeId.
     */
    private Long practiceId = null;
    private String questionnaireName = null;
    /**
     * Stored alongside the questionnaires list; nothing here keeps the name, the id and the list
     * in step.
     */
    private Long questionnaireId = null;
    private String admittingPractice = null;
    /**
     * The only field that starts false instead of null; setHospitalPractice(null) can still make
     * it null.
     */
    private Boolean hospitalPractice = false;

    public Message() {}

    /**
     * Takes 18 values covering every field except subject and body, which stay null when this
     * constructor is used.
     */
    public Message(Integer id, String inviteCode, String patient, Long patientId, String patientDOB,
                   String practiceName, String practiceNumber, String created, InviteStatusEnum status,
                   Boolean createNewPatient, PracticeDTO practice, List<Questionnaire> questionnaires,
                   String patientName, Long practiceId, String questionnaireName, Long questionnaireId,
                   String admittingPractice, boolean hospitalPractice) {
        this.id = id;
        this.inviteCode = inviteCode;
        this.patient = patient;
        this.patientId = patientId;
        this.patientDOB = patientDOB;
        this.practiceName = practiceName;
        this.practiceNumber = practiceNumber;
        this.created = created;
        this.status = status;
        this.createNewPatient = createNewPatient;
        this.practice = practice;
        this.questionnaires = questionnaires;
        this.patientName = patientName;
        this.practiceId = practiceId;
        this.questionnaireName = questionnaireName;
        this.questionnaireId = questionnaireId;
        this.admittingPractice = admittingPractice;
        // The parameter is a primitive, so this constructor never leaves hospitalPractice null.
        this.hospitalPractice = hospitalPractice;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getPatient() {
        return patient;
    }

    public void setPatient(String patient) {
        this.patient = patient;
    }

    public Long getPatientId() {
        return patientId;
    }

    public void setPatientId(Long patientId) {
        this.patientId = patientId;
    }

    public String getPatientDOB() {
        return patientDOB;
    }

    public void setPatientDOB(String patientDOB) {
        this.patientDOB = patientDOB;
    }

    public String getPracticeName() {
        return practiceName;
    }

    public void setPracticeName(String practiceName) {
        this.practiceName = practiceName;
    }

    public String getPracticeNumber() {
        return practiceNumber;
    }

    public void setPracticeNumber(String practiceNumber) {
        this.practiceNumber = practiceNumber;
    }

    public String getAdmittingPractice() {
        return admittingPractice;
    }

    public void setAdmittingPractice(String admittingPractice) {
        this.admittingPractice = admittingPractice;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public InviteStatusEnum getStatus() {
        return status;
    }

    public void setStatus(InviteStatusEnum status) {
        this.status = status;
    }

    public Boolean getCreateNewPatient() {
        return createNewPatient;
    }

    public void setCreateNewPatient(Boolean createNewPatient) {
        this.createNewPatient = createNewPatient;
    }

    public PracticeDTO getPractice() {
        return practice;
    }

    public void setPractice(PracticeDTO practice) {
        this.practice = practice;
    }

    public List<Questionnaire> getQuestionnaires() {
        return questionnaires;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show here.
     */
    public void setQuestionnaires(List<Questionnaire> questionnaires) {
        this.questionnaires = questionnaires;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    /**
     * An explicit practiceId wins; otherwise the id comes from the practice object. Example:
     * practiceId null and a practice with id 42 gives 42; with both absent the result is null.
     */
    public Long getPracticeId() {
        if(practiceId != null) return practiceId;
        if(practice != null) return practice.getId();
        return practiceId;
    }

    public void setPracticeId(Long practiceId) {
        // Setting null makes getPracticeId fall back to the practice's id again.
        this.practiceId = practiceId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getQuestionnaireName() {
        return questionnaireName;
    }

    public void setQuestionnaireName(String questionnaireName) {
        this.questionnaireName = questionnaireName;
    }

    public Long getQuestionnaireId() {
        return questionnaireId;
    }

    public void setQuestionnaireId(Long questionnaireId) {
        this.questionnaireId = questionnaireId;
    }

    /**
     * Can return null after setHospitalPractice(null), so unboxing the result needs a check.
     */
    public Boolean getHospitalPractice() {
        return hospitalPractice;
    }

    public void setHospitalPractice(Boolean hospitalPractice) {
        this.hospitalPractice = hospitalPractice;
    }
}
