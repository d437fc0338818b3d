/*
 * Background thread that creates the cover and books folders under .ishugui when the sd card is
 * writable, then initializes payment.
 */
package com.tormedex.task;

import android.content.Context;

import com.tormedex.AppContext;
import com.tormedex.utils.LogUtil;
import com.tormedex.utils.PayInitUtil;
import com.tormedex.utils.StorageUtil;

/**
 * 首次安装后的后台初始化: 建好应用的存储目录(启动图、书籍), 初始化支付组件.
 */
public class InitTask extends Thread {
    private final Context context;

    public InitTask(Context context) {
        // The application context is kept, which the casts to AppContext below depend on.
        this.context = context.getApplicationContext();
    }

    @Override
    public void run() {
        try {
            if (StorageUtil.isSdcardWritable()) {
                ((AppContext) context).fileUtil.createDir(".ishugui/cover/");
                ((AppContext) context).fileUtil.createDir(".ishugui/books/");
            }
            // Payment setup runs even when the card is not writable.
            PayInitUtil.init(context);
        } catch (Exception e) {
            // Any exception is only logged, so a failed folder or payment setup does not escape
            // the thread.
            LogUtil.exception(e);
        }
    }
}
