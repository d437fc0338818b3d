package com.tormedex.utils;

import android.os.Environment;

import java.io.File;

/**
 * The external storage (the SD card).
 */
public class StorageUtil {

    public static boolean isSdcardAvailable() {
        String state = Environment.getExternalStorageState();
        // A read-only mount counts as available but not as writable.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean isSdcardWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The root of the external storage, without a trailing separator. */
    public static String getSdcardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static boolean hasFreeSpace(long bytes) {
        // A bytes value of 0 or less always passes.
        return new File(getSdcardPath()).getUsableSpace() >= bytes;
    }
}
