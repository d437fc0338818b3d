/*
 * Shows channel categories as text cells from subscribe_category_item. A selected position and an
 * editable flag can blank out particular cells. The list passed in is kept by reference and
 * changed by addChannel and removeSelected, and both refresh the view. removeSelected uses the
 * stored index and then resets it to -1, so setSelectedPosition has to come first.
 */
package com.tormedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormedex.ak405780212.R;
import com.tormedex.bean.ChannelTypeResBeanInfo;

import java.util.List;

/**
 * 我订阅的分类和更多分类的适配器
 */
public class ChannelAdapter extends BaseAdapter {

	/**
	 * 是否可见
	 */
	boolean editable = true;

	/**
	 * -1 means no cell is selected, since no position matches it.
	 */
	public int selectedPosition = -1;

	private Context context;

	/**
	 * Reassigned on each getView call, so it only ever points at the most recently built cell's
	 * text.
	 */
	private TextView textView;

	public List channels;

	public ChannelAdapter(Context context, List channelList) {
		this.context = context;
		this.channels = channelList;
	}


	/**
	 * Returns null for a null or empty list; otherwise the position must be within range.
	 */
	public ChannelTypeResBeanInfo.Channel getChannel(int position) {
		if (channels != null && channels.size() != 0) {
			return (ChannelTypeResBeanInfo.Channel) channels.get(position);
		}

		return null;
	}

	public void removeSelected() {
		channels.remove(selectedPosition);
		selectedPosition = -1;
		notifyDataSetChanged();
	}


	public void addChannel(ChannelTypeResBeanInfo.Channel channel) {
		channels.add(channel);
		this.notifyDataSetChanged();
	}

	/**
	 * Does not call notifyDataSetChanged, so the change shows only at the next refresh.
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return channels == null ? 0 : channels.size();
	}

	@Override
	public Object getItem(int position) {
		return getChannel(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call; convertView is never reused.
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.subscribe_category_item, null);

		textView = (TextView) contentView.findViewById(R.id.text_item);
		ChannelTypeResBeanInfo.Channel channel = getChannel(position);
		textView.setText(channel.getChannelTypeName());

		// When not editable, the last cell is blanked; the selected cell is blanked in both modes.
		if (!editable && position == channels.size() - 1) {
			textView.setText("");
		}
		if (selectedPosition == position) {
			textView.setText("");
		}

		return contentView;
	}
}
