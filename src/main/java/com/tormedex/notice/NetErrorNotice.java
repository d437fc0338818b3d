/*
 * Shows the net_work_notcool toast by posting to the main looper, so a background thread can call
 * it directly.
 */
package com.tormedex.notice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tormedex.ak405780212.R;

/**
 * Tells the user the network failed; callable from any thread.
 */
public class NetErrorNotice {

    public static void show(Context context) {
        // The application context is captured so the posted toast does not hold on to the caller's
        // activity.
        final Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, R.string.net_work_notcool, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
