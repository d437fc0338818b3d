package com.tormedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PublicUtil {

    /** Back to the main screen (the shelf) over the screens above it; finish: close the caller too. */
    public static void jumpMainActivity(Activity activity, boolean finish, Bundle extras) {
        // CLEAR_TOP closes the screens above an existing MainActivity. SINGLE_TOP hands it this
        // intent through onNewIntent rather than creating it again.
        Intent intent = new Intent(activity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
        // Call with finish true when the caller is not itself under MainActivity in the stack, or
        // it would stay open.
        if (finish) {
            activity.finish();
        }
    }
}
