/*
 * Walks the book's catalog once and starts a payForChapter order for each qualifying chapter. Each
 * order uses the book's confirmStatus as load state and a fresh PayCallbackAdapter, so no results
 * are gathered here.
 */
package com.tormedex.service;

import android.app.Activity;
import android.text.TextUtils;

import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.utils.BookCatelogUtil;

/**
 * 按章计费书籍的补订: 已下载(遮罩阅读)但未支付的收费章节逐章订购.
 */
class CheckPayTask implements Runnable {
    final PerpareDataService service;
    final BookInfo book;
    final Activity activity;
    final String descFrom;
    final ChapterOrderRequest orderRequest;

    CheckPayTask(PerpareDataService service, BookInfo book, Activity activity, String descFrom, ChapterOrderRequest orderRequest) {
        this.service = service;
        this.book = book;
        this.activity = activity;
        this.descFrom = descFrom;
        this.orderRequest = orderRequest;
    }

    @Override
    public void run() {
        for (CatelogInfo c : BookCatelogUtil.getCatelogList(service, book.bookid)) {
            // Qualifies when charged (ispay "0"), not bought (isalreadypay not "0"), isdownload
            // "0", and with a non-empty payUrl.
            if ("0".equals(c.ispay) && !"0".equals(c.isalreadypay) && "0".equals(c.isdownload)
                    && !TextUtils.isEmpty(c.payUrl)) {
                service.payForChapter(activity, c, book.confirmStatus, true, descFrom, book, orderRequest,
                        new PerpareDataService.PayCallbackAdapter());
            }
        }
    }
}
