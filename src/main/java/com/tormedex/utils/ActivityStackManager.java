/*
 * Tracks created activities in a list and which one is currently resumed; every method
 * synchronizes on the single instance.
 */
package com.tormedex.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The live activities and the one in front.
 */
public class ActivityStackManager {
    private static final ActivityStackManager instance = new ActivityStackManager();
    private final List<Activity> activities = new ArrayList<Activity>();
    private Activity resumed;

    public static ActivityStackManager getInstance() {
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
        // Removing also clears the resumed activity if it was this one, so a destroyed activity is
        // not returned as the front.
        pauseActivity(activity);
    }

    public synchronized void resumeActivity(Activity activity) {
        resumed = activity;
    }

    public synchronized void pauseActivity(Activity activity) {
        // Compared by identity, so pausing an activity that is not the resumed one leaves it
        // unchanged.
        if (resumed == activity) {
            resumed = null;
        }
    }

    /** The activity in front, or null. */
    public synchronized Activity getResumedActivity() {
        return resumed;
    }
}
