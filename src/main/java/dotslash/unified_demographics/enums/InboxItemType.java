/*
 * Tags each inbox item with one of nine kinds; the archived inbox fragment lists six of them.
 */
package dotslash.unified_demographics.enums;

import java.io.Serializable;

public enum InboxItemType implements Serializable {
    SPECIAL_QUESTION_ANSWER,

    VERIFICATION_REQUEST,

    PRACTICE_USER_INVITE,

    SMS_FAILURE_PATIENT_INVITE,

    PATIENT_INVITE,

    PATIENT_PREADMISSION,

    PATIENT_QUESTIONNAIRE,

    SURVEY,

    MESSAGE
}
