/*
 * Shows a sleep dialog that closes itself 30 seconds after show unless dismissed earlier, and
 * pauses reader auto mode while it is visible. show records whether auto mode was on and stops it.
 * dismiss cancels the pending timeout and restarts auto mode only if it had been on.
 */
package com.tormedex.activity.reader;

import android.annotation.SuppressLint;
import android.os.Handler;

import com.tormedex.ak405780212.R;
import com.iss.app.BaseDialog;

@SuppressLint("ViewConstructor")
public class ReaderSleepDialog extends BaseDialog {

    private AbsScreenControlActivity mActivity;
    private boolean isInAutoMode;

    public ReaderSleepDialog(AbsScreenControlActivity context) {
        super(context, R.style.dialog_normal);
        mActivity = context;
        setContentView(R.layout.a_dialog_sleep);
        setProperty(1, 1);
    }

    @Override
    public void show() {
        super.show();
        handler.sendEmptyMessageDelayed(1, 30000);
        // Records whether auto mode was running, so that dismiss restarts it only then.
        isInAutoMode = ReaderAutoMode.getIns(mActivity).isAutoMode();
        if (isInAutoMode) {
            ReaderAutoMode.getIns(mActivity).stopAutoMode();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Removing message 1 stops a later timeout from dismissing again after a manual close.
        handler.removeMessages(1);
        if (isInAutoMode) {
            ReaderAutoMode.getIns(mActivity).reStartAutoMode();
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                // The isShowing check skips dismiss, and with it the auto-mode restart, when the
                // dialog is already closed.
                if (isShowing()) {
                    dismiss();
                }
            }
        }
    };

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {

    }

}
