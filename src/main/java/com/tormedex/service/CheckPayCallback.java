/*
 * Logs the end of a catch-up order for one chapter, tagged with the chapter key and the source
 * name. Neither outcome calls the service or changes stored state.
 */
package com.tormedex.service;

import com.tormedex.bean.CatelogInfo;
import com.tormedex.utils.LogUtil;

import java.util.Map;

/**
 * 整本书补订的结果, 只记日志(失败已由订购回调上报).
 */
class CheckPayCallback implements PerpareDataService.PayCallback {
    final PerpareDataService service;
    final CatelogInfo info;
    final String descFrom;

    CheckPayCallback(PerpareDataService service, CatelogInfo info, String descFrom) {
        this.service = service;
        this.info = info;
        this.descFrom = descFrom;
    }

    @Override
    public void onSuccess() {
        LogUtil.info("(check)pay ok " + info.getKey() + " from " + descFrom);
    }

    @Override
    public void onFail(Map result, String message) {
        LogUtil.info("(check)pay fail " + info.getKey() + " from " + descFrom + ": " + message);
    }
}
