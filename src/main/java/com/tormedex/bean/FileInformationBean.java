/*
 * Holds one entry of the local import list, plus flags the list screen toggles: checkbox shown,
 * checked, and already imported. compareTo reads the static UpLoadActivity.sortByFileSize on every
 * call. That flag must therefore be set before a sort and left alone while it runs, or one sort
 * could mix both orders.
 */
package com.tormedex.bean;

import com.tormedex.activity.UpLoadActivity;

import java.io.File;

/** One row of the local import list: a folder or a file. Sorted by size after a scan, else by name. */
public class FileInformationBean implements Comparable<FileInformationBean> {
    private String fileName;
    private File file;
    private long size;
    private String fileNums;
    private boolean blnIsTxt;
    private boolean blnIsCheckBoxShow;
    private boolean blnIsChecked;
    private boolean hasBeenImported;
    /**
     * Set by the caller. compareTo does not put folders before files, so both kinds mix in the
     * sorted order.
     */
    private boolean dir;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getFileNums() {
        return fileNums;
    }

    public void setFileNums(String fileNums) {
        this.fileNums = fileNums;
    }

    /** An e-book file (.txt or .epub). */
    public boolean isBlnIsTxt() {
        return blnIsTxt;
    }

    public void setBlnIsTxt(boolean blnIsTxt) {
        this.blnIsTxt = blnIsTxt;
    }

    public boolean isBlnIsCheckBoxShow() {
        return blnIsCheckBoxShow;
    }

    public void setBlnIsCheckBoxShow(boolean blnIsCheckBoxShow) {
        this.blnIsCheckBoxShow = blnIsCheckBoxShow;
    }

    public boolean isBlnIsChecked() {
        return blnIsChecked;
    }

    public void setBlnIsChecked(boolean blnIsChecked) {
        this.blnIsChecked = blnIsChecked;
    }

    public boolean getHasBeenImported() {
        return hasBeenImported;
    }

    public void setHasBeenImported(boolean hasBeenImported) {
        this.hasBeenImported = hasBeenImported;
    }

    public boolean isDir() {
        return dir;
    }

    public void setDir(boolean dir) {
        this.dir = dir;
    }

    @Override
    public int compareTo(FileInformationBean other) {
        // Size order is ascending, e.g. 2048 before 4096. Name order ignores case, so "b.txt"
        // comes after "A.txt". A null fileName on either side throws NullPointerException when
        // sorting by name.
        return UpLoadActivity.sortByFileSize ? Long.compare(size, other.size) : fileName.compareToIgnoreCase(other.fileName);
    }
}
