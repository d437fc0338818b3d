/*
 * Forwards the five download events to the screen in front. Each event looks up the resumed
 * activity again and passes the event on only if that activity implements DownloadListener.
 * Because of the fresh lookup, events follow whichever screen is resumed at that moment, and they
 * go nowhere when none qualifies.
 */
package com.tormedex.service;

import android.app.Activity;

import com.tormedex.bean.LoadWholeORChaptersTaskInfo;
import com.tormedex.utils.ActivityStackManager;

/**
 * 整本/批量下载的事件转给前台界面(实现了 DownloadListener 的, 如目录页), 没有时丢弃.
 */
class DefaultDownloadListener implements PerpareDataService.DownloadListener {
    final PerpareDataService service;

    DefaultDownloadListener(PerpareDataService service) {
        this.service = service;
    }

    /**
     * Returns null when no activity is resumed or the resumed one does not implement the
     * interface; instanceof is false for null, so one check covers both.
     */
    PerpareDataService.DownloadListener target() {
        Activity activity = ActivityStackManager.getInstance().getResumedActivity();
        return activity instanceof PerpareDataService.DownloadListener ? (PerpareDataService.DownloadListener) activity : null;
    }

    @Override
    public void onDloadError(String cause, LoadWholeORChaptersTaskInfo taskInfo) {
        PerpareDataService.DownloadListener l = target();
        if (l != null) {
            l.onDloadError(cause, taskInfo);
        }
    }

    @Override
    public void onDloadPublicLoadFail(String cause, LoadWholeORChaptersTaskInfo taskInfo) {
        PerpareDataService.DownloadListener l = target();
        if (l != null) {
            l.onDloadPublicLoadFail(cause, taskInfo);
        }
    }

    @Override
    public void onDloadStart() {
        PerpareDataService.DownloadListener l = target();
        if (l != null) {
            l.onDloadStart();
        }
    }

    @Override
    public void onDloadFinished(LoadWholeORChaptersTaskInfo task) {
        PerpareDataService.DownloadListener l = target();
        if (l != null) {
            l.onDloadFinished(task);
        }
    }

    @Override
    public void onDloadPublicProgress(LoadWholeORChaptersTaskInfo task) {
        PerpareDataService.DownloadListener l = target();
        if (l != null) {
            l.onDloadPublicProgress(task);
        }
    }
}
