/*
 * The first argument is not stored; the report uses the third as its Context.
 */
package com.tormedex.service;

import java.util.Map;

/**
 * 上传下载错误日志.
 */
class ErrorReportSendTask extends ErrorReportTask {
    ErrorReportSendTask(PerpareDataService service, Map params, PerpareDataService context) {
        super(params, context);
    }
}
