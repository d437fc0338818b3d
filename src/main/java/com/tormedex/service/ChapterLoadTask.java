/*
 * Runs the ChapterRequestTask flow for one chapter as a registered task. A task already in state 5
 * is removed, along with its chapter listeners, before any work starts. On completion or failure
 * the chapter listeners hear first, then the task is removed and the DownloadListener is told.
 */
package com.tormedex.service;

import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.bean.LoadWholeORChaptersTaskInfo;

import java.util.Map;

/**
 * loadChapterWithListener 的工作线程: 同 ChapterRequestTask, 在登记的任务中运行, 结果也报给 DownloadListener.
 */
class ChapterLoadTask extends ChapterRequestTask {
    final LoadWholeORChaptersTaskInfo taskInfo;
    final PerpareDataService.DownloadListener listener;

    ChapterLoadTask(PerpareDataService service, BookInfo book, CatelogInfo info, int loadSuccess, boolean orderType,
                    LoadWholeORChaptersTaskInfo taskInfo, ChapterOrderRequest orderRequest, PerpareDataService.DownloadListener listener) {
        super(service, book, info, orderRequest);
        // The caller's loadSuccess replaces the value the parent constructor derived from autoBuy
        // or the book's confirmStatus.
        this.loadState = loadSuccess;
        this.taskInfo = taskInfo;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (taskInfo.getmState() == 5) {
            service.removeTask(taskInfo);
            service.removeChapterListeners(info);
            return;
        }
        super.run();
    }

    @Override
    void done() {
        super.done();
        service.removeTask(taskInfo);
        listener.onDloadFinished(taskInfo);
    }

    @Override
    void fail(String message, Map result) {
        super.fail(message, result);
        service.removeTask(taskInfo);
        listener.onDloadError(message, taskInfo);
    }
}
