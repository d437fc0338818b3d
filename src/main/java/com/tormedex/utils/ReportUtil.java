package com.tormedex.utils;

import android.content.Context;

import com.tormedex.service.PerpareDataService;

/**
 * Error reports to the server.
 */
public class ReportUtil {

    /**
     * Hands the report to the error log's upload under the caller's code, then runs onDone if given.
     */
    public static void report(Context context, String code, String message, Runnable onDone) {
        // onDone runs as soon as reportErrorLog returns, whatever that call does with the upload.
        PerpareDataService.reportErrorLog(context, code, message, null);
        if (onDone != null) {
            onDone.run();
        }
    }
}
