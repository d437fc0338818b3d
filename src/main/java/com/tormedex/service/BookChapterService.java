/*
 * Turns a server book detail into a local BookInfo and stores it. It then stores each listed
 * chapter under that book's id and returns the book.
 */
package com.tormedex.service;

import android.content.Context;

import com.tormedex.bean.BookInfo;
import com.tormedex.bean.BookInfoResBeanInfo;
import com.tormedex.utils.BookCatelogUtil;

import java.util.List;

/**
 * 书籍与章节入库.
 */
public class BookChapterService {
    /**
     * 把服务端的书籍和章节列表加到书架上; isJumpAndPositiveOrder 时当前章节设为 startChapter.
     */
    public static BookInfo addBookWithChapters(Context context, List chapterList, BookInfoResBeanInfo.BookDetailInfoResBean detail,
                                               boolean isJumpAndPositiveOrder, BookInfoResBeanInfo.ChapterInfo startChapter) {
        BookInfo book = detail.toBookInfo();
        book.bookfrom = 1;
        book.isAddBook = 2;
        book.time = String.valueOf(System.currentTimeMillis());
        // Without isJumpAndPositiveOrder, or with a null startChapter, currentCatelogId keeps
        // whatever toBookInfo gave it.
        if (isJumpAndPositiveOrder && startChapter != null) {
            book.currentCatelogId = startChapter.catelogid;
        }
        // The book is added before its chapters, and each chapter is converted with book.bookid
        // from this same object.
        BookCatelogUtil.addBookInfo(context, book);
        for (Object o : chapterList) {
            BookInfoResBeanInfo.ChapterInfo chapter = (BookInfoResBeanInfo.ChapterInfo) o;
            // Entries whose isLoadMore() is true are left out, so only the rest reach the catalog.
            if (!chapter.isLoadMore()) {
                BookCatelogUtil.addCatelog(context, chapter.toCatelogInfo(book.bookid));
            }
        }
        return book;
    }
}
