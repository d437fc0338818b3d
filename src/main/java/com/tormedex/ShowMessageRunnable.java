package com.tormedex;

import com.tormedex.dialog.LoadingDialog;

/**
 * Shows the loading dialog at once with the given message (or shows the message in it if
 * it is already showing).
 */
class ShowMessageRunnable implements Runnable {

    private final AbsLoadActivity activity;
    private final CharSequence message;

    ShowMessageRunnable(AbsLoadActivity act, CharSequence message) {
        activity = act;
        this.message = message;
    }

    @Override
    public void run() {
        LoadingDialog dialog = activity.dialogLoading;
        if (dialog != null) {
            // The delay is reset because ShowLightDialogRunnable may have left 500 ms on this
            // shared dialog.
            dialog.setShowDelay(0L);
            dialog.setLoadingText(message);
            // If the dialog is already showing, only its text changes.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }
}
