/*
 * Writes to the Android log under one tag. The debug switch is a static field in AppGlobal that
 * setDebug changes, so turning it on affects every caller at once.
 */
package com.tormedex.utils;

import android.util.Log;

import com.tormedex.AppGlobal;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The app's log. Debug, info and warning lines are written only while the debug switch
 * (AppGlobal.debugEnabled) is on; errors always.
 */
public class LogUtil {
    private static final String TAG = "tormedex";

    public static void setDebug(boolean on) {
        AppGlobal.debugEnabled = on;
    }

    /** With arguments the message is a String.format pattern. */
    public static void debug(String msg, Object... args) {
        if (AppGlobal.debugEnabled) {
            // Without arguments, the message is logged as it is and a literal % in it is not
            // parsed. With arguments, a bad pattern throws from String.format.
            Log.d(TAG, args.length == 0 ? msg : String.format(msg, args));
        }
    }

    public static void info(String msg) {
        if (AppGlobal.debugEnabled) {
            Log.i(TAG, msg);
        }
    }

    public static void w(String msg) {
        if (AppGlobal.debugEnabled) {
            Log.w(TAG, msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void printStackTrace(Throwable t) {
        Log.e(TAG, getStackTrace(t));
    }

    /**
     * logException, exception and printException each just call printStackTrace, so they log at
     * error level whatever the switch says.
     */
    public static void logException(Throwable t) {
        printStackTrace(t);
    }

    public static void exception(Throwable t) {
        printStackTrace(t);
    }

    public static void printException(Throwable t) {
        printStackTrace(t);
    }

    public static String getStackTrace(Throwable t) {
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
