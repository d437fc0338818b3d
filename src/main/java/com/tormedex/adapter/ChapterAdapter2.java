/*
 * Lists a book's chapters in a_item_chapter rows, each showing the chapter name and a fee tip. The
 * tip's visibility depends on the chapter's charge flag and a reader setting. setChapters replaces
 * or extends an internal copy of the chapter list. getView recycles rows through a holder and
 * binds each one through bindChapter, which clears the name first.
 */
package com.tormedex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormedex.activity.reader.ReaderUtils;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.BookInfoResBeanInfo;

import java.util.ArrayList;
import java.util.List;

/**
*书籍详情页，  章节  适配器
*/

public class ChapterAdapter2 extends BaseAdapter{

	private Context context;
	/**
	 * The adapter's own list; setChapters copies callers' elements into it one by one.
	 */
	private List chapters;

	public ChapterAdapter2(Context context) {
		super();
		this.context = context;
		chapters = new ArrayList();
	}
	/**
	 * 清除holder
	 */
	private void clearHolder(ChapterViewHolder holder){
		holder.name.setText("");
	}

	public void bindChapter(BookInfoResBeanInfo.ChapterInfo chapter, ChapterViewHolder holder){
		clearHolder(holder);
		if(chapter != null){
			// A null chapter name shows as the text null.
			holder.name.setText(""+chapter.getChapterName());
			//isCharge为"0"时显示收费提示，不显示付费记录时隐藏
			if("0".equals(chapter.getIsCharge())){
				holder.feeTips.setVisibility(View.VISIBLE);

				if(!ReaderUtils.getIsShowPayRecord(context)){
					holder.feeTips.setVisibility(View.GONE);
				}
			}
			else{
				// Every branch sets the tip's visibility, so a recycled row never keeps the
				// previous chapter's state; a null chapter leaves it as it was.
				holder.feeTips.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * With isClear true the list is replaced, with false it is appended to; refresh is signalled
	 * either way.
	 */
	public void setChapters(List datas, boolean isClear){
		if(isClear){
			this.chapters.clear();
		}
		if(datas!=null && datas.size()>0){
			for(int i=0;i<datas.size();i++){
				this.chapters.add(datas.get(i));
			}
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return chapters.size();
	}

	@Override
	public Object getItem(int position) {
		return chapters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChapterViewHolder holder;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.a_item_chapter, null);
			holder = new ChapterViewHolder(convertView);
			convertView.setTag(holder);
		}
		else{
			holder = (ChapterViewHolder) convertView.getTag();
		}
		// Assumes every element is a ChapterInfo; any other type throws ClassCastException.
		bindChapter((BookInfoResBeanInfo.ChapterInfo) chapters.get(position), holder);
		return convertView;
	}

	/**
	 * Holds the name and fee tip views, looked up once per inflated row.
	 */
	private class ChapterViewHolder{
		public TextView name;
		public TextView feeTips;

		public ChapterViewHolder(View convertView) {
			name = (TextView) convertView.findViewById(R.id.textView_name);
			feeTips = (TextView) convertView.findViewById(R.id.textView_fee_tips);
		}
	}


}
