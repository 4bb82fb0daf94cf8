/*
 * Wraps one inbox entry, made of a type, a Message and a date string, as a Serializable object.
 * convertToInboxItem builds one from a PatientInviteDTO by copying the DTO's fields into a new
 * Message and choosing the type from the DTO's message type string.
 */
package dotslash.unified_demographics.models;

import dotslash.unified_demographics.enums.InboxItemType;

import io.swagger.client.model.PatientInviteDTO;

import java.io.Serializable;

public class InboxItem implements Serializable {
    InboxItemType type;
    Message message;
    String date;

    /**
     * Starts with an empty Message so getMessage is non-null on a fresh item; convertToInboxItem
     * replaces it anyway.
     */
    public InboxItem() {
        this.message = new Message();
    }

    public InboxItem(InboxItemType type, Message message, String date) {
        this.type = type;
        this.message = message;
        this.date = date;
    }

    public InboxItemType getType() {
        return type;
    }

    public void setType(InboxItemType type) {
        this.type = type;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public static InboxItem convertToInboxItem(PatientInviteDTO patientInviteDTO) {
        InboxItem inboxItem = new InboxItem();
        Message message = new Message();
        // The DTO's Long id is narrowed to int, so ids beyond the int range lose their high bits,
        // and a null id throws.
        message.setId(patientInviteDTO.getId().intValue());
        message.setInviteCode(patientInviteDTO.getInviteCode());
        message.setPatient(patientInviteDTO.getPatient());
        message.setPatientId(patientInviteDTO.getPatientId());
        message.setPatientDOB(patientInviteDTO.getPatientDOB());
        message.setPracticeName(patientInviteDTO.getPracticeName());
        message.setPracticeNumber(patientInviteDTO.getPracticeNumber());
        message.setCreated(patientInviteDTO.getCreated());
        message.setStatus(patientInviteDTO.getStatus());
        message.setCreateNewPatient(patientInviteDTO.getCreateNewPatient());
        message.setPractice(patientInviteDTO.getPractice());
        message.setQuestionnaires(patientInviteDTO.getQuestionnaires());
        message.setBody(patientInviteDTO.getBody());
        // Matching ignores case, so "Survey" gives SURVEY; a null type throws, and any type not
        // listed falls back to PATIENT_INVITE.
        switch (patientInviteDTO.getMessageType().toLowerCase()){
            case "invite":
                inboxItem.setType(InboxItemType.PATIENT_INVITE);
                break;
            case "message":
                inboxItem.setType(InboxItemType.PATIENT_QUESTIONNAIRE);
                break;
            case "preadmission":
                inboxItem.setType(InboxItemType.PATIENT_PREADMISSION);
                break;
            case "survey":
                inboxItem.setType(InboxItemType.SURVEY);
                break;
            case "message_html":
                inboxItem.setType(InboxItemType.MESSAGE);
                break;
            default:
                inboxItem.setType(InboxItemType.PATIENT_INVITE);
        }
        // Message fields the DTO does not fill here, such as subject, patientName and
        // admittingPractice, stay null.
        inboxItem.setMessage(message);
        // The item date equals the message's created value, so readers of either get the same
        // time.
        inboxItem.setDate(patientInviteDTO.getCreated());
        return inboxItem;
    }

}
