/*
 * A confirmation AlertDialog whose positive button calls AppNavigator.exitApp with the owning
 * activity and true; the negative button has no listener, so it only closes the dialog.
 */
package com.tormedex.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tormedex.logic.AppNavigator;

/**
 * 退出确认框: 确定则退出应用.
 */
public class ExitDialog extends AlertDialog {

    public ExitDialog(final Activity activity) {
        super(activity);
        setTitle("温馨提示");
        setMessage("确定要退出吗？");
        setButton(BUTTON_POSITIVE, "退出", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppNavigator.exitApp(activity, true);
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
    }
}
