/*
 * Base activity that owns a loading dialog and a binding to PerpareDataService for the lifetime of
 * each instance, created in onCreate and released in onDestroy. The dialog methods post runnables
 * to the UI thread so they can be called from any thread, and all but dismissal are skipped once
 * the activity is finishing. A chapter recorded with toLoadChapter is what doDissMissDialog asks
 * the service to stop loading. intoReader checks the chapter and its book before handing off to
 * ReaderUtils.openBook.
 */
package com.tormedex;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.tormedex.activity.reader.ReaderUtils;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.dialog.LoadingDialog;
import com.tormedex.utils.BookCatelogUtil;
import com.tormedex.utils.LogUtil;
import com.tormedex.service.PerpareDataService;
import com.iss.view.common.ToastUtil;

public abstract class AbsLoadActivity extends AbsReaderSkinActivity {
    public LoadingDialog dialogLoading;
    public PerpareDataService mService;
    public CatelogInfo toLoadChapter;

    private ServiceConnection mConnection;

    public Activity getActivity() {
        return this;
    }

    public void ToastMsg(String text) {
        if (!TextUtils.isEmpty(text))
            ToastUtil.show(this, text, Toast.LENGTH_SHORT);
    }

    public void showDialog(CharSequence message) {
        // Posting to a finishing activity would try to show a dialog on a window that is going
        // away, so the request is dropped instead.
        if (isFinishing()) return;
        runOnUiThread(new ShowMessageRunnable(this, message));
    }

    public void showDialog(int errorType, CharSequence errorMessage) {
        if (isFinishing()) return;
        runOnUiThread(new ShowMessageTypeRunnable(this, errorMessage, errorType));
    }

    public void showDialog() {
        if (isFinishing()) return;
        runOnUiThread(new ShowLoadingRunnable(this));
    }

    public void showDialogLight() {
        if (isFinishing()) return;

        runOnUiThread(new ShowLightDialogRunnable(this));
    }

    /**
     * Unlike the show methods this has no isFinishing guard, so a dismissal is still posted while
     * the activity is finishing.
     */
    public void dissMissDialog() {
        runOnUiThread(new DismissLoadingRunnable(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogLoading = new LoadingDialog(this);
        // Cancelling the dialog goes to LoadingCancelListener, which receives this activity.
        dialogLoading.setOnCancelListener(new LoadingCancelListener(this));

        mConnection = new PerpareServiceConnection(this);
        bindService(new Intent(this, PerpareDataService.class), mConnection, BIND_AUTO_CREATE);
    }

    /**
     * Any exception is logged rather than thrown, including the NullPointerException raised if
     * mService has not been set yet.
     */
    public void doDissMissDialog() {
        try {
            if (toLoadChapter != null) {
                mService.cancelChapterLoad(toLoadChapter);
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Blocks the calling thread; an interruption ends the sleep early and is only logged.
     */
    public void mSleep(long delayMillis) {
        try {
            Thread.sleep(delayMillis);
        } catch (InterruptedException e) {
            LogUtil.logException(e);
        }

    }

    public void toLoadChapter(CatelogInfo info) {
        this.toLoadChapter = info;
    }

    public void intoReader(CatelogInfo info) {
        intoReader(info, 0L);
    }

    /**
     * Checks run in order: a null chapter or a bookid with no stored book shows the load-fail
     * toast, an empty path shows the still-loading toast, and only a chapter with a path opens the
     * reader at the given offset; intoReader(info) uses offset 0.
     */
    public void intoReader(CatelogInfo info, long offset) {
        if (info == null) {
            ToastMsg(getResources().getString(R.string.preload_load_fail));
            return;
        }
        if (BookCatelogUtil.getBookInfo(getApplicationContext(), info.bookid) == null) {
            ToastMsg(getResources().getString(R.string.preload_load_fail));
            return;
        }
        if (TextUtils.isEmpty(info.path)) {
            ToastMsg(getResources().getString(R.string.preload_loading));
            return;
        } else {
            ReaderUtils.openBook(this, info, offset);

        }

    }

    /**
     * Empty hook that subclasses may override.
     */
    public void onFinishService() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field makes a ShowLoadingRunnable that runs after destruction return
        // without touching a dialog.
        dialogLoading = null;
        if (mConnection != null) {
            unbindService(mConnection);
        }
    }

}
