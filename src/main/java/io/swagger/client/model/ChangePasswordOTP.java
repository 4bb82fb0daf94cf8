package io.swagger.client.model;

/**
 * Body of PatientApi.processResetWithOtp: the one-time PIN sent for a password reset, with the
 * new password.
 */
public class ChangePasswordOTP {
    private String username;
    private String otp;
    private String password;

    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }

    public String getOtp() { return otp; }
    public void setOtp(String otp) { this.otp = otp; }

    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
}
