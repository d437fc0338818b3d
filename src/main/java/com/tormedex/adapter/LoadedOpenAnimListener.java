package com.tormedex.adapter;

import com.tormedex.view.BookView;

/**
 * Opens the reader once the open animation of a book whose chapter was just loaded ends.
 */
class LoadedOpenAnimListener implements BookView.OpenBookAnimListener {
    final OpenBookRunnable runnable;

    LoadedOpenAnimListener(OpenBookRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onOpenBookAnimEnd() {
        // Opens the reader at the chapter the runnable loaded.
        runnable.callback.activity.intoReader(runnable.catelogInfo);
    }
}
