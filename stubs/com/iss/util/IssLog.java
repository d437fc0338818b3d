// Stands in for the maker's in-house library com.iss: its log, written while DebugSwitch is on.
package com.iss.util;

import android.util.Log;

import com.iss.common.debug.DebugSwitch;

public class IssLog {

	public static void d(String tag, String msg) {
		if (DebugSwitch.isEnabled()) {
			Log.d(tag, msg);
		}
	}
}
