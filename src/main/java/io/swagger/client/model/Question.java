/*
 * Holds a question's id, number and compulsory flag, each field read and set through its own
 * accessor pair.
 */
package io.swagger.client.model;

import java.io.Serializable;

/**
 * The question an answer belongs to, as QuestionnaireShortAnswer carries it.
 */
public class Question implements Serializable {
    private Long id;
    private Integer number;
    /**
     * Boolean, not boolean: null means the flag was not given, and unboxing a null throws
     * NullPointerException.
     */
    private Boolean compulsory;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }

    public Integer getNumber() { return number; }
    public void setNumber(Integer number) { this.number = number; }

    public Boolean getCompulsory() { return compulsory; }
    public void setCompulsory(Boolean compulsory) { this.compulsory = compulsory; }
}
