/*
 * Lists the server's recharge items and starts an RDO recharge for the one tapped. The outcome
 * comes back as the RDO_RESULT_ACTION broadcast, which the receiver registered for this activity's
 * lifetime turns into a call on the static listener; only success closes the screen, so the user
 * can retry after a failure or cancel.
 */
package com.tormedex.recharge.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tormedex.AbsSkinActivity;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.RechargeListBean;
import com.tormedex.net.AsyncLoadTask;
import com.tormedex.net.BookInfoRequester;
import com.tormedex.pay.ui.AkpayConstants;
import com.tormedex.pay.ui.AkpayUtilCommon;
import com.tormedex.pay.ui.RechargeRDOActivity;
import com.tormedex.utils.LogUtil;
import com.tormedex.utils.SettingsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 充值: 服务器给的充值项, 选一项走 RDO 充值; 充值结果(广播)经 listener 告诉打开这里的页面.
 */
public class RechargeListActivity extends AbsSkinActivity {

    public interface ChargeListener {
        void onSuccess();

        void onFailed();

        void onCancel();
    }

    /**
     * Static: the opening screen sets it before starting this activity, and it stays set until
     * replaced.
     */
    public static ChargeListener listener;
    private ListView listView;
    private TextView textview_empty;
    /**
     * Kept in the same order as the adapter's rows, so a clicked position indexes the matching
     * item.
     */
    private final List<RechargeListBean.RechargeItem> items = new ArrayList<RechargeListBean.RechargeItem>();

    private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without "result" is read as 2, the user leaving, and reported as a
            // cancel.
            int result = intent.getIntExtra("result", 2);
            if (listener != null) {
                if (result == AkpayConstants.RDO_ACTIVITY_RESULT_SUCCESS) {
                    listener.onSuccess();
                } else if (result == 2) {
                    listener.onCancel();
                } else {
                    // Any other code, including 1 (bad parameters) and 13 (missing order address),
                    // is a failure.
                    listener.onFailed();
                }
            }
            // Failure and cancel leave the list open; finish happens even when no listener is set.
            if (result == AkpayConstants.RDO_ACTIVITY_RESULT_SUCCESS) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the layout so no result is missed; every onCreate is paired with the
        // unregister in onDestroy.
        registerReceiver(resultReceiver, new IntentFilter(AkpayConstants.RDO_RESULT_ACTION));
        setContentView(R.layout.ac_recharge_list);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(resultReceiver);
        super.onDestroy();
    }

    @Override
    protected void initView() {
        AkpayUtilCommon.setTitleLayout(this, "充值", null);
        listView = (ListView) findViewById(R.id.listview);
        textview_empty = (TextView) findViewById(R.id.textview_empty);
    }

    @Override
    protected void initData() {
        new AsyncLoadTask<Void, Void, RechargeListBean>(this, true, true) {
            @Override
            protected RechargeListBean doInBackground(Void... params) {
                try {
                    return BookInfoRequester.getInstance(activity).getRechargeList();
                } catch (Exception e) {
                    LogUtil.printStackTrace(e);
                    // Any failure becomes null, which onPostExecute shows as the empty message.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(RechargeListBean result) {
                super.onPostExecute(result);
                // A missing or empty list is treated like a failed load.
                if (result == null || result.rechargeList == null || result.rechargeList.isEmpty()) {
                    textview_empty.setText("获取充值信息失败，请稍后重试");
                    textview_empty.setVisibility(View.VISIBLE);
                    return;
                }
                items.addAll(result.rechargeList);
                List<String> rows = new ArrayList<String>();
                for (RechargeListBean.RechargeItem item : items) {
                    // Each row shows the item's name and description separated by four spaces.
                    rows.add(item.name + "    " + item.desc);
                }
                listView.setAdapter(new ArrayAdapter<String>(RechargeListActivity.this, android.R.layout.simple_list_item_1, rows));
            }
        }.executeNew();
    }

    @Override
    protected void setListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Valid because items and the adapter's rows were filled together in the same
                // order.
                RechargeListBean.RechargeItem item = items.get(position);
                HashMap params = new HashMap();
                params.put("url", item.url);
                params.put("recharge_money_id", item.id);
                params.put("userId", SettingsUtils.getInstance(RechargeListActivity.this).getUserId());
                // The item's url and id plus the current user id are all that the RDO recharge
                // receives.
                RechargeRDOActivity.toRecharge(RechargeListActivity.this, params);
            }
        });
    }
}
