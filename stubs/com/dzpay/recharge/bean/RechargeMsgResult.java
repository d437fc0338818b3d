// Stands in for the maker's recharge SDK (com.dzpay.recharge): a recharge result and its map keys.
package com.dzpay.recharge.bean;

import com.dzpay.bean.MsgResult;

public class RechargeMsgResult extends MsgResult {

	public static final String USER_ID = "user_id";
	public static final String CHANNEL_CODE = "channel_code";
	public static final String RECHARGE_WAY = "recharge_way";
	public static final String RECHARGE_MONEY_ID = "recharge_money_id";
	public static final String PHONE_NUM = "phone_num";
	public static final String CHANNEL_FEE = "channel_fee";
	public static final String APP_CODE = "app_code";
	public static final String MODEL = "model";
	public static final String IMSI = "imsi";
	public static final String IMEI = "imei";
	public static final String SCREEN = "screen";
	public static final String OS = "os";
	public static final String PNAME = "pname";
	public static final String CLIENT_AGENT = "client_agent";
}
