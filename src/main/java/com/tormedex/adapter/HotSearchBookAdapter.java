/*
 * Lists hot search books, each row one styled line of rank number, book name and author. setData
 * fills the list, and getView reuses the row holder. bindItem builds an HTML string from the
 * position and the night-mode flag in AppGlobal, then renders it with Html.fromHtml.
 */
package com.tormedex.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormedex.AppGlobal;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.BookstoreSearchResultBeanInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门搜索书籍等
 * 
 */
public class HotSearchBookAdapter extends BaseAdapter {

    /**
     * Holds SearchBookBean entries; list order gives the displayed rank number.
     */
    private List items;
    private Context context;

    public HotSearchBookAdapter(Activity context) {
        this.context = context;
        items = new ArrayList();
    }

    private class HotSearchBookViewHolder {
        private TextView nameView;

        public HotSearchBookViewHolder(View root) {
            nameView = (TextView) root.findViewById(R.id.textview_bookname_or_author);
        }
    }

    /**
     * 重置holder
     */
    public void resetHolder(HotSearchBookViewHolder holder) {
        // Cleared first so a recycled row shows nothing when the item is null.
        holder.nameView.setText("");
    }

    /**
     * 将数据绑定到视图
     */
    public void bindItem(BookstoreSearchResultBeanInfo.SearchBookBean item, int position,
                         HotSearchBookViewHolder holder) {
        resetHolder(holder);
        if (item != null) {

            // Worked example in day mode at position 0: the line shows 1. in #6DCDFF, then the
            // name in #383838, then a slash and the author in #8e8e8e. From position 3 on, the
            // number takes the name's color.
            String html = "";
            // Night mode swaps the name and author colors, and numbers after the top three use
            // #8e8e8e.
            if (AppGlobal.isNightMode()) {
                html = "<font color='" + (position < 3 ? "#6DCDFF" : "#8e8e8e") + "'>" + (position + 1)
                        + ".</font>";
                html += "<font color='#8e8e8e'>" + item.getBookName() + "</font>";
                html += "<font color='#383838'> / " + item.getAuthor() + "</font>";
            } else {
                html = "<font color='" + (position < 3 ? "#6DCDFF" : "#383838") + "'>" + (position + 1)
                        + ".</font>";
                html += "<font color='#383838'>" + item.getBookName() + "</font>";
                html += "<font color='#8e8e8e'> / " + item.getAuthor() + "</font>";
            }

            holder.nameView.setText(Html.fromHtml(html));

        }
    }

    /**
     * 为items设置数据
     * @param data 数据源
     */
    public void setData(List data, boolean replace) {

        if (replace) {
            items.clear();
        }

        // Null or empty data leaves the list as it is but still refreshes, so setData(null, true)
        // empties it.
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
        HotSearchBookViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_hot_search_book, null);
            holder = new HotSearchBookViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HotSearchBookViewHolder) convertView.getTag();
        }
        // The cast requires SearchBookBean entries. The position is passed through because it
        // gives the shown rank number.
        BookstoreSearchResultBeanInfo.SearchBookBean item = (BookstoreSearchResultBeanInfo.SearchBookBean) items
                .get(position);
        bindItem(item, position, holder);
        return convertView;
    }
}
