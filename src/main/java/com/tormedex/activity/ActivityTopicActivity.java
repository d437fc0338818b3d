/*
 * Starts the topic screen with the topic's id in the "id" extra. All the screen's behaviour comes
 * from SpecialTopicActivity.
 */
package com.tormedex.activity;

import android.app.Activity;
import android.content.Intent;

/** The topic a search's banner names. */
public class ActivityTopicActivity extends SpecialTopicActivity {

    public static void launch(Activity activity, String topicId) {
        activity.startActivity(new Intent(activity, ActivityTopicActivity.class).putExtra("id", topicId));
    }
}
