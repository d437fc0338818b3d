// Stands in for the maker's in-house library com.iss: its debug switch.
package com.iss.common.debug;

public class DebugSwitch {

	private static boolean enabled;

	public static void enable() {
		enabled = true;
	}

	public static void disable() {
		enabled = false;
	}

	public static boolean isEnabled() {
		return enabled;
	}
}
