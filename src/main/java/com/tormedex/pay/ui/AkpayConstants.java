/*
 * Shared constants for the RDO recharge flow and the helper that broadcasts its outcome inside the
 * app.
 */
package com.tormedex.pay.ui;

import android.content.Context;
import android.content.Intent;

public class AkpayConstants {
    /** 充值结果广播: extra "result"(类型), "desc"(说明). */
    public static final String RDO_RESULT_ACTION = "com.tormedex.ak405780212.rdo.result";
    public static final int RDO_ACTIVITY_RESULT_SUCCESS = 0;
    public static final int RDO_ACTIVITY_RESULT_PARAMEXCEPTION = 1;
    public static final int REQ_UNIRECHARGE_IDENTY = 4146;

    /** 2 用户离开, 13 缺少订购地址, 其余见上. */
    public static void rdoSendBroadcast(Context context, int resultType, String desc) {
        // setPackage restricts delivery to this app's own receivers, such as the one
        // RechargeListActivity registers.
        Intent intent = new Intent(RDO_RESULT_ACTION).setPackage(context.getPackageName());
        context.sendBroadcast(intent.putExtra("result", resultType).putExtra("desc", desc));
    }
}
