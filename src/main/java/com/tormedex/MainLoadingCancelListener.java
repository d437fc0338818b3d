package com.tormedex;

import android.content.DialogInterface;

/**
 * Cancelling the main screen's loading dialog drops the listeners of the chapter it waits for.
 */
class MainLoadingCancelListener implements DialogInterface.OnCancelListener {

    private final MainSlideActivity activity;

    MainLoadingCancelListener(MainSlideActivity act) {
        activity = act;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // This runs only on a cancel (back key or outside touch), not when the dialog is dismissed
        // in code.
        activity.doDissMissDialog();
    }
}
