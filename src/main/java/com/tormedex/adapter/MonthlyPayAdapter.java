/*
 * Adapts a list of monthly-pay categories for an ExpandableListView. Each category is a group, and
 * its rows are the book bags returned by its getSubList(). Counts, lookups and views all index
 * straight into the categories list and each sub-list, so positions must stay within the data the
 * adapter holds. Group headers are built new on every call. Child rows reuse recycled views
 * through a ChildHolder kept in the view's tag.
 */
package com.tormedex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormedex.ak405780212.R;
import com.tormedex.bean.MonthlyPayBean;
import com.tormedex.skin.SkinView;
import com.tormedex.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * MonthlyPay包月
 *
 */
public class MonthlyPayAdapter extends BaseExpandableListAdapter {
    private Context context;
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
    /**
     * Starts as an empty list, so a null argument to the constructor leaves the adapter with zero
     * groups instead of a null reference.
     */
    private List categories = new ArrayList();
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;

    /**
     * A non-null list is kept by reference, so later changes to it show up on the next refresh. A
     * null list keeps the empty default.
     */
    public MonthlyPayAdapter(Context context, List categories) {
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        this.context = context;
        if (categories != null) {
            this.categories = categories;
        }
        // The image options show the default icon for empty URIs, for failed loads and while
        // loading. They also cache on disk, decode with createDisplayOptions and scale exactly to
        // the target view.
        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.aa_default_icon)
                .showImageOnFail(R.drawable.aa_default_icon).showImageOnLoading(R.drawable.aa_default_icon)
                .cacheOnDisk(true).decodingOptions(createDisplayOptions())
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).build();
    }
    
    /**
     * RGB_565 drops alpha and stores two bytes per pixel instead of four. The purgeable and
     * input-shareable flags let older Android versions reclaim decoded pixels and re-decode them
     * from the shared input.
     */
    public BitmapFactory.Options createDisplayOptions() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		return options;
	}

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return ((MonthlyPayBean.MonthlyPayCategory) categories.get(groupPosition)).getSubList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id combines the group count with both positions. With 3 groups, group 1 child 2
        // gives 3 * 1 + 2 = 5.
        return getGroupCount() * groupPosition + childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        // Each child of a category is cast to MonthlyBookBag, so every sub-list must hold that
        // type.
        MonthlyPayBean.MonthlyBookBag subCategoryInfo = (MonthlyPayBean.MonthlyBookBag) ((MonthlyPayBean.MonthlyPayCategory) categories
                .get(groupPosition)).getSubList().get(childPosition);
        ChildHolder childHolder = new ChildHolder();
        // A fresh row is inflated and its views are cached in a ChildHolder set as the tag. A
        // recycled row gets its holder back from the tag, so only the text binding below runs for
        // it.
        if (convertView == null) {
            childHolder = new ChildHolder();
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.item_bookstoretop, null);
            childHolder.icon = (ImageView) convertView.findViewById(R.id.imageview_book_icon);
            childHolder.name = (TextView) convertView.findViewById(R.id.textview_book_name);
            childHolder.author = (TextView) convertView.findViewById(R.id.textview_book_author);
            childHolder.content = (TextView) convertView.findViewById(R.id.textview_book_content);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }
        
        childHolder.name.setText(subCategoryInfo.getName());
        
        childHolder.content.setText(subCategoryInfo.getRecommendBooks());
        // The author slot shows the book count as "共N本", so a count of 12 shows "共12本".
        childHolder.author.setText("共"+subCategoryInfo.getCountBook()+"本");
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return ((MonthlyPayBean.MonthlyPayCategory) categories.get(groupPosition)).getSubList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categories.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return categories.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The header ignores convertView and builds a new layout each time. It holds a 0.7dp
        // SkinView divider with a 15dp top margin, then the category's name on a light grey
        // background.
        MonthlyPayBean.MonthlyPayCategory categoryInfo = ((MonthlyPayBean.MonthlyPayCategory) categories.get(groupPosition));
        LinearLayout toplayout = new LinearLayout(context);
        toplayout.setOrientation(LinearLayout.VERTICAL);
        SkinView skinView = new SkinView(context);
        int divier_height = (int) DensityUtil.dip2px(context, 0.7f);//高度，为0.7dp
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, divier_height);
        int divier_margin = (int) DensityUtil.dip2px(context, 15f);
        params.setMargins(0, divier_margin, 0, 0);
        skinView.setLayoutParams(params);
        toplayout.addView(skinView);
        // Integer division gives two thirds of the margin: if the margin converts to 31 pixels, 31
        // / 3 * 2 = 20.
        int padding = divier_margin/3*2;
        TextView textView = new TextView(context);
        textView.setText(categoryInfo.getSuperName());
        textView.setPadding(padding, 0, 0, 0);
        toplayout.addView(textView);
        textView.setBackgroundColor(Color.parseColor("#f6f6f6"));
        toplayout.setBackgroundColor(Color.WHITE);
        return toplayout;
    }

    @Override
    public boolean hasStableIds() {
        // Declaring ids as stable lets the list match rows across data changes by the values from
        // getGroupId and getChildId.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the views of a child row so recycled rows skip the findViewById lookups.
     */
    public class ChildHolder {
        public ImageView icon;
        public TextView name;
        public TextView author;
        public TextView content;
    }
}
