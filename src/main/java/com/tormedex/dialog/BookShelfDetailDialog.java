/*
 * Shares the dialog_shelf_common layout with ShelfActivityDialog and reuses its bind to fill the
 * title, text and image. Only the OK action differs: it opens BookDetailActivity with the notice's
 * id under "bookId".
 */
package com.tormedex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tormedex.activity.BookDetailActivity;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.ShelfNotificationBean.ShelfNotification;

/** A shelf notice that recommends one book; "查看详情" opens the book's detail page. */
public class BookShelfDetailDialog extends Dialog implements View.OnClickListener {
    private final Activity activity;
    /**
     * Set by showNotification; onClick reads the book id from it.
     */
    private ShelfNotification notification;

    public BookShelfDetailDialog(Activity activity) {
        super(activity, R.style.dalogtheme);
        this.activity = activity;
        setContentView(R.layout.dialog_shelf_common);
        ((TextView) findViewById(R.id.dialog_ok)).setText("查看详情");
        ((TextView) findViewById(R.id.dialog_cancel)).setText("关闭");
        findViewById(R.id.dialog_ok).setOnClickListener(this);
        findViewById(R.id.dialog_cancel).setOnClickListener(this);
    }

    /**
     * The notice is stored before showing because onClick needs it later.
     */
    public void showNotification(ShelfNotification notification) {
        this.notification = notification;
        ShelfActivityDialog.bind(this, notification);
        show();
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // The close button only dismisses.
        if (v.getId() == R.id.dialog_ok) {
            Intent intent = new Intent(activity, BookDetailActivity.class);
            intent.putExtra("bookId", notification.getStrId());
            activity.startActivity(intent);
        }
    }
}
