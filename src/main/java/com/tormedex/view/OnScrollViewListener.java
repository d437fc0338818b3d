package com.tormedex.view;

/** Told of every scroll of a ComScrollView. */
public interface OnScrollViewListener {
    /**
     * x and y are the new scroll offsets; oldx and oldy are the ones before this change.
     */
    void onScrollChanged(ComScrollView scrollView, int x, int y, int oldx, int oldy);
}
