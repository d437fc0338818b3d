/*
 * Runnable that walks the shelf books and, for each network book already opened, preloads count
 * chapters starting at the chapter it was last read at.
 */
package com.tormedex.service;

import android.app.Activity;

import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.utils.BookCatelogUtil;

/**
 * 批量预加载: 书架上读过的网络书籍, 各从当前章节起预加载 count 章.
 */
class PreloadActivityTask implements Runnable {
    final PerpareDataService service;
    final Activity activity;
    final int count;

    PreloadActivityTask(PerpareDataService service, Activity activity, int count) {
        this.service = service;
        this.activity = activity;
        this.count = count;
    }

    @Override
    public void run() {
        for (BookInfo book : BookCatelogUtil.getShelfBooks(service)) {
            // bookfrom 2 marks an imported local file, which has nothing to fetch; hasRead 1 keeps
            // only books opened before.
            if (book.bookfrom != 2 && book.hasRead == 1) {
                CatelogInfo current = BookCatelogUtil.getLastReadCatelog(service, book.bookid);
                // A book whose current chapter id has no stored chapter row is skipped.
                if (current != null) {
                    ChapterPreloadTask.preload(service, current, count);
                }
            }
        }
    }
}
