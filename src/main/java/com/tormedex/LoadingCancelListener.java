package com.tormedex;

import android.content.DialogInterface;

/**
 * Cancelling the loading dialog cancels the chapter load it waits for.
 */
class LoadingCancelListener implements DialogInterface.OnCancelListener {

    private final AbsLoadActivity activity;

    LoadingCancelListener(AbsLoadActivity act) {
        activity = act;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // This runs on back key or outside touch, not on a plain dismiss().
        activity.doDissMissDialog();
    }
}
