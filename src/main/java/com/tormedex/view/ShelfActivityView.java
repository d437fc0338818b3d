package com.tormedex.view;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tormedex.activity.CenterDetailActivity;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.ShelfNotificationBean.ShelfNotification;
import com.tormedex.utils.DeviceUtil;
import com.tormedex.utils.SettingsUtils;

import java.util.HashMap;

/**
 * A notice's picture docked at the foot of the shelf. A tap opens the activity page, "×" closes
 * it; either way the picture counts as seen and is not docked again.
 */
public class ShelfActivityView extends FrameLayout implements View.OnClickListener {
    private final ImageView image;
    private final TextView close;
    private ShelfNotification notification;

    public ShelfActivityView(Context context) {
        super(context);
        float dp = getResources().getDisplayMetrics().density;
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setBackgroundResource(R.color.title_bg);
        // The picture is 72 dp high and stretched with FIT_XY, so its aspect ratio is not kept.
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (72 * dp)));
        close = new TextView(context);
        close.setText("×");
        close.setTextSize(20);
        close.setTextColor(getResources().getColor(R.color.white));
        close.setPadding((int) (12 * dp), 0, (int) (12 * dp), 0);
        // The "×" sits over the image's top right corner.
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT));
        image.setOnClickListener(this);
        close.setOnClickListener(this);
    }

    /**
     * Must be called before any tap, because onClick reads notification.
     */
    public void setData(ShelfNotification notification) {
        this.notification = notification;
        ImageLoader.getInstance().displayImage(notification.getImageUrl(), image);
    }

    @Override
    public void onClick(View v) {
        // The URL is recorded as seen before anything else, for both the image and the "×", so the
        // picture is not docked again.
        SettingsUtils.getInstance(getContext()).addImageUrl(notification.getImageUrl());
        // The view removes itself, but only while it is still attached.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // Only the image opens the page; the "×" just closes it.
        if (v == image) {
            Intent intent = new Intent(getContext(), CenterDetailActivity.class);
            intent.putExtra("notiTitle", notification.getStrTitle());
            intent.putExtra("windowType", "1");
            intent.putExtra("url", notification.getUrl());
            // HashMap is Serializable, so it travels in the Intent as a Serializable extra.
            HashMap<String, Object> priMap = new HashMap<String, Object>();
            priMap.put("phoneNum", DeviceUtil.getPhoneNumber(getContext()));
            priMap.put("strId", notification.getStrId());
            intent.putExtra("priMap", priMap);
            getContext().startActivity(intent);
        }
    }
}
