package io.swagger.client.model;

/**
 * Type of terms
 */
public enum TermsTypeEnum {
    /**
     * PDF based terms
     */
    PDF,
    /**
     * HTML based terms
     */
    HTML
}
