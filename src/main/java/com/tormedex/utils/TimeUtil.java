package com.tormedex.utils;

public class TimeUtil {

    /** Now, as "yyyy-MM-dd HH:mm:ss". */
    public static String getCurrentTime() {
        // HH is the 24-hour clock, so no AM or PM marker is needed.
        return DateFormatUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss");
    }
}
