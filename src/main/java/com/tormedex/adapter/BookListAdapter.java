/*
 * Shows a list of BookListByTypeResBean books in item_bookstoretop rows; setBooks appends to the
 * data or replaces it. getView recycles rows through a holder and passes each row to bindBook.
 * bindBook clears the texts, asks the shared image loader for the cover, and fills in name, author
 * and introduction. A second list, extraData, is paired with the main data by position. When the
 * paired book has the same cover URL, bindBook skips the image request, but only while hasExtra is
 * true and extraData is not empty.
 */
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
import com.tormedex.bean.BookListByTypeResBeanInfo;
import com.tormedex.utils.TextUtil;

import java.util.LinkedList;
import java.util.List;

public class BookListAdapter extends BaseAdapter{
	private com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	/**class BookListViewHolder*/
	private class BookListViewHolder {
		ImageView cover;
		TextView name;
		TextView author;
		TextView intro;

		public BookListViewHolder(View convertView) {
			cover = (ImageView) convertView.findViewById(R.id.imageview_book_icon);
			name = (TextView) convertView.findViewById(R.id.textview_book_name);
			author = (TextView) convertView.findViewById(R.id.textview_book_author);
			intro = (TextView) convertView.findViewById(R.id.textview_book_content);
		}
	}

	private Activity activity;
	/**
	 * Books shown by the list; changed only through setBooks.
	 */
	private LinkedList data;
	//标记 是否有额外的书籍list供展示
	private boolean hasExtra = false;

	/**
	 * Books paired by index with data; bindBook compares their cover URLs.
	 */
	private List extraData;

	/**
	 * 构造 BookList
	 */
	public BookListAdapter(Activity activity) {
		super();
		this.activity = activity;
		this.data = new LinkedList();
		this.extraData = new LinkedList();
        //初始化ImageLoader显示属性
		displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
		             .showImageForEmptyUri(R.drawable.aa_default_icon)
		             .showImageOnFail(R.drawable.aa_default_icon)
		             .showImageOnLoading(R.drawable.aa_default_icon)
		             .cacheOnDisk(true)
		             .cacheOnDisc(true)
		             .decodingOptions(createOptions())
		             .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
		             .build();
	}
	//显示属性
	private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

	//初始化ImageLoader显示选项
	public BitmapFactory.Options createOptions(){
		// A new options object per call; the constructor uses it as the decoding options for every
		// cover.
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
	public void clearHolder(BookListViewHolder holder){
		// Resets only the texts; the cover keeps its old image until bindBook loads a new one or
		// chooses to leave it.
		holder.name.setText("");
		holder.author.setText("");
		holder.intro.setText("");
	}

	/**
	 * A null firstBook leaves the row with empty texts and whatever cover it already had.
	 */
	public void bindBook(BookListByTypeResBeanInfo.BookListByTypeResBean firstBook, boolean hasEx, BookListByTypeResBeanInfo.BookListByTypeResBean otherBook, BookListViewHolder holder){
		this.clearHolder(holder);
		if(firstBook != null){
			// The request is skipped only when hasEx is true, otherBook exists, and both cover
			// URLs are non-empty and equal. For example, two books whose cover URL is the same
			// a.jpg keep the current image. If either URL is empty, displayImage is called.
			if( hasEx && (otherBook!= null) && !TextUtils.isEmpty(otherBook.getCoverWap()) && !TextUtils.isEmpty(firstBook.getCoverWap()) && otherBook.getCoverWap().equals(firstBook.getCoverWap())){
					//图片地址相同,不去请求网络
			}
			else{//新的图片和原来的图片地址不一样的时候重新加载
				 imageLoader.displayImage(firstBook.getCoverWap(), holder.cover, displayOptions);
			}
			holder.name.setText(firstBook.getBookName());
			// Concatenating with "" turns the author into a String; a null author becomes the text
			// null.
			holder.author.setText(""+firstBook.getAuthor());
			holder.intro.setText(TextUtil.format(firstBook.getIntroduction()));
		}
	}

	/**
	 * 设置数据
	 */
	public void setBooks(List datas, boolean isClear){
		// With isClear true the list is replaced, with false it is appended to; true with a null
		// or empty list leaves the adapter empty.
		if(isClear){
			this.data.clear();
		}
		if(datas!=null && datas.size()>0){
			// Elements are copied one by one, so later changes to datas do not reach this adapter.
			for(int i=0;i<datas.size();i++){
				this.data.add(datas.get(i));
			}
		}
		// The refresh is signalled even when nothing was added.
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
		BookListViewHolder holder;
		if(convertView == null){
			//加载布局
			convertView = View.inflate(activity, R.layout.item_bookstoretop, null);
			holder = new BookListViewHolder(convertView);
			//附加给view对象--viewholder
			convertView.setTag(holder);
		}
		else{
			holder = (BookListViewHolder) convertView.getTag();
		}
		//该视图应该展示的数据
    	BookListByTypeResBeanInfo.BookListByTypeResBean firstBook = (BookListByTypeResBeanInfo.BookListByTypeResBean) data.get(position);

    	//额外属性
    	BookListByTypeResBeanInfo.BookListByTypeResBean otherBook = null;
    	//显示这个视图
    	if(this.hasExtra && (extraData != null) && extraData.size()>0){
    		// A position past the end of extraData leaves otherBook null, so the cover loads
    		// normally. For example, with 3 extra items, position 3 fails the check because 2 >= 3
    		// is false.
    		if((extraData.size()-1) >= position){
    			otherBook = (BookListByTypeResBeanInfo.BookListByTypeResBean) extraData.get(position);
    		}
			// hasExtra is passed through, but otherBook may still be null here, and then bindBook
			// loads the image.
			bindBook(firstBook, this.hasExtra, otherBook, holder);
    	}
    	else{
    		// Without paired data, every bind requests its cover.
    		bindBook(firstBook, false, null, holder);
    	}

		return convertView;
	}

}
