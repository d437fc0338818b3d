/*
 * Result callback for a ten-chapter order; it gives its parent no listener list and otherwise
 * keeps the parent's behavior.
 */
package com.tormedex.service;

import com.tormedex.bean.CatelogInfo;

/**
 * 十章订购的结果, 同 ChapterPayCallback.
 */
class TenChaptersPayCallback extends ChapterPayCallback {
    TenChaptersPayCallback(PerpareDataService service, CatelogInfo info, PerpareDataService.PayCallback callback,
                    String payUrl, String descFrom) {
        super(service, null, info, callback, payUrl, descFrom);
    }
}
