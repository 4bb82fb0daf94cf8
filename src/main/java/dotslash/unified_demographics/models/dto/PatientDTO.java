/*
 * Plain bean of a patient's id and names, with a getter and setter per field and, unlike the
 * questionnaire DTOs beside it, not Serializable.
 */
package dotslash.unified_demographics.models.dto;

/**
 * A patient's minimal details (PatientApi.getPatientMinimalDetails).
 */
public class PatientDTO {
    private Long id;
    private String firstname;
    private String lastname;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }

    public String getFirstname() { return firstname; }
    public void setFirstname(String firstname) { this.firstname = firstname; }

    public String getLastname() { return lastname; }
    public void setLastname(String lastname) { this.lastname = lastname; }
}
