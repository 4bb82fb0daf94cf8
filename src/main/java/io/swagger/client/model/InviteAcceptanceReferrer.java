/*
 * Holds the referrer's name and phone and the ids of a referring patient or practice, each field
 * read and written through its own getter and setter.
 */
package io.swagger.client.model;

import java.io.Serializable;

/**
 * Who referred the patient to the practice that invited them.
 */
public class InviteAcceptanceReferrer implements Serializable {
    private String name;
    /**
     * Boxed Long, so null means no referring patient id was given; practiceId works the same way.
     */
    private Long patientId;
    private Long practiceId;
    private Phone phone;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public Long getPatientId() { return patientId; }
    public void setPatientId(Long patientId) { this.patientId = patientId; }

    public Long getPracticeId() { return practiceId; }
    public void setPracticeId(Long practiceId) { this.practiceId = practiceId; }

    public Phone getPhone() { return phone; }
    public void setPhone(Phone phone) { this.phone = phone; }
}
