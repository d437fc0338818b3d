/*
 * Result callback for a twenty-chapter order; it gives its parent no listener list and otherwise
 * keeps the parent's behavior.
 */
package com.tormedex.service;

import com.tormedex.bean.CatelogInfo;

/**
 * 二十章订购的结果, 同 ChapterPayCallback.
 */
class TwentyChaptersPayCallback extends ChapterPayCallback {
    TwentyChaptersPayCallback(PerpareDataService service, CatelogInfo info, PerpareDataService.PayCallback callback,
                    String payUrl, String descFrom) {
        super(service, null, info, callback, payUrl, descFrom);
    }
}
