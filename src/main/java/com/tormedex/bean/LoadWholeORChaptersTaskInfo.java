/*
 * Tracks one load task. The book and starting chapter are fixed at construction. The state,
 * progress counts and hide-progress flag are set by whoever runs the task. getKey reuses the
 * chapter's bookid_catelogid key, so two tasks started from the same chapter share a key.
 */
package com.tormedex.bean;

/**
 * A whole-book or chapter-batch load, kept by the service under the key of the chapter it starts
 * from. mState 5 = cancelled.
 */
public class LoadWholeORChaptersTaskInfo {
    private final BookInfo bookInfo;
    private final CatelogInfo catelogInfo;
    private int mState;
    private boolean hideProgress;
    private int alreadydownNum;
    private int downloadSumNum;

    public LoadWholeORChaptersTaskInfo(BookInfo bookInfo, CatelogInfo catelogInfo) {
        this.bookInfo = bookInfo;
        this.catelogInfo = catelogInfo;
    }

    public String getKey() {
        // Throws NullPointerException if the task was built with a null chapter.
        return catelogInfo.getKey();
    }

    public BookInfo getBookInfo() {
        return bookInfo;
    }

    public CatelogInfo getCatelogInfo() {
        return catelogInfo;
    }

    public int getmState() {
        return mState;
    }

    public void setmState(int mState) {
        this.mState = mState;
    }

    public boolean isHideProgress() {
        return hideProgress;
    }

    public void setHideProgress(boolean hideProgress) {
        this.hideProgress = hideProgress;
    }

    public int getAlreadydownNum() {
        return alreadydownNum;
    }

    public void setAlreadydownNum(int alreadydownNum) {
        this.alreadydownNum = alreadydownNum;
    }

    public int getDownloadSumNum() {
        return downloadSumNum;
    }

    public void setDownloadSumNum(int downloadSumNum) {
        this.downloadSumNum = downloadSumNum;
    }

    /** Chapters done so far as a percentage, e.g. "40%". */
    public String getDownloadProgress() {
        // Uses int division, which truncates: 2 of 5 gives "40%" and 1 of 3 gives "33%". A total
        // of zero or less gives "0%" instead of dividing by zero.
        return (downloadSumNum <= 0 ? 0 : alreadydownNum * 100 / downloadSumNum) + "%";
    }
}
