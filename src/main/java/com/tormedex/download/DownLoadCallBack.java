package com.tormedex.download;

import android.os.Handler;

/**
 * A download task's owner (DownloadManager2.addTask): the handler that gets the task's messages, whether the
 * task may run only over Wi-Fi, and whether its file is already there (then nothing is fetched).
 */
public interface DownLoadCallBack {
    Handler initCallBack();

    /**
     * True: without Wi-Fi, addTask reports a NETWORK error instead of starting.
     */
    boolean isWIFI();

    boolean isLibExist();
}
