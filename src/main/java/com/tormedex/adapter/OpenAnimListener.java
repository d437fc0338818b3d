package com.tormedex.adapter;

import com.tormedex.activity.reader.ReaderUtils;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.view.BookView;

/**
 * Opens the reader at the stored position once a downloaded book's open animation ends.
 */
class OpenAnimListener implements BookView.OpenBookAnimListener {
    final BookClickListener listener;
    final CatelogInfo catelogInfo;

    OpenAnimListener(BookClickListener listener, CatelogInfo catelogInfo) {
        this.listener = listener;
        this.catelogInfo = catelogInfo;
    }

    @Override
    public void onOpenBookAnimEnd() {
        // Opens at currentPos, the reading position stored in the catalogue row.
        ReaderUtils.openBook(listener.adapter.context, catelogInfo, catelogInfo.currentPos);
    }
}
