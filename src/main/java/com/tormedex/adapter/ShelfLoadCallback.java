/*
 * Receives the result of the chapter request started by BookShelfAdapter.openBook and closes its
 * loading dialog. On finish it re-reads the chapter record from storage. Below API 11 it then goes
 * straight into the reader; otherwise it checks the stored chapter, the book record and the
 * chapter path, shows a toast and stops if any is missing, and else posts OpenBookRunnable to the
 * UI thread. On failure it either opens a usable stored copy or reports and shows the error.
 */
package com.tormedex.adapter;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.tormedex.activity.MainActivity;
import com.tormedex.activity.reader.ReaderUtils;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.service.BaseUrlUtil;
import com.tormedex.service.PerpareDataService;
import com.tormedex.utils.BookCatelogUtil;

class ShelfLoadCallback extends PerpareDataService.ChapterLoadListener {
    final MainActivity activity;
    final CatelogInfo catelogInfo;
    final BookShelfAdapter adapter;
    final ImageView coverView;

    /**
     * openBook passes level 2 and the same MainActivity as both activities; coverView is kept for
     * OpenBookRunnable's animation.
     */
    ShelfLoadCallback(BookShelfAdapter adapter, int level, Activity listenerActivity, MainActivity activity, CatelogInfo catelogInfo, ImageView coverView) {
        super(level, listenerActivity);
        this.adapter = adapter;
        this.activity = activity;
        this.catelogInfo = catelogInfo;
        this.coverView = coverView;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
        activity.dissMissDialog();
        if (Build.VERSION.SDK_INT < 11) {
            // Read again from storage because the request may have changed the record since the
            // tap.
            CatelogInfo catelogInfo = BookCatelogUtil.getCatelog(adapter.context, this.catelogInfo.bookid, this.catelogInfo.catelogid);
            activity.intoReader(catelogInfo);
        } else {
            CatelogInfo downCatelogInfo = BookCatelogUtil.getCatelog(adapter.context, this.catelogInfo.bookid, this.catelogInfo.catelogid);
            // Both the chapter and its book must be stored; if either is missing, the load-failed
            // message is shown and nothing opens.
            if (downCatelogInfo == null) {
                com.iss.view.common.ToastUtil.show(adapter.context, adapter.context.getResources().getString(R.string.preload_load_fail), Toast.LENGTH_SHORT);
                return;
            }

            BookInfo bookInfo = BookCatelogUtil.getBookInfo(adapter.context, this.catelogInfo.bookid);

            if (bookInfo == null) {
                com.iss.view.common.ToastUtil.show(adapter.context, adapter.context.getResources().getString(R.string.preload_load_fail), Toast.LENGTH_SHORT);
                return;
            }
            // A stored chapter without a path shows the still-loading message instead of the
            // failure message.
            if (TextUtils.isEmpty(downCatelogInfo.path)) {
                com.iss.view.common.ToastUtil.show(adapter.context, adapter.context.getResources().getString(R.string.preload_loading), Toast.LENGTH_SHORT);
                return;
            }
            ((MainActivity) adapter.context).runOnUiThread(new OpenBookRunnable(this, bookInfo, downCatelogInfo));
        }
    }

    @Override
    public void onLoadFail(String msg, boolean retry) {
        activity.dissMissDialog();
        // When retry is true and a usable stored copy exists, the book state is synced and the reader
        // opens despite the failure. Otherwise the error is reported with code "916" and msg is
        // shown.
        if (retry) {
            CatelogInfo downCatelogInfo = BookCatelogUtil.getCatelog(adapter.context, catelogInfo.bookid, catelogInfo.catelogid);
            if (downCatelogInfo != null && downCatelogInfo.isAvailable()) {
                BaseUrlUtil.syncBookState(adapter.context, catelogInfo.bookid);
                activity.intoReader(downCatelogInfo);
                activity.dissMissDialog();
                return;
            }
        }
        // 错误上报
        PerpareDataService.reportErrorLog(activity, "916", "homeShelf,loadSingle:" + msg, catelogInfo.bookid, catelogInfo.catelogid);
        ReaderUtils.dialogOrToast(activity, msg);
    }
}
