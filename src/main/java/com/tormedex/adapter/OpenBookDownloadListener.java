/*
 * Handles the chapter download for a book picked in the recent-books list. Both outcomes close the
 * main activity's progress dialog. On finish the chapter's catalogue row is read again from
 * storage and the reader opens at its stored position on the UI thread; on failure the message
 * goes to ReaderUtils.dialogOrToast.
 */
package com.tormedex.adapter;

import com.tormedex.activity.MainActivity;
import com.tormedex.activity.MyBookActivity;
import com.tormedex.activity.reader.ReaderUtils;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.service.PerpareDataService;
import com.tormedex.utils.BookCatelogUtil;

/**
 * Result of the chapter download started from the recent-books list: the book opens once its
 * chapter is there, or the failure is shown.
 */
class OpenBookDownloadListener extends PerpareDataService.ChapterLoadListener {
    final MyBookAdapter adapter;
    final MyBookActivity activity;
    final CatelogInfo catelogInfo;

    OpenBookDownloadListener(MyBookAdapter adapter, int level, MyBookActivity activity, CatelogInfo catelogInfo) {
        super(level, activity);
        this.adapter = adapter;
        this.activity = activity;
        this.catelogInfo = catelogInfo;
    }

    @Override
    public void onFinish() {
        MainActivity.mInstance.dissMissDialog();
        // Read on the callback's own thread before posting; a missing row means nothing opens.
        final CatelogInfo info = BookCatelogUtil.getCatelog(activity, catelogInfo.bookid, catelogInfo.catelogid);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (info != null) {
                    ReaderUtils.openBook(activity, info, info.currentPos);
                }
            }
        });
    }

    @Override
    public void onLoadFail(final String msg, boolean retry) {
        MainActivity.mInstance.dissMissDialog();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReaderUtils.dialogOrToast(activity, msg);
            }
        });
    }
}
