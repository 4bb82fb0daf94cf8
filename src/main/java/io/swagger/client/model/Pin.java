/*
 * Carries a username and a PIN as plain strings.
 */
package io.swagger.client.model;

/**
 * Body of SecurityApi.authenticatePin.
 */
public class Pin {
    private String username;
    /**
     * A String, so leading zeros in the PIN are kept.
     */
    private String pin;

    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }

    public String getPin() { return pin; }
    public void setPin(String pin) { this.pin = pin; }
}
