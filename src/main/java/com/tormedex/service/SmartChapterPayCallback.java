/*
 * Result callback for a single-chapter or whole-book order chosen by book type; it gives its
 * parent no listener list.
 */
package com.tormedex.service;

import com.tormedex.bean.CatelogInfo;

/**
 * 单章或整本(按书籍类型)订购的结果, 同 ChapterPayCallback.
 */
class SmartChapterPayCallback extends ChapterPayCallback {
    SmartChapterPayCallback(PerpareDataService service, CatelogInfo info, PerpareDataService.PayCallback callback,
                    String payUrl, String descFrom) {
        super(service, null, info, callback, payUrl, descFrom);
    }
}
