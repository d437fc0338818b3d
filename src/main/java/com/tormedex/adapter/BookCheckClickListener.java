package com.tormedex.adapter;

import android.view.View;
import android.widget.CheckBox;

import com.tormedex.bean.BookInfo;
import com.tormedex.fragment.HomeShelfFragment;

/**
 * A tap on a tile's check box in manager mode: the book takes the box's state and the shelf
 * updates its count and select-all label.
 */
class BookCheckClickListener implements View.OnClickListener {
    final BookShelfAdapter adapter;
    final BookInfo item;

    BookCheckClickListener(BookShelfAdapter adapter, BookInfo item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // The box has already toggled when onClick runs, so this is its new state.
        item.blnIsChecked = ((CheckBox) v).isChecked();
        HomeShelfFragment.mInstance.bookManageSelectOnClick(item);
    }
}
