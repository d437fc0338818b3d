/*
 * Selects chapters after a given one and hands them to the service as one batch fetch tagged
 * PreloadChapters. The count comes from PayPrefUtil's preload config. Without a chapter, a
 * PreloadActivityTask runs inline on this same thread instead.
 */
package com.tormedex.service;

import com.tormedex.bean.CatelogInfo;
import com.tormedex.utils.BookCatelogUtil;

import java.util.ArrayList;

/**
 * 预加载给定章节之后的几章(免费或已购、本地没有的), 静默下载(PreloadChapters).
 * 不带章节时, 为书架上读过的每本书从当前章节起预加载.
 */
class ChapterPreloadTask implements Runnable {
    final PerpareDataService service;
    final CatelogInfo info;

    ChapterPreloadTask(PerpareDataService service, CatelogInfo info) {
        this.service = service;
        this.info = info;
    }

    ChapterPreloadTask(PerpareDataService service) {
        this(service, null);
    }

    @Override
    public void run() {
        if (info == null) {
            new PreloadActivityTask(service, null, PayPrefUtil.getPreloadConfig(service)).run();
        } else {
            preload(service, info, PayPrefUtil.getPreloadConfig(service));
        }
    }

    static void preload(PerpareDataService service, CatelogInfo from, int count) {
        ArrayList list = new ArrayList();
        // Walks the adjacent chapters in order and keeps those not yet available that are free or
        // bought. Example: with count 2 and chapters A available, B unbought, C and D
        // downloadable, it keeps C and D.
        for (CatelogInfo c : BookCatelogUtil.getAdjacentCatelogs(service, from.bookid, from, 1)) {
            if (list.size() >= count) {
                break;
            }
            if (!c.isAvailable() && ChapterRequestTask.isFreeOrPaid(c)) {
                list.add(c);
            }
        }
        // An empty selection starts no fetch; a count of 0 or less always gives an empty
        // selection.
        if (list.size() > 0) {
            service.startFetchingChapters(list, false, "PreloadChapters");
        }
    }
}
