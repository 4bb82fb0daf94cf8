/*
 * Holds the details of an accepted invite as a plain mutable bean, with one getter and setter per
 * field and no validation. Both dates are kept as unparsed strings. Unlike InboxItem and Message
 * it is not Serializable, so it cannot be put into a Bundle or Intent as a Serializable extra.
 */
package dotslash.unified_demographics.models;

public class AcceptedInvite {
    private String date;
    private String termsDate;
    private String type;
    private String provenanceReference;
    private String hash;
    /**
     * Boxed, so it stays null until set.
     */
    private Integer consentId;
    private String visitNumber;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTermsDate() {
        return termsDate;
    }

    public void setTermsDate(String termsDate) {
        this.termsDate = termsDate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProvenanceReference() {
        return provenanceReference;
    }

    public void setProvenanceReference(String provenanceReference) {
        this.provenanceReference = provenanceReference;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public Integer getConsentId() {
        return consentId;
    }

    public void setConsentId(Integer consentId) {
        this.consentId = consentId;
    }

    public String getVisitNumber() {
        return visitNumber;
    }

    public void setVisitNumber(String visitNumber) {
        this.visitNumber = visitNumber;
    }
}
