// Stands in for the maker's recharge SDK (com.dzpay.recharge): runs a recharge, which fails here.
package com.dzpay.recharge.api;

import android.content.Context;

import com.dzpay.recharge.bean.RechargeMsgResult;
import com.tormedex.recharge.RechargeObserver;

import java.util.HashMap;

public class UtilRecharge {

	private static final UtilRecharge DEFAULT = new UtilRecharge();

	public static UtilRecharge getDefault() {
		return DEFAULT;
	}

	/** Answers the observer once (see MsgResult.answer); the observer hands it on on the main thread. */
	public void execute(Context context, HashMap params, int action, RechargeObserver observer) {
		RechargeMsgResult result = new RechargeMsgResult();
		result.answer(action, params);
		observer.update(result);
	}

	/** The stand-in registers no pay-result receiver, so there is none to remove. */
	public void unregisterMyEPayReceiver(Context context) {
	}
}
