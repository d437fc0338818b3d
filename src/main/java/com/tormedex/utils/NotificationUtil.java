package com.tormedex.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tormedex.ak405780212.R;

/**
 * Notices in the status bar. A tap opens the app, or a notice's activity page.
 */
public class NotificationUtil {
    /**
     * One instance is shared by every caller; the context given to getInstance is not kept.
     */
    private static final NotificationUtil instance = new NotificationUtil();

    public static NotificationUtil getInstance(Context context) {
        return instance;
    }

    /** A notice that opens the app, with a sound. */
    public void showNotification(Context context, String title, String ticker, String content) {
        // The title's hash is the notice id, so a later notice with the same title replaces this
        // one; bellType 1 gives sound only.
        show(context, title.hashCode(), title, ticker, content, launchIntent(context), 1);
    }

    /**
     * A pushed notice: action 0 opens the app, any other its activityLink (when given);
     * bellType 1 sounds, 2 vibrates, 3 does both.
     */
    public void showNotification(Context context, String id, String title, String tips, String activityLink, int action, int bellType) {
        // Action 0, or a missing or empty activityLink, falls back to opening the app.
        Intent tap = action != 0 && !TextUtils.isEmpty(activityLink) ? BookUtil.webIntent(context, title, activityLink)
                : launchIntent(context);
        // The pushed id's hash is the notice id, so a repeat push replaces its notice; tips serves
        // as both ticker and text.
        show(context, id.hashCode(), title, tips, tips, tap, bellType);
    }

    private static Intent launchIntent(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    private void show(Context context, int id, String title, String ticker, String text, Intent tap, int bellType) {
        // A notice's intent starts outside any activity task, so it needs a new task.
        tap.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Only the sound (1) and vibrate (2) bits of bellType pass, so 4 alone gives a silent
        // notice. The request code is the id, so each notice keeps its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes its extras when the id repeats.
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.push)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setDefaults(bellType & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE))
                .setContentIntent(PendingIntent.getActivity(context, id, tap, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }
}
