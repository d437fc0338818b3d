/*
 * Runs one timer on a main-thread handler. Each touch-down and each resume removes the pending
 * timeout and posts it again, and pause removes it. The timer can therefore only fire while the
 * screen is shown and untouched.
 */
package com.tormedex.activity.reader;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.tormedex.AbsLoadActivity;
import com.tormedex.utils.SettingsUtils;

/**
 * Keeps the screen on for the screen-off time of the settings (5, 10 or 15 minutes, or the system's)
 * after the last touch. When the time runs out during auto-read, the sleep dialog shows; otherwise the
 * system's time takes over.
 */
public abstract class AbsScreenControlActivity extends AbsLoadActivity {
    /**
     * Indexed by the stored screen-off setting: 0 is 5 minutes (300000 ms), 1 is 10 minutes and 2
     * is 15 minutes.
     */
    private static final long[] CLOSE_SCREEN_TIMES = {5 * 60000L, 10 * 60000L, 15 * 60000L};
    private final Handler screenHandler = new Handler();
    private ReaderSleepDialog sleepDialog;
    private final Runnable screenTimeout = new Runnable() {
        @Override
        public void run() {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (ReaderAutoMode.getIns(AbsScreenControlActivity.this).isAutoMode() && !isFinishing()) {
                // The dialog is built once and reused; it is not shown while the activity is
                // finishing.
                if (sleepDialog == null) {
                    sleepDialog = new ReaderSleepDialog(AbsScreenControlActivity.this);
                }
                sleepDialog.show();
            }
        }
    };

    public void refreshCloseScreenTime() {
        // Removing the callback first keeps a single pending timeout, so every touch restarts the
        // full time.
        screenHandler.removeCallbacks(screenTimeout);
        int index = SettingsUtils.getInstance(this).getCloseScreenTime();
        if (index >= 0 && index < CLOSE_SCREEN_TIMES.length) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            screenHandler.postDelayed(screenTimeout, CLOSE_SCREEN_TIMES[index]);
        } else {
            // Any other index, such as a negative one, drops the keep-on flag and posts no timer,
            // leaving the system's timeout in charge.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            refreshCloseScreenTime();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshCloseScreenTime();
    }

    @Override
    protected void onPause() {
        super.onPause();
        screenHandler.removeCallbacks(screenTimeout);
    }
}
