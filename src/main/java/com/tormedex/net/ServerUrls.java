package com.tormedex.net;

import android.content.Context;
import android.text.TextUtils;

import com.tormedex.AppGlobal;
import com.tormedex.utils.SettingsUtils;

/**
 * The book server's addresses. The server is "http://" + the "available_ip" setting (host:port) + "/";
 * without the setting it is the local server at DEFAULT_IP.
 */
public class ServerUrls {
    public static final String DEFAULT_IP = "127.0.0.1:8080";

    public static void setServerIp(Context context, String ip) {
        // Null or empty is ignored and the previous setting stays. With no context the app context
        // is used.
        if (!TextUtils.isEmpty(ip)) {
            SettingsUtils.getInstance(context != null ? context : AppGlobal.appContext).putString("available_ip", ip);
        }
    }

    private static String setting(String key) {
        // Null until AppGlobal.appContext is set, so early calls fall back to DEFAULT_IP and the
        // built-in test path.
        return AppGlobal.appContext == null ? null : SettingsUtils.getInstance(AppGlobal.appContext).getString(key);
    }

    public static String getCurrentUrl() {
        String ip = setting("available_ip");
        return "http://" + (TextUtils.isEmpty(ip) ? DEFAULT_IP : ip) + "/";
    }

    /** The file the developer test screens download: the "test_download_url" setting, else an APK the server holds. */
    public static String getTestDownloadUrl() {
        String url = setting("test_download_url");
        // An empty setting counts as unset.
        return TextUtils.isEmpty(url) ? getCurrentUrl() + "file/apk/tormedex-1.2.0.apk" : url;
    }

    /** The base the user's data belongs to when the server names none. */
    public static String getDefaultBaseUrl() {
        return getCurrentUrl();
    }

    /** The base the shelf update last named (BaseUrlUtil.saveBaseUrl), else the server's. */
    public static String getUrlBase() {
        String base = setting("url.base");
        return TextUtils.isEmpty(base) ? getCurrentUrl() : base;
    }

    /** Where the interfaces are: <base>api/<code>. */
    public static String getServiceUrl() {
        return getCurrentUrl() + "api/";
    }

    public static String getSignUrl() {
        return getCurrentUrl() + "page/sign";
    }

    public static String getLuckDrawUrl() {
        return getCurrentUrl() + "page/luckDraw";
    }

    public static String getAwardCenterUrl() {
        return getCurrentUrl() + "page/awardCenter";
    }

    public static String getUserInfoUrl() {
        return getCurrentUrl() + "page/userInfo";
    }

    public static String getUserCenterUrl() {
        return getCurrentUrl() + "page/userCenter";
    }

    public static String getAdvertUrl() {
        return getCurrentUrl() + "page/advert";
    }
}
