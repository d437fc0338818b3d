/*
 * Both deferred steps run as Runnables on a main-looper Handler. show and dismiss each remove any
 * pending show and auto-dismiss before acting, so repeated calls never stack up callbacks.
 */
package com.tormedex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tormedex.ak405780212.R;

/**
 * Cancelable progress dialog with a line of text. show() waits the show delay first (0 = at once),
 * and counts as showing while it waits. A timer set with setTimer closes the next showing by
 * itself after that many seconds.
 */
public class LoadingDialog extends Dialog {
    private final TextView textView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long showDelay;
    private int timer;
    /**
     * True from show() until the delayed show runs or dismiss() is called; isShowing reports it so
     * that callers do not show the dialog twice while it waits.
     */
    private boolean pending;

    private final Runnable showTask = new Runnable() {
        @Override
        public void run() {
            pending = false;
            Activity owner = getOwnerActivity();
            // A delayed show can fire after the owning activity has begun finishing, and showing
            // then is skipped; with no owner activity set, the check does not apply.
            if (owner != null && owner.isFinishing()) {
                return;
            }
            LoadingDialog.super.show();
            // The timer is used up by one showing and reset to 0, so a later show without setTimer
            // stays up; e.g. setTimer(5) posts the dismiss after 5000 ms.
            if (timer > 0) {
                handler.postDelayed(dismissTask, timer * 1000L);
                timer = 0;
            }
        }
    };

    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
        textView = (TextView) findViewById(R.id.textview_loading);
    }

    public void setShowDelay(long delayMillis) {
        showDelay = delayMillis;
    }

    public void setLoadingText(CharSequence text) {
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setTimer(int seconds) {
        timer = seconds;
    }

    @Override
    public void show() {
        handler.removeCallbacks(showTask);
        handler.removeCallbacks(dismissTask);
        pending = true;
        // A zero or negative delay runs the show at once, on the caller's thread.
        if (showDelay > 0) {
            handler.postDelayed(showTask, showDelay);
        } else {
            showTask.run();
        }
    }

    @Override
    public boolean isShowing() {
        return pending || super.isShowing();
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(showTask);
        handler.removeCallbacks(dismissTask);
        pending = false;
        // Clearing the timer here drops a setTimer that was set but not yet used.
        timer = 0;
        super.dismiss();
    }
}
