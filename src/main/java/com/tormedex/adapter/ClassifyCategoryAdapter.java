/*
 * Lays out book categories as a list of groups, each row a group's super name as a title above a
 * three-column grid of its type names. setData appends row entries, and each entry is itself a
 * list of category beans. getView reuses the row holder and calls bindCategory, which stores that
 * row's list in the shared categories field. It then builds a CategoryGridAdapter, which copies
 * that list and its size when it is constructed. The grid pads to a multiple of three, caps at
 * nine cells, and may turn the ninth cell into a more entry when there are over nine types.
 */
package com.tormedex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.tormedex.ak405780212.R;
import com.tormedex.bean.ClassificationTypeResBeanInfoNew;
import com.tormedex.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类适配器
 */
public class ClassifyCategoryAdapter extends BaseAdapter {
    private List items;
    //分类数据
    private List categories;
    Activity activity;

    public ClassifyCategoryAdapter(Activity activity) {
        this.activity = activity;
        items = new ArrayList();
    }

    private class CategoryViewHolder {
        private GridView gridView;
        private TextView titleView;

        public CategoryViewHolder(View root) {
            gridView = (GridView) root.findViewById(R.id.gv_classify);
            titleView = (TextView) root.findViewById(R.id.tv_title);
        }
    }

    /**
     * 绑定分类信息
     * @param categories 分类信息
     */
    public void bindCategory(List categories, int position, int categoryCount, CategoryViewHolder holder) {

        // Must be stored before CategoryGridAdapter is created below, because that adapter keeps
        // this row's list and its size in its field initializers.
        this.categories = categories;
        //每行3列
        if (categories != null && categories.size() > 0) {
            // The title, grid adapter and click listener are set only when the group's first entry
            // has a non-empty super name. The title text is taken from that first entry.
            if (!TextUtils.isEmpty(((ClassificationTypeResBeanInfoNew.ClassificationTypeResBeanNew) categories
                    .get(0)).getBookSuperName())) {
                CategoryGridAdapter adapter = new CategoryGridAdapter(this.activity);
                holder.titleView.setTextColor(activity.getResources().getColor(R.color.black_classify));

                holder.titleView
                        .setText(((ClassificationTypeResBeanInfoNew.ClassificationTypeResBeanNew) categories
                                .get(0)).getBookSuperName());
                holder.gridView.setAdapter(adapter);
                holder.gridView.setOnItemClickListener(new ClassifyCategoryItemClickListener(this, categories));
            }
        }
    }

    /**
     * 为items设置数据,单个分类自成一个条目
     * @param data 数据源
     */
    public void setData(List data, boolean replace) {
        // replace clears the rows first; otherwise new groups are appended after the existing
        // ones.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_lv_bookstorecategory, null);
            holder = new CategoryViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }
        // Each row entry is a list of category beans, not a single bean.
        List categoryItem = (List) items.get(position);
        bindCategory(categoryItem, position, getCount(), holder);
        return convertView;
    }

    /**
     *分类GRIDEVIEW的适配器
     */
    private class CategoryGridAdapter extends BaseAdapter {
        private Context context;
        /** This row's list, kept so that a later row's bind does not change what these cells show. */
        private List categories = ClassifyCategoryAdapter.this.categories;
        /**
         * Fixed when the grid adapter is built, so later changes to the list do not change the
         * cell count.
         */
        int itemCount = categories.size();

        public CategoryGridAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // 不足9个时补齐到3的倍数，最多显示9个
            if (itemCount < 9) {
                if (itemCount % 3 == 2) {
                    return itemCount + 1;
                } else if (itemCount % 3 == 1) {
                    return itemCount + 2;
                }
                return itemCount;
            }
            return 9;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; getView reads cell data from categories directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            // Cells are plain TextViews built in code, so a recycled cell is cast straight back to
            // TextView.
            if (convertView == null) {
                textView = createItemView();
            } else {
                textView = (TextView) convertView;
            }

            // With more than nine types, position 8 gets the more text only when that entry's
            // superType is 4 or 3. With exactly nine, position 8 shows the ninth type like any
            // other cell.
            if ((itemCount > 9) && (position == 8)) {
                String tagFlag = ((ClassificationTypeResBeanInfoNew.ClassificationTypeResBeanNew) categories
                        .get(position)).superType;
                if (tagFlag.equals("4") || tagFlag.equals("3")) {
                    textView.setText("更多");
                    textView.setTextColor(context.getResources().getColor(R.color.com_bookstore_content_color));
                }
            } else {

                // Padding cell: no text, in opaque white.
                if (position >= itemCount) {
                    textView.setText("");
                    textView.setTextColor(Color.WHITE);//这里是处理空格

                } else {
                    String isHot = ((ClassificationTypeResBeanInfoNew.ClassificationTypeResBeanNew) categories
                            .get(position)).getIsHot();
                    textView.setText(((ClassificationTypeResBeanInfoNew.ClassificationTypeResBeanNew) categories
                            .get(position)).typeName);
                    // A type whose isHot is 1 uses the classify_more color; any other value, empty
                    // or null, uses black_classify.
                    if (!TextUtils.isEmpty(isHot)) {
                        if (isHot.equals("1")) {
                            textView.setTextColor(context.getResources().getColor(R.color.classify_more));
                        } else {
                            textView.setTextColor(context.getResources().getColor(R.color.black_classify));
                        }
                    } else {
                        textView.setTextColor(context.getResources().getColor(R.color.black_classify));
                    }
                }
            }

            return textView;
        }

        /**
         * Builds a single-line, end-ellipsized, centered 15sp cell that fills the column width.
         * Padding is 5dp at the sides and 10dp top and bottom, converted to pixels by DensityUtil.
         */
        private TextView createItemView() {
            TextView itemView = new TextView(context);
            itemView.setSingleLine(true);
            itemView.setEllipsize(TextUtils.TruncateAt.END);
            itemView.setTextSize(15);
            int sidePadding = (int) DensityUtil.dip2px(context, 5);
            int verticalPadding = (int) DensityUtil.dip2px(context, 10);
            itemView.setPadding(sidePadding, verticalPadding, sidePadding, verticalPadding);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(layoutParams);
            itemView.setGravity(Gravity.CENTER);
            itemView.setBackgroundResource(R.drawable.com_common_item_selector);
            return itemView;
        }

    }

}
