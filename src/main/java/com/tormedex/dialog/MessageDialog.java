/*
 * Shows a titled alert whose only button closes it; it does nothing for a null or finishing
 * activity.
 */
package com.tormedex.dialog;

import android.app.Activity;
import android.app.AlertDialog;

/** 只有"确定"键的消息框. */
public class MessageDialog {

    public static void show(Activity activity, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity).setTitle("提示").setMessage(message).setPositiveButton("确定", null).show();
    }
}
