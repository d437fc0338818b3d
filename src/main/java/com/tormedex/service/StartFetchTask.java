/*
 * Runnable that downloads the listed chapters in list order, building each chapter's url and
 * passing fireFrom along.
 */
package com.tormedex.service;

import com.tormedex.bean.CatelogInfo;

import java.util.List;

/**
 * 逐章取下载地址并下载.
 */
class StartFetchTask implements Runnable {
    final PerpareDataService service;
    final List chapters;
    final boolean isForeground;
    final String fireFrom;

    StartFetchTask(PerpareDataService service, List chapters, boolean isForeground, String fireFrom) {
        this.service = service;
        this.chapters = chapters;
        this.isForeground = isForeground;
        this.fireFrom = fireFrom;
    }

    @Override
    public void run() {
        for (Object o : chapters) {
            CatelogInfo c = (CatelogInfo) o;
            // Each chapter's url is built from its own info just before its download is started.
            service.downloadSingleChapter(ChapterRequestTask.chapterUrl(c), c, null, 0, fireFrom, null);
        }
    }
}
