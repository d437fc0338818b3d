/*
 * Holds the book detail answer as nested beans that PublicResBean.fill sets from JSON keys named
 * like the fields. BookInfoResBean groups the book, its chapter list and its comment list.
 * toBookInfo and toCatelogInfo copy the server's fields into the app's own BookInfo and
 * CatelogInfo types.
 */
package com.tormedex.bean;

import java.io.Serializable;
import java.util.List;

/** Answer of the book detail (157): the book, its chapters and comments. */
public class BookInfoResBeanInfo extends PublicResBean {
    /**
     * Stays null until fill finds a non-null value under the key "bookInfoBean", which it then
     * builds as a nested bean.
     */
    public BookInfoResBean bookInfoBean;

    public BookInfoResBean getBookInfoBean() {
        return bookInfoBean;
    }

    public static class BookInfoResBean implements Serializable {
        public BookDetailInfoResBean bookDetailInfoResBean;
        public List<ChapterInfo> bookChapterBeanList;
        public List<CommentInfoBean> commentList;

        public BookDetailInfoResBean getBookDetailInfoResBean() {
            return bookDetailInfoResBean;
        }

        public List<ChapterInfo> getBookChapterBeanList() {
            return bookChapterBeanList;
        }
    }

    /** The book; the fields shared with BookInfo carry its names. */
    public static class BookDetailInfoResBean implements Serializable {
        public String bookid;
        public String bookname;
        public String author;
        public String coverurl;
        public String introduction;
        /** Serial state: "1"/"2"/"4". */
        public String status;
        /**
         * These three start at BookInfo.UNSET, so when the answer lacks a key, fill leaves the
         * marker and toBookInfo copies it on instead of a zero.
         */
        public int bookstatus = BookInfo.UNSET;
        public int payWay = BookInfo.UNSET;
        public int marketStatus = BookInfo.UNSET;
        public String marketId;
        public String price;
        public String totalChapterNum;

        /** A BookInfo holding the server's fields of the book, to add or update it. */
        public BookInfo toBookInfo() {
            // Only the listed fields are copied. introduction, status and totalChapterNum stay on
            // this bean, and the new BookInfo keeps its own defaults for the rest.
            BookInfo book = new BookInfo();
            book.bookid = bookid;
            book.bookname = bookname;
            book.author = author;
            book.coverurl = coverurl;
            book.bookstatus = bookstatus;
            book.payWay = payWay;
            book.marketStatus = marketStatus;
            book.marketId = marketId;
            book.price = price;
            return book;
        }
    }

    /** A chapter; the fields shared with CatelogInfo carry its names. */
    public static class ChapterInfo implements Serializable {
        public String catelogid;
        public String catelogname;
        /** "0" = a paid chapter. */
        public String isCharge;
        public String isalreadypay;
        public String payUrl;
        public String newUrl;
        public String isNewPayUrl;
        /** Set on the "more" row a list appends. */
        public boolean loadMore;

        public String getChapterName() {
            return catelogname;
        }

        public String getIsCharge() {
            return isCharge;
        }

        public boolean isLoadMore() {
            return loadMore;
        }

        public CatelogInfo toCatelogInfo(String bookid) {
            // The chapter row has no book id of its own, so the caller passes it in, and the pair
            // forms the key: bookid "12" with catelogid "3" gives "12_3".
            CatelogInfo info = new CatelogInfo(bookid, catelogid);
            info.catelogname = catelogname;
            // isCharge goes into ispay unchanged, since both use "0" for a paid chapter.
            info.ispay = isCharge;
            info.isalreadypay = isalreadypay;
            info.payUrl = payUrl;
            info.newUrl = newUrl;
            info.isNewPayUrl = isNewPayUrl;
            return info;
        }
    }

    public static class CommentInfoBean implements Serializable {
        public String person;
        public String bookComment;
        /**
         * fill sets it from a JSON boolean or from the text "1" or "true"; any other value gives
         * false.
         */
        public boolean loadMore;

        public String getPerson() {
            return person;
        }

        public String getBookComment() {
            return bookComment;
        }

        public boolean isLoadMore() {
            return loadMore;
        }
    }
}
