package com.tormedex.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtils {

    /** Now, in the given SimpleDateFormat pattern. */
    public static String formatCurrentDate(String pattern) {
        // Default locale and time zone. A fresh format per call shares no state between threads.
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
