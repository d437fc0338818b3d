/*
 * Handles a tap on a shelf cover. The add slot and the advert slot are handed to
 * HomeShelfFragment, and a book in manager mode toggles its check box; any other book is opened.
 * Opening looks up the current chapter record, or for bookfrom 2 builds one from the book itself.
 * If the chapter's file exists, the book opens directly or through BookView's open animation with
 * OpenAnimListener; if not, it goes to BookShelfAdapter.openBook, whose request later reaches
 * ShelfLoadCallback. lastClickTime and bookView live on the shared adapter, and
 * BookView.openingBookView and openingBook are static, so every cover shares them.
 */
package com.tormedex.adapter;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.tormedex.AppGlobal;
import com.tormedex.activity.reader.ReaderUtils;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.fragment.HomeShelfFragment;
import com.tormedex.utils.ActivityStatistics;
import com.tormedex.utils.BookCatelogUtil;
import com.tormedex.view.BookView;

import java.io.File;

class BookClickListener implements View.OnClickListener {

    final BookShelfAdapter adapter;
    final BookInfo info;
    final CheckBox checkBox;
    final BookView bookView;
    final ImageView coverView;

    BookClickListener(BookShelfAdapter adapter, BookInfo info, CheckBox checkBox, BookView bookView, ImageView coverView) {
        this.adapter = adapter;
        this.info = info;
        this.checkBox = checkBox;
        this.bookView = bookView;
        this.coverView = coverView;
    }

    @Override
    public void onClick(View v) {
        if (info.isAddButton()) {
            HomeShelfFragment.mInstance.addBookOnClick();
        } else if ("advert".equals(info.bookname)) {//广告页
            HomeShelfFragment.mInstance.showAdvertOnClick();
        } else {
            //书籍
            if (HomeShelfFragment.mInstance.isOpenManager()) {
                ActivityStatistics.onEvent(adapter.context, "c002", "管理图书-选择", 1);
                // Routes the tap through the check box so that the box's own click listener
                // updates the selection, exactly as if the box itself were tapped.
                checkBox.performClick();
            } else {//非编辑模式
                // Opens are throttled across the whole adapter because lastClickTime is shared by
                // every cover: a tap at 5000 ms after an accepted one at 4400 ms is dropped (600
                // is not over 1000), while a tap at 5500 ms goes through.
                if (System.currentTimeMillis() - adapter.lastClickTime > 1000) {
                    adapter.lastClickTime = System.currentTimeMillis();
                    ActivityStatistics.onEvent(adapter.context, "c002", "打开图书", 1);
                    // Remembered on the adapter because OpenBookRunnable animates adapter.bookView
                    // after a remote chapter load finishes.
                    adapter.bookView = bookView;
                    BookView.openingBookView = null;
                    if (bookView.getOpenFlag().get()) {
                        bookView.getOpenFlag().set(false);
                    }
                    CatelogInfo catelogInfo = BookCatelogUtil.getCatelog(adapter.context, info.bookid, info.currentCatelogId);

                    // With bookfrom 2 and no stored chapter record, a record is built from the
                    // book itself: its path is the bookid and its position is currentCatelogId
                    // parsed as a long, which throws NumberFormatException unless that id is
                    // numeric.
                    if (info.bookfrom == 2 && catelogInfo == null) {
                        catelogInfo = new CatelogInfo(info.bookid, info.currentCatelogId);
                        catelogInfo.currentPos = Long.parseLong(info.currentCatelogId);
                        catelogInfo.path = info.bookid;
                        catelogInfo.catelogname = "开始";
                        catelogInfo.ispay = "1";
                        catelogInfo.isalreadypay = "0";
                        catelogInfo.isdownload = "0";
                    }


                    // A null record (no stored chapter and bookfrom not 2) ends the tap with no
                    // action. When the record's path names an existing file the book opens at
                    // once; otherwise the chapter is fetched first.
                    if (catelogInfo != null) {
                        //判断当前选中的章节是否可以进入阅读界面
                        if (catelogInfo.path != null && new File(catelogInfo.path).exists()) {
                            // Below API 11 the reader opens straight away, with no cover
                            // animation.
                            if (Build.VERSION.SDK_INT < 11) {
                                ReaderUtils.openBook(adapter.context, catelogInfo, catelogInfo.currentPos);
                            } else {
                                if (BookView.openingBookView == null) {
                                    BookView.openingBookView = bookView;
                                    BookView.openingBook = info;
                                    //更新书架上的数据
                                    BookInfo bookInfo = new BookInfo();
                                    // A record holding only the bookid and the current time is
                                    // passed to BookCatelogUtil.updateBook to refresh the shelf
                                    // entry before the animation starts.
                                    bookInfo.bookid = info.bookid;
                                    bookInfo.time = System.currentTimeMillis() + "";
                                    BookCatelogUtil.updateBook(adapter.context, bookInfo);
                                    Drawable toolsBarBg;
                                    // The background drawn behind the opening cover follows night
                                    // mode.
                                    if (!AppGlobal.isNightMode()) {
                                        toolsBarBg = adapter.context.getResources().getDrawable(R.drawable.aa_shelf_icon_open_book_bg);
                                    } else {
                                        toolsBarBg = adapter.context.getResources().getDrawable(R.drawable.aa_shelf_icon_open_book_bg_black);
                                    }
                                    bookView.startOpenAnim(coverView, toolsBarBg, new OpenAnimListener(this, catelogInfo));
                                }
                            }
                        } else {
                            // A record still marked isdownload "0" is switched to "1" and saved as
                            // a record holding only the book id, the chapter id and that flag,
                            // before the fetch begins.
                            if ("0".equals(catelogInfo.isdownload)) {
                                catelogInfo.isdownload = "1";
                                //更新书架上的数据
                                CatelogInfo newCatelogInfo = new CatelogInfo(info.bookid, catelogInfo.catelogid);
                                newCatelogInfo.isdownload = catelogInfo.isdownload;
                                BookCatelogUtil.updateCatelog(adapter.context, newCatelogInfo);
                            }
                            // Shows a loading dialog and requests the chapter; ShelfLoadCallback
                            // takes over when the request finishes or fails.
                            adapter.openBook(info, catelogInfo, coverView);
                        }
                    }
                }
            }
        }

    }
}
