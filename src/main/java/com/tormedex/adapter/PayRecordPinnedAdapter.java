/*
 * Feeds a PinnedSectionListView with two kinds of items: pay-record rows (type 0) and month header
 * rows (any other type). Both kinds are inflated from one layout passed in at construction.
 * bindView first resets visibility. It then either fills the record's numbered name, total, charge
 * type and last pay time, or hides the record parts and shows only the month. Every item whose
 * type is not 0 is reported as pinned, so a month header stays at the top while its section
 * scrolls.
 */
package com.tormedex.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormedex.ak405780212.R;
import com.tormedex.bean.PayRecordBeanInfo;
import com.tormedex.view.PinnedSectionListView;

import java.util.List;

public class PayRecordPinnedAdapter extends ArrayAdapter<PayRecordBeanInfo> implements PinnedSectionListView.PinnedSection {

    private Context context;
    private int itemLayoutRes;
    /**
     * The layout id is kept so getView can inflate rows from it, and that one layout must contain
     * both the record views and the header view.
     */
    public PayRecordPinnedAdapter(Context context, int textViewResourceId, List<PayRecordBeanInfo> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.itemLayoutRes = textViewResourceId;
    }
    
    /**
     * Restores the record layout, because a recycled view may last have shown a header.
     */
    public void resetViews(ViewHolder holder){
        holder.content.setVisibility(View.VISIBLE);
        holder.divider.setVisibility(View.VISIBLE);
        holder.payMonth.setVisibility(View.GONE);
    }
    
    public void bindView(PayRecordBeanInfo resBean, int position,ViewHolder holder){
        // The reset runs even for a null bean, which then shows the record layout with the
        // recycled row's old text.
        resetViews(holder);
        if(resBean != null){
            if(resBean.type == 0){
                // After the decrement, position + 1 is again the adapter position, so position 3
                // shows "3、". The coloured span covers that shown number and its "、".
                position -= 1;
                SpannableString numberedName = new SpannableString((position+1) + "、" + resBean.getBookname());
                ForegroundColorSpan purpleSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.app_main_color_1)); 
                numberedName.setSpan(purpleSpan, 0, ((position + 1) + "、").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.bookName.setText(numberedName);
                SpannableString span;
                String sumPriceStr = resBean.getSumPrice();
                // Adds " 元" only when the total lacks it: "12.5" becomes "12.5 元", while "12.5元"
                // stays unchanged.
                if(!TextUtils.isEmpty(sumPriceStr) && sumPriceStr.indexOf("元") == -1){
                    sumPriceStr += " 元";
                }
                // An empty or null total shows "金额：0 元" with no colour span.
                if(TextUtils.isEmpty(resBean.getSumPrice())){
                    holder.sumPrice.setText(new SpannableString("金额：0 元"));
                }else{
                    span = new SpannableString("金额：" + sumPriceStr);
                    ForegroundColorSpan amountColor = new ForegroundColorSpan(context.getResources().getColor(R.color.app_main_color_1)); 
                    // Colours everything after the label. For "12.5 元" the label is 3 characters
                    // long, so the span runs from 3 to 9.
                    span.setSpan(amountColor, "金额：".length(), ("金额：" + sumPriceStr).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.sumPrice.setText(span);
                }
                // Only bookstatus 1 shows per-book charging; every other value shows per-chapter
                // charging.
                if(1 == resBean.getBookstatus()){
                    holder.bookStatus.setText("类型：按本收费");
                }else{
                    holder.bookStatus.setText("类型：按章收费");
                }
                holder.lastPayTime.setText("最新消费时间："+resBean.getLastPayTime());
            }else{
                // Header rows hide the content and divider and show only the month text.
                holder.content.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
                holder.payMonth.setVisibility(View.VISIBLE);
                holder.payMonth.setText(resBean.getPayMonth());
            }
        }
    }

    @Override
    public boolean isItemPinned(int position) {
        // The month headers are pinned.
        return getItemViewType(position) != 0;
    }
    
    @Override
    public int getItemViewType(int position) {
        // The type comes straight from the bean, so every item must be non-null with type 0 or 1
        // to fit getViewTypeCount.
        PayRecordBeanInfo resBean = getItem(position);
        return resBean.type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated with a ViewHolder in its tag. A recycled row reuses the holder
        // from its tag.
        if (convertView == null) {
            convertView = View.inflate(context, itemLayoutRes, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PayRecordBeanInfo resBean = getItem(position);

        bindView(resBean, position, holder);
        return convertView;
    }
    

    @Override
    public int getViewTypeCount() {
        // Gives two recycling pools, one for records and one for headers. ListView requires every
        // view type to be below this count.
        return 2;
    }

    private class ViewHolder {
        public RelativeLayout content;
        public TextView bookName;
        public TextView sumPrice;
        public TextView bookStatus;
        public TextView lastPayTime;
        public TextView payMonth;
        public View divider;

        public ViewHolder(View itemView) {
            content = (RelativeLayout) itemView.findViewById(R.id.relative_content);
            bookName = (TextView) itemView.findViewById(R.id.textview_book_name);
            sumPrice = (TextView) itemView.findViewById(R.id.textview_sum_price);
            bookStatus = (TextView) itemView.findViewById(R.id.textview_book_status);
            lastPayTime = (TextView) itemView.findViewById(R.id.textview_last_pay_time);
            payMonth = (TextView) itemView.findViewById(R.id.textview_show_pay_date);
            divider = itemView.findViewById(R.id.view_line_item_pay_record);
        }
    }

}
