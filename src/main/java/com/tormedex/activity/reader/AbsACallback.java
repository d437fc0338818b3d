/*
 * Turns the loader's finish and failure calls into messages on a main-looper handler. Subclasses
 * therefore get them on the UI thread, whatever thread the loader calls from.
 */
package com.tormedex.activity.reader;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tormedex.service.PerpareDataService;

/**
 * 章节订购回调: 结果在主线程上交给 onCallbackStateOK / onCallbackStateFail.
 */
public class AbsACallback extends PerpareDataService.ChapterLoadListener {
    static final int STATE_OK = 1;
    static final int STATE_FAIL = 2;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Any message code other than STATE_OK is treated as a failure.
            if (msg.what == STATE_OK) {
                onCallbackStateOK(msg);
            } else {
                onCallbackStateFail(msg);
            }
        }
    };

    public AbsACallback(Activity activity, int level) {
        super(level, activity);
    }

    @Override
    public void onFinish() {
        handler.obtainMessage(STATE_OK).sendToTarget();
    }

    @Override
    public void onLoadFail(String cause, boolean retry) {
        // The cause travels as the message's obj, which the default failure handler shows through
        // ReaderUtils.
        handler.obtainMessage(STATE_FAIL, cause).sendToTarget();
    }

    /**
     * Does nothing by default; subclasses override it to act on success.
     */
    protected void onCallbackStateOK(Message msg) {
    }

    protected void onCallbackStateFail(Message msg) {
        ReaderUtils.dialogOrToast(mActivity, (String) msg.obj);
    }
}
