package io.swagger.client.model;

/**
 * Type of questionnaire
 */
public enum QuestionnaireType {
    /**
     * Default questionnaire
     */
    DEFAULT,
    /**
     * Adhoc questionnaire
     */
    ADHOC,
    /**
     * Pre-admission forms
     */
    PRE_ADMISSION
}
