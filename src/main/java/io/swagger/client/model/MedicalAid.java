package io.swagger.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * The patient's medical aid: scheme, plan and membership number, and its main member when the
 * patient is not the main member.
 * Part of a Patient, stored by Sugar with it; its Sugar row id stays on this device (not in JSON).
 */
@JsonIgnoreProperties({"id"})
public class MedicalAid extends SugarRecord implements Serializable {
    private String scheme;
    private String plan;
    private String membershipNumber;
    private Boolean patientIsMainMember;
    private MainMember mainMember;

    public String getScheme() { return scheme; }
    public void setScheme(String scheme) { this.scheme = scheme; }

    public String getPlan() { return plan; }
    public void setPlan(String plan) { this.plan = plan; }

    public String getMembershipNumber() { return membershipNumber; }
    public void setMembershipNumber(String membershipNumber) { this.membershipNumber = membershipNumber; }

    public Boolean getPatientIsMainMember() { return patientIsMainMember; }
    public void setPatientIsMainMember(Boolean patientIsMainMember) { this.patientIsMainMember = patientIsMainMember; }

    public MainMember getMainMember() { return mainMember; }
    public void setMainMember(MainMember mainMember) { this.mainMember = mainMember; }

    /** Saves the parts first, so each has its row id when Sugar writes this row's reference to it. */
    @Override
    public long save() {
        if (mainMember != null)
            mainMember.save();
        return super.save();
    }
}
