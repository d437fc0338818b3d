/*
 * Adapts the service's pay callback to the caller's Listener: success sends a MsgResult with what
 * 200 carrying the result map, and failure merges the failure info and message into that map
 * before calling onFail.
 */
package com.tormedex.service;

import com.dzpay.bean.MsgResult;
import com.tormedex.pay.Listener;

import java.util.Map;

/**
 * purchaseChapter 的结果转给调用者的 Listener: 成功 what=200, 失败带 msg 的 onFail.
 */
class PurchaseCallback implements PerpareDataService.PayCallback {
    final PerpareDataService service;
    final Listener callback;
    final Map result;

    PurchaseCallback(PerpareDataService service, Listener callback, Map result) {
        this.service = service;
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void onSuccess() {
        // A null listener makes both outcomes do nothing.
        if (callback != null) {
            MsgResult msg = new MsgResult();
            msg.what = 200;
            msg.map.putAll(result);
            callback.update(msg);
        }
    }

    @Override
    public void onFail(Map info, String message) {
        if (callback != null) {
            if (info != null) {
                result.putAll(info);
            }
            // The result map is changed in place, so this message overwrites any msg key that came
            // in with info.
            result.put("msg", message);
            callback.onFail(result);
        }
    }
}
