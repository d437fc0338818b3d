package com.tormedex;

import com.tormedex.dialog.LoadingDialog;

/**
 * Shows the loading dialog at once with the given message in timed mode: a positive type is the
 * number of seconds after which the dialog closes by itself.
 */
class ShowMessageTypeRunnable implements Runnable {

    private final AbsLoadActivity activity;
    private final CharSequence message;
    private final int type;

    ShowMessageTypeRunnable(AbsLoadActivity act, CharSequence message, int type) {
        activity = act;
        this.message = message;
        this.type = type;
    }

    @Override
    public void run() {
        LoadingDialog dialog = activity.dialogLoading;
        if (dialog != null) {
            dialog.setShowDelay(0L);
            dialog.setLoadingText(message);
            // The timer is set before show so the countdown belongs to this show.
            dialog.setTimer(type);
            // Unlike ShowMessageRunnable, show() is called even when the dialog is already
            // showing.
            dialog.show();
        }
    }
}
