/*
 * Runs the same preload as ChapterPreloadTask for the given chapter, with the count from
 * PayPrefUtil's preload config; only service and info reach it.
 */
package com.tormedex.service;

import android.app.Activity;

import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;

/**
 * 后台静默加载给定章节之后的章节.
 */
class LoadInBackgroundTask implements Runnable {
    final PerpareDataService service;
    final BookInfo book;
    final CatelogInfo info;
    final Activity activity;

    LoadInBackgroundTask(PerpareDataService service, BookInfo book, CatelogInfo info, Activity activity) {
        this.service = service;
        this.book = book;
        this.info = info;
        this.activity = activity;
    }

    @Override
    public void run() {
        ChapterPreloadTask.preload(service, info, PayPrefUtil.getPreloadConfig(service));
    }
}
