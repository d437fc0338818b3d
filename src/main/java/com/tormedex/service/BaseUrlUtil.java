package com.tormedex.service;

import android.content.Context;
import android.text.TextUtils;

import com.tormedex.bean.BookInfo;
import com.tormedex.bean.BookInfoResBeanInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.net.BookInfoRequester;
import com.tormedex.utils.BookCatelogUtil;
import com.tormedex.utils.LogUtil;
import com.tormedex.utils.SettingsUtils;

import java.util.List;

/**
 * The book's market status codes and the server-side book and chapter state: 1 = on sale, 2 = free,
 * 3 = free for a limited time, 4 = off the shelf, 5 = a status kept locally that the server must not overwrite.
 */
public class BaseUrlUtil {
    /** 0 = the production server (the only one). */
    public static int mode;

    public static void setMode(int m) {
        mode = m;
    }

    /**
     * Status 3 counts as free as well as limited, so a free check also covers limited-time books.
     */
    public static boolean isFreeStatus(int marketStatus) {
        return marketStatus == 2 || marketStatus == 3;
    }

    public static boolean isMarketLimited(int marketStatus) {
        return marketStatus == 3;
    }

    public static boolean isOffShelf(int marketStatus) {
        return marketStatus == 4;
    }

    /**
     * Checked against the locally stored status in syncBookState, where 5 keeps the server's
     * status from being the one stored.
     */
    public static boolean shouldKeepMarketStatus(int marketStatus) {
        return marketStatus == 5;
    }

    /** Keeps the base the server names for the chapter and pay addresses (ServerUrls.getUrlBase). */
    public static void saveBaseUrl(Context context, String baseUrl, String baseurlLimit) {
        // An empty base leaves the stored one in place rather than clearing it.
        if (!TextUtils.isEmpty(baseUrl)) {
            SettingsUtils.getInstance(context).putString("url.base", baseUrl);
        }
    }

    /** Stores the server's chapter list: new chapters are added, known ones get the server's fields. */
    public static void updateCatelogList(Context context, BookInfo book, CatelogInfo current, int type, List<CatelogInfo> chapters) {
        if (chapters != null) {
            for (CatelogInfo chapter : chapters) {
                // Every chapter is stamped with the book's id before storing, whatever bookid the
                // server sent.
                chapter.bookid = book.bookid;
                BookCatelogUtil.addCatelog(context, chapter);
            }
        }
    }

    /** Gives info the pay addresses stored for its chapter. */
    public static void updateChapterPayUrl(Context context, BookInfo book, CatelogInfo info) {
        CatelogInfo stored = BookCatelogUtil.getCatelog(context, info.bookid, info.catelogid);
        // When no stored row exists, info keeps the addresses it already has.
        if (stored != null) {
            info.payUrl = stored.payUrl;
            info.newUrl = stored.newUrl;
            info.isNewPayUrl = stored.isNewPayUrl;
            info.nextPayUrl = stored.nextPayUrl;
            info.prePayUrl = stored.prePayUrl;
        }
    }

    /** Fetches the book's detail and stores the server's state of it (status, pay way, price...). */
    public static void syncBookState(Context context, final String bookid) {
        // The worker holds the application context, not the caller's, so the thread does not keep
        // an activity alive.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            public void run() {
                try {
                    BookInfo local = BookCatelogUtil.getBookInfo(appContext, bookid);
                    BookInfoResBeanInfo info = BookInfoRequester.getInstance(appContext).requestBookInfo(bookid,
                            local == null ? 1 : local.isdefautbook);
                    // Stored only for a book already on the device and a reply with public status
                    // "0" and a detail present; anything else is dropped silently.
                    if (local != null && info.getPublicBean() != null && "0".equals(info.getPublicBean().getStatus())
                            && info.getBookInfoBean() != null && info.getBookInfoBean().getBookDetailInfoResBean() != null) {
                        BookInfo book = info.getBookInfoBean().getBookDetailInfoResBean().toBookInfo();
                        book.bookid = bookid;
                        if (shouldKeepMarketStatus(local.marketStatus)) {
                            // The server's status is replaced by UNSET when the local one is 5, so
                            // the server value is not what gets written.
                            book.marketStatus = BookInfo.UNSET;
                        }
                        BookCatelogUtil.updateBook(appContext, book);
                    }
                } catch (Exception e) {
                    // Network or parse failures are only logged; the caller gets no signal either
                    // way.
                    LogUtil.logException(e);
                }
            }
        }).start();
    }

    /** Tells the server an order button was pressed for the book. */
    public static void reportOrder(Context context, final String bookid) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            public void run() {
                try {
                    BookInfoRequester.getInstance(appContext).reportOrder(bookid);
                } catch (Exception e) {
                    LogUtil.logException(e);
                }
            }
        }).start();
    }

    /** After a paid order: when the order opened a China Mobile order page, tells the server for the book. */
    public static void updateCmUrl(Context context, final BookInfo book, boolean shouldReport) {
        // Nothing is sent unless the caller says an order page was opened; a null book is ignored.
        if (!shouldReport || book == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            public void run() {
                try {
                    BookInfoRequester.getInstance(appContext).reportCmOrderPage(book.bookid, book.marketId);
                } catch (Exception e) {
                    LogUtil.logException(e);
                }
            }
        }).start();
    }
}
