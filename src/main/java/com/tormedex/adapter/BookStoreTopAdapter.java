/*
 * Shows a list of monthly-package books, one row per MonthlyBagInfoBean.MonthlyBookInfo, with its
 * cover, name, author and introduction. The list is given once to the constructor and read by
 * getCount, getItem and getView. Each cover is fetched by the Universal Image Loader with options
 * built in the constructor, and rows are reused through a BookTopHolder kept in the view's tag.
 */
package com.tormedex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormedex.ak405780212.R;
import com.tormedex.bean.MonthlyBagInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 包月书籍列表适配器
 */
public class BookStoreTopAdapter extends BaseAdapter {

    /**
     * Stays empty when the constructor gets null, so getCount returns 0. A non-null list is held
     * by reference, so later changes to it appear once the list view refreshes.
     */
    private List monthlyBooks = new ArrayList();
    private Context context;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

    public BookStoreTopAdapter(Context context, List monthlyBooks) {
        this.context = context;
        
        if (monthlyBooks != null) {
            this.monthlyBooks = monthlyBooks;
        }
        // Covers show the default icon while loading, for an empty URL and on failure. They are
        // cached on disk only and decoded with createDecodeOptions.
        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.aa_default_icon)
                .showImageOnFail(R.drawable.aa_default_icon)
                .showImageOnLoading(R.drawable.aa_default_icon)
                .cacheOnDisk(true)
                .decodingOptions(createDecodeOptions())
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                .build();
    }

    public BitmapFactory.Options createDecodeOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel instead of four; the purgeable and input-shareable
        // flags are handed to the decoder as they are.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return options;
    }

    @Override
    public int getCount() {
        return monthlyBooks.size();
    }

    @Override
    public Object getItem(int position) {
        return monthlyBooks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookTopHolder holder = new BookTopHolder();
        // A new row inflates the layout and keeps its four views in the holder; a recycled row
        // takes its holder from the tag.
        if (convertView == null) {
            holder = new BookTopHolder();
            convertView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.item_bookstoretop, null);
            holder.coverView = (ImageView) convertView
                    .findViewById(R.id.imageview_book_icon);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.textview_book_name);
            holder.authorView = (TextView) convertView
                    .findViewById(R.id.textview_book_author);
            holder.introView = (TextView) convertView
                    .findViewById(R.id.textview_book_content);
            convertView.setTag(holder);
        } else {
            holder = (BookTopHolder) convertView.getTag();
        }
        MonthlyBagInfoBean.MonthlyBookInfo info = null;
        // Entries must be MonthlyBookInfo objects because they are cast here.
        if (monthlyBooks != null && position < monthlyBooks.size()) {
            info = (MonthlyBagInfoBean.MonthlyBookInfo) monthlyBooks.get(position);
        }
        // When no entry is found, the row keeps whatever a recycled view showed before.
        if (info != null) {
            imageLoader.displayImage(info.coverWap,
                    holder.coverView, displayOptions);
            // The cover's tag records the URL it was asked to show.
            holder.coverView.setTag(info.coverWap);
            holder.authorView.setText(info.author);
            holder.nameView.setText(info.bookName);
            holder.introView.setText(info.introduction);
        }

        return convertView;
    }

    public class BookTopHolder {
        public ImageView coverView;
        public TextView nameView;
        public TextView authorView;
        public TextView introView;
    }

}
