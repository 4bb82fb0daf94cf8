package io.swagger.client.model;

/**
 * Type of user
 */
public enum UserTypeEnum {
    /**
     * Patient
     */
    PATIENT,
    /**
     * Jackson matches constants by exact name; renaming changes accepted values.
     */
    HCP,
    HCA,
    /**
     * Organisation admin
     */
    ORG_ADMIN
}
