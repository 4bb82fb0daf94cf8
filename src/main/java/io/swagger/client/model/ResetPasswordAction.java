package io.swagger.client.model;

/**
 * Body of SecurityApi.processReset: a reset token with the new password.
 */
public class ResetPasswordAction {
    private String token;
    private String password;

    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }

    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
}
