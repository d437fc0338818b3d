/*
 * Base for anything that receives billing results; subclasses implement update, and onFail turns a
 * failure to start into the same update call.
 */
package com.tormedex.pay;

import com.dzpay.bean.MsgResult;

import java.util.Map;

/**
 * 支付结果接收者.
 */
public abstract class Listener {
    public abstract void update(MsgResult msg);

    /**
     * 未能发起支付时的失败结果(what=400).
     */
    public void onFail(Map result) {
        MsgResult msg = new MsgResult();
        // The result map's entries are copied in when given; a null map still yields a what 400
        // result.
        msg.what = 400;
        if (result != null) {
            msg.map.putAll(result);
        }
        update(msg);
    }
}
