// Stands in for the maker's recharge SDK (com.dzpay.recharge): its log, written in debug mode.
package com.dzpay.recharge.utils;

import android.util.Log;

public class PayLog {

	private static boolean debug;

	public static void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}

	public static void d(String msg) {
		if (debug) {
			Log.d("PayLog", msg);
		}
	}
}
