/*
 * Gathers device and app values into a map once, at construction, through DeviceUtil calls that
 * take the Context. The map reference is final but its contents are not, so a caller can add or
 * replace keys before sending.
 */
package com.tormedex.bean;

import android.content.Context;

import com.tormedex.utils.DeviceUtil;

import java.util.HashMap;

/** The device and app fields sent with register (101). */
public class RegisterParameter {
    public final HashMap<String, String> params = new HashMap<String, String>();

    public RegisterParameter(Context context) {
        params.put("imei", DeviceUtil.getImei(context));
        params.put("imsi", DeviceUtil.getImsi(context));
        params.put("model", DeviceUtil.getModel());
        params.put("brand", DeviceUtil.getBrand());
        params.put("os", DeviceUtil.getOsVersion());
        params.put("channelCode", DeviceUtil.getChannelCode(context));
        params.put("appCode", DeviceUtil.getAppCode());
        params.put("pname", DeviceUtil.getPackageName(context));
        // Joins width and height with "x": 1080 and 1920 give "1080x1920".
        params.put("screen", DeviceUtil.getScreenWidth(context) + "x" + DeviceUtil.getScreenHeight(context));
    }
}
