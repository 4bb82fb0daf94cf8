package io.swagger.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * An employer.
 * Part of a Patient, stored by Sugar with it; its Sugar row id stays on this device (not in JSON).
 */
@JsonIgnoreProperties({"id"})
public class Employer extends SugarRecord implements Serializable {
    private String name;
    private Phone phone;
    private Address address;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public Phone getPhone() { return phone; }
    public void setPhone(Phone phone) { this.phone = phone; }

    public Address getAddress() { return address; }
    public void setAddress(Address address) { this.address = address; }

    /** Saves the parts first, so each has its row id when Sugar writes this row's reference to it. */
    @Override
    public long save() {
        if (phone != null)
            phone.save();
        if (address != null)
            address.save();
        return super.save();
    }

    /** Complete when it has a name and a complete phone number. */
    public static boolean isComplete(Employer employer) {
        return employer != null && employer.name != null && !employer.name.trim().isEmpty() && Phone.isComplete(employer.phone);
    }
}
