/*
 * Lists pay records numbered from 1 with book name, unit tips, order time, price and unit. A
 * month-day header shows only on the first record of each day. The day check compares each record
 * with the one before it, so same-day records must sit next to each other. addRecords appends more
 * records to the same list and refreshes the view.
 */
package com.tormedex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormedex.ak405780212.R;
import com.tormedex.bean.PayRecordBean;

import java.util.List;

public class PayRecordAdapter extends BaseAdapter {

	Context context;
	List records;

	/**
	 * One holder field serves every getView call, and each call points it at the current row's
	 * holder before binding.
	 */
	ViewHolder holder = null;


	public PayRecordAdapter(Context context, List records) {
		this.context = context;
		this.records = records;
	}
	
	/**
	 * Appends to the list given to the constructor, so that list must be non-null and support
	 * addAll.
	 */
	public void addRecords(List records) {
		this.records.addAll(records);
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return this.records.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not the record.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(this.context, R.layout.item_pay_record1, null);
			this.holder = new ViewHolder();
			this.holder.bookName = ((TextView) convertView.findViewById(R.id.tv_bookname_pay_record));
			this.holder.unitTips = ((TextView) convertView.findViewById(R.id.tv_unittips_pay_record));
			this.holder.orderTime = ((TextView) convertView.findViewById(R.id.tv_ordertime_pay_record));
			this.holder.payPrice = ((TextView) convertView.findViewById(R.id.tv_payprice_pay_record));
			this.holder.date = ((TextView) convertView.findViewById(R.id.tv_date_pay_record));
			this.holder.position = ((TextView) convertView.findViewById(R.id.tv_pos_pay_record));
			this.holder.payUnit = ((TextView) convertView.findViewById(R.id.tv_pay_unit_pay_record));
			convertView.setTag(this.holder);
		} else {
			this.holder = ((ViewHolder) convertView.getTag());
		}

		this.holder.bookName.setText(((PayRecordBean.PayRecordInfoBean) this.records.get(position)).getBookName());
		this.holder.unitTips.setText(((PayRecordBean.PayRecordInfoBean) this.records.get(position)).getUnitTips());
		this.holder.orderTime.setText(((PayRecordBean.PayRecordInfoBean) this.records.get(position)).getOrderTime());
		this.holder.payPrice.setText(((PayRecordBean.PayRecordInfoBean) this.records.get(position)).getPayPrice());
		this.holder.payUnit.setText( ((PayRecordBean.PayRecordInfoBean) this.records.get(position)).getPayUnit()+":");
		// The int addition runs before the string join, so position 0 shows "1、".
		this.holder.position.setText(position + 1 + "、");

		// Made visible first because a recycled row may have been hidden for a same-day record.
		this.holder.date.setVisibility(View.VISIBLE);
		// Expects an order time laid out as yyyy-MM-dd…, where characters 5–7 are the month and
		// 8–10 the day, giving "MM月dd日". A shorter string throws StringIndexOutOfBoundsException.
		this.holder.date.setText(

				((PayRecordBean.PayRecordInfoBean) this.records.get(position)).getOrderTime().substring(5, 7) + "月"
						+ ((PayRecordBean.PayRecordInfoBean) this.records.get(position)).getOrderTime().substring(8,10) + "日");// 显示月日


		// The first row always shows its date. A later row hides it when its first ten characters,
		// the date part, match the previous record's.
		if (position != 0) {
			if (((PayRecordBean.PayRecordInfoBean) this.records.get(position)).getOrderTime().substring(0, 10).equals(((PayRecordBean.PayRecordInfoBean) this.records
							.get(position - 1)).getOrderTime().substring(0,10))) {
				this.holder.date.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	
	public class ViewHolder{
		TextView bookName,unitTips,orderTime,payPrice,date,position,payUnit;
		
	}

}
