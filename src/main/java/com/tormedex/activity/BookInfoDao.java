package com.tormedex.activity;

import android.content.Context;

import com.tormedex.bean.BookInfo;
import com.tormedex.utils.BookCatelogUtil;

import java.util.ArrayList;

/** The recently read books, on the shelf or not. */
public class BookInfoDao {
    private final Context context;

    public BookInfoDao(Context context) {
        this.context = context;
    }

    /** Books that have been read, latest first. */
    public ArrayList<BookInfo> getListBooks() {
        // Only rows with hasRead=1 count, and time DESC puts the book read most recently first.
        return BookCatelogUtil.list(context, BookInfo.class, "SELECT * FROM book WHERE hasRead=1 ORDER BY time DESC");
    }
}
