/*
 * Holds a questionnaire's id, name and whether it is complete.
 */
package io.swagger.client.model;

import java.io.Serializable;

/**
 * A questionnaire that comes with an invite.
 */
public class Questionnaire implements Serializable {
    private Long id;
    private String name;
    private Boolean complete;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    /**
     * May be null, so Boolean.TRUE.equals(getComplete()) avoids unboxing a null.
     */
    public Boolean getComplete() { return complete; }
    public void setComplete(Boolean complete) { this.complete = complete; }
}
