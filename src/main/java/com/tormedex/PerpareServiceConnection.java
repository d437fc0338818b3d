/*
 * Keeps AbsLoadActivity.mService in step with the binding. The service is stored before
 * onFinishService runs, so that method can use it.
 */
package com.tormedex;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tormedex.service.PerpareDataService;

/**
 * Hands the bound PerpareDataService to the activity, then runs its onFinishService.
 */
class PerpareServiceConnection implements ServiceConnection {

    private final AbsLoadActivity activity;

    PerpareServiceConnection(AbsLoadActivity act) {
        activity = act;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be PerpareDataService's LocalBinder; any other binder makes this cast
        // throw.
        activity.mService = ((PerpareDataService.LocalBinder) service).getService();
        activity.onFinishService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // While this is null, read in BookDetailActivity returns at once.
        activity.mService = null;
    }
}
