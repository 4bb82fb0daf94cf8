/*
 * Holds one device contact: id, name, photo, three phone numbers, email and an Address from the
 * generated client model, each behind a getter and setter.
 */
package dotslash.unified_demographics.models;

import android.graphics.Bitmap;
import io.swagger.client.model.Address;

/**
 * A phone-book contact, filled from the device's contacts.
 */
public class Contact {
    private String id;
    private String name;
    /**
     * Boxed Boolean, so it stays null until set, and unboxing it in a condition then throws a
     * NullPointerException.
     */
    private Boolean hasContactNumbers;
    /**
     * A Bitmap held in memory; the class is not Serializable, so a Contact cannot go into an
     * Intent as a Serializable extra.
     */
    private Bitmap profilePhoto;
    /**
     * Cell, home and work numbers are kept in separate fields, each null until set.
     */
    private String cell;
    private String homePhone;
    private String workPhone;
    private String email;
    private Address address;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public Boolean getHasContactNumbers() { return hasContactNumbers; }
    public void setHasContactNumbers(Boolean hasContactNumbers) { this.hasContactNumbers = hasContactNumbers; }

    public Bitmap getProfilePhoto() { return profilePhoto; }
    public void setProfilePhoto(Bitmap profilePhoto) { this.profilePhoto = profilePhoto; }

    public String getCell() { return cell; }
    public void setCell(String cell) { this.cell = cell; }

    public String getHomePhone() { return homePhone; }
    public void setHomePhone(String homePhone) { this.homePhone = homePhone; }

    public String getWorkPhone() { return workPhone; }
    public void setWorkPhone(String workPhone) { this.workPhone = workPhone; }

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }

    public Address getAddress() { return address; }
    public void setAddress(Address address) { this.address = address; }
}
