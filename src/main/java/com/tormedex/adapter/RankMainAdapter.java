/*
 * Shows ranking sections, each a title over a nested list of ranking entries. setData fills the
 * list of sections, and getView reuses the row holder. bindItem first clears the title and
 * detaches the inner adapter, then sets the section name. When the section has details, it builds
 * a RankTopAdapter for them and attaches a RankTopItemClickListener made with this adapter.
 */
package com.tormedex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormedex.ak405780212.R;
import com.tormedex.bean.RankTopResBeanInfo;
import com.tormedex.view.CustomerListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行的大的栏目适配器
 *
 */
public class RankMainAdapter extends BaseAdapter {

    private List items;
    Context context;

    public RankMainAdapter(Context context) {
        this.context = context;
        items = new ArrayList();
    }

    /**
     * Used for each section's inner list; the listener is given this outer adapter, not the inner
     * RankTopAdapter.
     */
    private void setInnerItemListener(CustomerListView listview) {
        listview.setOnItemClickListener(new RankTopItemClickListener(this));
    }

    private class RankMainViewHolder {
        private TextView titleView;
        private CustomerListView listView;

        public RankMainViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.textview_rank_super_name);
            listView = (CustomerListView) view.findViewById(R.id.listview_booktop_item);
        }
    }

    /**
     * 重置holder
     */
    public void resetHolder(RankMainViewHolder holder) {
        holder.titleView.setText("");
        holder.listView.setAdapter(null);
    }

    /**
     * 将数据绑定到视图
     */
    public void bindItem(RankTopResBeanInfo.RankBeanInfo item, RankMainViewHolder holder) {
        // The title and the inner list are cleared, so a recycled row shows nothing of the
        // section it held before.
        resetHolder(holder);
        if (item != null) {
            // An empty or null section name leaves the title blank from the reset.
            if (!TextUtils.isEmpty(item.getRankSupertName())) {
                holder.titleView.setText("" + item.getRankSupertName());
            }
            // With a null or empty detail list the inner list stays empty.
            if (item.getRankTopDetailList() != null && item.getRankTopDetailList().size() > 0) {
                // A new inner adapter is built on every bind that has rows.
                RankTopAdapter topAdapter = new RankTopAdapter(context);
                // setData with true fills the fresh adapter with exactly this section's details,
                // in their list order.
                topAdapter.setData(item.getRankTopDetailList(), true);
                holder.listView.setAdapter(topAdapter);
                //该栏目下列表的点击事件
                setInnerItemListener(holder.listView);
            }

        }

    }

    /**
     * 为items设置数据
     * @param data 数据源
     */
    public void setData(List data, Boolean replace) {

        // replace true drops earlier sections; false appends, so sections from a second call
        // follow the first.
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
        RankMainViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_bookstoretop_main_item, null);
            holder = new RankMainViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RankMainViewHolder) convertView.getTag();
        }
        // The cast requires RankBeanInfo entries. A null entry is only reset by bindItem, so its
        // row shows an empty section.
        RankTopResBeanInfo.RankBeanInfo item = (RankTopResBeanInfo.RankBeanInfo) items
                .get(position);
        bindItem(item, holder);


        return convertView;
    }

}
