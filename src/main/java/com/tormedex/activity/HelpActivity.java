/*
 * Shows an expandable help list. initData builds HelpBean items from paired title and content
 * string arrays, and HelpAdapter renders them. Tapping a row toggles whether its answer and its
 * divider are visible, then refreshes the list. The back button finishes the screen. initView must
 * run before setListener and initData, because both use the views it finds.
 */
package com.tormedex.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tormedex.AbsSkinActivity;
import com.tormedex.ak405780212.R;
import com.tormedex.utils.ActivityStatistics;
import com.tormedex.utils.HtmlUtil;
import com.tormedex.utils.SettingsUtils;

import java.util.ArrayList;

/**
 * 新用户帮助
 */
public class HelpActivity extends AbsSkinActivity implements View.OnClickListener, OnItemClickListener {

    private ListView lViHelp;
    /**
     * Raw list holding HelpBean items; every read casts the element back to HelpBean.
     */
    private ArrayList list;
    private HelpAdapter helpAdapter;
    private Button button_back;
    private TextView title_text;
    /**
     * Holder of the row currently being bound. getView sets it before calling init, which writes
     * through it, so those two steps must stay in that order.
     */
    ViewHolder viewHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_help);
    }

    @Override
    protected void setListener() {
        lViHelp.setOnItemClickListener(this);
        button_back.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        lViHelp = (ListView) findViewById(R.id.lvi_help);
        button_back = (Button) findViewById(R.id.btn_back);
        title_text = (TextView) findViewById(R.id.title_text);

        button_back.setVisibility(View.VISIBLE);
        title_text.setVisibility(View.VISIBLE);
        title_text.setText(R.string.string_help);
        lViHelp.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        list = new ArrayList<HelpBean>();

        String[] titles;
        String[] values;
        // A recharge way of 2 selects the recharge help arrays; any other value uses the general
        // ones.
        if (SettingsUtils.getInstance(this.getActivity()).getRechargeWay() != 2) {
            titles = getResources().getStringArray(R.array.string_array_help_titles);
            values = getResources().getStringArray(R.array.string_array_help_contents);
        } else {
            titles = getResources().getStringArray(R.array.string_array_recharge_help_titles);
            values = getResources().getStringArray(R.array.string_array_recharge_help_contents);
        }
        // The loop runs over the length of titles, so values must have at least as many entries,
        // or values[i] throws ArrayIndexOutOfBoundsException.
        for (int i = 0, len = titles.length; i < len; i++) {
            HelpBean bean = new HelpBean();
            bean.title = HtmlUtil.format(this, titles[i]);
            bean.value = HtmlUtil.format(this, values[i]);
            list.add(bean);
        }
        helpAdapter = new HelpAdapter();
        lViHelp.setAdapter(helpAdapter);
    }

    class HelpAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * getItem returns null and getItemId returns 0; rows reach their data through list
         * directly.
         */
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
            // Inflates a row only when no recycled view is given and caches its three child views
            // in a holder stored as the tag. Recycled rows reuse that tag.
            if (convertView == null) {
                LayoutInflater inflaterItem = LayoutInflater
                        .from(getApplicationContext());
                convertView = inflaterItem.inflate(R.layout.item_help, null);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.textview_help = (TextView) convertView.findViewById(R.id.textview_help);
                viewHolder.help_group_line = convertView
                        .findViewById(R.id.help_line);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Binds the bean at this position through the viewHolder field set just above.
            init((HelpBean) list.get(position));
            return convertView;
        }
    }

    public static class ViewHolder {
        public TextView title;
        public TextView textview_help;
        public View help_group_line;
    }

    /**
     * isShow starts false, so answers start collapsed, while isLineShow starts true. Because
     * onItemClick flips both together, the divider is visible exactly when the answer is hidden.
     */
    public class HelpBean {
        public String title;
        public String value;
        public boolean isShow;
        public boolean isLineShow = true;
    }

    /**
     * A hidden answer uses GONE, so the row shrinks; a hidden divider uses INVISIBLE, so its space
     * is kept.
     */
    private void init(HelpBean bean) {
        if (bean.isShow) {
            viewHolder.textview_help.setVisibility(View.VISIBLE);
        } else {
            viewHolder.textview_help.setVisibility(View.GONE);
        }

        if (bean.isLineShow) {
            viewHolder.help_group_line.setVisibility(View.VISIBLE);
        } else {
            viewHolder.help_group_line.setVisibility(View.INVISIBLE);
        }

        viewHolder.title.setText(bean.title);
        viewHolder.textview_help.setText(bean.value);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The toggle state lives in the bean, not the view, so recycled rows show the right state
        // after notifyDataSetChanged rebinds them.
        HelpBean bean = (HelpBean) list.get(position);
        bean.isShow = !bean.isShow;
        bean.isLineShow = !bean.isLineShow;
        helpAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; any other id does nothing.
        switch (v.getId()) {
            case R.id.btn_back:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityStatistics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityStatistics.onPause(this);
    }
}
