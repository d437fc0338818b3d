package com.tormedex.adapter;

import android.view.View;

import com.tormedex.bean.BookInfo;
import com.tormedex.fragment.HomeShelfFragment;

/**
 * A long press on a book tile opens manager mode with that book checked.
 */
class BookLongClickListener implements View.OnLongClickListener {
    final BookShelfAdapter adapter;
    final BookInfo item;

    BookLongClickListener(BookShelfAdapter adapter, BookInfo item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public boolean onLongClick(View v) {
        // While manager mode is open, a long press does nothing.
        if (!HomeShelfFragment.mInstance.isOpenManager()) {
            HomeShelfFragment.mInstance.bookOnLongClick(item);
        }
        // The press is consumed either way, so no click follows it.
        return true;
    }
}
