/*
 * Handles pay messages for one chapter order. Code 402 sends dialog event 1 and stops; every other
 * code first sends dialog event 2. Code 200 then hands the result to handlePayResult together with
 * chargedOnce, and 403 does nothing more. Any other code is a failure: it is recorded and reported
 * once, to the callback if present, otherwise to the listeners.
 */
package com.tormedex.service;

import android.text.TextUtils;

import com.dzpay.bean.MsgResult;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.pay.Listener;
import com.tormedex.utils.BookCatelogUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 单章订购的结果: 200 保存章节内容并回调成功; 402/403 显示/关闭状态提示; 其余为失败(上报, 记下错误码,
 * 交给 PayCallback, 没有时交给章节监听器).
 */
class ChapterPayCallback extends Listener {
    final PerpareDataService service;
    final ArrayList listeners;
    final CatelogInfo info;
    final PerpareDataService.PayCallback callback;
    final String payUrl;
    final String descFrom;
    /**
     * 整本计费: 价格记在本书最后一章上.
     */
    boolean chargedOnce;

    ChapterPayCallback(PerpareDataService service, ArrayList listeners, CatelogInfo info,
                       PerpareDataService.PayCallback callback, String payUrl, String descFrom) {
        this.service = service;
        this.listeners = listeners;
        this.info = info;
        this.callback = callback;
        this.payUrl = payUrl;
        this.descFrom = descFrom;
    }

    @Override
    public void update(MsgResult msg) {
        Map map = msg.map;
        switch (msg.what) {
            case 200:
                service.dispatchDialogEvent(2, map, listeners);
                service.handlePayResult(info, callback, map, payUrl, true, chargedOnce);
                break;
            case 402:
                service.dispatchDialogEvent(1, map, listeners);
                break;
            case 403:
                service.dispatchDialogEvent(2, map, listeners);
                break;
            default:
                service.dispatchDialogEvent(2, map, listeners);
                String text = (String) map.get("errdes");
                if (TextUtils.isEmpty(text)) {
                    // When errdes is missing or empty, the message falls back to the service's
                    // text for code 0.
                    text = service.getErrorMessage(Integer.valueOf(0));
                }
                String errCode = (String) map.get("err_code");
                // Only the error code is written, through a fresh CatelogInfo that holds just
                // bookid and catelogid; nothing is written when info or err_code is null.
                if (info != null && errCode != null) {
                    CatelogInfo failed = new CatelogInfo(info.bookid, info.catelogid);
                    failed.payErrCode = errCode;
                    BookCatelogUtil.updateCatelog(service, failed);
                }
                // Pay status is updated with 1 on failure; on success, handlePayResult is used
                // instead.
                PerpareDataService.updatePayStatus(service, info, map, 1, payUrl);
                if (callback != null) {
                    callback.onFail(map, text);
                } else if (listeners != null) {
                    // Iterates over a copy, so a listener that changes the shared list inside
                    // doLoadFail cannot break the loop.
                    for (Object l : new ArrayList(listeners)) {
                        ((PerpareDataService.ChapterLoadListener) l).doLoadFail(text, info, map);
                    }
                }
                break;
        }
    }
}
