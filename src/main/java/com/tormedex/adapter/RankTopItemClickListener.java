package com.tormedex.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.tormedex.activity.BookListActivity;
import com.tormedex.bean.RankTopResBeanInfo;

/** A tap on a rank row (an item of the section's own list) opens that rank's books. */
class RankTopItemClickListener implements AdapterView.OnItemClickListener {

    final RankMainAdapter adapter;

    RankTopItemClickListener(RankMainAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row comes from the list's own adapter, not from RankMainAdapter. A null row opens
        // nothing.
        RankTopResBeanInfo.RankTopDetail rank = (RankTopResBeanInfo.RankTopDetail) parent.getAdapter().getItem(position);
        if (rank != null) {
            BookListActivity.launch((Activity) adapter.context, rank.rankId, BookListActivity.RANK_TYPE);
        }
    }
}
