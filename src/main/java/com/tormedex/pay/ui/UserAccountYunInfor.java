/*
 * Account data serialized into ShenfuActivity's "userAccount" extra.
 */
package com.tormedex.pay.ui;

import java.io.Serializable;

/** 注册后身份验证用的账号信息. */
public class UserAccountYunInfor implements Serializable {
    public static final int ACCOUNT_ACTION_RDO = 1;
    public static final int ACCOUNT_ACTION_SDOPEN = 2;
    public String uname;
    public String pwd;
    public String verifyNum;
    /**
     * One of the ACCOUNT_ACTION_ constants.
     */
    public int accountAction;
}
