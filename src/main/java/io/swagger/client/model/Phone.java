package io.swagger.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * A phone number.
 * Part of a Patient, stored by Sugar with it; its Sugar row id stays on this device (not in JSON).
 */
@JsonIgnoreProperties({"id"})
public class Phone extends SugarRecord implements Serializable {
    private String number;

    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }

    /** Complete when its number holds at least 10 digits. */
    public static boolean isComplete(Phone phone) {
        return phone != null && phone.number != null && cleanPhoneNumber(phone.number).replace("+", "").length() >= 10;
    }

    /** The number without spaces, dashes, brackets or dots: its digits, after a leading "+" if it had one. */
    public static String cleanPhoneNumber(String number) {
        String digits = number.replaceAll("[^0-9]", "");
        return number.trim().startsWith("+") ? "+" + digits : digits;
    }
}
