/*
 * Runnable that drains the service's pending chapter list, downloading one chapter at a time and
 * sleeping period milliseconds between downloads.
 */
package com.tormedex.service;

import com.tormedex.bean.CatelogInfo;

/**
 * 定时检查待加载队列(pendingList), 每隔 period 毫秒下载一章, 直到队列为空.
 */
class StartCheckTask implements Runnable {
    final PerpareDataService service;
    final long period;

    StartCheckTask(PerpareDataService service, long period) {
        this.service = service;
        this.period = period;
    }

    @Override
    public void run() {
        while (true) {
            CatelogInfo next;
            // The lock covers only the removal and the pendingCount update, so other threads can
            // append while the download and the sleep run.
            synchronized (service.pendingList) {
                if (service.pendingList.isEmpty()) {
                    return;
                }
                next = (CatelogInfo) service.pendingList.remove(0);
                service.pendingCount = service.pendingList.size();
            }
            service.downloadChapter(next, false, "PreloadChapters");
            try {
                Thread.sleep(period);
            } catch (InterruptedException e) {
                // An interrupt ends the drain and leaves the remaining chapters queued.
                return;
            }
        }
    }
}
