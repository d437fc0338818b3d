/*
 * Backs a list of books, one checkable row per book, for automatic renewal. getView inflates
 * item_cancel_auto_order only when no recycled view is given and caches its SimpleListCheck in a
 * ViewHolder tag. bindView resets the row, attaches an AutoOrderCheckListener for that book, and
 * then shows the book's name and checked state. setItems either appends to the adapter's own list
 * or clears it first.
 */
package com.tormedex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.tormedex.ak405780212.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.utils.DensityUtil;
import com.tormedex.view.simpleCheck.SimpleListCheck;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动续订
 * */
public class AutoOrderAdapter extends BaseAdapter{
	Context context;
	private List items;
	public AutoOrderAdapter(Context context) {
		this.context = context;
		items = new ArrayList();
	}
	/**
	 * class desc: ViewHolder
	 */
	private class ViewHolder {
		public View rootView;
		public SimpleListCheck checkBox;
		public ViewHolder(View rootView) {
			this.rootView = rootView;
			checkBox = (SimpleListCheck)rootView.findViewById(R.id.simpleListCheck_auto_order);
		}
	}
	/**
	 * 给Item的布局设置初始
	 */
	private void setupItemLayout(ViewHolder viewholder) {
		// Each bind starts from checked, so a recycled row does not carry over the previous book's
		// state; a null item stays checked.
		viewholder.checkBox.setChecked(true,false);
		// The row height is 52dp, turned into pixels by DensityUtil for the current screen
		// density.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,(int) DensityUtil.dip2px(context,52.0F));
		viewholder.checkBox.setLayoutParams(params);
	}
	private void bindListener(BookInfo item,ViewHolder vh){
		// A new listener is set on every bind, which replaces the old one, so a recycled row
		// reports changes for the book it now shows.
		vh.checkBox.setOnChangeListener(new AutoOrderCheckListener(this,item));
	}

	public void bindView(BookInfo item, ViewHolder vh) {
		setupItemLayout(vh);
		bindListener(item,vh);
		if(null != item){
			if(!TextUtils.isEmpty(item.bookname)){
				vh.checkBox.setText(item.bookname+"");
			}
			// payRemind 1 gives an unchecked row; any other value, such as 0, gives a checked row.
			vh.checkBox.setChecked(item.payRemind == 1? false:true,false);
		}
	}

	 public void setItems(List items,boolean isClearAll){
	 	if(isClearAll){
			this.items.clear();
	 	}
	 	// A null or empty list adds nothing, so with isClearAll true the call only empties the
	 	// adapter.
	 	if(null != items && items.size() > 0){
			this.items.addAll(items);
	 	}
	 }
	@Override
    public int getCount() {
        return items == null ? 0 : items.size();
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
            convertView = View.inflate(context, R.layout.item_cancel_auto_order, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        }else{
            vh = (ViewHolder) convertView.getTag();
        }
        bindView((BookInfo) items.get(position), vh);
        return convertView;
    }
}
