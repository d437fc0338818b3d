package com.tormedex.utils;

import android.content.Context;

import com.tormedex.pay.mapping.UtilDzpay;

public class PayInitUtil {

    /** Sets up the pay SDK with the application; later calls find it ready. */
    public static void init(Context context) {
        // Passes the application context rather than the caller's, so the SDK is never given an
        // activity.
        UtilDzpay.getDefault(context.getApplicationContext());
    }
}
