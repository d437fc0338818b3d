/*
 * Shows a book's comments in item_bookdetail_comment rows, where an entry flagged as load-more
 * turns its row into a shorter look-more row. Rows are recycled, so clearHolder first restores the
 * normal form: texts emptied, both comment views visible, look-more hidden, 65dp height and the
 * normal background. bindComment then switches to the 40dp look-more form only for load-more
 * entries. setComments replaces or extends an internal copy of the list.
 */
package com.tormedex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormedex.ak405780212.R;
import com.tormedex.bean.BookInfoResBeanInfo;
import com.tormedex.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter{
	private Context context;
	private List comments;
	public CommentAdapter(Context context) {
		super();
		this.context = context;
		comments = new ArrayList();
	}

	/**
	 * 清除holder
	 */
	public void clearHolder(CommentViewHolder holder){
		holder.person.setText("");
		holder.comment.setText("");
		//在这里要控制布局的变化
		holder.comment.setVisibility(View.VISIBLE);
		holder.person.setVisibility(View.VISIBLE);
		holder.lookMore.setVisibility(View.GONE);

		// Layout params are rebuilt on every bind because a recycled row may still carry the 40dp
		// height from a load-more entry.
		AbsListView.LayoutParams param;
		param = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				(int) DensityUtil.dip2px(context, 65));
		holder.container.setLayoutParams(param);
		// The background is reset as well, since the load-more form swaps in a different selector.
		holder.container.setBackgroundResource(R.drawable.com_common_item_selector);
	}

	public void bindComment(BookInfoResBeanInfo.CommentInfoBean comment, CommentViewHolder holder){
		clearHolder(holder);
		if(comment != null){
			//在这里要控制布局的变化
			if(comment.isLoadMore()){
				holder.comment.setVisibility(View.GONE);
				holder.person.setVisibility(View.GONE);
				holder.lookMore.setVisibility(View.VISIBLE);

				AbsListView.LayoutParams param;
				param = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						(int) DensityUtil.dip2px(context, 40));
				holder.container.setLayoutParams(param);
				holder.container.setBackgroundResource(R.drawable.com_common_item_selector2);
			}
			else{
				// Concatenating with "" shows a null person or comment as the text null.
				holder.person.setText(""+comment.getPerson());
				holder.comment.setText(""+comment.getBookComment());
			}
		}
	}

	/**
	 * isClear is a boxed Boolean, so passing null throws NullPointerException when it is unboxed
	 * in the if.
	 */
	public void setComments(List datas, Boolean isClear){
		if(isClear){
			this.comments.clear();
		}
		if(datas!=null && datas.size()>0){
			for(int i=0;i<datas.size();i++){
				this.comments.add(datas.get(i));
			}
		}
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentViewHolder holder;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.item_bookdetail_comment, null);
			holder = new CommentViewHolder(convertView);
			convertView.setTag(holder);
		}
		else{
			holder = (CommentViewHolder) convertView.getTag();
		}
		// Assumes every element is a CommentInfoBean; a null element leaves the row in its cleared
		// normal form.
		bindComment((BookInfoResBeanInfo.CommentInfoBean) comments.get(position), holder);
		return convertView;
	}

	/**
	 * Holds both comment texts, the look-more label and the container whose size and background
	 * change, all looked up once per row.
	 */
	private class CommentViewHolder{
		private TextView person;
		private TextView comment;
		private TextView lookMore;
		private RelativeLayout container;

		public CommentViewHolder(View convertView) {
			person = (TextView) convertView.findViewById(R.id.textview_comment_person);
			comment = (TextView) convertView.findViewById(R.id.textview_comment);
			//更多
			lookMore = (TextView) convertView.findViewById(R.id.textview_look_more);
			//大布局
			container = (RelativeLayout) convertView.findViewById(R.id.relative_bookdetail_comment);
		}
	}

}
