package com.tormedex.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers.
 */
public class TextUtil {

    /** An introduction on one line: runs of spaces and line breaks become one space; null gives "". */
    public static String format(String text) {
        return text == null ? "" : text.replaceAll("[\\s\u3000]+", " ").trim();
    }

    /** Sets a query parameter of the URL, adding it when missing. */
    public static String replaceParam(String url, String name, String value) {
        // Pattern.quote makes regex characters in the name literal; the value runs up to the next
        // '&' or '#'. Only the first match is replaced.
        Matcher m = Pattern.compile("([?&])" + Pattern.quote(name) + "=[^&#]*").matcher(url);
        if (m.find()) {
            // Built by substring, not replaceAll, so a '$' or '\' in the value is kept as given.
            // For example, "x?a=1&b=2" with a=3 gives "x?a=3&b=2".
            return url.substring(0, m.start()) + m.group(1) + name + "=" + value + url.substring(m.end());
        }
        return url + (url.contains("?") ? "&" : "?") + name + "=" + value;
    }
}
