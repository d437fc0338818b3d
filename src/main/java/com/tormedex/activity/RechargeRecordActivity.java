/*
 * Loads the records once on a worker thread. It then either binds them to a new adapter or shows a
 * message in the empty view.
 */
package com.tormedex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tormedex.AbsSkinActivity;
import com.tormedex.adapter.PayRecordAdapter;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.PayRecordBean;
import com.tormedex.net.AsyncLoadTask;
import com.tormedex.net.BookInfoRequester;
import com.tormedex.pay.ui.AkpayUtilCommon;
import com.tormedex.utils.LogUtil;

/** 充值记录: 服务器上本用户的充值, 最新的在前. */
public class RechargeRecordActivity extends AbsSkinActivity {
    private ListView listView;
    private TextView textview_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_recharge_list);
    }

    @Override
    protected void initView() {
        AkpayUtilCommon.setTitleLayout(this, "充值记录", null);
        listView = (ListView) findViewById(R.id.listview);
        textview_empty = (TextView) findViewById(R.id.textview_empty);
    }

    @Override
    protected void initData() {
        new AsyncLoadTask<Void, Void, PayRecordBean>(this, true, true) {
            @Override
            protected PayRecordBean doInBackground(Void... params) {
                try {
                    return BookInfoRequester.getInstance(activity).getRechargeRecords();
                } catch (Exception e) {
                    // The exception is logged and turned into a null result, which onPostExecute
                    // reads as a failure.
                    LogUtil.printStackTrace(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(PayRecordBean result) {
                super.onPostExecute(result);
                // Only a non-null answer with at least one record fills the list, through a new
                // adapter built from the records.
                if (result != null && result.recordList != null && !result.recordList.isEmpty()) {
                    listView.setAdapter(new PayRecordAdapter(RechargeRecordActivity.this, result.recordList));
                } else {
                    // A null answer means the request failed, and the message asks the user to
                    // retry later. A non-null answer with a null or empty list means there are no
                    // records yet.
                    textview_empty.setText(result == null ? "获取充值记录失败，请稍后重试" : "暂无充值记录");
                    textview_empty.setVisibility(View.VISIBLE);
                }
            }
        }.executeNew();
    }
}
