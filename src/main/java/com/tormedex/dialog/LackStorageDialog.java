/*
 * A one-button notice on the shared dialog_shelf_common layout: the cancel button is hidden, and
 * the relabelled OK button only dismisses.
 */
package com.tormedex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.tormedex.ak405780212.R;

/** Warns at startup that the storage is nearly full. */
public class LackStorageDialog extends Dialog {

    public LackStorageDialog(Activity activity) {
        super(activity, R.style.dalogtheme);
        setContentView(R.layout.dialog_shelf_common);
        ((TextView) findViewById(R.id.dialog_title)).setText("存储空间不足");
        ((TextView) findViewById(R.id.dialog_message)).setText("存储卡剩余空间不足，章节可能无法下载，请清理后再试。");
        // GONE rather than INVISIBLE, so the hidden button leaves no space in the layout.
        findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
        TextView ok = (TextView) findViewById(R.id.dialog_ok);
        ok.setText("知道了");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
