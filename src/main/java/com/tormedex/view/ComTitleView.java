package com.tormedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The title bar of a screen: the layouts put title_text, title_right and btn_back inside it.
 */
public class ComTitleView extends RelativeLayout {

    public ComTitleView(Context context) {
        super(context);
    }

    /**
     * The two-argument constructor is the one layout inflation uses.
     */
    public ComTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
