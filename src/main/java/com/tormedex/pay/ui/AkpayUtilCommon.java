/*
 * Sets up the shared title bar of the billing screens.
 */
package com.tormedex.pay.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.tormedex.ak405780212.R;

public class AkpayUtilCommon {

    /** 标题栏: 标题文字和返回键(onBack 为空时按返回处理). */
    public static void setTitleLayout(final Activity activity, String title, View.OnClickListener onBack) {
        TextView titleText = (TextView) activity.findViewById(R.id.title_text);
        // Either view may be missing from a layout; each is then skipped without error.
        if (titleText != null) {
            titleText.setText(title);
        }
        View back = activity.findViewById(R.id.btn_back);
        if (back != null) {
            back.setVisibility(View.VISIBLE);
            // With no onBack given, the back button behaves like the system back key on this
            // activity.
            back.setOnClickListener(onBack != null ? onBack : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }
    }
}
