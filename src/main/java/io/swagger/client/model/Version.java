/*
 * Holds update advice: a should-update flag, a force-update flag, a target version name and a
 * target build number. The four-argument constructor fills every field, while the no-argument one
 * leaves all four null.
 */
package io.swagger.client.model;

import java.io.Serializable;

public class Version  implements Serializable {

    /**
     * All four are boxed and default to null, so unboxing any of them before it is set throws
     * NullPointerException.
     */
    private Boolean shouldUpdate = null;
    private Boolean forceUpdate = null;
    private String toVersionName = null;
    private Integer toBuildNumber = null;

    public Version() {
    }

    public Version(Boolean shouldUpdate, Boolean forceUpdate, String toVersionName, Integer toBuildNumber) {
        this.shouldUpdate = shouldUpdate;
        this.forceUpdate = forceUpdate;
        this.toVersionName = toVersionName;
        this.toBuildNumber = toBuildNumber;
    }

    public Boolean getShouldUpdate() {
        return shouldUpdate;
    }

    public void setShouldUpdate(Boolean shouldUpdate) {
        this.shouldUpdate = shouldUpdate;
    }

    public Boolean getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(Boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getToVersionName() {
        return toVersionName;
    }

    public void setToVersionName(String toVersionName) {
        this.toVersionName = toVersionName;
    }

    public Integer getToBuildNumber() {
        return toBuildNumber;
    }

    public void setToBuildNumber(Integer toBuildNumber) {
        this.toBuildNumber = toBuildNumber;
    }
}
