package io.swagger.client.model;

/**
 * Proof that a user answered a patient's verification questions (passed between PatientApi calls).
 */
public class VerificationToken {
    private String token;

    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
}
