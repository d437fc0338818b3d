/*
 * Loading dialogs for the billing screens, built through factory methods that set the message and
 * cancelability in one call.
 */
package com.tormedex.pay.ui;

import android.content.Context;

import com.tormedex.dialog.LoadingDialog;

/** 计费页面的加载框. */
public class CustomDialog extends LoadingDialog {

    /**
     * Private so every dialog goes through createLoadingDialog.
     */
    private CustomDialog(Context context) {
        super(context);
    }

    public static CustomDialog createLoadingDialog(Context context, String msg, boolean cancelable) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setLoadingText(msg);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /**
     * Identical to createLoadingDialog; kept as a separate name for the order page.
     */
    public static CustomDialog createEnterOrderLoadingDialog(Context context, String msg, boolean cancelable) {
        return createLoadingDialog(context, msg, cancelable);
    }
}
