/*
 * Delivers billing results on the main thread: update runs handleMsg at once when already on the
 * main looper, otherwise posts it through the shared MAIN handler. Subclasses override handleMsg
 * and call super to still reach the listener.
 */
package com.tormedex.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dzpay.bean.Action;
import com.dzpay.bean.MsgResult;

/**
 * 支付SDK的结果观察者: 结果在主线程上交给 handleMsg, 默认转给 listener.
 */
public class Observer {
    /**
     * One handler on the main looper serves every observer; update posts to it only from other
     * threads.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    protected Context context;
    protected Listener listener;
    protected Action action;

    public Observer(Context context, Listener listener, Action action) {
        this.context = context;
        this.listener = listener;
        this.action = action;
    }

    public void update(final MsgResult msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            handleMsg(msg);
        } else {
            MAIN.post(new Runnable() {
                public void run() {
                    handleMsg(msg);
                }
            });
        }
    }

    public void handleMsg(MsgResult msg) {
        // A null listener drops the result silently.
        if (listener != null) {
            listener.update(msg);
        }
    }
}
