/*
 * Holds one patient's details for a selection list, including personal data, contacts, addresses,
 * funding and guarantor information and a completeness flag. Every field starts null, and the
 * one-line accessors store and return values without checks or copies. Ordering looks only at the
 * completeness flag, so sorting puts incomplete items ahead of complete ones.
 */
package dotslash.unified_demographics.models;

import androidx.annotation.NonNull;

import io.swagger.client.model.Address;
import io.swagger.client.model.Employer;
import io.swagger.client.model.FamilyDoctor;
import io.swagger.client.model.Guarantor;
import io.swagger.client.model.MedicalAid;
import io.swagger.client.model.Person;
import io.swagger.client.model.Phone;
import io.swagger.client.model.Referrer;
import io.swagger.client.model.RelatedPerson;

/**
 * compareTo ignores every field except complete, so two different patients with the same flag
 * compare as equal; a stable sort such as Collections.sort keeps them in their input order.
 */
public class SelectPatientItem implements Comparable<SelectPatientItem>{
    private Long id = null;
    private Person person = null;
    private MedicalAid medicalAid = null;
    /**
     * Home, cell and work numbers are separate slots, and any of them may be null.
     */
    private Phone homePhone = null;
    private Phone cellPhone = null;
    private Phone workPhone = null;
    /**
     * Postal and residential addresses are held apart; nothing here copies one into the other.
     */
    private Address postalAddress = null;
    private Address residentialAddress = null;
    private Employer employer = null;
    private RelatedPerson emergencyContact = null;
    private FamilyDoctor familyDoctor = null;
    private Referrer referrer = null;
    /**
     * The guarantor object and the guarantorType string are set independently, so nothing keeps
     * them consistent.
     */
    private Guarantor guarantor = null;
    /**
     * funderType, guarantorType and fundingDetails are free strings; no values are checked here.
     */
    private String funderType = null;
    private String guarantorType = null;
    private String fundingDetails = null;
    /**
     * Only the link is stored; nothing here loads the image.
     */
    private String avatarUrl = null;
    /**
     * Boxed so it can stay unset; compareTo treats null as false.
     */
    private Boolean complete = null;

    public Long getId() {return id; }

    public void setId(Long id) {this.id = id; }

    public Person getPerson() {return person; }

    public void setPerson(Person person) {this.person = person; }

    public MedicalAid getMedicalAid() {return medicalAid; }

    public void setMedicalAid(MedicalAid medicalAid) {this.medicalAid = medicalAid; }

    public Phone getHomePhone() {return homePhone; }

    public void setHomePhone(Phone homePhone) {this.homePhone = homePhone; }

    public Phone getCellPhone() {return cellPhone; }

    public void setCellPhone(Phone cellPhone) {this.cellPhone = cellPhone; }

    public Phone getWorkPhone() {return workPhone; }

    public void setWorkPhone(Phone workPhone) {this.workPhone = workPhone; }

    public Address getPostalAddress() { return postalAddress; }

    public void setPostalAddress(Address postalAddress) { this.postalAddress = postalAddress; }

    public Address getResidentialAddress() {return residentialAddress; }

    public void setResidentialAddress(Address residentialAddress) { this.residentialAddress = residentialAddress; }

    public Employer getEmployer() {return employer; }

    public void setEmployer(Employer employer) { this.employer = employer; }

    public RelatedPerson getEmergencyContact() {return emergencyContact; }

    public void setEmergencyContact(RelatedPerson emergencyContact) { this.emergencyContact = emergencyContact; }

    public FamilyDoctor getFamilyDoctor() { return familyDoctor; }

    public void setFamilyDoctor(FamilyDoctor familyDoctor) {this.familyDoctor = familyDoctor; }

    public Referrer getReferrer() { return referrer; }

    public void setReferrer(Referrer referrer) {this.referrer = referrer; }

    public Guarantor getGuarantor() {return guarantor; }

    public void setGuarantor(Guarantor guarantor) { this.guarantor = guarantor; }

    public String getFunderType() {return funderType; }

    public void setFunderType(String funderType) {this.funderType = funderType; }

    public String getGuarantorType() { return guarantorType; }

    public void setGuarantorType(String guarantorType) { this.guarantorType = guarantorType; }

    public String getFundingDetails() {return fundingDetails; }

    public void setFundingDetails(String fundingDetails) {this.fundingDetails = fundingDetails; }

    public String getAvatarUrl() {return avatarUrl; }

    public void setAvatarUrl(String avatarUrl) {this.avatarUrl = avatarUrl; }

    public Boolean getComplete() {return complete; }

    public void setComplete(Boolean complete) {this.complete = complete; }

    /**
     * Worked cases: incomplete against complete gives Boolean.compare(false, true) = -1, and null
     * against false gives 0; the argument itself must not be null.
     */
    @Override
    public int compareTo(@NonNull SelectPatientItem patient) {
        // Incomplete items sort first; an unset flag counts as incomplete.
        return Boolean.compare(Boolean.TRUE.equals(complete), Boolean.TRUE.equals(patient.getComplete()));
    }
}
