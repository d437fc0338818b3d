package com.tormedex.utils;

import android.content.Context;
import android.text.Html;

import com.tormedex.AppGlobal;

/**
 * Texts with placeholders: "{app_name}", "{company}" and "{version}" are replaced by the app's
 * values.
 */
public class HtmlUtil {
    private static String[][] values;

    public static synchronized void init(Context context) {
        // Filled once per process, so a later change of name or version is not picked up.
        if (values == null) {
            values = new String[][]{{"{app_name}", AppGlobal.getAppName(context)},
                    {"{company}", getCompanyName(context)}, {"{version}", VersionUtil.getVersionName(context)}};
        }
    }

    /** The company shown in the copyright line: the app's own name. */
    public static String getCompanyName(Context context) {
        return AppGlobal.getAppName(context);
    }

    public static String format(Context context, String text) {
        init(context);
        for (String[] value : values) {
            // Plain text replacement in this order. A value that contains a later placeholder is
            // replaced as well.
            text = text.replace(value[0], value[1]);
        }
        return text;
    }

    /** The text with its placeholders replaced, as styled HTML. */
    public static CharSequence fromHtml(Context context, String html) {
        // Placeholders are replaced before parsing, so markup inside a value is parsed as HTML.
        return Html.fromHtml(format(context, html));
    }
}
