/*
 * Flattens inbox entries into a display row made of a numeric kind, a description, a recipient, a
 * sender and a time. Each static converter builds a fresh row from a PatientInviteDTO, an
 * InboxQuestionnaire or an InboxItem and sets the kind to one of the five constants. The
 * converters differ in which Message fields they read, so each expects those fields to have been
 * filled.
 */
package dotslash.unified_demographics.models;

import io.swagger.client.model.PatientInviteDTO;

public class Invite {
    /**
     * The kinds are boxed Integers, so compare them with equals rather than ==.
     */
    public static final Integer INVITE = 1;
    public static final Integer QUESTIONNAIRE = 2;
    public static final Integer PREADMISSION = 3;
    public static final Integer SURVEY = 4;
    public static final Integer MESSAGE_HTML = 5;

    Integer inboxItemType;
    String inboxItemTypeDescription;
    String recipientName;
    String senderName;
    String time;

    public Integer getInboxItemType() {
        return inboxItemType;
    }

    public void setInboxItemType(Integer inboxItemType) {
        this.inboxItemType = inboxItemType;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getInboxItemTypeDescription() {
        return inboxItemTypeDescription;
    }

    public void setInboxItemTypeDescription(String inboxItemTypeDescription) {
        this.inboxItemTypeDescription = inboxItemTypeDescription;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    /**
     * Both convertInvite overloads give the same row; this one reads the DTO directly, the other
     * reads the Message built from it.
     */
    public static Invite convertInvite(PatientInviteDTO patientInviteDTO) {
        Invite invite = new Invite();
        invite.setInboxItemType(INVITE);
        invite.setInboxItemTypeDescription("Invite");
        invite.setRecipientName(patientInviteDTO.getPatient());
        invite.setSenderName(patientInviteDTO.getPracticeName());
        invite.setTime(patientInviteDTO.getCreated());
        return invite;
    }

    public static Invite convertInvite(InboxItem inboxItem) {
        Invite invite = new Invite();
        invite.setInboxItemType(INVITE);
        invite.setInboxItemTypeDescription("Invite");
        // Reads getMessage() without a check, so an item whose message was set to null throws
        // here.
        invite.setRecipientName(inboxItem.getMessage().getPatient());
        invite.setSenderName(inboxItem.getMessage().getPracticeName());
        invite.setTime(inboxItem.getMessage().getCreated());
        return invite;
    }

    /**
     * Same fields as the InboxItem overload below, read straight from an InboxQuestionnaire.
     */
    public static Invite convertQuestionnaire(InboxQuestionnaire inboxQuestionnaire) {
        Invite invite = new Invite();
        invite.setInboxItemType(QUESTIONNAIRE);
        invite.setInboxItemTypeDescription(inboxQuestionnaire.getQuestionnaireName());
        invite.setRecipientName(inboxQuestionnaire.getPatientName());
        invite.setSenderName(inboxQuestionnaire.getPracticeName());
        invite.setTime(inboxQuestionnaire.getCreated());
        return invite;
    }
    /**
     * Unlike convertInvite this reads patientName and questionnaireName; convertToInboxItem sets
     * neither, so both come out null for items it built.
     */
    public static Invite convertQuestionnaire(InboxItem inboxQuestionnaire) {
        Invite invite = new Invite();
        invite.setInboxItemType(QUESTIONNAIRE);
        invite.setInboxItemTypeDescription(inboxQuestionnaire.getMessage().getQuestionnaireName());
        invite.setRecipientName(inboxQuestionnaire.getMessage().getPatientName());
        invite.setSenderName(inboxQuestionnaire.getMessage().getPracticeName());
        invite.setTime(inboxQuestionnaire.getMessage().getCreated());
        return invite;
    }
    public static Invite convertPreAdmission(InboxItem inboxItem) {
        Invite invite = new Invite();
        invite.setInboxItemType(PREADMISSION);
        invite.setInboxItemTypeDescription("Preadmission");
        invite.setRecipientName(inboxItem.getMessage().getPatient());
        // The sender is the admitting practice rather than practiceName, and the time comes from
        // the item date rather than the message's created value.
        invite.setSenderName(inboxItem.getMessage().getAdmittingPractice());
        invite.setTime(inboxItem.getDate());
        return invite;
    }
    public static Invite convertSurvey(InboxItem inboxItem) {
        Invite invite = new Invite();
        invite.setInboxItemType(SURVEY);
        // Surveys take their description from the message subject, which convertToInboxItem does
        // not copy, so it is null for items built there.
        invite.setInboxItemTypeDescription(inboxItem.getMessage().getSubject());
        invite.setRecipientName(inboxItem.getMessage().getPatient());
        invite.setSenderName(inboxItem.getMessage().getPracticeName());
        invite.setTime(inboxItem.getDate());
        return invite;
    }
    /**
     * Reads the same fields as convertSurvey and differs only in the MESSAGE_HTML kind.
     */
    public static Invite convertMessageHtml(InboxItem inboxItem) {
        Invite invite = new Invite();
        invite.setInboxItemType(MESSAGE_HTML);
        invite.setInboxItemTypeDescription(inboxItem.getMessage().getSubject());
        invite.setRecipientName(inboxItem.getMessage().getPatient());
        invite.setSenderName(inboxItem.getMessage().getPracticeName());
        invite.setTime(inboxItem.getDate());
        return invite;
    }
}
