/*
 * Reuses the row's construction in VERTICAL orientation, then drops the divider and the selector
 * background and turns the label white.
 */
package com.tormedex.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tormedex.ak405780212.R;

/**
 * 侧滑菜单头部的竖排项(图标在上, 文字在下), 无分割线.
 */
public class ComLeftMenuItemViewVertical extends ComLeftMenuItemViewHorizontalWithLine {

    public ComLeftMenuItemViewVertical(Context context, AttributeSet attrs) {
        super(context, attrs, VERTICAL);
        setDrawDivider(false);
        // Runs after the parent constructor has set the selector, so the selector is cleared.
        setBackground(null);
        label.setTextColor(getResources().getColor(R.color.white));
    }
}
