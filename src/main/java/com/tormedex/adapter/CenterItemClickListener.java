/*
 * Launches CenterDetailActivity for a tapped activity-centre row, passing the activity's page URL
 * and its name for the title.
 */
package com.tormedex.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.tormedex.activity.CenterDetailActivity;
import com.tormedex.bean.CenterBean;

/**
 * 活动中心一项的点击: 打开该活动的页面.
 */
class CenterItemClickListener implements View.OnClickListener {
    private final CenterAdapter adapter;
    private final CenterBean.CenterInfo item;

    CenterItemClickListener(CenterAdapter adapter, CenterBean.CenterInfo item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // A row with no URL does nothing when tapped.
        if (item != null && !TextUtils.isEmpty(item.activityUrl)) {
            adapter.context.startActivity(new Intent(adapter.context, CenterDetailActivity.class)
                    .putExtra("url", item.activityUrl).putExtra("notiTitle", item.activityName));
        }
    }
}
