package com.tormedex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tormedex.activity.CenterDetailActivity;

public class BookUtil {

    /** Opens the web page in the app's web screen, or with external in the system's browser. */
    public static void openSystemWeb(Activity activity, String title, String url, boolean external) {
        // With external, a url no installed app can view makes startActivity throw
        // ActivityNotFoundException.
        activity.startActivity(external ? new Intent(Intent.ACTION_VIEW, Uri.parse(url)) : webIntent(activity, title, url));
    }

    /**
     * The web screen has to read the page from the same extra keys, "url" and "notiTitle".
     */
    static Intent webIntent(Context context, String title, String url) {
        return new Intent(context, CenterDetailActivity.class).putExtra("url", url).putExtra("notiTitle", title);
    }
}
