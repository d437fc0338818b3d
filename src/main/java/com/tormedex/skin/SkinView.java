package com.tormedex.skin;

import android.content.Context;
import android.view.View;

import com.tormedex.AppGlobal;
import com.tormedex.ak405780212.R;

/**
 * A divider in the colour of the day or night mode.
 */
public class SkinView extends View {

    public SkinView(Context context) {
        super(context);
        // The colour is picked once, at creation. A later switch of mode doesn't repaint it.
        setBackgroundResource(AppGlobal.isNightMode() ? R.color.day_title_night_bg : R.color.common_divide_color);
    }
}
