package com.tormedex.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's skin: a package holding the skin's resources.
 */
public class AppUtils {

    /**
     * Loads the skin package, so that later screens can take their resources from it; null
     * when that package is not installed.
     */
    public static Context applySkin(Context context, String skinName) {
        try {
            // CONTEXT_IGNORE_SECURITY lets a package signed differently from this app be loaded.
            return context.createPackageContext(skinName, Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.w("skin not installed: " + skinName);
            // Callers must handle null. A missing skin is logged, not thrown.
            return null;
        }
    }
}
