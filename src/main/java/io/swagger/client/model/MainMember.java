package io.swagger.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * The main member of the patient's medical aid, when that is not the patient.
 * Part of a Patient, stored by Sugar with it; its Sugar row id stays on this device (not in JSON).
 */
@JsonIgnoreProperties({"id"})
public class MainMember extends SugarRecord implements Serializable {
    private Person person;
    private Employer employer;
    private Phone phone;
    private Email email;
    private Address residentialAddress;
    private Address postalAddress;

    public Person getPerson() { return person; }
    public void setPerson(Person person) { this.person = person; }

    public Employer getEmployer() { return employer; }
    public void setEmployer(Employer employer) { this.employer = employer; }

    public Phone getPhone() { return phone; }
    public void setPhone(Phone phone) { this.phone = phone; }

    public Email getEmail() { return email; }
    public void setEmail(Email email) { this.email = email; }

    public Address getResidentialAddress() { return residentialAddress; }
    public void setResidentialAddress(Address residentialAddress) { this.residentialAddress = residentialAddress; }

    public Address getPostalAddress() { return postalAddress; }
    public void setPostalAddress(Address postalAddress) { this.postalAddress = postalAddress; }

    /** Saves the parts first, so each has its row id when Sugar writes this row's reference to it. */
    @Override
    public long save() {
        if (person != null)
            person.save();
        if (employer != null)
            employer.save();
        if (phone != null)
            phone.save();
        if (email != null)
            email.save();
        if (residentialAddress != null)
            residentialAddress.save();
        if (postalAddress != null)
            postalAddress.save();
        return super.save();
    }
}
