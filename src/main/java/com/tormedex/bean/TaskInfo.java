package com.tormedex.bean;

/**
 * A download task, stored by its save path. downloadProgress (percent) is the live value and is
 * what gets stored; myDataBaseDownloadProgress is the value last read from the database.
 */
public class TaskInfo {
    public String url;
    public String savePath;
    public int downloadProgress;
    /**
     * Marked transient, so Java serialization leaves it out.
     */
    public transient int myDataBaseDownloadProgress;

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public int getMyDataBaseDownloadProgress() {
        return myDataBaseDownloadProgress;
    }

    public String getSavePath() {
        return savePath;
    }

    @Override
    public String toString() {
        // Reads like TaskInfo[url -> path, 42%].
        return "TaskInfo[" + url + " -> " + savePath + ", " + downloadProgress + "%]";
    }
}
