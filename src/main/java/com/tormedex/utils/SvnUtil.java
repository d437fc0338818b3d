package com.tormedex.utils;

import android.content.Context;

/**
 * The source revision the app was built from, the manifest's meta-data "SVN_VERSION".
 */
public class SvnUtil {
    private final String svnVersion;

    private SvnUtil(Context context) {
        // The meta-data is read once per instance, but getInstance makes a new instance, and so
        // reads it again, on each call.
        svnVersion = DeviceUtil.getMetaData(context, "SVN_VERSION");
    }

    public static SvnUtil getInstance(Context context) {
        return new SvnUtil(context);
    }

    /** "" when the build names none. */
    public String getSvnVersion() {
        return svnVersion;
    }
}
