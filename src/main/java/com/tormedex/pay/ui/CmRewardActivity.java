/*
 * Shows a reward notice from the intent extras "tips", "desc" and "url", and opens the reward page
 * in CenterDetailActivity when the user asks for it.
 */
package com.tormedex.pay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormedex.AbsSkinActivity;
import com.tormedex.activity.CenterDetailActivity;
import com.tormedex.ak405780212.R;

/**
 * 书架通知里的移动奖励: 标题(tips)、说明(desc), "立即领取"打开奖励页面(url).
 */
public class CmRewardActivity extends AbsSkinActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_cm_reward);
    }

    @Override
    protected void initView() {
        // The "tips" extra doubles as the screen title and, later, as the detail page's notiTitle.
        AkpayUtilCommon.setTitleLayout(this, getIntent().getStringExtra("tips"), null);
    }

    @Override
    protected void initData() {
        ((TextView) findViewById(R.id.textview_desc)).setText(getIntent().getStringExtra("desc"));
        // Without a url there is nothing to open, so the button is hidden and its click listener
        // can never fire.
        findViewById(R.id.button_get_reward).setVisibility(TextUtils.isEmpty(getIntent().getStringExtra("url")) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.button_get_reward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras are read again from the intent at click time rather than cached.
                Intent intent = new Intent(CmRewardActivity.this, CenterDetailActivity.class);
                intent.putExtra("url", getIntent().getStringExtra("url"));
                intent.putExtra("notiTitle", getIntent().getStringExtra("tips"));
                startActivity(intent);
            }
        });
    }
}
