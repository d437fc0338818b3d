/*
 * Bridges a PayCallback to the download side. Success and failure go to the DownloadCallback when
 * it is non-null, and then only it is told. Otherwise each ChapterLoadListener the service returns
 * for info is notified, and failures also carry the result map.
 */
package com.tormedex.service;

import com.tormedex.bean.CatelogInfo;

import java.util.ArrayList;
import java.util.Map;

/**
 * 下载到空章节后直接订购的结果: 交给下载回调, 没有时交给章节监听器.
 */
class AutoPayCallback implements PerpareDataService.PayCallback {
    final PerpareDataService service;
    final ArrayList chapterList;
    final PerpareDataService.DownloadCallback callback;
    final CatelogInfo info;

    AutoPayCallback(PerpareDataService service, ArrayList chapterList, PerpareDataService.DownloadCallback callback, CatelogInfo info) {
        this.service = service;
        this.chapterList = chapterList;
        this.callback = callback;
        this.info = info;
    }

    @Override
    public void onSuccess() {
        if (callback != null) {
            callback.onSuccess();
        } else {
            for (Object l : service.getListeners(info)) {
                ((PerpareDataService.ChapterLoadListener) l).doFinish(info);
            }
        }
    }

    @Override
    public void onFail(Map result, String message) {
        if (callback != null) {
            // The result map is dropped on this path, because DownloadCallback.onFail takes only
            // the message text.
            callback.onFail(message);
        } else {
            for (Object l : service.getListeners(info)) {
                ((PerpareDataService.ChapterLoadListener) l).doLoadFail(message, info, result);
            }
        }
    }
}
