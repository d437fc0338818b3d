package com.tormedex;

import com.tormedex.dialog.LoadingDialog;

/**
 * Shows the loading dialog without text and only after a short delay, so a quick step shows none.
 */
class ShowLightDialogRunnable implements Runnable {

    private final AbsLoadActivity activity;

    ShowLightDialogRunnable(AbsLoadActivity act) {
        activity = act;
    }

    @Override
    public void run() {
        LoadingDialog dialog = activity.dialogLoading;
        // A dialog that is already showing keeps its text; the 500 ms delay applies only to a new
        // show.
        if (dialog != null && !dialog.isShowing()) {
            dialog.setShowDelay(500L);
            dialog.setLoadingText(null);
            dialog.show();
        }
    }
}
