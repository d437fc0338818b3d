package com.tormedex.view.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * An indicator of the pages of a ViewPager: it follows the pager and hands its page changes on.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * After this call the indicator is the pager's page change listener.
     */
    void setViewPager(ViewPager view);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
