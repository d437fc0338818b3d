/*
 * Carries the result of a chapter order placed through the confirmation flow; it behaves as its
 * parent callback and only adds the session id it was built with.
 */
package com.tormedex.service;

import com.tormedex.bean.CatelogInfo;

import java.util.ArrayList;

/**
 * 下载到空章节后经确认流程订购的结果, 同 AutoPayCallback.
 */
class ManualPayCallback extends AutoPayCallback {
    final String sessionId;

    ManualPayCallback(PerpareDataService service, ArrayList chapterList, PerpareDataService.DownloadCallback callback,
                      CatelogInfo info, String sessionId) {
        super(service, chapterList, callback, info);
        this.sessionId = sessionId;
    }
}
