package io.swagger.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * An email address. Its getter is Address(), as the app calls it; JSON names it "address".
 * Part of a Patient, stored by Sugar with it; its Sugar row id stays on this device (not in JSON).
 */
@JsonIgnoreProperties({"id"})
public class Email extends SugarRecord implements Serializable {
    @JsonProperty("address")
    private String address;

    public String Address() { return address; }
    public void setAddress(String address) { this.address = address; }

    /** Complete when its address looks like name@domain. */
    public static boolean isComplete(Email email) {
        return email != null && email.address != null && email.address.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }
}
