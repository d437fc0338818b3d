/*
 * Runs the identity-check action for a new account with the account fields merged into the params,
 * shows a wait dialog, then toasts any error, forwards the result to the listener taken from
 * goListener and closes itself.
 */
package com.tormedex.pay.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.dzpay.bean.Action;
import com.dzpay.bean.MsgResult;
import com.iss.view.common.ToastUtil;
import com.tormedex.AbsTransparencyLoadActivity;
import com.tormedex.pay.Listener;
import com.tormedex.pay.Observer;
import com.tormedex.pay.mapping.UtilDzpay;

import java.util.HashMap;

/**
 * 注册后的身份验证: 带着账号信息运行身份验证动作, 结果交给 goByIntent 传来的 listener 后关闭.
 */
public class ShenfuActivity extends AbsTransparencyLoadActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static listener is taken and cleared at once, so only this activity receives it and
        // a later one finds null.
        Listener listener = goListener;
        goListener = null;
        HashMap params = (HashMap) getIntent().getSerializableExtra("params");
        if (params == null) {
            // A missing params extra starts from an empty map so the account fields can still be
            // added.
            params = new HashMap();
        }
        UserAccountYunInfor account = (UserAccountYunInfor) getIntent().getSerializableExtra("userAccount");
        if (account != null) {
            params.put("uname", account.uname);
            params.put("passwd", account.pwd);
            params.put("authcode", account.verifyNum);
            // accountAction is sent as a string, for example "1" for ACCOUNT_ACTION_RDO.
            params.put("accountAction", String.valueOf(account.accountAction));
        }
        // Without an "action" extra the check defaults to UNIRECHARGE_IDENTY.
        Action action = Action.getByOrdinal(getIntent().getIntExtra("action", Action.UNIRECHARGE_IDENTY.ordinal()));
        showDialog("正在验证身份，请稍后");
        UtilDzpay.getDefault(this).executeByCode(this, params, action.actionCode(), new Observer(this, listener, action) {
            @Override
            public void handleMsg(MsgResult msg) {
                dissMissDialog();
                Object desc = msg.map.get("errdes");
                // Only a failed result (what other than 200) with a non-empty errdes is shown to
                // the user.
                if (msg.what != 200 && desc != null && !TextUtils.isEmpty(desc.toString())) {
                    ToastUtil.show(ShenfuActivity.this, desc.toString(), Toast.LENGTH_LONG);
                }
                // super forwards the result to the listener before the activity finishes.
                super.handleMsg(msg);
                finish();
            }
        });
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }
}
