/*
 * A loading dialog with a fixed message that back cannot close; the caller has to dismiss it once
 * the local books are added.
 */
package com.tormedex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.tormedex.ak405780212.R;

/** Waits while local books are put on the shelf. */
public class AddToShelfDialog extends Dialog {

    public AddToShelfDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_loading);
        setCancelable(false);
        ((TextView) findViewById(R.id.textview_loading)).setText("正在加入书架...");
    }
}
