/*
 * Pay callback that adds nothing to the adapter's default handling.
 */
package com.tormedex.service;

/**
 * 预下载后的直接订购, 结果不处理.
 */
class SilentPayCallback extends PerpareDataService.PayCallbackAdapter {
    SilentPayCallback(PerpareDataService service) {
    }
}
