/*
 * Result callback for an order paid from the account balance; it behaves as its parent but is
 * built with no pay url.
 */
package com.tormedex.service;

import com.tormedex.bean.CatelogInfo;

import java.util.ArrayList;

/**
 * 自有计费(充值扣费)的结果, 同 ChapterPayCallback(余额见 price_unit/remain_sum, 章数见 afterNum).
 */
class RechargePayCallback extends ChapterPayCallback {
    RechargePayCallback(PerpareDataService service, ArrayList listeners, CatelogInfo info,
                        PerpareDataService.PayCallback callback, String descFrom) {
        super(service, listeners, info, callback, null, descFrom);
    }
}
