/*
 * Shows the activity's loading dialog at once with the load-content text. It does nothing once
 * onDestroy has cleared dialogLoading, and does not show a dialog that is already on screen.
 */
package com.tormedex;

import com.tormedex.ak405780212.R;

class ShowLoadingRunnable implements Runnable {

    private final AbsLoadActivity activity;

    ShowLoadingRunnable(AbsLoadActivity act) {
        activity = act;
    }

    @Override
    public void run() {
        if (activity.dialogLoading == null) {
            return;
        }
        activity.dialogLoading.setShowDelay(0L);
        activity.dialogLoading.setLoadingText(activity.getString(R.string.loadContent));
        if (activity.dialogLoading != null && !activity.dialogLoading.isShowing()) {
            activity.dialogLoading.show();
        }
    }
}
