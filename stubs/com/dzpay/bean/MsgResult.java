// Stands in for the maker's pay SDK (com.dzpay): an action's result. The stand-in pays and signs in nothing.
package com.dzpay.bean;

import java.util.HashMap;
import java.util.Map;

import com.dzpay.recharge.utils.PayLog;

/** what: 200 done, 400 failed or cancelled, 401 sign-in refused, 402 and 403 not finished yet. */
public class MsgResult {

	/** Test hook: while set, every action answers with its what, map entries and errType. Nothing in the app sets it. */
	public static MsgResult testAnswer;

	public int what;
	public HashMap map = new HashMap();
	public ErrType errType = new ErrType();

	/**
	 * Fills this with the answer to an action: the request's params, then the outcome. With no
	 * billing or account service behind the stand-in, the silent login (OSLOGIN) finds no one
	 * signed in (401: the user signs in on the login screen) and every other action fails (400).
	 */
	public MsgResult answer(int actionCode, Map params) {
		if (params != null) {
			map.putAll(params);
		}
		MsgResult given = testAnswer;
		if (given != null) {
			what = given.what;
			map.putAll(given.map);
			errType = given.errType;
		} else {
			boolean silentLogin = actionCode == Action.OSLOGIN.actionCode();
			what = silentLogin ? 401 : 400;
			map.put("errdes", silentLogin ? "尚未登录，请登录账号" : "未能连接支付服务，操作未完成");
			errType.setErrCode(actionCode, 1);
		}
		PayLog.d("action " + actionCode + " -> " + what);
		return this;
	}
}
