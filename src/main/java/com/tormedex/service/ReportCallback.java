/*
 * Runnable that calls stopSelf on the given LocalPushService, ending the service when it runs.
 */
package com.tormedex.service;

/**
 * 错误上报结束后停止 LocalPushService.
 */
class ReportCallback implements Runnable {
    final LocalPushService service;

    ReportCallback(LocalPushService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.stopSelf();
    }
}
