/*
 * Opens a book passed in from outside, either in the reader from local data or on the detail
 * screen, and exits the app. openBook tries the local book and chapter first and picks a fallback
 * by goWhere.
 */
package com.tormedex.logic;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.iss.view.common.ToastUtil;
import com.tormedex.activity.BookDetailActivity;
import com.tormedex.activity.reader.ReaderUtils;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.service.PerpareDataService;
import com.tormedex.utils.BookCatelogUtil;

/**
 * 页面跳转: 打开外部传入的书, 退出应用.
 */
public class AppNavigator {

    /**
     * goWhere 1 本地文件, 2 阅读页, 3 图书详情. 阅读页打不开(书或章节不在本地)的在线书转到详情页.
     * pos 小于 0 时从该章上次读到的位置打开.
     */
    public static void openBook(Activity activity, int goWhere, int from, String bookId, String chapterId, long pos) {
        // Example: goWhere 2 for a book not on the device skips the reader and opens the detail
        // screen, while goWhere 1 shows the load-failed toast instead.
        if (goWhere != 3) {
            BookInfo book = BookCatelogUtil.getBookInfo(activity, bookId);
            if (book != null) {
                // An empty chapterId means the chapter the book was last read at.
                CatelogInfo info = BookCatelogUtil.getCatelog(activity, bookId, TextUtils.isEmpty(chapterId) ? book.currentCatelogId : chapterId);
                if (info != null && ReaderUtils.openBook(activity, info, pos >= 0 ? pos : info.currentPos)) {
                    return;
                }
            }
            if (goWhere == 1) {
                ToastUtil.show(activity, R.string.preload_load_fail, Toast.LENGTH_SHORT);
                return;
            }
        }
        // Reached for goWhere 3, and for any goWhere but 1 when the reader did not open.
        activity.startActivity(new Intent(activity, BookDetailActivity.class).putExtra("bookId", bookId));
    }

    /** 退出应用: 停止数据服务, 关闭页面(finishAll 时连同其下的页面). */
    public static void exitApp(Activity activity, boolean finishAll) {
        // The data service is stopped before any screen closes.
        activity.stopService(new Intent(activity, PerpareDataService.class));
        if (finishAll) {
            // finishAffinity closes this screen and the ones below it in the task that share its
            // affinity.
            activity.finishAffinity();
        } else {
            activity.finish();
        }
    }
}
