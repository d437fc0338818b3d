package com.tormedex.activity.reader;

import com.tormedex.bean.CatelogInfo;

/**
 * Chapter loading state shared by the reader and its panels.
 */
public class ChapterTaskUtil {
    /** False while the reader waits for a chapter it asked the service for. */
    public static boolean isRecursionChapterOk = true;

    /** Where a local book's chapter starts in its file: its id ("-1" and the file's own path: 0). */
    public static long startOf(CatelogInfo info) {
        try {
            // Math.max keeps a negative id at 0, so a chapter never starts before the file.
            return Math.max(0L, Long.parseLong(info.catelogid));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
