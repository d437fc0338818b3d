/*
 * Runnable that reports a payment status or error: it copies the given message map, adds the
 * chapter's ids, the pay info type and the url, and sends it through the book info requester.
 */
package com.tormedex.service;

import android.content.Context;

import com.tormedex.bean.CatelogInfo;
import com.tormedex.net.BookInfoRequester;
import com.tormedex.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报支付状态或错误记录(err_code/errdes/err_stack 及支付结果).
 */
class PayStatusTask implements Runnable {
    final Map msg;
    final CatelogInfo info;
    final Context context;
    final int payInfoType;
    final String url;

    PayStatusTask(Map msg, CatelogInfo info, Context context, int payInfoType, String url) {
        this.msg = msg;
        this.info = info;
        this.context = context;
        this.payInfoType = payInfoType;
        this.url = url;
    }

    @Override
    public void run() {
        // Copied so the caller's map does not gain the added keys.
        Map params = new HashMap(msg);
        // With no chapter info the book and chapter ids are left out.
        if (info != null) {
            params.put("bookId", info.bookid);
            params.put("chapterId", info.catelogid);
        }
        params.put("payInfoType", String.valueOf(payInfoType));
        params.put("url", url);
        // An exception from the report is only logged and does not escape the task.
        try {
            BookInfoRequester.getInstance(context).reportError(params);
        } catch (Exception e) {
            LogUtil.printException(e);
        }
    }
}
