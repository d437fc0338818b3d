/*
 * Turns a list of BookInfoBySpecialBlock beans into item_bookstoretop rows, each showing a cover,
 * name, author and formatted introduction. The constructor builds the image display options once.
 * Each getView call reuses them when it asks the shared Universal Image Loader singleton for the
 * cover. Rows are recycled through a view holder kept in the row's tag, so child views are looked
 * up only when a row is first inflated.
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
import com.tormedex.bean.BookInfoBySpecialBlock;
import com.tormedex.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class BookBlockAdapter extends BaseAdapter{
	/**
	 * Process-wide loader singleton; displayImage in getView relies on it having been initialised
	 * before the list is shown.
	 */
	private com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	/**class BlockViewHolder*/
	public class BlockViewHolder {
		public ImageView cover;
		public TextView name;
		public TextView author;
		public TextView intro;
	}

	/**
	 * Kept by reference, not copied, so the caller's later changes to that list show up here once
	 * notifyDataSetChanged is called.
	 */
	private List data;
	private Context context;

	/**
	 * 构造 bookBlock
	 */
	public BookBlockAdapter(Context context, List data) {
		super();
		this.context = context;
		// A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
		if(data != null){
			this.data = data;
		}
		else{
			this.data = new ArrayList();
		}
        //初始化ImageLoader显示属性
        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
	        .showImageForEmptyUri(R.drawable.aa_default_icon)
	        .showImageOnFail(R.drawable.aa_default_icon)
	        .showImageOnLoading(R.drawable.aa_default_icon)
	        .cacheInMemory(true)
	        .cacheOnDisk(true)
	        .decodingOptions(createOptions())
	        .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
	        .build();

	}
	//显示属性
	private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

	//初始化ImageLoader显示选项
	public BitmapFactory.Options createOptions(){
		// A new options object is built on each call; the constructor calls it once and passes it
		// to the display options as decoding options.
		BitmapFactory.Options options = new BitmapFactory.Options();
		//设置图片的解码类型
		//优点：使用RGB_565，图片加载到内存以后占的内存资源比ARGB_8888少一半(图片质量会差一些)
		//RGB_565：2字节，ARGB_8888：4字节
		//在某些应用场景下，例如，加载的图片都是非透明的，RGB_565是一个较好的选择
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// Lets the platform drop the decoded pixels under memory pressure and decode them again
		// later from the kept input.
		options.inPurgeable = true;
		options.inInputShareable = true;
		return options;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not stay the same for a book when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The inflater is fetched on every call, even when a recycled row is reused.
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		BookBlockAdapter.BlockViewHolder holder;
		// Assumes every element is a BookInfoBySpecialBlock; any other type throws
		// ClassCastException here.
		final BookInfoBySpecialBlock one = (BookInfoBySpecialBlock) data.get(position);
		// Only a new row is inflated and searched for its views; a recycled row returns its holder
		// through getTag.
		if(convertView == null){
			//加载布局
			convertView = mInflater.inflate(R.layout.item_bookstoretop, null);
			holder = new BookBlockAdapter.BlockViewHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.imageview_book_icon);
			holder.name = (TextView) convertView.findViewById(R.id.textview_book_name);
			holder.author = (TextView) convertView.findViewById(R.id.textview_book_author);
			holder.intro = (TextView) convertView.findViewById(R.id.textview_book_content);
			//附加给view对象--viewholder
			convertView.setTag(holder);
		}
		else{
			holder = (BookBlockAdapter.BlockViewHolder) convertView.getTag();
		}

    	//给holder的组件设定值
    	imageLoader.displayImage(one.getCoverWap(), holder.cover, displayOptions);
    	// Every field is written on each bind, so a recycled row never keeps the previous book's
    	// text.
    	holder.author.setText(one.getAuthor());
    	holder.name.setText(one.getBookName());
    	holder.intro.setText(TextUtil.format(one.getIntroduction()));
		return convertView;
	}
}
