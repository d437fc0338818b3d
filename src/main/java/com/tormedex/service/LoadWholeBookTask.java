/*
 * Requests a download for each chapter from the given one onward that is not available and is free
 * or bought, counting successes in taskInfo. The listener hears start, progress per success, and a
 * failure per failed chapter. The task is always removed from the service, and finish is reported
 * unless the state is 5.
 */
package com.tormedex.service;

import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.bean.LoadWholeORChaptersTaskInfo;
import com.tormedex.utils.BookCatelogUtil;

import java.util.ArrayList;

/**
 * 下载已购章节: 从给定章节起, 逐章下载本地没有的免费或已购章节, 进度记在 taskInfo 中并报给 DownloadListener.
 * 任务状态为5(取消)时停止.
 */
class LoadWholeBookTask implements Runnable {
    final PerpareDataService service;
    final BookInfo book;
    final CatelogInfo info;
    final LoadWholeORChaptersTaskInfo taskInfo;
    final PerpareDataService.DownloadListener listener;

    LoadWholeBookTask(PerpareDataService service, BookInfo book, CatelogInfo info, LoadWholeORChaptersTaskInfo taskInfo,
                      PerpareDataService.DownloadListener listener) {
        this.service = service;
        this.book = book;
        this.info = info;
        this.taskInfo = taskInfo;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onDloadStart();
        ArrayList<CatelogInfo> chapters = new ArrayList<CatelogInfo>();
        // The starting chapter is included only when its catalog row exists; getAdjacentCatelogs
        // with 1 supplies the chapters after it.
        CatelogInfo first = BookCatelogUtil.getCatelog(service, info.bookid, info.catelogid);
        if (first != null) {
            chapters.add(first);
        }
        chapters.addAll(BookCatelogUtil.getAdjacentCatelogs(service, info.bookid, info, 1));
        final ArrayList<CatelogInfo> toLoad = new ArrayList<CatelogInfo>();
        for (CatelogInfo c : chapters) {
            if (!c.isAvailable() && ChapterRequestTask.isFreeOrPaid(c)) {
                toLoad.add(c);
            }
        }
        // The total is set before any request, so progress reads as alreadydownNum of
        // downloadSumNum, e.g. 2 of 5 after two successes.
        taskInfo.setDownloadSumNum(toLoad.size());
        for (CatelogInfo c : toLoad) {
            // State 5 is checked before each request, so a cancel stops further requests but not
            // one already issued.
            if (taskInfo.getmState() == 5) {
                break;
            }
            service.downloadSingleChapter(ChapterRequestTask.chapterUrl(c), c, new PerpareDataService.DownloadCallback() {
                @Override
                public void onSuccess() {
                    taskInfo.setAlreadydownNum(taskInfo.getAlreadydownNum() + 1);
                    listener.onDloadPublicProgress(taskInfo);
                }

                @Override
                public void onFail(String error) {
                    // A failed chapter does not stop the loop and does not advance alreadydownNum.
                    listener.onDloadPublicLoadFail(error, taskInfo);
                }
            }, 0, "LoadWholeBook", null);
        }
        service.removeTask(taskInfo);
        if (taskInfo.getmState() != 5) {
            listener.onDloadFinished(taskInfo);
        }
    }
}
