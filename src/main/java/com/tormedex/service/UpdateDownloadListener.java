/*
 * Turns download callbacks for the update APK into broadcasts on the update progress action, each
 * tagged with a "type" and a "notifyId". Start and progress (type 1) and end of progress (type 3)
 * use notifyId 101 and are sent only when showProgress is set. On completion, a type 2 message
 * with notifyId 102 is always sent and the service is then stopped.
 */
package com.tormedex.service;

import android.content.Intent;

import com.tormedex.bean.TaskInfo;
import com.tormedex.download.DownloadEngine;
import com.tormedex.download.DownloadManager2;

class UpdateDownloadListener implements DownloadManager2.DownloadCallback {


    /**
     * Held only to reach the enclosing LocalPushService through getService, for broadcasting and
     * stopping.
     */
    final LocalPushService.UpdateCheckTask task;

    final boolean showProgress;

    final String updateUrl;

    UpdateDownloadListener(LocalPushService.UpdateCheckTask task, boolean showProgress, String updateURL) {
        this.task = task;
        this.showProgress = showProgress;
        this.updateUrl = updateURL;
    }

    @Override
    public void onConnecting(TaskInfo taskInfo) {

    }

    @Override
    public void onDownloadFinished(String url, String localPath, Object arg) {
        // With progress shown, a type 3 message on notifyId 101 ends the progress messages before
        // the type 2 message goes out.
        if (showProgress) {
            //进行下载完成操作
            Intent downloadProgressIntent = new Intent("com.tormedex.ak405780212.service.update.progress");
            downloadProgressIntent.putExtra("type", 3);
            downloadProgressIntent.putExtra("notifyId", 101);
            task.getService().sendBroadcast(downloadProgressIntent);
        }

        Intent downloadProgressIntent = new Intent("com.tormedex.ak405780212.service.update.progress");
        downloadProgressIntent.putExtra("type", 2);
        downloadProgressIntent.putExtra("showDownloadProgress", showProgress);
        downloadProgressIntent.putExtra("updateURL", updateUrl);
        downloadProgressIntent.putExtra("notifyId", 102);
        task.getService().sendBroadcast(downloadProgressIntent);
        // Stops the service once the downloaded file has been announced.
        task.getService().stopSelf();
    }

    @Override
    public void onError(TaskInfo taskInfo, DownloadEngine.Task.ErrorType errorType) {
        // On error, only the type 3 message is sent, and only when progress is shown.
        if (showProgress) {
            Intent downloadProgressIntent = new Intent("com.tormedex.ak405780212.service.update.progress");
            downloadProgressIntent.putExtra("type", 3);
            downloadProgressIntent.putExtra("notifyId", 101);
            task.getService().sendBroadcast(downloadProgressIntent);
        }
    }

    @Override
    public void onPublicProgress(TaskInfo taskInfo) {
        if (showProgress) {
            Intent downloadProgressIntent = new Intent("com.tormedex.ak405780212.service.update.progress");
            downloadProgressIntent.putExtra("type", 1);
            // Carries the progress value exactly as TaskInfo reports it.
            downloadProgressIntent.putExtra("downloadProgress", taskInfo.getDownloadProgress());
            downloadProgressIntent.putExtra("notifyId", 101);
            task.getService().sendBroadcast(downloadProgressIntent);
        }
    }

    @Override
    public void onStarted(TaskInfo taskInfo) {
        if (showProgress) {
            Intent downloadProgressIntent = new Intent("com.tormedex.ak405780212.service.update.progress");
            downloadProgressIntent.putExtra("type", 1);
            // The start is sent as progress 0 on the same notification id as later progress
            // updates.
            downloadProgressIntent.putExtra("downloadProgress", 0);
            downloadProgressIntent.putExtra("notifyId", 101);
            task.getService().sendBroadcast(downloadProgressIntent);
        }
    }
}
