/*
 * Auto-read keeps one instance for one activity at a time: getIns replaces it when a different
 * activity asks, stopping the old one first. Pages turn through a main-looper Handler every
 * PAGE_TIME ms; the runnable posts itself again only while autoMode is on and the activity is a
 * ReaderActivity that is not finishing.
 */
package com.tormedex.activity.reader;

import android.os.Handler;
import android.os.Looper;

/**
 * Auto-read: turns the reader's pages at a fixed pace until stopped.
 */
public class ReaderAutoMode {
    /**
     * Milliseconds between page turns.
     */
    static final long PAGE_TIME = 8000L;
    private static ReaderAutoMode ins;
    private AbsScreenControlActivity activity;
    private boolean autoMode;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            // When this check fails, the chain ends without posting again, but autoMode stays as
            // it was until stopAutoMode is called.
            if (autoMode && activity instanceof ReaderActivity && !activity.isFinishing()) {
                ((ReaderActivity) activity).getReader().next();
                handler.postDelayed(this, PAGE_TIME);
            }
        }
    };

    public static ReaderAutoMode getIns(AbsScreenControlActivity activity) {
        if (ins == null || ins.activity != activity) {
            // The old instance is stopped so its chain no longer turns pages of the previous
            // activity.
            if (ins != null) {
                ins.stopAutoMode();
            }
            ins = new ReaderAutoMode();
            ins.activity = activity;
        }
        return ins;
    }

    public boolean isAutoMode() {
        return autoMode;
    }

    public void startAutoMode() {
        autoMode = true;
        // Pending turns are removed before posting, so repeated starts never run two chains; the
        // first turn comes a full PAGE_TIME after each start.
        handler.removeCallbacks(turn);
        handler.postDelayed(turn, PAGE_TIME);
    }

    public void stopAutoMode() {
        autoMode = false;
        handler.removeCallbacks(turn);
    }

    public void reStartAutoMode() {
        // Behaves the same as startAutoMode: it restarts the wait before the next turn.
        startAutoMode();
    }
}
