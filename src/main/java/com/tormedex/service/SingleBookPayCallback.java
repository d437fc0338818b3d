/*
 * Handles a whole-book order's result through its parent, with chargedOnce set after construction
 * so the price is counted a single time.
 */
package com.tormedex.service;

import com.tormedex.bean.CatelogInfo;

import java.util.ArrayList;

/**
 * 整本订购的结果, 同 ChapterPayCallback, 价格只计一次.
 */
class SingleBookPayCallback extends ChapterPayCallback {
    SingleBookPayCallback(PerpareDataService service, ArrayList listeners, CatelogInfo info,
                          PerpareDataService.PayCallback callback, String payUrl, String descFrom) {
        super(service, listeners, info, callback, payUrl, descFrom);
        chargedOnce = true;
    }
}
