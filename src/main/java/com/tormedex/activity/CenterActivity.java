/*
 * Fetches the activity list once, on a worker thread, when the screen opens. The adapter is
 * attached to the list in initData, before the task starts. Success needs status "0" in the
 * answer's public bean; a null answer or any other status shows the network toast and leaves the
 * list empty.
 */
package com.tormedex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.iss.view.common.ToastUtil;
import com.tormedex.AbsSkinActivity;
import com.tormedex.adapter.CenterAdapter;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.CenterBean;
import com.tormedex.net.AsyncLoadTask;
import com.tormedex.net.BookInfoRequester;
import com.tormedex.utils.LogUtil;

/**
 * 活动中心: 服务器的活动列表, 点一项打开它的页面.
 */
public class CenterActivity extends AbsSkinActivity implements View.OnClickListener {
    private ListView listView;
    private CenterAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_center);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_text)).setText("活动中心");
        listView = (ListView) findViewById(R.id.listview_center);
    }

    @Override
    protected void initData() {
        adapter = new CenterAdapter(this);
        listView.setAdapter(adapter);
        new CenterTask(this).executeNew();
    }

    @Override
    protected void setListener() {
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered, so any click closes the screen.
        finish();
    }

    class CenterTask extends AsyncLoadTask<Void, Void, CenterBean> {
        CenterTask(Activity activity) {
            super(activity, true, true);
        }

        @Override
        protected CenterBean doInBackground(Void... params) {
            try {
                return BookInfoRequester.getInstance(activity).getCenterInfo();
            } catch (Exception e) {
                LogUtil.logException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(CenterBean result) {
            super.onPostExecute(result);
            // A null result comes from an exception that doInBackground has logged.
            if (result != null && result.getPublicBean() != null && "0".equals(result.getPublicBean().getStatus())) {
                // The adapter is already attached to the list, so it is given the items and then
                // told to redraw.
                adapter.setItems(result.centerInfoList);
                adapter.notifyDataSetChanged();
            } else {
                ToastUtil.show(activity, R.string.net_work_notcool, Toast.LENGTH_SHORT);
            }
        }
    }
}
