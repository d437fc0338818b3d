/*
 * Renders bookstore search results as rows showing a cover, name, author, intro and a status
 * badge. The constructor builds one DisplayImageOptions shared by every row: it shows the default
 * icon while loading, for an empty URI and on failure, caches in memory and on disk, scales
 * exactly, and decodes with the bitmap options from buildDisplayOptions. getView inflates
 * item_search_book only when no view is recycled and caches its views in a ViewHolder. bindView
 * resets the holder, binds a SearchItemClickListener, and fills the row from the SearchBookBean.
 * addItems appends results or replaces them and then refreshes the list.
 */
package com.tormedex.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormedex.ak405780212.R;
import com.tormedex.bean.BookstoreSearchResultBeanInfo;
import com.tormedex.utils.TextUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 书城搜索结果
 */
public class SearchResultAdapter extends BaseAdapter{
	Activity activity;
	/**
	 * 数据
	 */
	private List items;
	/**
	 * 图片加载类
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayOptions;
	public SearchResultAdapter(Activity activity) {
		this.activity = activity;
		items = new ArrayList();
		// buildDisplayOptions runs here, once, so all covers share the same decoding settings.
		displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.aa_default_icon)
		.showImageForEmptyUri(R.drawable.aa_default_icon)
		.showImageOnFail(R.drawable.aa_default_icon)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.decodingOptions(buildDisplayOptions())
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
	}
	/**
	 * class desc: ViewHolder
	 */
	private class ViewHolder {
		public View rootView;
		public ImageView coverImage;
		public TextView nameText;
		/**
		 * 作者
		 */
		public TextView authorText;
		/**
		 * 简介
		 */
		public TextView introText;
		/**
		 * 标签
		 */
		public Button statusButton;
		public ViewHolder(View rootView) {
			this.rootView = rootView;
			coverImage  = (ImageView) this.rootView.findViewById(R.id.imageview_book_icon);
			nameText = (TextView) this.rootView.findViewById(R.id.textview_book_name);
			authorText = (TextView) this.rootView.findViewById(R.id.textview_book_author);
			introText = (TextView) this.rootView.findViewById(R.id.textview_book_content);
			statusButton = (Button) this.rootView.findViewById(R.id.button_show_book_status);
		}
	}
	/**
	 * 给Item设置监听
	 * @param item
	 * @param viewholder
	 */
	private void bindClickListener(BookstoreSearchResultBeanInfo.SearchBookBean item, ViewHolder viewholder) {
		viewholder.rootView.setOnClickListener(new SearchItemClickListener(this,item));
	}
	public BitmapFactory.Options buildDisplayOptions() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 takes 2 bytes per pixel instead of the 4 of ARGB_8888; a 100x140 cover needs
		// 28,000 bytes rather than 56,000.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable =  true;
		return options;
	}

	/**
	 * 重置ViewHolder
	 * @param vh
	 */
	public void resetViewHolder(ViewHolder vh){
		vh.nameText.setText("");
		vh.authorText.setText("");
		vh.introText.setText("");
		// The badge goes back to transparent, blank and visible, so a row whose badge was hidden
		// by an earlier binding shows one again.
		vh.statusButton.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
		vh.statusButton.setText("");
		vh.statusButton.setVisibility(View.VISIBLE);
	}

	/**
	 * 填充ViewHolder数据
	 * @param item
	 * @param vh
	 * @param convertView
	 */
	public void bindView(BookstoreSearchResultBeanInfo.SearchBookBean item, ViewHolder vh,View convertView) {
		resetViewHolder(vh);
		bindClickListener(item, vh);
		if(null != item){
			// The cover is requested before the text is set, and the shared options show the
			// default icon until it loads or if it fails.
			imageLoader.displayImage(item.getCoverWap(), vh.coverImage, displayOptions);
			vh.nameText.setText(item.getBookName()+"");
			vh.authorText.setText(item.getAuthor()+"");
			// The introduction goes through TextUtil.format before it is shown, rather than being
			// appended to an empty string like the name and author.
			vh.introText.setText(TextUtil.format(item.getIntroduction()));
			// An empty status leaves the badge in its reset state: visible, transparent and blank.
			if(!TextUtils.isEmpty(item.getStatus())) {
				// Status "1" shows 完本, "2" shows 连载 and "4" shows 限免, each with its own
				// background; any other value, such as "3", hides the badge.
				if( "1".equals(item.getStatus())) {
					vh.statusButton.setBackgroundResource(R.drawable.store_search_result_mark_a_book);
					vh.statusButton.setText("完本");
				} else if("2".equals(item.getStatus())) {
					vh.statusButton.setBackgroundResource(R.drawable.store_search_result_mark_serial);
					vh.statusButton.setText("连载");
				} else if("4".equals(item.getStatus())) {
					vh.statusButton.setBackgroundResource(R.drawable.store_search_result_mark_free);
					vh.statusButton.setText("限免");
				} else {
					vh.statusButton.setVisibility(View.GONE);
				}
			} 
		}
	}
	
	 public void addItems(List items,boolean isClearAll){
	 	if(isClearAll){
			this.items.clear();
	 	}
	 	if(null != items && items.size() > 0){
			// Elements are copied one at a time into the adapter's own list, so later changes to
			// the caller's list do not reach the adapter.
			for(int index = 0;index < items.size() ;index ++){
				this.items.add(items.get(index));
			}
	 	}
		 // notifyDataSetChanged runs even when nothing was added, so a clear-only call also
		 // refreshes the list.
		 notifyDataSetChanged();
	 }
	
	@Override
    public int getCount() {
        // items is created in the constructor and only cleared or added to, so it is never null
        // here.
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
        ViewHolder vh;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_search_book, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        }else{
            vh = (ViewHolder) convertView.getTag();
        }
        // Each element must be a SearchBookBean; convertView is passed along, but bindView does
        // not use it.
        bindView((BookstoreSearchResultBeanInfo.SearchBookBean) items.get(position), vh,convertView);
        return convertView;
    }
}
