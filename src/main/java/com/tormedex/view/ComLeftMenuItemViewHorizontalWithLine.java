/*
 * Builds a menu row in code rather than from a layout: the icon comes from android:src and the
 * text from android:text, with a hidden red dot after them. The orientation passed to the
 * protected constructor picks the arrangement. Horizontal rows get padding and a label that
 * stretches to push the dot to the right edge; vertical rows stack the icon above the text. onDraw
 * adds a one-pixel divider along the bottom unless setDrawDivider(false) has been called, and the
 * click listener receives the row's view id.
 */
package com.tormedex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormedex.ak405780212.R;
import com.tormedex.fragment.HomeSlidMenuFragment;

/**
 * 侧滑菜单的一行: 图标(android:src), 文字(android:text), 红点, 底部分割线. 点击时把自己的 id 报给 OnMyClickListener.
 */
public class ComLeftMenuItemViewHorizontalWithLine extends LinearLayout {
    protected ImageView icon;
    protected TextView label;
    protected View redDot;
    /**
     * On by default; the vertical subclass turns it off.
     */
    private boolean drawDivider = true;
    private final Paint dividerPaint = new Paint();

    public ComLeftMenuItemViewHorizontalWithLine(Context context, AttributeSet attrs) {
        this(context, attrs, HORIZONTAL);
    }

    protected ComLeftMenuItemViewHorizontalWithLine(Context context, AttributeSet attrs, int orientation) {
        super(context, attrs);
        setOrientation(orientation);
        setGravity(Gravity.CENTER);
        // Without this a LinearLayout skips onDraw, and the divider would never appear.
        setWillNotDraw(false);
        setBackgroundResource(R.drawable.com_common_item_selector);
        int pad = dp(12);
        // Indices 0 and 1 follow the order of this attribute array; a row with no src gets a null
        // drawable and so shows no icon.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.src, android.R.attr.text});
        icon = new ImageView(context);
        icon.setImageDrawable(a.getDrawable(0));
        label = new TextView(context);
        label.setText(a.getText(1));
        // Recycled only after both values have been read, since the array must not be used
        // afterwards.
        a.recycle();
        label.setTextColor(getResources().getColor(R.color.text_main));
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        redDot = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(getResources().getColor(R.color.app_color_red));
        redDot.setBackground(dot);
        redDot.setVisibility(GONE);
        if (orientation == HORIZONTAL) {
            setPadding(pad, 0, pad, 0);
            addView(icon, new LayoutParams(dp(22), dp(22)));
            // Width 0 with weight 1 lets the label take the spare width, so the red dot added next
            // sits at the row's right end.
            LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            lp.leftMargin = pad;
            addView(label, lp);
        } else {
            addView(icon, new LayoutParams(dp(24), dp(24)));
            addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        // Added last in both orientations, so the dot follows the label.
        addView(redDot, new LayoutParams(dp(8), dp(8)));
        dividerPaint.setColor(getResources().getColor(R.color.common_divide_color));
    }

    private int dp(int v) {
        // Truncates toward zero, e.g. 12 dp at density 1.5 gives 18 px.
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    public void setOnMyClickListener(final HomeSlidMenuFragment.OnMyClickListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the row's view id, so one listener can tell the rows apart; the listener
                // is called without a null check.
                listener.onClick(getId());
            }
        });
    }

    public void setRedDotVisibility(boolean visible) {
        redDot.setVisibility(visible ? VISIBLE : GONE);
    }

    public boolean getRedDotVisibility() {
        return redDot.getVisibility() == VISIBLE;
    }

    public void setDrawDivider(boolean draw) {
        drawDivider = draw;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawDivider) {
            // A 1-pixel strip filling the bottom row of pixels, drawn over the children.
            canvas.drawRect(0, getHeight() - 1, getWidth(), getHeight(), dividerPaint);
        }
    }
}
