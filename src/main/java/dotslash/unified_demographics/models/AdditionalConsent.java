/*
 * Pairs a practice id and a message with a consented flag as a Serializable bean so it can travel
 * in a Bundle; the package-private fields default to 0, null and false.
 */
package dotslash.unified_demographics.models;

import java.io.Serializable;

public class AdditionalConsent implements Serializable {
    int practiceId;
    String message;
    boolean consented;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getPracticeId() {
        return practiceId;
    }

    public void setPracticeId(int practiceId) {
        this.practiceId = practiceId;
    }

    public boolean isConsented() {
        return consented;
    }

    public void setConsented(boolean consented) {
        this.consented = consented;
    }
}
