package com.tormedex.activity.reader;

import java.io.Serializable;

/**
 * A catalogue row (type 1, built from a chapter) or a saved bookmark (stored by
 * BookCatelogUtil.addBookMark).
 */
public class BookMark implements Serializable {
    /**
     * 1 for a catalogue row built from a chapter; the reader stores its bookmarks with 2.
     */
    public int type;
    public String bookId;
    public String bookName;
    public String chapterId;
    public String chapterName;
    public String path;
    public String showText;
    /**
     * The catalogue shows its state label only for "0".
     */
    public String ispay;
    /** Offset in the chapter's file. */
    public long startPos;
}
