package com.tormedex.storage;

import android.content.Context;

import com.tormedex.utils.FileUtil;

import java.io.File;

/**
 * Makes room when storage runs low: empties the app's caches, which it can fetch again.
 */
public class StorageCleaner {

    public static void freeSpace(Context context) {
        clear(context.getCacheDir());
        // getExternalCacheDir can give null when external storage is unavailable; clear takes
        // null.
        clear(context.getExternalCacheDir());
    }

    private static void clear(File dir) {
        // listFiles gives null for a missing directory or a read error. Then nothing is deleted.
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                FileUtil.delete(f);
            }
        }
    }
}
