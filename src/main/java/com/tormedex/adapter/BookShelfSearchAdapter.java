package com.tormedex.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormedex.ak405780212.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.utils.BookCatelogUtil;
import com.tormedex.utils.LocalBitmapLoader;

import java.util.LinkedList;
import java.util.List;

/**
 * 书架 Adapter
 */

public class BookShelfSearchAdapter extends BaseAdapter{
	private com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	/**
	 * Created on the first local cover and kept for the adapter's lifetime.
	 */
	private LocalBitmapLoader bitmapLoader;
	private Activity activity;
	//内存中书籍展示列表数据
	private LinkedList data;

	/**
	 * 构造 BookShelf
	 */
	public BookShelfSearchAdapter(Activity activity) {
		// The display options set no loading placeholder, so a reused ImageView keeps its old
		// image until the new cover is delivered.
		super();
		this.activity = activity;
		this.data = new LinkedList();

		//显示图片的配置
		this.displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.aa_default_icon)
				.showImageOnFail(R.drawable.aa_default_icon)
				.cacheOnDisk(true)
				.decodingOptions(createOptions())
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
				.build();
	}
	//显示属性
	private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
	//初始化ImageLoader显示选项
	public BitmapFactory.Options createOptions(){
		BitmapFactory.Options options = new BitmapFactory.Options();
		//设置图片的解码类型
		//优点：使用RGB_565，图片加载到内存以后占的内存资源比ARGB_8888少一半(图片质量会差一些)
		//RGB_565：2字节，ARGB_8888：4字节
		//在某些应用场景下，例如，加载的图片都是非透明的，RGB_565是一个较好的选择
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		return options;
	}
	/**
	 * 清除holder
	 */
	public void clearHolder(BookShelfViewHolder holder){
		// The cover is not cleared here; each bind path below sets it again.
		holder.name.setText("");
		holder.readPosition.setText("");
	}

	public void bindBook(BookInfo book, BookShelfViewHolder holder){
		clearHolder(holder);
		if(book != null){
			// The check uses contains, not startsWith, so any URL holding either scheme text
			// anywhere counts as remote.
			if(!TextUtils.isEmpty(book.coverurl) && (book.coverurl.contains("http://") || book.coverurl.contains("https://"))){
				imageLoader.displayImage(book.coverurl, holder.cover, displayOptions);
			}
			else{
				//加载本地图片资源
				if(bitmapLoader == null){
					// Given the same default icon resource that the display options use for empty
					// or failed images.
					bitmapLoader = new LocalBitmapLoader(activity, R.drawable.aa_default_icon);
				}
				Bitmap bitmap = bitmapLoader.loadBitmap(book.coverurl);
				if(bitmap!=null && !bitmap.isRecycled()){
					holder.cover.setImageBitmap(bitmap);
				}
				else{
					//加载本地图片,采用普通加载
					imageLoader.displayImage("file://"+book.coverurl, holder.cover, displayOptions);
				}
			}


			//检查当前状态
			CatelogInfo nowCatelog = BookCatelogUtil.getCatelog(activity, book.bookid, book.currentCatelogId);
			holder.readPosition.setText("当前阅读到"+nowCatelog.catelogname);
			holder.name.setText(book.bookname);
		}
	}

	/**
	 * 设置数据
	 */
	public void setBooks(List datas, boolean isClear){
		// With isClear true the list is replaced, with false it is appended to; the elements of
		// datas are copied, not the list itself.
		if(isClear){
			this.data.clear();
		}
		if(datas!=null && datas.size()>0){
			for(int i=0;i<datas.size();i++){
				this.data.add(datas.get(i));
			}
		}
		this.notifyDataSetChanged();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookShelfViewHolder holder;
		if(convertView == null){
			// A row is inflated only when no recycled view is offered; the holder then travels
			// with it in its tag.
			convertView = View.inflate(activity, R.layout.item_bookshelfsearch, null);
			holder = new BookShelfViewHolder(convertView);
			convertView.setTag(holder);
		}
		else{
			holder = (BookShelfViewHolder) convertView.getTag();
		}
		// Assumes every element is a BookInfo; other types throw ClassCastException.
		bindBook((BookInfo) data.get(position), holder);
		return convertView;
	}

	/**
	 * Holds the cover, name and reading position views, looked up once per inflated row.
	 */
	private class BookShelfViewHolder{
		public ImageView cover;
		public TextView name;
		public TextView readPosition;

		public BookShelfViewHolder(View convertView) {
			cover = (ImageView) convertView.findViewById(R.id.imageview_book_icon);
			name = (TextView) convertView.findViewById(R.id.textview_book_name);
			readPosition = (TextView) convertView.findViewById(R.id.textview_read_position);
		}
	}


}
