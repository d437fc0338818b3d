/*
 * Feeds a two-column waterfall view with recommended category cards, each a cover image, a type
 * name and a line of book names. setData fills a linked list, and getView reuses row holders.
 * bindItem clears the text and hands the cover URL to the shared image loader with the options
 * built in the constructor. It then attaches a click listener to the card layout.
 */
package com.tormedex.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormedex.ak405780212.R;
import com.tormedex.bean.ClassifyRecomBeanInfo;
import com.iss.view.waterfall.WaterfallAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * 分类更多适配器
 * 
 */
public class ClassifyMoreAdapter extends WaterfallAdapter {

    private LinkedList items;
    Activity activity;
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;

    public ClassifyMoreAdapter(Activity context) {
        this.imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        this.activity = context;
        items = new LinkedList();
        //图片显示配置
        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageOnLoading(R.drawable.aa_default_icon)
                .showImageOnFail(R.drawable.aa_default_icon).showImageForEmptyUri(R.drawable.aa_default_icon).cacheOnDisk(true)
                .decodingOptions(createBitmapOptions()).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).build();
    }

    /**
     * 使用RGB_565且可回收的解码参数
     * @return options
     */
    public BitmapFactory.Options createBitmapOptions() {
        // RGB_565 stores two bytes per pixel instead of four for ARGB_8888. Purgeable and
        // input-shareable let the platform reclaim the decoded pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return options;
    }

    private class ClassifyMoreViewHolder {
        private ImageView coverView;
        private TextView titleView;
        private TextView descView;
        private View itemLayout;

        public ClassifyMoreViewHolder(View view) {
            this.coverView = (ImageView) view.findViewById(R.id.imageview_for_ll1);
            this.titleView = (TextView) view.findViewById(R.id.textview1_for_ll1);
            this.descView = (TextView) view.findViewById(R.id.textview2_for_ll1);
            this.itemLayout = view.findViewById(R.id.layout_for_ll1);
        }
    }

    /**
     * @return 瀑布流的列数
     */
    @Override
    public int getColumnCount() {
        return columnCount;
    }

    private final int columnCount = 2;

    /**
     * 重置holder
     */
    public void resetHolder(ClassifyMoreViewHolder holder) {
        // Only the two text views are cleared; displayImage replaces the cover on every bind with
        // a non-null item.
        holder.titleView.setText("");
        holder.descView.setText("");
    }

    /**
     * 将数据绑定到视图
     */
    public void bindItem(ClassifyRecomBeanInfo.ClassifyRecomItemBean item,
            ClassifyMoreViewHolder holder) {
        resetHolder(holder);
        if (item != null) {
            //显示封面

            imageLoader.displayImage(item.getShowImg(),
                    holder.coverView, this.displayOptions);

            holder.titleView.setText(item.getTypeName());
            holder.descView.setText(item.getBookNames());

            // The cover is made non-focusable and disabled, and taps are handled by the listener
            // set on itemLayout.
            holder.coverView.setFocusable(false);
            holder.coverView.setEnabled(false);

            // A new listener is created on each bind with this adapter and the item now shown. A
            // recycled row therefore carries the listener for its current item.
            holder.itemLayout.setOnClickListener(new ClassifyMoreItemClickListener(this, item));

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

        // The whole batch is appended at once with addAll. Null or empty data only triggers a
        // refresh, so setData(null, true) empties the view.
        if (data != null && data.size() > 0) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // On a LinkedList, get walks from the nearer end, so each lookup costs time in proportion
        // to the distance from that end.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClassifyMoreViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_classify_more, null);
            holder = new ClassifyMoreViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ClassifyMoreViewHolder) convertView.getTag();
        }
        ClassifyRecomBeanInfo.ClassifyRecomItemBean item = (ClassifyRecomBeanInfo.ClassifyRecomItemBean) items
                .get(position);
        bindItem(item, holder);

        return convertView;
    }

}
