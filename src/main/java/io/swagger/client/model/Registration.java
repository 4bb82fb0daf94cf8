/*
 * Gathers the strings of a sign-up request, each set through its own setter before the object is
 * sent.
 */
package io.swagger.client.model;

/**
 * Body of RegistrationApi.register. type is a UserTypeEnum name ("PATIENT"); the server gives the
 * username.
 */
public class Registration {
    /**
     * AppTestCase.signedInUser sets a random UUID address here, so each test run creates a new
     * account.
     */
    private String emailAddress;
    private String cellularNumber;
    /**
     * Plain text until sent; User.setUser removes the password only from the copy it stores.
     */
    private String password;
    private String type;
    /**
     * May stay null: AppTestCase.signedInUser registers without an invite code.
     */
    private String inviteCode;

    public String getEmailAddress() { return emailAddress; }
    public void setEmailAddress(String emailAddress) { this.emailAddress = emailAddress; }

    public String getCellularNumber() { return cellularNumber; }
    public void setCellularNumber(String cellularNumber) { this.cellularNumber = cellularNumber; }

    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getInviteCode() { return inviteCode; }
    public void setInviteCode(String inviteCode) { this.inviteCode = inviteCode; }
}
