// Stands in for the plugin host's bridge (cn.plugin.host); no host app is attached here.
package cn.plugin.host;

public class HostBridge {

	/** The bridge to the host app that loaded this one as a plugin: none does, so null. */
	public static HostBridge getInstance() {
		return null;
	}

	/** Hands a request (3 = open a book) to the host. */
	public void dispatch(int what, Object payload) {
	}
}
