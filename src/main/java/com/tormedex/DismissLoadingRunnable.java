package com.tormedex;

/**
 * Closes the loading dialog if it shows. After onDestroy the dialog is gone and nothing happens.
 */
class DismissLoadingRunnable implements Runnable {

    private final AbsLoadActivity activity;

    DismissLoadingRunnable(AbsLoadActivity act) {
        activity = act;
    }

    @Override
    public void run() {
        // The check happens when this runs, not when it was posted, since the dialog may have
        // closed since then.
        if (activity.dialogLoading != null && activity.dialogLoading.isShowing()) {
            activity.dialogLoading.dismiss();
        }
    }
}
