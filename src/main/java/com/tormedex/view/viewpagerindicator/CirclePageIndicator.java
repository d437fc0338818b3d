package com.tormedex.view.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page, the current page's filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int current;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setViewPager(ViewPager view) {
        viewPager = view;
        // This takes the pager's single listener slot. Others must register through
        // setOnPageChangeListener to keep hearing changes.
        viewPager.setOnPageChangeListener(this);
        current = view.getCurrentItem();
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageSelected(int position) {
        current = position;
        invalidate();
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        if (listener != null) listener.onPageScrolled(position, offset, offsetPixels);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) listener.onPageScrollStateChanged(state);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no pager or no adapter there are zero dots.
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        // The radius is 4 dp and the centres are 4 radii apart. At density 2 that is r = 8 px and
        // gap = 32 px.
        float r = getResources().getDisplayMetrics().density * 4, gap = r * 4, cy = getHeight() / 2f;
        // Centres the row of dots. 5 dots in a width of 720 put the first centre at (720 - 4 * 32)
        // / 2 = 296.
        float x = (getWidth() - (count - 1) * gap) / 2f;
        for (int i = 0; i < count; i++, x += gap) {
            paint.setStyle(i == current ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(i == current ? 0xFFFF7A00 : 0xFF999999);
            canvas.drawCircle(x, cy, r, paint);
        }
    }
}
