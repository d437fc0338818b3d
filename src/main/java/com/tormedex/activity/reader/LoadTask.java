/*
 * Listens to a chapter load through PerpareDataService.ChapterLoadListener's callbacks: onStart
 * shows the loading dialog, onLoadFail dismisses it and reports the cause, and onFinish completes
 * the work. The dialog calls have an effect only when the listener's activity is an
 * AbsLoadActivity. onFinish runs executeInBackground on the thread that calls it and then switches
 * to the UI thread. There it opens the reader only for level GO_READER, and then passes the result
 * to done.
 */
package com.tormedex.activity.reader;

import android.app.Activity;

import com.tormedex.AbsLoadActivity;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.service.PerpareDataService;
import com.tormedex.utils.BookCatelogUtil;

/**
 * Listens to a chapter load for a screen: shows its loading dialog, reports a failure, and once the
 * chapter is there runs executeInBackground, opens the reader at the chapter (level GO_READER) and hands
 * the result to done on the UI thread.
 */
public abstract class LoadTask extends PerpareDataService.ChapterLoadListener {
    /**
     * The chapter that was requested; on GO_READER its stored row is looked up again after the
     * load.
     */
    final CatelogInfo info;

    public LoadTask(int level, Activity activity, CatelogInfo info) {
        super(level, activity);
        this.info = info;
    }

    protected abstract Object executeInBackground();

    protected abstract void done(Object result);

    @Override
    public void onStart() {
        doShowDialog();
    }

    @Override
    public void doShowDialog() {
        if (mActivity instanceof AbsLoadActivity) {
            ((AbsLoadActivity) mActivity).showDialog();
        }
    }

    @Override
    public void doDissMissDialog() {
        if (mActivity instanceof AbsLoadActivity) {
            ((AbsLoadActivity) mActivity).dissMissDialog();
        }
    }

    @Override
    public void onLoadFail(final String cause, boolean retry) {
        // The activity is read once into a local, so the null check and the runnable use the same
        // reference.
        final Activity activity = mActivity;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doDissMissDialog();
                    ReaderUtils.dialogOrToast(activity, cause);
                }
            });
        }
    }

    @Override
    public void onFinish() {
        // Runs before the activity check, so the subclass's work happens even when there is no
        // activity to report to.
        final Object result = executeInBackground();
        final Activity activity = mActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doDissMissDialog();
                if (mLevel == GO_READER) {
                    // The stored row is preferred after the load, with the requested info as
                    // fallback.
                    CatelogInfo chapter = BookCatelogUtil.getCatelog(activity, info.bookid, info.catelogid);
                    if (chapter == null) {
                        chapter = info;
                    }
                    BookInfo book = BookCatelogUtil.getBookInfo(activity, info.bookid);
                    // Only books with bookfrom 2 start at the chapter's offset: a catelogid of
                    // "1024" gives 1024, and "-1" gives max(0, -1) = 0. Every other book starts at
                    // 0.
                    ReaderUtils.openBook(activity, chapter, book != null && book.bookfrom == 2 ? ChapterTaskUtil.startOf(chapter) : 0L);
                }
                // done runs at every level, after the reader was opened for GO_READER.
                done(result);
            }
        });
    }
}
