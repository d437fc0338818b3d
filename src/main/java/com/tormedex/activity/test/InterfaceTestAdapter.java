/*
 * Adapter that shows one "code:description" row per entry, taking the row order from the code list
 * and the text from the map. Rows reuse recycled views through a holder kept in each view's tag.
 */
package com.tormedex.activity.test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormedex.ak405780212.R;

import java.util.HashMap;
import java.util.List;

public class InterfaceTestAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater = null;
    private HashMap data = new HashMap();
    private List numberList;

    public InterfaceTestAdapter(Context context, HashMap data, List list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.numberList = list;
    }

    @Override
    public int getCount() {
        // The row count comes from the map, so the list must hold at least as many entries as the
        // map for getView's lookups to stay in range.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no item object or id: callers get null and 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        InterfaceTestHolder holder = null;

        // A row is inflated only when no recycled view is offered. Otherwise the holder saved in
        // the tag gives back the TextView without another findViewById.
        if (convertView == null) {
            holder = new InterfaceTestHolder();

            convertView = inflater.inflate(R.layout.item_interface_test, null);

            holder.tv_interface_test = (TextView) convertView.findViewById(R.id.tv_interface_test);

            convertView.setTag(holder);

        } else {
            holder = (InterfaceTestHolder) convertView.getTag();
        }

        // The code at this position is also the map key: position 0 with code 101 shows "101:"
        // followed by its description.
        holder.tv_interface_test.setText(numberList.get(position) + ":" + data.get(numberList.get(position)));

        return convertView;
    }

    class InterfaceTestHolder {
        TextView tv_interface_test;


    }


}
