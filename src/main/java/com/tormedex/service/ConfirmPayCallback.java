/*
 * Logs the result of one confirmed order with the chapter key and session id. The result map
 * passed on failure is not read.
 */
package com.tormedex.service;

import com.tormedex.bean.CatelogInfo;
import com.tormedex.utils.LogUtil;

import java.util.Map;

/**
 * 预下载后经确认流程的订购, 结果只记日志.
 */
class ConfirmPayCallback implements PerpareDataService.PayCallback {
    final PerpareDataService service;
    final CatelogInfo info;
    final String sessionId;

    ConfirmPayCallback(PerpareDataService service, CatelogInfo info, String sessionId) {
        this.service = service;
        this.info = info;
        this.sessionId = sessionId;
    }

    @Override
    public void onSuccess() {
        LogUtil.info("confirm pay ok " + info.getKey() + " session=" + sessionId);
    }

    @Override
    public void onFail(Map result, String message) {
        LogUtil.info("confirm pay fail " + info.getKey() + " session=" + sessionId + ": " + message);
    }
}
