package com.tormedex;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Once a menu has closed, the bookstore hides its channel list.
 */
class SlidingMenuClosedListener implements SlidingMenu.OnClosedListener {

    private final MainSlideActivity activity;

    SlidingMenuClosedListener(MainSlideActivity act) {
        activity = act;
    }

    @Override
    public void onClosed() {
        // The bookstore fragment may not exist yet when a menu closes.
        if (activity.rightHomeFrag != null) {
            activity.rightHomeFrag.hintChannelView();
        }
    }
}
