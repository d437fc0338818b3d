package com.tormedex.net;

import com.tormedex.utils.LogUtil;

import java.util.LinkedList;

/**
 * A trace of the latest screens and loads, logged and kept for error reports.
 */
public class NetLogUtils {
    private static final LinkedList<String> trace = new LinkedList<String>();

    public static synchronized void log(String msg) {
        LogUtil.debug(msg);
        trace.add(msg);
        // Only the 10 latest messages are kept, and the oldest goes first.
        if (trace.size() > 10) {
            trace.removeFirst();
        }
    }

    /** The trace, oldest first. */
    public static synchronized String getHtmlStatus() {
        // An empty trace gives "".
        return android.text.TextUtils.join("|", trace);
    }
}
