/*
 * Turns update-download broadcasts into notifications: progress posts an ongoing notification with
 * a bar, a clear removes it, and a finished or already present package shows an install notice for
 * its file under .ishugui on the sd card.
 */
package com.tormedex.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tormedex.ak405780212.R;
import com.tormedex.download.DownloadManager2;
import com.tormedex.utils.FileUtil;
import com.tormedex.utils.StorageUtil;

/**
 * 升级包下载的广播(com.tormedex.ak405780212.service.update.progress): type 1 显示下载进度(notifyId 101),
 * 3 清除进度, 0(已下载过)和2(下载完成) 显示点击安装的通知.
 */
public class UpdateProgressReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a notifyId extra 101 is used, so progress updates and the cancel reach the same
        // notification by default.
        int notifyId = intent.getIntExtra("notifyId", 101);
        // A missing type reads as -1 and matches no case, so the broadcast does nothing.
        switch (intent.getIntExtra("type", -1)) {
            case 0:
            case 2:
                String updateURL = intent.getStringExtra("updateURL");
                DownloadManager2.showDownloadNotification(context,
                        StorageUtil.getSdcardPath() + "/.ishugui/" + FileUtil.getFileName(updateURL));
                break;
            case 1:
                int progress = intent.getIntExtra("downloadProgress", 0);
                // Posting with the same id replaces the previous progress notification, and
                // setOngoing keeps it from being swiped away mid-download.
                manager.notify(notifyId, new Notification.Builder(context)
                        .setSmallIcon(R.drawable.push)
                        .setContentTitle("正在下载新版本")
                        .setContentText(progress + "%")
                        .setProgress(100, progress, false)
                        .setOngoing(true)
                        .build());
                break;
            case 3:
                manager.cancel(notifyId);
                break;
        }
    }
}
