package com.tormedex.bean;

import java.util.List;

/** Answer of the catalogue (110): the book's chapters as catalogue rows. */
public class BookCatelogResBeanInfo extends PublicResBean {
    public List<CatelogInfo> chapterInfoList;

    /**
     * Returns the list itself; a caller's changes show in the bean.
     */
    public List<CatelogInfo> getChapterInfoList() {
        return chapterInfoList;
    }
}
