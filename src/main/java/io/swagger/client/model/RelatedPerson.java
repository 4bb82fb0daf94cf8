package io.swagger.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * The patient's emergency contact.
 * Part of a Patient, stored by Sugar with it; its Sugar row id stays on this device (not in JSON).
 */
@JsonIgnoreProperties({"id"})
public class RelatedPerson extends SugarRecord implements Serializable {
    private String firstname;
    private String lastname;
    private Phone phone;
    private Relationship relationship;

    public String getFirstname() { return firstname; }
    public void setFirstname(String firstname) { this.firstname = firstname; }

    public String getLastname() { return lastname; }
    public void setLastname(String lastname) { this.lastname = lastname; }

    public Phone getPhone() { return phone; }
    public void setPhone(Phone phone) { this.phone = phone; }

    public Relationship getRelationship() { return relationship; }
    public void setRelationship(Relationship relationship) { this.relationship = relationship; }

    /** Saves the parts first, so each has its row id when Sugar writes this row's reference to it. */
    @Override
    public long save() {
        if (phone != null)
            phone.save();
        if (relationship != null)
            relationship.save();
        return super.save();
    }
}
