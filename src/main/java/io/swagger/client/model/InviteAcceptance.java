package io.swagger.client.model;

import java.io.Serializable;

/**
 * Body of PatientApi.acceptPatientInvite: how the patient came to the practice.
 */
public class InviteAcceptance implements Serializable {
    private InviteAcceptanceReferrer referrer;

    public InviteAcceptanceReferrer getReferrer() { return referrer; }
    public void setReferrer(InviteAcceptanceReferrer referrer) { this.referrer = referrer; }
}
