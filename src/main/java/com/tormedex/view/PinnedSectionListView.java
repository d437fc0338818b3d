package com.tormedex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/** A ListView that keeps the section row the list has scrolled past drawn at its top. */
public class PinnedSectionListView extends ListView {

    /**
     * The list's adapter implements this. With any other adapter nothing is pinned.
     */
    public interface PinnedSection {
        boolean isItemPinned(int position);
    }

    private View pinnedView;
    private int pinnedPosition = -1;

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        int first = getFirstVisiblePosition();
        // Nothing is pinned while the top of the first row is still in view.
        if (!(adapter instanceof PinnedSection) || getChildCount() == 0 || (first == 0 && getChildAt(0).getTop() >= 0)) {
            return;
        }
        PinnedSection sections = (PinnedSection) adapter;
        int section = first;
        // Walks back from the first visible row to the section row above it. If there is none,
        // nothing is drawn.
        while (section >= 0 && !sections.isItemPinned(section)) {
            section--;
        }
        if (section < 0) {
            return;
        }
        // The pinned view is rebuilt only when the section changes, and the old view is passed
        // back for reuse.
        if (section != pinnedPosition || pinnedView == null) {
            pinnedView = adapter.getView(section, pinnedView, this);
            // Exactly the list's inner width, and as tall as the view needs.
            pinnedView.measure(MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
            pinnedPosition = section;
        }
        // The next section row pushes the pinned one up as it arrives.
        int offset = 0;
        for (int i = 1; i < getChildCount(); i++) {
            if (first + i < adapter.getCount() && sections.isItemPinned(first + i)) {
                // offset is never positive. With the next section row's top at 30 and a pinned
                // height of 50, the pinned row draws 20 px higher.
                offset = Math.min(0, getChildAt(i).getTop() - pinnedView.getHeight());
                break;
            }
        }
        // save and restore keep the translation from reaching later drawing.
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        pinnedView.draw(canvas);
        canvas.restore();
    }
}
