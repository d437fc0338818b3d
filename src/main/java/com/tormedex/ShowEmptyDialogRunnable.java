/*
 * Unlike the light variant, this shows the dialog with zero delay.
 */
package com.tormedex;

import com.tormedex.dialog.LoadingDialog;

/**
 * Shows the main screen's loading dialog at once, without text.
 */
class ShowEmptyDialogRunnable implements Runnable {

    private final MainSlideActivity activity;

    ShowEmptyDialogRunnable(MainSlideActivity act) {
        activity = act;
    }

    @Override
    public void run() {
        // If the activity has no dialog, nothing is shown.
        LoadingDialog dialog = activity.dialogLoading;
        if (dialog != null) {
            dialog.setShowDelay(0L);
            dialog.setLoadingText(null);
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }
}
