package com.tormedex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tormedex.ak405780212.R;

/**
 * Shows how many files the local scan has found. Its cancel button is handed to the owning screen
 * (which stops the scan) and closes the dialog.
 */
public class UploadDialog extends Dialog {
    private final TextView textView;

    public UploadDialog(final Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_upload);
        // Outside taps do nothing; only the button or back closes it.
        setCanceledOnTouchOutside(false);
        textView = (TextView) findViewById(R.id.textview_localupload_dialog);
        findViewById(R.id.button_localupload_dialog_cancal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The owning screen gets the click only if the context implements OnClickListener;
                // the dialog closes either way.
                if (context instanceof View.OnClickListener) {
                    ((View.OnClickListener) context).onClick(v);
                }
                dismiss();
            }
        });
    }

    public void refreshUI(String text) {
        textView.setText(text);
    }
}
