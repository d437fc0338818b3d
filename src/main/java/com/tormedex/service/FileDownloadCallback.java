/*
 * Handles the end of one file download that may cover one or several chapters of the same book. On
 * finish it moves the file into the book's folder, parses out chapter names, and lets
 * processDownloadedFiles decide success. Success goes to the DownloadCallback if given, else to
 * every chapter's listeners. Failure marks each chapter's download flags, notifies the same way
 * except for preloads, and reports the error. Start and progress events are ignored.
 */
package com.tormedex.service;

import com.tormedex.bean.CatelogInfo;
import com.tormedex.download.DownloadListener;
import com.tormedex.net.NetLogUtils;
import com.tormedex.utils.BookCatelogUtil;
import com.tormedex.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 章节文件下载的回调: 下载完的文件放进 书籍目录/bookId/ (单章时命名为 catelogId.kf), 解包后登记到章节表.
 */
class FileDownloadCallback implements DownloadListener {
    final PerpareDataService service;
    final ArrayList chapterList;
    final long startTime;
    final String requestUrl;
    final File folder;
    final String requestId;
    final PerpareDataService.DownloadCallback callback;
    final ChapterOrderRequest orderRequest;
    final String fireFrom;
    final long fileSize;

    FileDownloadCallback(PerpareDataService service, ArrayList chapterList, long startTime, String requestUrl, File folder,
                         String requestId, PerpareDataService.DownloadCallback callback, ChapterOrderRequest orderRequest,
                         String fireFrom, long fileSize) {
        this.service = service;
        this.chapterList = chapterList;
        this.startTime = startTime;
        this.requestUrl = requestUrl;
        this.folder = folder;
        this.requestId = requestId;
        this.callback = callback;
        this.orderRequest = orderRequest;
        this.fireFrom = fireFrom;
        this.fileSize = fileSize;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgressDl(String retry, int stage, int status, long total, long done) {
    }

    @Override
    public void onFinish(File tmp, long total, long done) {
        NetLogUtils.log("download end " + requestId + " " + done + "B in " + (System.currentTimeMillis() - startTime) + "ms");
        // chapterList must be non-empty, since get(0) runs before the try; the book id of every
        // chapter is taken from this first one.
        CatelogInfo first = (CatelogInfo) chapterList.get(0);
        try {
            File dir = new File(folder, first.bookid);
            dir.mkdirs();
            // Example: a single chapter with catelogid 12 becomes bookid/12.kf, while a batch
            // keeps the temporary file's name.
            File file = new File(dir, chapterList.size() == 1 ? first.catelogid + ".kf" : tmp.getName());
            // Any existing file at the target is deleted first so renameTo can take its place.
            file.delete();
            // If the rename fails, the temporary file is parsed where it lies, and dir is set to
            // folder so the path passed on matches that file.
            if (!tmp.renameTo(file)) {
                file = tmp;
                dir = folder;
            }
            ArrayList names = service.parseChapterFile(file, null);
            // Gets the declared fileSize and the bytes actually received; its boolean alone
            // decides between success and failure.
            if (service.processDownloadedFiles(requestUrl, fileSize, dir.getPath(), first.bookid, names, callback,
                    chapterList, done, orderRequest)) {
                if (callback != null) {
                    callback.onSuccess();
                } else {
                    for (Object o : chapterList) {
                        CatelogInfo info = (CatelogInfo) o;
                        for (Object l : service.getListeners(info)) {
                            ((PerpareDataService.ChapterLoadListener) l).doFinish(info);
                        }
                    }
                }
            } else if (!payStarted()) {
                onFaileDl("下载失败,请稍后再试!", total, done, 0, "章节内容为空");
            }
        } catch (Exception e) {
            LogUtil.printException(e);
            // Errors while moving, parsing or processing end in the same failure path, with the
            // stack trace as detail.
            onFaileDl("下载失败,请稍后再试!", total, done, 0, LogUtil.getStackTrace(e));
        }
    }

    /**
     * 内容为空的新计费章节会转去订购(processDownloadedFiles), 由订购回调报告结果.
     */
    boolean payStarted() {
        for (Object o : chapterList) {
            CatelogInfo c = (CatelogInfo) o;
            CatelogInfo stored = BookCatelogUtil.getCatelog(service, c.bookid, c.catelogid);
            // Reads the stored row, not the in-memory chapter, since isNewPayUrl may have been set
            // to "1" during processing.
            if (stored != null && "1".equals(stored.isNewPayUrl)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void downLoadSizeNoServerSize(long total, long done) {
        // Only reports, with done and fileSize in the text; chapters and callbacks are left
        // untouched.
        service.reportDownloadError(requestId, chapterList, "下载文件大小:" + done + "--服务器传递的文件尺寸:" + fileSize);
    }

    @Override
    public void onFaileDl(String msg, long total, long done, int status, String detail) {
        for (Object o : chapterList) {
            CatelogInfo info = (CatelogInfo) o;
            CatelogInfo failInfo = new CatelogInfo(info.bookid, info.catelogid);
            // Each chapter gets isdownload and preIsdownload "1" through a row that holds only its
            // ids and these flags.
            failInfo.isdownload = "1";
            failInfo.preIsdownload = "1";
            BookCatelogUtil.updateCatelog(service, failInfo);
        }
        if (callback != null) {
            callback.onFail(msg);
        } else if (!"PreloadChapters".equals(fireFrom)) {
            for (Object o : chapterList) {
                CatelogInfo info = (CatelogInfo) o;
                for (Object l : service.getListeners(info)) {
                    ((PerpareDataService.ChapterLoadListener) l).doLoadFail(msg, info, null);
                }
            }
        }
        service.reportDownloadError(requestId, chapterList, msg + "--status:" + status + "--" + detail + "--来源:" + fireFrom);
    }
}
