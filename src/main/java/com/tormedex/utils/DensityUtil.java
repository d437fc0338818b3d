/*
 * Scales dp by the display density; for example, 10dp at density 2.0 is 20px.
 */
package com.tormedex.utils;

import android.content.Context;

public class DensityUtil {

    /** dp to px. */
    public static float dip2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
