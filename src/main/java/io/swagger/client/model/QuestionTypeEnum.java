package io.swagger.client.model;

/**
 * Type of question supported
 */
public enum QuestionTypeEnum {
    /**
     * TextField
     */
    TEXTFIELD,
    /**
     * Textarea
     */
    TEXTAREA,
    /**
     * MultipleChoice
     */
    MULTIPLECHOICE,
    /**
     * Checkbox
     */
    CHECKBOX,
    /**
     * Dropdown
     */
    DROPDOWN,
    /**
     * Date Question
     */
    DATE
}
