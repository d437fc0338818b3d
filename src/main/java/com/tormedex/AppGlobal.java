/*
 * Holds process-wide static state: a debug flag, a launch counter, the cached day/night mode and
 * the application context. isNightMode fills the mode from the stored setting on first use, and
 * initDebugMode switches debug output on or off together in four logging and statistics
 * components.
 */
package com.tormedex;

import android.content.Context;
import android.os.Environment;

import com.tormedex.ak405780212.R;
import com.tormedex.utils.ActivityStatistics;
import com.tormedex.utils.LogUtil;
import com.tormedex.utils.SettingsUtils;
import com.tormedex.utils.StorageUtil;
import com.dzpay.recharge.utils.PayLog;
import com.iss.common.debug.DebugSwitch;

import java.io.File;

public class AppGlobal {

    public static enum DayNightMode {
        DAY_UNDEF,
        DAY_MODE,
        NIGHT_MODE
    }

    public static boolean debugEnabled = false;
    public static int launchCount = 0;
    public static DayNightMode dayNightMode = DayNightMode.DAY_UNDEF;
    /**
     * Must be set before isNightMode can read the stored mode; until then night mode reports
     * false.
     */
    public static Context appContext;

    public static String getAppName(Context context) {
        return context.getResources().getString(R.string.app_name);
    }

    /**
     * Reads the setting and caches it until setReaderMode changes it; a stored value of 1 means
     * night. While appContext is null it stays undefined, so this reports day.
     */
    public static boolean isNightMode() {
        if (dayNightMode == DayNightMode.DAY_UNDEF) {
            if (appContext != null) {
                dayNightMode = 1 == SettingsUtils.getInstance(appContext).getNightMode() ? DayNightMode.NIGHT_MODE : DayNightMode.DAY_MODE;
            }
        }

        return dayNightMode == DayNightMode.NIGHT_MODE;
    }

    // 开关debug模式
    public static void initDebugMode() {
        // Debug mode is on only when external storage is available and an entry named dz exists at
        // its root; exists() is true for a file or a directory.
        boolean is = false;
        if (StorageUtil.isSdcardAvailable()) {
            String file = Environment.getExternalStorageDirectory() + File.separator + "dz";
            File query = new File(file);
            if (query.exists()) {
                is = true;
            }
        }
        // Both branches set all four switches to the same value, so each call replaces whatever
        // state an earlier call left.
        if (is) {
            ActivityStatistics.setDebug(true);
            LogUtil.setDebug(true);
            DebugSwitch.enable();
            PayLog.setDebugMode(true);
        } else {
            ActivityStatistics.setDebug(false);
            LogUtil.setDebug(false);
            DebugSwitch.disable();
            PayLog.setDebugMode(false);
        }
    }
}
