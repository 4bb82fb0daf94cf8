package org.wordpress.passcodelock;

/**
 * Callbacks notified of the result of passcode lock authentication.
 */
public abstract class PasscodeCallbacks {

    /**
     * Called when passcode lock authentication was successful.
     */
    public abstract void onAuthenticationSuccess();

    /**
     * Called when passcode lock authentication was NOT successful.
     */
    public abstract void onAuthenticationFailure();
}
