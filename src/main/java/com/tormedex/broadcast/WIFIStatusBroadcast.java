/*
 * One receiver handles two broadcasts. The is.book.init action reloads the shelf, and any other
 * intent starts the prefetch check when the device is on Wi-Fi.
 */
package com.tormedex.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tormedex.fragment.HomeShelfFragment;
import com.tormedex.service.PerpareDataService;
import com.tormedex.utils.NetUtil;
import com.tormedex.utils.SettingsUtils;

/**
 * 网络状态变化: 连上wifi时预加载在读书籍的后续章节; 内置书籍初始化完成(is.book.init)时刷新书架.
 */
public class WIFIStatusBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any intent whose action is not is.book.init goes to the Wi-Fi branch, so a network
        // change that leaves Wi-Fi off does nothing.
        if ("is.book.init".equals(intent.getAction())) {
            if (HomeShelfFragment.mInstance != null) {
                // The sort order is read from settings with "1" as the default, and both static
                // instances are null-checked first.
                HomeShelfFragment.mInstance.loadData(SettingsUtils.getInstance(context).getString("books_sort", "1"), false);
            }
        } else if (NetUtil.isWifi(context) && PerpareDataService.instance != null) {
            PerpareDataService.instance.startCheckThread();
        }
    }
}
