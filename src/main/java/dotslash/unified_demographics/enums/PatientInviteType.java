/*
 * Pairs a new or existing patient with a new or existing user, giving four invite cases.
 */
package dotslash.unified_demographics.enums;

import java.io.Serializable;

public enum PatientInviteType implements Serializable {
    NEW_PATIENT_NEW_USER,

    EXISTING_PATIENT_NEW_USER,

    NEW_PATIENT_EXISTING_USER,

    EXISTING_PATIENT_EXISTING_USER
}
