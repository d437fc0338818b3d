package com.tormedex.reader.core;

import java.io.Serializable;

/**
 * The document the reader shows, passed as "docInfo": a chapter's file and the position in it.
 */
public class ReaderDoc implements Serializable {
    /**
     * CatelogScanner keys the stored chapters and the scan position by this id.
     */
    public String bookId;
    public String bookName;
    public String chapterId;
    public String chapterName;
    /** The chapter's file (for a local book, the book's file). */
    public String path;
    /** Byte position in the file to open at. */
    public long offset;
    public boolean isOnline;
    /** Progress through the book, 0 to 100. */
    public float percent;
}
