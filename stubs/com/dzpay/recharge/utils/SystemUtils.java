// Stands in for the maker's recharge SDK (com.dzpay.recharge): device checks.
package com.dzpay.recharge.utils;

import android.os.Build;

public class SystemUtils {

	public static boolean isIntelCpu() {
		for (String abi : Build.SUPPORTED_ABIS) {
			if (abi.startsWith("x86")) {
				return true;
			}
		}
		return false;
	}
}
