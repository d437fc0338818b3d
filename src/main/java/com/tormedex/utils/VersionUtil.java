/*
 * Looks up the app's own PackageInfo and returns its version name or code, giving "" or 0 when the
 * lookup fails or the name is absent.
 */
package com.tormedex.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The installed version of the app.
 */
public class VersionUtil {

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks for the basic info only; a NameNotFoundException is logged and turned
            // into null, which both getters check.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.printStackTrace(e);
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }
}
