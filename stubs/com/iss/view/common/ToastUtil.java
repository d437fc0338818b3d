// Stands in for the maker's in-house library com.iss: the toast helper.
package com.iss.view.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Toasts that may be asked for from any thread; duration 0 short, 1 long. */
public class ToastUtil {

	public static void show(Context context, CharSequence text, int duration) {
		showAt(context, 0, text, duration);
	}

	public static void show(Context context, int resId, int duration) {
		showAt(context, 0, context.getText(resId), duration);
	}

	/** gravity 0 keeps the system's place. */
	public static void showAt(final Context context, final int gravity, final CharSequence text, final int duration) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(() -> showAt(context, gravity, text, duration));
			return;
		}
		Toast toast = Toast.makeText(context, text, duration);
		if (gravity != 0) {
			toast.setGravity(gravity, 0, 0);
		}
		toast.show();
	}
}
