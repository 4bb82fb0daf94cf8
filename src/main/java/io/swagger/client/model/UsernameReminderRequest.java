/*
 * Holds just the email address a username reminder is requested for.
 */
package io.swagger.client.model;

/**
 * Body of SecurityApi.requestUsernameReminder.
 */
public class UsernameReminderRequest {
    private String email;

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
}
