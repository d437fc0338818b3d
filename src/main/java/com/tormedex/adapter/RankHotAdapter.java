/*
 * Shows hot ranking names as fixed-height cells. setData fills the list, and getView reuses the
 * holder. bindItem resets the cell to empty text with a 50dp height before writing the item's hot
 * rank name.
 */
package com.tormedex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormedex.ak405780212.R;
import com.tormedex.bean.RankTopResBeanInfo;
import com.tormedex.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门排行
 * 
 */
public class RankHotAdapter extends BaseAdapter {

    private List items;
    private Context context;

    public RankHotAdapter(Context context) {
        this.context = context;
        items = new ArrayList();


    }

    private class RankHotViewHolder {
        private TextView nameView;

        public RankHotViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.textview_rank_hot_name);
        }

    }

    /**
     * 重置holder
     */
    public void resetHolder(RankHotViewHolder holder) {
        // The layout params are rebuilt on every reset. Each bind sets the cell to match its
        // parent's width and to a height of 50dp, converted to pixels by DensityUtil.
        holder.nameView.setText("");
        //固定高度50dp
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                (int) DensityUtil.dip2px(context, 50));
        holder.nameView.setLayoutParams(layoutParams);
    }

    /**
     * 将数据绑定到视图
     */
    public void bindItem(RankTopResBeanInfo.RankHotBeanInfo item, RankHotViewHolder holder) {
        resetHolder(holder);
        if (item != null) {
            // A null name shows as the text null, since it is concatenated onto an empty string.
            holder.nameView.setText("" + item.getRankHotName());
        }

    }

    /**
     * 为items设置数据
     * @param data 数据源
     */
    public void setData(List data, Boolean replace) {

        // true clears the existing cells; false appends, so two calls with 6 entries each give 12
        // cells.
        if (replace) {
            items.clear();
        }
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                items.add(data.get(i));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RankHotViewHolder holder = null;
        if (convertView == null) {
            // A new cell stores its holder as the tag so that later reuse skips findViewById.
            convertView = View.inflate(context, R.layout.item_bookstore_rank_top_grid, null);
            holder = new RankHotViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RankHotViewHolder) convertView.getTag();
        }

        RankTopResBeanInfo.RankHotBeanInfo item = (RankTopResBeanInfo.RankHotBeanInfo) items
                .get(position);
        bindItem(item, holder);
        return convertView;
    }

}
