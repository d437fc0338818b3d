/*
 * Wraps AsyncTask with a loading indicator: onPreExecute shows it, and hideLoading, called from
 * both onPostExecute and onCancelled, hides it the same way. A progress view, when given, takes
 * the dialog's place, and showDialog is then not consulted. Subclasses override doInBackground,
 * and any that override onPostExecute must call super to hide the indicator and run nextRunnable.
 */
package com.tormedex.net;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.tormedex.AbsSkinActivity;
import com.tormedex.MainSlideActivity;

/**
 * An AsyncTask run for a screen. With a progress view it shows that view while it runs (when showProgress);
 * without one it shows the activity's loading dialog (when showDialog). After the result, nextRunnable runs.
 */
public abstract class AsyncLoadTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    protected Activity activity;
    /** The message of a failure in doInBackground, for onPostExecute to report. */
    protected String exception;
    private final boolean showDialog;
    private final View progressView;
    private final boolean showProgress;
    private final Runnable nextRunnable;

    public AsyncLoadTask(Activity activity, boolean showDialog, boolean cancelable) {
        this(activity, showDialog, cancelable, null, false, null);
    }

    public AsyncLoadTask(Activity activity, boolean showDialog, boolean cancelable, View progressView, boolean showProgress) {
        this(activity, showDialog, cancelable, progressView, showProgress, null);
    }

    public AsyncLoadTask(Activity activity, boolean showDialog, boolean cancelable, View progressView, boolean showProgress,
                         Runnable nextRunnable) {
        this.activity = activity;
        this.showDialog = showDialog;
        this.progressView = progressView;
        this.showProgress = showProgress;
        this.nextRunnable = nextRunnable;
    }

    /** Runs the task beside the others instead of after them. */
    public void executeNew(Params... params) {
        executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }

    @Override
    protected void onPreExecute() {
        if (progressView != null) {
            if (showProgress) {
                progressView.setVisibility(View.VISIBLE);
            }
        } else if (showDialog) {
            // The dialog exists only on these two kinds of activity; any other activity shows no
            // indicator.
            if (activity instanceof AbsSkinActivity) {
                ((AbsSkinActivity) activity).showDialog();
            } else if (activity instanceof MainSlideActivity) {
                ((MainSlideActivity) activity).showDialog();
            }
        }
    }

    @Override
    protected Result doInBackground(Params... params) {
        // Default for subclasses that need only the pre and post hooks; the result is then null.
        return null;
    }

    @Override
    protected void onPostExecute(Result result) {
        // Loading is hidden before nextRunnable, so the follow-up runs with the indicator gone.
        hideLoading();
        if (nextRunnable != null) {
            nextRunnable.run();
        }
    }

    @Override
    protected void onCancelled() {
        // A cancelled task hides the indicator but does not run nextRunnable.
        hideLoading();
    }

    private void hideLoading() {
        // Mirrors onPreExecute branch for branch, so the indicator that was shown is the one
        // hidden.
        if (progressView != null) {
            if (showProgress) {
                progressView.setVisibility(View.GONE);
            }
        } else if (showDialog) {
            if (activity instanceof AbsSkinActivity) {
                ((AbsSkinActivity) activity).dissMissDialog();
            } else if (activity instanceof MainSlideActivity) {
                ((MainSlideActivity) activity).dissMissDialog();
            }
        }
    }
}
