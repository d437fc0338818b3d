/*
 * Turns SpecialPayBean.SpecialBook entries into item_bookstoretop rows showing cover, name, author
 * and formatted introduction. The constructor keeps the caller's list, or an empty one for null,
 * and builds the display options once. getView reuses rows through a holder kept in the row's tag.
 * It also stores the last requested cover URL in the ImageView's own tag, so the image loader is
 * called again only when a row is bound to a different cover.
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
import com.tormedex.bean.SpecialPayBean;
import com.tormedex.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class SpecialPayAdapter extends BaseAdapter {
	private com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	/**
	 * 特殊计费
	 *
	 */
	public class SpecialPayViewHolder {
		public ImageView cover;
		public TextView name;
		public TextView author;
		public TextView intro;
	}

	/**
	 * Kept by reference, not copied; a null argument is replaced with an empty list.
	 */
	private List data;
	private Context context;

	/**
	 * 特殊计费
	 */
	public SpecialPayAdapter(Context context, List data) {
		super();
		this.context = context;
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
		// A new options object per call; the constructor passes it to the display options as
		// decoding options.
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

		SpecialPayViewHolder holder = new SpecialPayViewHolder();
		// Only a new row is inflated and searched for its views; a recycled row returns its holder
		// through getTag.
		if(convertView == null){
			holder = new SpecialPayViewHolder();
			//加载布局
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.item_bookstoretop, null);

			holder.cover = (ImageView) convertView.findViewById(R.id.imageview_book_icon);
			holder.name = (TextView) convertView.findViewById(R.id.textview_book_name);
			holder.author = (TextView) convertView.findViewById(R.id.textview_book_author);
			holder.intro = (TextView) convertView.findViewById(R.id.textview_book_content);
			//附加给view对象--viewholder
			convertView.setTag(holder);
		}
		else{
			holder = (SpecialPayViewHolder) convertView.getTag();
		}

    	//给holder的组件设定值
    	SpecialPayBean.SpecialBook one = null;
    	// A position past the end leaves one null, so the row is returned still showing whatever
    	// it held before.
    	if(data != null && position<data.size()){
    		one = (SpecialPayBean.SpecialBook) data.get(position);
    	}
		if(one != null){
			// The ImageView's tag holds the URL last requested for it; the holder sits in the
			// row's tag, so the two tags do not clash.
			String coverUrl = (String) holder.cover.getTag();//保存图片的url

			// For example, a recycled row last given cover A and bound to A again skips the
			// request, while one bound to B loads B and stores B. A null coverWap loads and stores
			// null, so the next bind loads again.
			if(coverUrl == null || !coverUrl.equals(one.coverWap) ){
				imageLoader.displayImage(one.coverWap, holder.cover, displayOptions);
				holder.cover.setTag(one.coverWap);
			}

    		// Texts are written on every bind, whether or not the image request was skipped.
    		holder.author.setText(one.author);
    		holder.name.setText(one.bookName);
    		holder.intro.setText(TextUtil.format(one.introduction));
    	}
		return convertView;
	}
}
