package io.swagger.client.model;

/**
 * Body of SecurityApi.requestReset: the account whose password is to be reset.
 */
public class ResetPasswordRequest {
    private String username;

    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
}
