/*
 * Holds two pay settings: a payment session id made once per process, and the batch preload size
 * read from the billing configuration.
 */
package com.tormedex.service;

import android.content.Context;

import com.tormedex.pay.mapping.UtilDzpay;

import java.util.UUID;

/**
 * 支付与预加载配置.
 */
public class PayPrefUtil {
    private static String sessionId;

    /**
     * 本次运行的支付会话id.
     */
    public static synchronized String getSessionId(Context context) {
        // Created lazily on the first call; synchronized so concurrent first calls share one id, a
        // UUID with its hyphens removed.
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString().replace("-", "");
        }
        return sessionId;
    }

    /**
     * 批量预加载的章节数(计费配置 preload_chapter_num, 默认3).
     */
    public static int getPreloadConfig(Context context) {
        Integer num = UtilDzpay.getDefault(context).confGetInt(context, "contants_value_ex", "preload_chapter_num");
        // A missing key yields null, which falls back to 3.
        return num == null ? 3 : num.intValue();
    }
}
