package io.swagger.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * A person: the patient, a main member or a guarantor. dob is dd-MM-yyyy; gender is MALE or FEMALE;
 * identityType is IDDOC (idNumber), PASSPORT (passportNumber and passportCountry) or UNKNOWN.
 * Part of a Patient, stored by Sugar with it; its Sugar row id stays on this device (not in JSON).
 */
@JsonIgnoreProperties({"id"})
public class Person extends SugarRecord implements Serializable, Comparable<Person> {
    /** Styles of getDisplayName: casual is the first name, full is first name and last name. */
    public static final int casual = 0, full = 1;

    private String firstname;
    private String lastname;
    private String initials;
    private Title title;
    private String idNumber;
    private String identityType;
    private String passportNumber;
    private Country passportCountry;
    private String dob;
    private Integer age;
    private String gender;
    private EmploymentStatus employmentStatus;
    private String occupation;
    private String previousOccupation;

    public String getFirstname() { return firstname; }
    public void setFirstname(String firstname) { this.firstname = firstname; }

    public String getLastname() { return lastname; }
    public void setLastname(String lastname) { this.lastname = lastname; }

    public String getInitials() { return initials; }
    public void setInitials(String initials) { this.initials = initials; }

    public Title getTitle() { return title; }
    public void setTitle(Title title) { this.title = title; }

    public String getIdNumber() { return idNumber; }
    public void setIdNumber(String idNumber) { this.idNumber = idNumber; }

    public String getIdentityType() { return identityType; }
    public void setIdentityType(String identityType) { this.identityType = identityType; }

    public String getPassportNumber() { return passportNumber; }
    public void setPassportNumber(String passportNumber) { this.passportNumber = passportNumber; }

    public Country getPassportCountry() { return passportCountry; }
    public void setPassportCountry(Country passportCountry) { this.passportCountry = passportCountry; }

    public String getDob() { return dob; }
    public void setDob(String dob) { this.dob = dob; }

    public Integer getAge() { return age; }
    public void setAge(Integer age) { this.age = age; }

    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }

    public EmploymentStatus getEmploymentStatus() { return employmentStatus; }
    public void setEmploymentStatus(EmploymentStatus employmentStatus) { this.employmentStatus = employmentStatus; }

    public String getOccupation() { return occupation; }
    public void setOccupation(String occupation) { this.occupation = occupation; }

    public String getPreviousOccupation() { return previousOccupation; }
    public void setPreviousOccupation(String previousOccupation) { this.previousOccupation = previousOccupation; }

    /** The name to show: casual gives the first name (the last name when there is none), full both names. */
    public String getDisplayName(int style) {
        String first = firstname == null ? "" : firstname.trim(), last = lastname == null ? "" : lastname.trim();
        if (style == casual && !first.isEmpty())
            return first;
        return (first + " " + last).trim();
    }

    /** Orders by last name, then first name, ignoring case; missing names sort first. */
    @Override
    public int compareTo(Person other) {
        int c = compare(lastname, other.lastname);
        return c != 0 ? c : compare(firstname, other.firstname);
    }

    private static int compare(String a, String b) {
        return (a == null ? "" : a).compareToIgnoreCase(b == null ? "" : b);
    }

    /**
     * Complete when it has a first name, last name, initials and title, and an identity: an ID number,
     * or a passport number with its country (a patient may instead be of UNKNOWN identity type).
     * A patient (not a related person) also needs a date of birth, a gender and a complete
     * employment status.
     */
    public static boolean isComplete(Person person, boolean isRelatedPerson) {
        if (person == null || isEmpty(person.firstname) || isEmpty(person.lastname) || isEmpty(person.initials) || person.title == null)
            return false;
        boolean identified = !isEmpty(person.idNumber) || !isEmpty(person.passportNumber) && person.passportCountry != null
                || !isRelatedPerson && "UNKNOWN".equals(person.identityType);
        if (!identified)
            return false;
        return isRelatedPerson || !isEmpty(person.dob) && !isEmpty(person.gender) && EmploymentStatus.isComplete(person.employmentStatus);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Saves the parts first, so each has its row id when Sugar writes this row's reference to it. */
    @Override
    public long save() {
        if (title != null)
            title.save();
        if (passportCountry != null)
            passportCountry.save();
        if (employmentStatus != null)
            employmentStatus.save();
        return super.save();
    }
}
