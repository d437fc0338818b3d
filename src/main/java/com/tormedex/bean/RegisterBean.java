/*
 * Extends UpdateAppBean, and fill walks superclasses, so one fill call sets both the account
 * fields here and the update fields declared there. Every value here is kept as text, numbers such
 * as remainSum included.
 */
package com.tormedex.bean;

/** Answer of register (101): the user's id and account, plus the update check's fields. */
public class RegisterBean extends UpdateAppBean {
    public String basicUrl;
    public String phoneNum;
    public String rversion;
    public String userId;
    public String reloadNumM;
    public String reloadNumS;
    public String channelFee;
    public String remainSum;
    /**
     * The key is spelled "pirceUnit" as written; fill matches it exactly.
     */
    public String pirceUnit;
    public String levelNo;
    public String levelName;

    public String getRversion() {
        return rversion;
    }

    public String getUserId() {
        return userId;
    }

    public String getReloadNumM() {
        return reloadNumM;
    }

    public String getReloadNumS() {
        return reloadNumS;
    }

    public String getChannelFee() {
        return channelFee;
    }

    public String getRemainSum() {
        return remainSum;
    }

    public String getPirceUnit() {
        return pirceUnit;
    }

    public String getLevelNo() {
        return levelNo;
    }

    public String getLevelName() {
        return levelName;
    }
}
