/*
 * Reads the show_auto_order flag from the contants_value section of the billing configuration,
 * going through UtilDzpay's default instance on each call.
 */
package com.tormedex.config;

import android.content.Context;

import com.tormedex.pay.mapping.UtilDzpay;

/**
 * 自动订购开关(计费配置 contants_value/show_auto_order).
 */
public class AutoOrderConfig {
    public static boolean isShowAutoOrder(Context context) {
        return UtilDzpay.getDefault(context).confGetBoolean(context, "contants_value", "show_auto_order");
    }
}
