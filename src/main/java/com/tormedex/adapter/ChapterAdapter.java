/*
 * Adapter that lists chapter names for a book detail page. setItems fills or extends the list, and
 * getView reuses row views through ViewHolder. Each row is first reset to a 43dp name row, then a
 * load-more entry is rebuilt as a 40dp row that shows the look-more label and uses the second
 * selector background. A normal entry just gets its chapter name.
 */
package com.tormedex.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormedex.ak405780212.R;
import com.tormedex.bean.BookInfoResBeanInfo;
import com.tormedex.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录列表的数据适配器
 */
public class ChapterAdapter extends BaseAdapter {

    public ChapterAdapter(Activity activity) {
        this.activity = activity;
        items = new ArrayList<BookInfoResBeanInfo.ChapterInfo>();
    }

    private Activity activity;
    private List items;

    /**
     * With clear true the list is replaced, and with false it is appended to: 20 items plus a
     * 10-item list gives 30. A null or empty list adds nothing, but clear still empties the list.
     * The view is notified in every case.
     */
    public void setItems(List list, boolean clear) {
        if (clear) {
            this.items.clear();
        }
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                this.items.add(list.get(i));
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
        // The position is the id, so ids are not stable across setItems calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when there is no recycled view; otherwise the holder saved in
        // its tag is reused.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_bookdetail_chapter, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Items must be ChapterInfo, since setItems accepts an untyped list and other types fail
        // at this cast.
        bindItemView((BookInfoResBeanInfo.ChapterInfo) items.get(position), holder);
        return convertView;
    }

    public void bindItemView(final BookInfoResBeanInfo.ChapterInfo info, ViewHolder holder) {
        // Recycled rows keep the previous row's text, height and background, so every row goes
        // back to defaults before binding.
        resetItemView(holder);

        if (info == null) {
            return;
        }

        if (info.isLoadMore()) {
            holder.chapterNameView.setVisibility(View.VISIBLE);
            holder.lookMoreView.setVisibility(View.VISIBLE);
            // dip2px converts 40dp to pixels for this screen's density.
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) DensityUtil.dip2px(activity, 40.0F));
            holder.itemLayout.setLayoutParams(param);
            holder.itemLayout.setBackgroundResource(R.drawable.com_common_item_selector2);
        } else {
            if (!TextUtils.isEmpty(info.getChapterName())) {
                // An empty name leaves the blank text set by resetItemView.
                holder.chapterNameView.setText(info.getChapterName() + "");
            }
        }
    }

    public void resetItemView(ViewHolder holder) {
        holder.chapterNameView.setText("");
        holder.chapterNameView.setVisibility(View.VISIBLE);
        holder.lookMoreView.setVisibility(View.GONE);
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) DensityUtil.dip2px(activity, 43.0F));
        holder.itemLayout.setLayoutParams(param);
        holder.itemLayout.setBackgroundResource(R.drawable.com_common_item_selector);
    }

    private class ViewHolder {
        public TextView chapterNameView;
        public TextView lookMoreView;
        public RelativeLayout itemLayout;

        public ViewHolder(View itemView) {
            chapterNameView = (TextView) itemView.findViewById(R.id.textview_chapter_name);
            lookMoreView = (TextView) itemView.findViewById(R.id.textview_look_more);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.relative_item_bookdetail_chapter);
        }
    }
}
