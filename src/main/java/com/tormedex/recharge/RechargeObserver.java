/*
 * An Observer for recharge actions: results still reach the listener on the main thread through
 * Observer.update.
 */
package com.tormedex.recharge;

import android.app.Activity;

import com.dzpay.recharge.bean.RechargeAction;
import com.tormedex.pay.Listener;
import com.tormedex.pay.Observer;

/**
 * 充值SDK的结果观察者: RechargeMsgResult 在主线程上交给 listener.
 */
public class RechargeObserver extends Observer {
    protected RechargeAction rechargeAction;

    public RechargeObserver(Activity activity, Listener listener, RechargeAction action) {
        // The base class's action is left null; the recharge action is kept separately in
        // rechargeAction.
        super(activity, listener, null);
        this.rechargeAction = action;
    }
}
