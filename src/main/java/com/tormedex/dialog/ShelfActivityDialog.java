/*
 * Fills the shared dialog_shelf_common layout from a notice through the static bind, which
 * BookShelfDetailDialog also uses. The message shows the notice's desc, or its noticeInfo when
 * desc is empty. On OK it opens CenterDetailActivity with the notice's url and title.
 */
package com.tormedex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tormedex.activity.CenterDetailActivity;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.ShelfNotificationBean.ShelfNotification;

/** A shelf notice about an activity; "去看看" opens its page. */
public class ShelfActivityDialog extends Dialog implements View.OnClickListener {
    private final Activity activity;
    /**
     * Set by showNotification; onClick reads the url and the title from it.
     */
    private ShelfNotification notification;

    public ShelfActivityDialog(Activity activity) {
        super(activity, R.style.dalogtheme);
        this.activity = activity;
        setContentView(R.layout.dialog_shelf_common);
        ((TextView) findViewById(R.id.dialog_ok)).setText("去看看");
        ((TextView) findViewById(R.id.dialog_cancel)).setText("关闭");
        findViewById(R.id.dialog_ok).setOnClickListener(this);
        findViewById(R.id.dialog_cancel).setOnClickListener(this);
    }

    public void showNotification(ShelfNotification notification) {
        this.notification = notification;
        bind(this, notification);
        show();
    }

    /** Puts a notice's title, text and picture on a dialog of layout dialog_shelf_common. */
    static void bind(Dialog dialog, ShelfNotification notification) {
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(notification.getStrTitle());
        ((TextView) dialog.findViewById(R.id.dialog_message)).setText(TextUtils.isEmpty(notification.getDesc()) ? notification.getNoticeInfo() : notification.getDesc());
        ImageView image = (ImageView) dialog.findViewById(R.id.dialog_image);
        // The image view is made visible only when the notice has an image URL; otherwise it keeps
        // whatever visibility it already had.
        if (!TextUtils.isEmpty(notification.getImageUrl())) {
            image.setVisibility(View.VISIBLE);
            // ImageLoader fetches the picture and sets it on the view, so the dialog can appear
            // before the image does.
            ImageLoader.getInstance().displayImage(notification.getImageUrl(), image);
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // The close button only dismisses; OK passes the page under the "url" extra and the title
        // under "notiTitle".
        if (v.getId() == R.id.dialog_ok) {
            Intent intent = new Intent(activity, CenterDetailActivity.class);
            intent.putExtra("url", notification.getUrl());
            intent.putExtra("notiTitle", notification.getStrTitle());
            activity.startActivity(intent);
        }
    }
}
