package com.tormedex;

/**
 * Closes the main screen's loading dialog if it shows.
 */
class DismissSlideDialogRunnable implements Runnable {

    private final MainSlideActivity activity;

    DismissSlideDialogRunnable(MainSlideActivity act) {
        activity = act;
    }

    @Override
    public void run() {
        // The check happens when this runs, since the dialog may have closed or never been made.
        if (activity.dialogLoading != null && activity.dialogLoading.isShowing()) {
            activity.dialogLoading.dismiss();
        }
    }
}
