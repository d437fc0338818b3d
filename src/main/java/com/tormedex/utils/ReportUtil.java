package com.tormedex.utils;

import android.content.Context;
import android.content.Intent;

import com.tormedex.service.LocalPushService;
import com.tormedex.service.PerpareDataService;

/**
 * Error reports to the server.
 */
public class ReportUtil {

    /**
     * Hands the report to the error log's upload, then runs onDone. Without onDone (a screen's
     * report) the upload runs in LocalPushService (type 2), which reports it with its onDone.
     */
    public static void report(Context context, String code, String message, Runnable onDone) {
        if (onDone == null) {
            context.startService(new Intent(context, LocalPushService.class).putExtra("type", 2).putExtra("upResult", message));
            return;
        }
        PerpareDataService.reportErrorLog(context, code, message, null);
        onDone.run();
    }
}
