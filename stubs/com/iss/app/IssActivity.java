// Stands in for the maker's in-house library com.iss: the base activity's screen transition.
package com.iss.app;

import android.app.Activity;

public class IssActivity extends Activity {

	/** Called right after startActivity: the new screen fades in over the old one. */
	public static void showActivity(Activity activity) {
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
