package com.tormedex;

import android.app.AlertDialog;

/**
 * Base of the reader-side screens (AbsLoadActivity and those built on it).
 */
public abstract class AbsReaderSkinActivity extends AbsSkinActivity {

    /**
     * Tells the user that the account has been signed in on another device.
     */
    public void showRepeatLoginActivity() {
        // No dialog is shown once the activity is finishing, since its window may already be
        // going.
        if (isFinishing()) return;
        new AlertDialog.Builder(this).setTitle("温馨提示")
                .setMessage("您的账号已在其他设备登录，如非本人操作，请重新登录。")
                .setPositiveButton("确定", null).show();
    }
}
