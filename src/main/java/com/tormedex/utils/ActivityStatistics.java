/*
 * Every entry point funnels into log, which writes a line naming the context's class and the
 * action only while debug is set; with debug off all calls do nothing.
 */
package com.tormedex.utils;

import android.content.Context;

/**
 * The analytics: screens, pages and events, written to the log while the debug mode is on.
 */
public class ActivityStatistics {
    private static boolean debug;

    public static void setDebug(boolean on) {
        debug = on;
    }

    private static void log(Context context, String what) {
        if (debug) {
            LogUtil.info("stat " + context.getClass().getSimpleName() + " " + what);
        }
    }

    public static void onResume(Context context) {
        log(context, "resume");
    }

    public static void onPause(Context context) {
        log(context, "pause");
    }

    public static void onPageStart(Context context, String page) {
        log(context, "page start " + page);
    }

    public static void onPageEnd(Context context, String page) {
        log(context, "page end " + page);
    }

    public static void onPageShow(Context context, String page) {
        log(context, "page show " + page);
    }

    public static void onEvent(Context context, String eventId) {
        // Uses no label and a count of 1, so it logs like "event open null x1".
        onEvent(context, eventId, null, 1);
    }

    public static void onEvent(Context context, String eventId, String label, int count) {
        log(context, "event " + eventId + " " + label + " x" + count);
    }

    public static void reportError(Context context, Throwable error) {
        // The full stack trace string is built even with debug off, since it is made before log
        // checks the flag.
        log(context, "error " + LogUtil.getStackTrace(error));
    }
}
