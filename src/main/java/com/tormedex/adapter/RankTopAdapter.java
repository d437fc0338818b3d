/*
 * Shows ranking entries, each with an icon, a rank name and up to three recommended book titles,
 * and hides the divider view on the last row. setData fills the list, and getView checks whether
 * the position is the last one before calling bindItem. bindItem resets the row to blank text, the
 * default icon and a visible divider, then fills it. An icon comes from a cached file for a web
 * address already on disk, from the image loader for an uncached web address, or from
 * LocalBitmapLoader for any other string. One LocalBitmapLoader is created lazily and kept by the
 * adapter.
 */
package com.tormedex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormedex.ak405780212.R;
import com.tormedex.bean.RankTopResBeanInfo;
import com.tormedex.utils.LocalBitmapLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜条目适配器
 *
 */
public class RankTopAdapter extends BaseAdapter {

    private List items;
    private Context context;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
    /**
     * Null until the first icon that needs a local decode, then reused for every later row.
     */
    private LocalBitmapLoader bitmapLoader;

    public RankTopAdapter(Context context) {
        this.context = context;
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        items = new ArrayList();
        //显示图片的配置
        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageOnLoading(R.drawable.aa_store_top_default_icon)
                .showImageForEmptyUri(R.drawable.aa_store_top_default_icon).showImageOnFail(R.drawable.aa_store_top_default_icon)
                .cacheInMemory(true).cacheOnDisk(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).decodingOptions(createBitmapOptions()).build();
    }

    /**
     * 使用RGB_565且可回收的解码参数
     * @return options
     */
    public BitmapFactory.Options createBitmapOptions() {
        // RGB_565 halves pixel memory compared with ARGB_8888. Purgeable and input-shareable let
        // the platform reclaim the decoded pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return options;
    }

    private class RankTopViewHolder {
        private ImageView iconView;
        private TextView rankNameView;
        private TextView recommend1View;
        private TextView recommend2View;
        private TextView recommend3View;
        private View dividerView;

        public RankTopViewHolder(View root) {
            this.iconView = (ImageView) root.findViewById(R.id.imageview_rank_icon);
            this.rankNameView = (TextView) root.findViewById(R.id.textview_rank_top_name);
            this.recommend1View = (TextView) root.findViewById(R.id.textview_recommend_bookname1);
            this.recommend2View = (TextView) root.findViewById(R.id.textview_recommend_bookname2);
            this.recommend3View = (TextView) root.findViewById(R.id.textview_recommend_bookname3);
            this.dividerView = root.findViewById(R.id.imageview_divider_new);
        }

    }

    /**
     * 重置holder
     */
    public void resetHolder(RankTopViewHolder holder) {
        holder.rankNameView.setText("");
        holder.recommend1View.setText("");
        holder.recommend2View.setText("");
        holder.recommend3View.setText("");
        // The default icon, until this row's own icon is set below.
        imageLoader.displayImage(null, holder.iconView, displayOptions);
        // Made visible on every reset so that a recycled view that was the last row before shows
        // its divider again.
        holder.dividerView.setVisibility(View.VISIBLE);
    }

    /**
     * 将数据绑定到视图
     * @param lastItem 是否最后一项，最后一项隐藏分割线
     */
    public void bindItem(RankTopResBeanInfo.RankTopDetail item, boolean lastItem, RankTopViewHolder holder) {
        resetHolder(holder);
        if (lastItem) {
            // INVISIBLE hides the divider but keeps its space, so the last row stays the same
            // height as the others.
            holder.dividerView.setVisibility(View.INVISIBLE);
        }
        if (item != null) {
            //显示图标
            if (!TextUtils.isEmpty(item.getImgIcon())) {
                // Any icon string containing http anywhere is handled as a web address. Every
                // other string goes to LocalBitmapLoader as a path.
                if (item.getImgIcon().contains("http")) {//网络地址
                    // Looks up the file that the image loader's disk cache holds for this URL; the
                    // result is null when the URL has not been cached.
                    File cacheFile = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(item.getImgIcon(),
                            imageLoader.getDiskCache());
                    if (cacheFile != null && cacheFile.exists()) {
                        if (null == bitmapLoader) {
                            bitmapLoader = new LocalBitmapLoader(context, R.drawable.aa_store_top_default_icon);
                        }
                        // The file is made into a path string by concatenation and decoded
                        // directly, which sets the bitmap without the image loader.
                        Bitmap bitmap = bitmapLoader.loadBitmap("" + cacheFile);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            holder.iconView.setImageBitmap(bitmap);
                        } else {
                            imageLoader.displayImage("file://" + cacheFile, holder.iconView, displayOptions);
                        }
                    } else {
                        // Not cached yet, so the image loader fetches the URL, and the disk cache
                        // option stores it for later binds.
                        imageLoader.displayImage(item.getImgIcon(),
                                holder.iconView, displayOptions);
                    }
                } else {
                    if (null == bitmapLoader) {
                        bitmapLoader = new LocalBitmapLoader(context, R.drawable.aa_store_top_default_icon);
                    }
                    Bitmap bitmap = bitmapLoader.loadBitmap(item.getImgIcon());
                    // A failed local decode leaves the default icon set in resetHolder.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        holder.iconView.setImageBitmap(bitmap);
                    }
                }
            }
            //显示名字
            if (!TextUtils.isEmpty(item.getRankName())) {
                holder.rankNameView.setText("" + item.getRankName());
            }
            // Up to three recommendation names are shown, each wrapped in 《》. A list of two fills
            // the first two views and leaves the third blank. Entries past the third are not
            // shown.
            if (item.getRecommendList() != null && item.getRecommendList().size() > 0) {
                List recommends = item.getRecommendList();
                if (recommends != null) {
                    int length = recommends.size();
                    if (length > 0) {
                        // A null entry leaves its own slot empty while later slots are still
                        // filled.
                        if (recommends.get(0) != null) {
                            holder.recommend1View.setText("《"
                                    + ((RankTopResBeanInfo.RecommendBookBean) recommends.get(0)).getBookName() + "》");
                        }
                    }
                    if (length > 1) {
                        if (recommends.get(1) != null) {
                            holder.recommend2View.setText("《"
                                    + ((RankTopResBeanInfo.RecommendBookBean) recommends.get(1)).getBookName() + "》");
                        }

                    }
                    if (length > 2) {
                        if (recommends.get(2) != null) {
                            holder.recommend3View.setText("《"
                                    + ((RankTopResBeanInfo.RecommendBookBean) recommends.get(2)).getBookName() + "》");
                        }

                    }
                }
            }

        }

    }

    /**
     * 为items设置数据
     * @param data 数据源
     */
    public void setData(List data, Boolean replace) {

        // RankMainAdapter calls this with true on a newly built adapter, so each inner list holds
        // exactly one section's details.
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
        RankTopViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_bookstoretop_item, null);
            holder = new RankTopViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RankTopViewHolder) convertView.getTag();
        }

        RankTopResBeanInfo.RankTopDetail item = (RankTopResBeanInfo.RankTopDetail) items.get(position);
        // Worked example: with 4 items, position 3 is bound as the last item and its divider is
        // hidden, while positions 0 to 2 keep theirs.
        if (position == (items.size() - 1)) {
            bindItem(item, true, holder);
        } else {
            bindItem(item, false, holder);
        }

        return convertView;
    }
}
