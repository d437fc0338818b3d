/*
 * Holds the main screen and a text, so a short ToastUtil toast can be posted as a Runnable and
 * shown later.
 */
package com.tormedex;

import android.widget.Toast;

import com.iss.view.common.ToastUtil;

/**
 * Shows a short toast on the main screen.
 */
class ShowToastRunnable implements Runnable {

    private final MainSlideActivity activity;
    private final String text;

    ShowToastRunnable(MainSlideActivity act, String text) {
        activity = act;
        this.text = text;
    }

    @Override
    public void run() {
        ToastUtil.show(activity, text, Toast.LENGTH_SHORT);
    }
}
