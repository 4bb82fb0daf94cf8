/*
 * Lists the four kinds of edit screen as serializable enum constants.
 */
package dotslash.unified_demographics.enums;

import java.io.Serializable;

public enum EditScreenType implements Serializable {
    PERSONAL_DETAILS,
    CONTACT_DETAILS,
    MEDICAL_INSURANCE,
    PAYMENT_INFORMATION
}
