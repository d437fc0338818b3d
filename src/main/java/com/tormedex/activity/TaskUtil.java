/*
 * Runs the action saved under sp.logo.action once. The stored JSON is parsed on a worker thread,
 * then handed to ActionNodeUtil on the main thread together with its type field.
 */
package com.tormedex.activity;

import android.app.Activity;
import android.os.AsyncTask;

import com.tormedex.utils.SettingsUtils;

import org.json.JSONObject;

public class TaskUtil {

    /**
     * 点击新下载的启动图: 执行一次随图保存的动作(sp.logo.action).
     */
    public static class OnceWebTask extends AsyncTask<Void, Void, JSONObject> {
        private final Activity activity;

        public OnceWebTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                // A missing or malformed stored value ends in an exception here, giving a null
                // result, and then no action runs.
                return new JSONObject(SettingsUtils.getInstance(activity).getString("sp.logo.action"));
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject node) {
            if (node != null) {
                ActionNodeUtil.doAction(activity, node.optString("type"), node, null);
            }
        }
    }
}
