package com.tormedex.utils;

import android.content.Context;

/**
 * Work at each start of the app.
 */
public class StartupUtil {

    /** Keeps the time of the first start (SettingsUtils.getInstallHour counts from it). */
    public static void init(Context context) {
        SettingsUtils settings = SettingsUtils.getInstance(context);
        // 0 means never stored, so only the first start writes a time and later starts keep
        // counting from it.
        if (settings.getLong("install.time", 0L) == 0L) {
            settings.putLong("install.time", System.currentTimeMillis());
        }
    }
}
