/*
 * Builds the chapter load listener used for shelf syncing: once chapters finish loading, it
 * reloads the home shelf on the UI thread with the saved sort order.
 */
package com.tormedex.service;

import android.app.Activity;

import com.tormedex.bean.CatelogInfo;
import com.tormedex.fragment.HomeShelfFragment;
import com.tormedex.utils.SettingsUtils;

/**
 * 书架同步(syncBooks)的监听: 目录同步完后刷新书架.
 */
public class ShelfSyncUtil {
    public static PerpareDataService.ChapterLoadListener createListener(final PerpareDataService service) {
        return new PerpareDataService.ChapterLoadListener(PerpareDataService.ChapterLoadListener.GO_BOOKSHELF, service) {
            @Override
            public void onFinishForLoadChapters(CatelogInfo loadInfo) {
                // The shelf fragment comes from a static field and may be absent or detached;
                // without an activity the refresh is skipped.
                final HomeShelfFragment shelf = HomeShelfFragment.mInstance;
                final Activity activity = shelf != null ? shelf.getActivity() : null;
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Checked again on the UI thread because the fragment can be detached
                            // between posting and running.
                            if (shelf.isAdded()) {
                                // books_sort falls back to "1" when it was never saved.
                                shelf.loadData(SettingsUtils.getInstance(activity).getString("books_sort", "1"), false);
                            }
                        }
                    });
                }
            }
        };
    }
}
