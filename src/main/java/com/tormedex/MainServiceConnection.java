/*
 * Keeps MainSlideActivity.mService in step with the binding. The service is stored before
 * onFinishService runs, so that method can already use it.
 */
package com.tormedex;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tormedex.service.PerpareDataService;

/**
 * Hands the bound PerpareDataService to the main screen, then runs its onFinishService.
 */
class MainServiceConnection implements ServiceConnection {

    private final MainSlideActivity activity;

    MainServiceConnection(MainSlideActivity act) {
        activity = act;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.mService = ((PerpareDataService.LocalBinder) service).getService();
        activity.onFinishService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // After a disconnect mService is null, so code that uses it must check for null first.
        activity.mService = null;
    }
}
