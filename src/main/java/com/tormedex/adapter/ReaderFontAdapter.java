/*
 * Shows the fonts for ReaderFontActivity. Each row has a name, a size, a free or paid label, and a
 * button whose text and background follow the font's status. setData replaces or extends the list
 * and then refreshes. Each bind clears the text fields, attaches a FontDownloadClickListener for
 * that font, then fills the row.
 */
package com.tormedex.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.tormedex.activity.reader.ReaderFontActivity;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.ReaderFontResBeanInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 
 * 字体adapter
 * 
 * 
 */
public class ReaderFontAdapter extends BaseAdapter {
	/**
	 * Starts empty, and setData is the only method that fills or clears it.
	 */
	private List fonts;
	ReaderFontActivity activity;
	public ReaderFontAdapter(ReaderFontActivity activity) {
		this.activity = activity;
		this.fonts = new ArrayList();
	}

	/**
	 * Clears the text so a recycled row shows no stale values. The button is not reset here.
	 */
	public void clearViews(ViewHolder holder){
		holder.fontName.setText("");
		holder.fontSize.setText("");
		holder.isFree.setText("");
	}
	
	public void bindView(ReaderFontResBeanInfo.ReaderFontResBean resBean, ViewHolder holder){
		clearViews(holder);
		// The listener is attached before the null check, so a null bean still gets a listener
		// that holds null.
		bindDownloadClick(resBean,holder);
		if(resBean != null){
			holder.fontName.setText(resBean.getFontName());
			holder.fontSize.setText(resBean.getFontSize());
			// An empty or missing isFree counts as free, the same as "0"; any other value shows
			// paid.
			if(!TextUtils.isEmpty(resBean.getIsFree())){
				//0为免费
				if("0".equals(resBean.getIsFree())){
					holder.isFree.setText("免费");
				}else{
					holder.isFree.setText("收费");
				}
			}else{
				holder.isFree.setText("免费");
			}
			// A status that is empty or not "0", "1" or "2" leaves the button's text and
			// background as the recycled row had them.
			if(!TextUtils.isEmpty(resBean.getStatus())){
				//0 未下载；1 已下载，未使用；2 使用中
				if("0".equals(resBean.getStatus())){
					holder.downloadButton.setBackgroundResource(R.drawable.readset_selector_button_font_download);
					holder.downloadButton.setText("下载");
				}else if("1".equals(resBean.getStatus())){
					holder.downloadButton.setBackgroundResource(R.drawable.readset_selector_button_font_use);
					holder.downloadButton.setText("使用");
				}else if("2".equals(resBean.getStatus())){
					holder.downloadButton.setBackgroundResource(R.drawable.readset_button_font_useing);
					holder.downloadButton.setText("使用中");
				}
			}
		}
	}
	
	/** 
	 * 设置数据 
	 */  
	public void setData(List list,boolean isClear) {  
		// With isClear true the list is emptied even when the new list is null or empty.
		// notifyDataSetChanged still runs, so the view then shows no fonts.
		if(isClear){//为true 清空数据  
			fonts.clear();  
		}  
		if(null == list || list.size() <= 0){
			
		}else{
			// Items are copied one by one into the adapter's own list, so later changes to the
			// passed list do not show.
			for (int i = 0; i < list.size(); i++) {  
				fonts.add(list.get(i));  
			}
		}
		notifyDataSetChanged();  
	}  
	
	public void bindDownloadClick(ReaderFontResBeanInfo.ReaderFontResBean fontResBean,ViewHolder holder){
		holder.downloadButton.setOnClickListener(new FontDownloadClickListener(this, fontResBean));
	}
	
	public int getCount() {
		return this.fonts.size();
	}

	public Object getItem(int position) {
		return fonts.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(this.activity, R.layout.item_readder_font, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ReaderFontResBeanInfo.ReaderFontResBean resBean = (ReaderFontResBeanInfo.ReaderFontResBean) fonts.get(position);
		bindView(resBean,holder);
		return convertView;
	}
	
	private class ViewHolder{
		public TextView fontName;
		public TextView fontSize;
		public TextView isFree;
		public Button downloadButton;
		public ViewHolder(View itemView){
			this.fontName = ((TextView) itemView.findViewById(R.id.textview_font_name));
			this.fontSize = ((TextView) itemView.findViewById(R.id.textview_font_size));
			this.isFree = ((TextView) itemView.findViewById(R.id.textview_is_free));
			this.downloadButton = ((Button) itemView.findViewById(R.id.button_download));
		}
	}
}
