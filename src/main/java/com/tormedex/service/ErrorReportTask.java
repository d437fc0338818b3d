/*
 * Sends params to the server through BookInfoRequester once per run. Any exception is printed by
 * LogUtil and swallowed, so nothing propagates out of run.
 */
package com.tormedex.service;

import android.content.Context;

import com.tormedex.net.BookInfoRequester;
import com.tormedex.utils.LogUtil;

import java.util.Map;

/**
 * 上传错误日志.
 */
class ErrorReportTask implements Runnable {
    final Map params;
    final Context context;

    ErrorReportTask(Map params, Context context) {
        this.params = params;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            BookInfoRequester.getInstance(context).reportError(params);
        } catch (Exception e) {
            LogUtil.printException(e);
        }
    }
}
