/*
 * Resolves one chapter request, first reloading the chapter from the catalog. It then finishes at
 * once, downloads, or orders first and then downloads. done and fail are the only exits, each
 * fanning out to the service's listeners for info. Subclasses override them to add steps, and the
 * post-order follow-up runs on the service's thread pool.
 */
package com.tormedex.service;

import android.text.TextUtils;

import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.utils.BookCatelogUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * requestChapter 的工作线程: 本地已有章节直接完成; 未购买的收费章节先订购; 其余从服务端下载.
 * 结果通过该章节的监听器(doFinish/doLoadFail)返回.
 */
class ChapterRequestTask implements Runnable {
    final PerpareDataService service;
    final BookInfo book;
    final CatelogInfo info;
    final ChapterOrderRequest orderRequest;
    int loadState;

    ChapterRequestTask(PerpareDataService service, BookInfo book, CatelogInfo info, ChapterOrderRequest orderRequest) {
        this.service = service;
        this.book = book;
        this.info = info;
        this.orderRequest = orderRequest;
        // With autoBuy the load state is forced to 2; otherwise the book's confirmStatus is used.
        // The value is handed to payForChapter.
        this.loadState = orderRequest != null && orderRequest.autoBuy ? 2 : book.confirmStatus;
    }

    /**
     * 章节下载地址: newUrl 有效时用它, 否则 payUrl.
     */
    static String chapterUrl(CatelogInfo c) {
        // Example: a newUrl of "-1" or an empty newUrl falls back to payUrl; any other newUrl is
        // used.
        return !"-1".equals(c.newUrl) && !TextUtils.isEmpty(c.newUrl) ? c.newUrl : c.payUrl;
    }

    /**
     * 可下载: 免费章节或已购买章节.
     */
    static boolean isFreeOrPaid(CatelogInfo c) {
        // ispay other than "0" passes on its own; with ispay "0", isalreadypay must be "0".
        // Example: ispay "0" with isalreadypay "1" is false, so the task orders it.
        return !"0".equals(c.ispay) || "0".equals(c.isalreadypay);
    }

    /**
     * Prefers the stored row, so flags written since the task was built are seen; falls back to
     * the passed info when no row exists.
     */
    CatelogInfo reload() {
        CatelogInfo c = BookCatelogUtil.getCatelog(service, info.bookid, info.catelogid);
        return c == null ? info : c;
    }

    @Override
    public void run() {
        if (orderRequest != null) {
            // Listeners are attached just before work starts, from whatever the service's map
            // holds for the chapter key.
            orderRequest.listeners = (ArrayList) service.getChapterListeners().get(info.getKey());
        }
        final CatelogInfo chapter = reload();
        if (chapter.isAvailable()) {
            done();
        } else if (isFreeOrPaid(chapter)) {
            download(chapter);
        } else {
            // Charged, unbought chapters are ordered first, and the outcome arrives through this
            // callback.
            service.payForChapter(service.getActivityFor(info), chapter, loadState, true, "requestChapter", book,
                    orderRequest, new PerpareDataService.PayCallback() {
                        @Override
                        public void onSuccess() {
                            service.threadPool.execute(new Runnable() {
                                public void run() {
                                    // Re-reads the catalog after the order, because a successful
                                    // order may already have stored the content, in which case no
                                    // download is needed.
                                    CatelogInfo paid = reload();
                                    if (paid.isAvailable()) {
                                        done();
                                    } else {
                                        download(paid);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFail(Map result, String message) {
                            fail(message, result);
                        }
                    });
        }
    }

    void download(CatelogInfo chapter) {
        // Download errors reach fail with a null result map.
        service.downloadSingleChapter(chapterUrl(chapter), chapter, new PerpareDataService.DownloadCallback() {
            @Override
            public void onSuccess() {
                done();
            }

            @Override
            public void onFail(String error) {
                fail(error, null);
            }
        }, 0, "requestChapter", orderRequest);
    }

    void done() {
        // Listeners receive the original info, not the reloaded chapter.
        for (Object l : service.getListeners(info)) {
            ((PerpareDataService.ChapterLoadListener) l).doFinish(info);
        }
    }

    void fail(String message, Map result) {
        for (Object l : service.getListeners(info)) {
            ((PerpareDataService.ChapterLoadListener) l).doLoadFail(message, info, result);
        }
    }
}
