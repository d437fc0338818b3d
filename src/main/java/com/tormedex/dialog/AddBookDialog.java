/*
 * Builds a two-button dialog on the shared dialog_shelf_common layout. The OK button switches the
 * main screen to tab 2, and the cancel button opens the local import screen. Pressing back or
 * touching outside restores the tab stored through setTableHost.
 */
package com.tormedex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tormedex.activity.MainActivity;
import com.tormedex.activity.UpLoadActivity;
import com.tormedex.ak405780212.R;

/**
 * The shelf's add tile: find books in the bookstore or import local files. Cancelled, it puts the
 * bookstore back on the tab it showed before.
 */
public class AddBookDialog extends Dialog implements View.OnClickListener {
    private final Activity activity;
    /**
     * The tab to restore on cancel; it stays 0 until setTableHost is called.
     */
    private int tableHost;

    public AddBookDialog(Activity activity) {
        super(activity, R.style.dalogtheme);
        this.activity = activity;
        setContentView(R.layout.dialog_shelf_common);
        ((TextView) findViewById(R.id.dialog_title)).setText("添加书籍");
        ((TextView) findViewById(R.id.dialog_message)).setText("去书城找书，或把手机里的txt、epub书导入书架。");
        Button store = (Button) findViewById(R.id.dialog_ok);
        Button local = (Button) findViewById(R.id.dialog_cancel);
        store.setText("去书城");
        local.setText("本地导入");
        store.setOnClickListener(this);
        local.setOnClickListener(this);
        // Only a real cancel reaches this, such as back or a touch outside. onClick calls
        // dismiss(), which does not fire the cancel listener, so button presses leave the tab as
        // the button set it.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // MainActivity is reached through its static instance, so the running check avoids
                // calling into an activity that is gone.
                if (MainActivity.isActivityRunning()) {
                    MainActivity.mInstance.setTableHost(tableHost);
                }
            }
        });
    }

    public void setTableHost(int tableHost) {
        this.tableHost = tableHost;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes first, whichever action follows.
        dismiss();
        if (v.getId() == R.id.dialog_ok) {
            if (MainActivity.isActivityRunning()) {
                MainActivity.mInstance.toggle(2);
            }
        } else {
            activity.startActivity(new Intent(activity, UpLoadActivity.class));
        }
    }
}
