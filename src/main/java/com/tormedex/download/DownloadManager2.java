/*
 * Keeps a single instance that maps each save path to its running task and hands new tasks to
 * DownloadEngine. The three download overloads differ only in the kind of callback, which dispatch
 * later tells apart by type. start, pauseTask, isDownloading and finished synchronize on the
 * instance, so the map stays consistent between the UI thread and the engine's threads. A save
 * path is free again once its task calls finished at the end of run.
 */
package com.tormedex.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.tormedex.ak405780212.R;
import com.tormedex.bean.TaskInfo;
import com.tormedex.utils.BookCatelogUtil;
import com.tormedex.utils.NetUtil;

import java.io.File;
import java.util.HashMap;

/**
 * The app's file downloads (splash image, update APK...), one task per save path. With resume set, a task
 * continues from the bytes it already has and its progress is kept in the database (BookCatelogUtil).
 * Callbacks come on the download's thread.
 */
public class DownloadManager2 {
    /** The what of the messages a DownLoadCallBack's handler gets; obj is the TaskInfo, arg1 its progress. */
    public static final int MSG_STARTED = 1, MSG_CONNECTING = 2, MSG_PROGRESS = 3, MSG_FINISHED = 4, MSG_ERROR = 5,
            MSG_PAUSED = 6;

    /**
     * Gets only success, with the saved path, or failure; the other stages are not passed on.
     */
    public interface RequestCallback {
        void onFailure();

        void onSuccess(String filePath);
    }

    /**
     * Gets registerReceiver and updateICON(false) at start, then updateICON(true) and
     * downLoadSuccess at the end; progress and errors are not passed on.
     */
    public interface DownLoadListener {
        void updateICON(boolean blnIsComplete);

        void registerReceiver();

        void downLoadSuccess(String savePath);
    }

    /**
     * Gets every stage except pause; onDownloadFinished receives the url, the save path and a null
     * arg.
     */
    public interface DownloadCallback {
        void onStarted(TaskInfo taskInfo);

        void onConnecting(TaskInfo taskInfo);

        void onPublicProgress(TaskInfo taskInfo);

        void onDownloadFinished(String url, String localPath, Object arg);

        void onError(TaskInfo taskInfo, DownloadEngine.Task.ErrorType errorType);
    }

    private static final DownloadManager2 instance = new DownloadManager2();
    private final DownloadEngine engine = new DownloadEngine();
    /**
     * Keyed by save path; an entry lives from start until the task calls finished.
     */
    private final HashMap<String, DownloadEngine.Task> running = new HashMap<String, DownloadEngine.Task>();

    public static DownloadManager2 getInstance() {
        return instance;
    }

    public void download(Context context, boolean resume, String url, String savePath, RequestCallback callback) {
        start(context, resume, url, savePath, callback);
    }

    public void download(Context context, boolean resume, String url, String savePath, DownLoadListener listener) {
        start(context, resume, url, savePath, listener);
    }

    public void download(Context context, boolean resume, String url, String savePath, DownloadCallback callback) {
        start(context, resume, url, savePath, callback);
    }

    /** Starts (or continues) the task unless its file is there already or it must wait for Wi-Fi. */
    public TaskInfo addTask(Context context, boolean resume, String url, String savePath, DownLoadCallBack callBack) {
        // Both must hold: the callback lets an existing file count, and the file is there. Then no
        // task is made, and MSG_FINISHED with progress 100 goes to the callback's handler at once,
        // on the calling thread.
        if (callBack.isLibExist() && new File(savePath).exists()) {
            // Resume is false here, so no stored record is read for a file that is already
            // complete.
            TaskInfo info = taskInfo(context, false, url, savePath);
            info.downloadProgress = 100;
            dispatch(callBack, MSG_FINISHED, info, null);
            return info;
        }
        // A Wi-Fi-only task is refused off Wi-Fi with a NETWORK error, also sent on the calling
        // thread. When resuming, the returned info carries any stored progress.
        if (callBack.isWIFI() && !NetUtil.isWifi(context)) {
            TaskInfo info = taskInfo(context, resume, url, savePath);
            dispatch(callBack, MSG_ERROR, info, DownloadEngine.Task.ErrorType.NETWORK);
            return info;
        }
        // From here, events go straight to the Handler that initCallBack returned; if it is null,
        // dispatch matches no kind and the task runs with no events.
        return start(context, resume, url, savePath, callBack.initCallBack());
    }

    public synchronized boolean isDownloading(String savePath) {
        return running.containsKey(savePath);
    }

    public synchronized void pauseTask(TaskInfo taskInfo) {
        // A null info, or a path with no running task, is ignored; otherwise the task stops at its
        // next read and posts MSG_PAUSED.
        DownloadEngine.Task task = taskInfo == null ? null : running.get(taskInfo.savePath);
        if (task != null) {
            task.paused = true;
        }
    }

    private synchronized TaskInfo start(Context context, boolean resume, String url, String savePath, Object callback) {
        // One task per path: a second call for a running path returns that task's info and drops
        // the new url, resume flag and callback.
        DownloadEngine.Task task = running.get(savePath);
        if (task == null) {
            // The application context is kept, so a running task does not hold on to an activity.
            task = new DownloadEngine.Task(context.getApplicationContext(), taskInfo(context, resume, url, savePath), resume, callback);
            running.put(savePath, task);
            engine.start(task);
        }
        return task.info;
    }

    /** The stored task of savePath when resuming it, else a new one. */
    private static TaskInfo taskInfo(Context context, boolean resume, String url, String savePath) {
        TaskInfo info = resume ? BookCatelogUtil.getTaskInfo(context, savePath) : null;
        // A stored record is reused only when its url matches; e.g. a path now fed from a
        // different url gets a fresh info with progress 0.
        if (info == null || !url.equals(info.url)) {
            info = new TaskInfo();
            info.url = url;
            info.savePath = savePath;
        }
        return info;
    }

    synchronized void finished(DownloadEngine.Task task) {
        // Called from the task's finally block, on the download thread.
        running.remove(task.info.savePath);
    }

    /** Tells a callback of any of the four kinds what happened to its task. */
    static void dispatch(Object callback, int what, TaskInfo info, DownloadEngine.Task.ErrorType error) {
        // The kinds are tested in this order, so an object that implements several interfaces is
        // treated as the first one that matches.
        if (callback instanceof DownloadCallback) {
            DownloadCallback cb = (DownloadCallback) callback;
            if (what == MSG_STARTED) {
                cb.onStarted(info);
            } else if (what == MSG_CONNECTING) {
                cb.onConnecting(info);
            } else if (what == MSG_PROGRESS) {
                cb.onPublicProgress(info);
            } else if (what == MSG_FINISHED) {
                // The arg passed here is always null.
                cb.onDownloadFinished(info.url, info.savePath, null);
            } else if (what == MSG_ERROR) {
                cb.onError(info, error);
            }
        } else if (callback instanceof RequestCallback) {
            if (what == MSG_FINISHED) {
                ((RequestCallback) callback).onSuccess(info.savePath);
            } else if (what == MSG_ERROR) {
                ((RequestCallback) callback).onFailure();
            }
        } else if (callback instanceof DownLoadListener) {
            DownLoadListener listener = (DownLoadListener) callback;
            if (what == MSG_STARTED) {
                listener.registerReceiver();
                listener.updateICON(false);
            } else if (what == MSG_FINISHED) {
                listener.updateICON(true);
                listener.downLoadSuccess(info.savePath);
            }
        } else if (callback instanceof Handler || callback instanceof DownLoadCallBack) {
            // A DownLoadCallBack is asked for its handler again on each event rather than once.
            Handler handler = callback instanceof Handler ? (Handler) callback : ((DownLoadCallBack) callback).initCallBack();
            if (handler != null) {
                // what is the event, arg1 the progress percent, arg2 0, and obj the TaskInfo
                // itself, which the download thread keeps updating after the message is sent.
                handler.sendMessage(Message.obtain(handler, what, info.downloadProgress, 0, info));
            }
        }
    }

    /** A notice that installs the downloaded APK when tapped. */
    public static void showDownloadNotification(Context context, String savePath) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(Uri.fromFile(new File(savePath)), "application/vnd.android.package-archive");
        // NEW_TASK is added because the context used to start this intent may not be an activity.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The path's hash serves as both the notification id and the PendingIntent request code,
        // so a repeat download of the same path replaces its notice instead of adding a new one.
        int id = savePath.hashCode();
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.push)
                .setContentTitle("下载完成")
                .setContentText("点击安装 " + new File(savePath).getName())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, install, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }
}
