/*
 * Shows keyword suggestions in a list. setData fills or replaces the backing list and refreshes
 * the view. getView reuses each row's holder, and bindItem writes one item's key into the row's
 * single text view. getView reads items by position and casts each one to the suggestion bean
 * type.
 */
package com.tormedex.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormedex.ak405780212.R;
import com.tormedex.bean.AutoSearchLenovoBeanInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动联想适配器
 * 
 */
public class AutoSearchAdapter extends BaseAdapter {

    /**
     * Holds LenovoBean entries in display order; appended by setData.
     */
    private List items;
    private Activity activity;

    /**
     * Starts with an empty list, so rows appear only after setData.
     */
    public AutoSearchAdapter(Activity activity) {
        this.activity = activity;
        items = new ArrayList();
    }

    private class AutoSearchViewHolder {
        public TextView keywordView;

        public AutoSearchViewHolder(View view) {
            keywordView = (TextView) view.findViewById(R.id.textView_fuzzy_query_name);
        }
    }

    /**
     * 重置holder
     */
    public void resetHolder(AutoSearchViewHolder holder) {
        // Cleared first so a recycled row never keeps an earlier row's keyword when the new item
        // is null.
        holder.keywordView.setText("");
    }

    /**
     * 将数据绑定到视图
     */
    public void bindItem(AutoSearchLenovoBeanInfo.LenovoBean item,
                         AutoSearchViewHolder holder) {
        resetHolder(holder);
        if (item != null) {
            // The key is concatenated onto an empty string, so a null key shows as the text null
            // rather than throwing.
            holder.keywordView.setText("" + item.getLenovoKey());
        }
    }

    /**
     * 为items设置数据
     * @param data 数据源
     */
    public void setData(List data, boolean replace) {

        // With replace true the list is emptied before appending, so only the new data shows. With
        // false the new entries follow the old ones: 10 rows plus 5 more gives 15 rows.
        if (replace) {
            items.clear();
        }
        if (items != null && data != null && data.size() > 0) {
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
        // The position doubles as the id, so an id names whatever entry sits at that position
        // after the latest setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AutoSearchViewHolder holder = null;
        // A new row inflates the layout and stores its holder as the tag. A recycled row takes the
        // holder back from the tag and skips findViewById.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_search_fuzzy_query, null);
            holder = new AutoSearchViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AutoSearchViewHolder) convertView.getTag();
        }
        // Items must be LenovoBean, or this cast throws ClassCastException.
        AutoSearchLenovoBeanInfo.LenovoBean item = (AutoSearchLenovoBeanInfo.LenovoBean) items
                .get(position);
        bindItem(item, holder);

        return convertView;
    }

}
