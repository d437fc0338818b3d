/*
 * Fills list rows with an activity's title and picture, loaded through Universal Image Loader.
 * getView inflates item_center only when no view is recycled and caches the row's views in a
 * ViewHolder tag. bindView clears the title, binds a CenterItemClickListener for the item to the
 * click background, and then shows the name and image. setItems keeps a reference to the caller's
 * list rather than copying it, and getCount reports zero until a list is set.
 */
package com.tormedex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormedex.ak405780212.R;
import com.tormedex.bean.CenterBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CenterAdapter extends BaseAdapter{
	Context context;
	private List items;
	public CenterAdapter(Context context) {
		this.context = context;
	}
	
	private class ViewHolder {
		public View rootView;
		public TextView titleText;
		public ImageView adImage;
		public ImageView clickBackground;
		public View centerItem;
		public ViewHolder(View rootView) {
			this.rootView = rootView;
			titleText = (TextView)this.rootView.findViewById(R.id.txt_centertitle);
			adImage = (ImageView) this.rootView.findViewById(R.id.imgview_ad);
			clickBackground = (ImageView)this.rootView.findViewById(R.id.imgview_click_bg);
			centerItem = rootView.findViewById(R.id.vCenterItem);
		}
	}

	private void clearTitle(ViewHolder vh){
		vh.titleText.setText("");
	}

	private void bindClickListener(CenterBean.CenterInfo item,ViewHolder vh){
		// The click listener is bound even for a null or incomplete item, replacing the one left
		// by the row's previous binding.
		vh.clickBackground.setOnClickListener(new CenterItemClickListener(this,item));
	}

	public void bindView(CenterBean.CenterInfo item, ViewHolder vh) {
		clearTitle(vh);
		bindClickListener(item,vh);
		// A row is filled only when both name and summary are non-empty. Otherwise the title and
		// adImage are cleared.
		if(null == item || TextUtils.isEmpty(item.getActivityName()) || TextUtils.isEmpty(item.getActivitySummary())){
			// The loader is still called, with a null URI, so a recycled row's earlier picture is
			// not left on adImage.
			ImageLoader.getInstance().displayImage(null, vh.adImage);
		}else{
			vh.titleText.setText(item.getActivityName());
			ImageLoader.getInstance().displayImage(item.getActivityImage(), vh.adImage);
		}
	}

	 public void setItems(List items){
	 	this.items = items;
	 }
	@Override
    public int getCount() {
        // Before setItems is called, or after it is given null, the list shows no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	 ViewHolder vh;
         if (convertView == null) {
             convertView = View.inflate(context, R.layout.item_center, null);
             vh = new ViewHolder(convertView);
             convertView.setTag(vh);
         }else{
             vh = (ViewHolder) convertView.getTag();
         }
         // Each element of the list must be a CenterBean.CenterInfo; the cast fails otherwise.
         bindView((CenterBean.CenterInfo) items.get(position), vh);
         return convertView;
    }
}
