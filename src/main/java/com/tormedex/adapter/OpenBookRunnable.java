/*
 * Starts the shelf's open-book animation after a remote chapter has loaded; ShelfLoadCallback
 * posts it to the UI thread. It claims the static BookView.openingBookView slot and passes a
 * record with the book id and current time to BookCatelogUtil.updateBook. It then animates the
 * adapter's remembered bookView over the callback's cover, using LoadedOpenAnimListener.
 */
package com.tormedex.adapter;

import android.graphics.drawable.Drawable;

import com.tormedex.AppGlobal;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.utils.BookCatelogUtil;
import com.tormedex.view.BookView;

class OpenBookRunnable implements Runnable {
    final ShelfLoadCallback callback;
    final BookInfo bookInfo;
    final CatelogInfo catelogInfo;

    OpenBookRunnable(ShelfLoadCallback callback, BookInfo bookInfo, CatelogInfo catelogInfo) {
        this.callback = callback;
        this.bookInfo = bookInfo;
        this.catelogInfo = catelogInfo;
    }

    @Override
    public void run() {
        // Nothing happens while another book view holds the opening slot, so only one open
        // animation starts at a time.
        if (BookView.openingBookView == null) {
            BookView.openingBookView = callback.adapter.bookView;
            BookView.openingBook = bookInfo;
            //更新书架上的数据
            BookInfo bookInfo = new BookInfo();
            bookInfo.time = System.currentTimeMillis() + "";
            bookInfo.bookid = this.bookInfo.bookid;
            BookCatelogUtil.updateBook(callback.adapter.context, bookInfo);
            Drawable toolsBarBg;
            if (!AppGlobal.isNightMode()) {
                toolsBarBg = callback.adapter.context.getResources().getDrawable(R.drawable.aa_shelf_icon_open_book_bg);
            } else {
                toolsBarBg = callback.adapter.context.getResources().getDrawable(R.drawable.aa_shelf_icon_open_book_bg_black);
            }
            callback.adapter.bookView.startOpenAnim(callback.coverView, toolsBarBg, new LoadedOpenAnimListener(this));
        }
    }
}
