package io.swagger.client.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * A street or postal address, of a patient or of the user's address book. addressId is the
 * server's id, read from and written to the JSON key "id" (as Patient does with patientId), and is
 * kept apart from the local row id that SugarRecord assigns when a Patient is saved with it.
 */
public class Address extends SugarRecord implements Serializable {
    private Integer addressId;
    private String line1;
    private String line2;
    private String suburb;
    private String city;
    private String postalCode;
    /** Whether a list row shows the whole address; not stored or sent. */
    private transient boolean expanded;

    public Address() {
    }

    public Address(String line1, String line2, String suburb, String city, String postalCode) {
        this.line1 = line1;
        this.line2 = line2;
        this.suburb = suburb;
        this.city = city;
        this.postalCode = postalCode;
    }

    @JsonProperty("id")
    public Integer getaddressId() { return addressId; }
    @JsonProperty("id")
    public void setAddressId(Integer addressId) { this.addressId = addressId; }

    public String getLine1() { return line1; }
    public void setLine1(String line1) { this.line1 = line1; }

    public String getLine2() { return line2; }
    public void setLine2(String line2) { this.line2 = line2; }

    public String getSuburb() { return suburb; }
    public void setSuburb(String suburb) { this.suburb = suburb; }

    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }

    public String getPostalCode() { return postalCode; }
    public void setPostalCode(String postalCode) { this.postalCode = postalCode; }

    @JsonIgnore
    public void setExpanded(boolean expanded) { this.expanded = expanded; }

    /** The non-empty parts joined by ", ": line 1, line 2, suburb, city, postal code. */
    @JsonIgnore
    public String getDisplayString() {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{line1, line2, suburb, city, postalCode})
            if (part != null && !part.trim().isEmpty())
                sb.append(sb.length() == 0 ? "" : ", ").append(part.trim());
        return sb.toString();
    }

    /** Complete when it has line 1, a city and a postal code. */
    public static boolean isComplete(Address address) {
        return address != null && !isEmpty(address.line1) && !isEmpty(address.city) && !isEmpty(address.postalCode);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
