package io.swagger.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * An employment status, a look-up entry; mnemonic is one of EMP, SEMP, UEMP, RET, MIN, OTH.
 * Part of a Patient, stored by Sugar with it; its Sugar row id stays on this device (not in JSON).
 */
@JsonIgnoreProperties({"id"})
public class EmploymentStatus extends SugarRecord implements Serializable {
    private String name;
    private String mnemonic;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getMnemonic() { return mnemonic; }
    public void setMnemonic(String mnemonic) { this.mnemonic = mnemonic; }

    /** Complete when it has a name and a mnemonic. */
    public static boolean isComplete(EmploymentStatus status) {
        return status != null && !isEmpty(status.name) && !isEmpty(status.mnemonic);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
