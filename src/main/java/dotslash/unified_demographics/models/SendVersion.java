/*
 * Holds an app's identifier, package name, version name and build number as a mutable bean, filled
 * through the four-argument constructor or the setters and read back unchanged through the
 * getters.
 */
package dotslash.unified_demographics.models;

public class SendVersion {
    private String  appGuid = null;
    private String  appPackageName = null;
    private String  appVersionName = null;
    /**
     * Boxed Integer, so an unset build number stays null rather than defaulting to zero.
     */
    private Integer appBuildNumber = null;

    /**
     * Leaves every field null until the setters fill them.
     */
    public SendVersion() {

    }

    public SendVersion(String appGuid, String appPackageName, String appVersionName, Integer appBuildNumber) {
        this.appGuid = appGuid;
        this.appPackageName = appPackageName;
        this.appVersionName = appVersionName;
        this.appBuildNumber = appBuildNumber;
    }

    public String getAppGuid() {
        return appGuid;
    }

    public void setAppGuid(String appGuid) {
        this.appGuid = appGuid;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public Integer getAppBuildNumber() {
        return appBuildNumber;
    }

    public void setAppBuildNumber(Integer appBuildNumber) {
        this.appBuildNumber = appBuildNumber;
    }
}
