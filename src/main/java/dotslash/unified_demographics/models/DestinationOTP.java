/*
 * Holds one destination entry: a Long id, contact info that is stored already masked, and a
 * contact type string; a plain bean whose fields all start null.
 */
package dotslash.unified_demographics.models;

public class DestinationOTP {
    private Long id;

    private String maskedContactInfo;

    private String contactType;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMaskedContactInfo() {
        return maskedContactInfo;
    }

    public void setMaskedContactInfo(String maskedContactInfo) {
        this.maskedContactInfo = maskedContactInfo;
    }

    public String getContactType() {
        return contactType;
    }

    public void setContactType(String contactType) {
        this.contactType = contactType;
    }
}
