package com.tormedex.activity;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

/**
 * 执行服务端下发的动作(启动图点击等). type 同书架公告: 1 图书详情(strId), 3 网页(url, strTitle).
 */
public class ActionNodeUtil {

    /**
     * node must not be null. Its fields are read with optString, so a missing key does not throw.
     * Any other type, null included, starts nothing.
     */
    public static void doAction(Activity activity, String type, JSONObject node, Intent extras) {
        Intent intent;
        if ("1".equals(type)) {
            intent = new Intent(activity, BookDetailActivity.class).putExtra("bookId", node.optString("strId"));
        } else if ("3".equals(type)) {
            intent = new Intent(activity, CenterDetailActivity.class).putExtra("url", node.optString("url")).putExtra("notiTitle", node.optString("strTitle"));
        } else {
            return;
        }
        // These extras are put after the type-specific ones, so one with the same key, such as
        // bookId, overrides them.
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }
}
