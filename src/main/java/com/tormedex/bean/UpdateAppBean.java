/*
 * Carries the update-check response fields as strings; VersionUpdateDialog reads the version, the
 * URL and updateDesc from it.
 */
package com.tormedex.bean;

/** Answer of the update check (102). */
public class UpdateAppBean extends PublicResBean {
    /** "0" = a newer version exists. */
    public String existNewVersion;
    public String updateVersion;
    public String updateURL;
    /** "1" = forced, "0"/"2"/"3" = optional. */
    public String mustUpdate;
    public String updateDesc;
    public String activityLastModify;
    public String awardStatus;

    /**
     * This getter has no get prefix, unlike the others, and returns the raw flag string unchanged.
     */
    public String existNewVersion() {
        return existNewVersion;
    }

    public String getUpdateVersion() {
        return updateVersion;
    }

    public String getUpdateURL() {
        return updateURL;
    }

    public String getMustUpdate() {
        return mustUpdate;
    }

    public String getActivityLastModify() {
        return activityLastModify;
    }

    public String getAwardStatus() {
        return awardStatus;
    }
}
