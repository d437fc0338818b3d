/*
 * Forwards every scroll change to one optional listener, passing this view with its new and old
 * offsets.
 */
package com.tormedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A ScrollView that tells its listener of each scroll. */
public class ComScrollView extends ScrollView {
    private OnScrollViewListener onScrollViewListener;

    public ComScrollView(Context context) {
        super(context);
    }

    public ComScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Holds one listener; a later call replaces it, and null stops the calls.
     */
    public void setOnScrollViewListener(OnScrollViewListener listener) {
        onScrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // ScrollView handles the change first, so the view's state is up to date when the listener
        // runs.
        super.onScrollChanged(x, y, oldx, oldy);
        if (onScrollViewListener != null) {
            onScrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
