package com.tormedex.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tormedex.bean.BookInfo;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Lies over a shelf cover at the cover's size and draws nothing itself. Opening a book grows a copy
 * of the cover and the page behind it from the tile to the whole window while the cover turns
 * open; closing plays it back onto a tile.
 */
public class BookView extends View {
    /** Tile and book of the book now open in the reader, set when its open animation ends. */
    public static BookView currentView;
    /**
     * These statics are shared by every tile, so only one book can be opening or open at a time.
     */
    public static BookInfo currentBook;
    /** Tile and book whose open animation is about to run or running. */
    public static BookView openingBookView;
    public static BookInfo openingBook;
    /** Tile whose open animation is running; the back key cancels it. */
    public static BookView activeSelection;

    public interface OpenBookAnimListener {
        void onOpenBookAnimEnd();
    }

    public interface CloseBookAnimEndListener {
        void onCloseBookAnimEnd();
    }

    private static final int DURATION = 600;
    /**
     * True from the end of a completed open until the next close or cancel.
     */
    private final AtomicBoolean openFlag = new AtomicBoolean(false);
    private ImageView pageView, coverCopy;
    private AnimatorSet running;

    public BookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AtomicBoolean getOpenFlag() {
        return openFlag;
    }

    public void startOpenAnim(ImageView cover, Drawable toolsBarBg, final OpenBookAnimListener listener) {
        // The context must be an Activity, or this cast fails.
        ViewGroup root = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        // Drops any overlay left from an earlier open, so repeated opens do not stack views.
        removeOverlay();
        pageView = new ImageView(getContext());
        pageView.setBackgroundDrawable(toolsBarBg);
        coverCopy = new ImageView(getContext());
        coverCopy.setScaleType(ImageView.ScaleType.FIT_XY);
        coverCopy.setImageDrawable(cover.getDrawable());
        int[] at = new int[2];
        cover.getLocationInWindow(at);
        // At least 1 px, so the scale divisions below never divide by zero.
        int w = Math.max(cover.getWidth(), 1), h = Math.max(cover.getHeight(), 1);
        for (ImageView v : new ImageView[]{pageView, coverCopy}) {
            // pageView is added first, so the cover copy draws above it.
            root.addView(v, new FrameLayout.LayoutParams(w, h));
            // A top-left pivot makes scaling grow from the tile's corner while x and y move that
            // corner.
            v.setPivotX(0);
            v.setPivotY(0);
            v.setX(at[0]);
            v.setY(at[1]);
        }
        activeSelection = this;
        // Moves the corner to the window origin and scales the tile to the window; a 180 px cover
        // in a 1080 px window scales by 6. The cover turns to -180° about its left edge.
        running = animate(0, 0, Math.max(root.getWidth(), w) / (float) w, Math.max(root.getHeight(), h) / (float) h, -180f);
        running.addListener(new AnimatorListenerAdapter() {
            // onAnimationEnd also fires after a cancel, so this flag tells the two endings apart.
            boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                running = null;
                activeSelection = null;
                if (cancelled) {
                    removeOverlay();
                } else {
                    openFlag.set(true);
                    currentView = BookView.this;
                    currentBook = openingBook;
                    if (listener != null) {
                        listener.onOpenBookAnimEnd();
                    }
                }
                // Cleared on both endings.
                openingBookView = null;
                openingBook = null;
            }
        });
        running.start();
    }

    /** Plays the open animation back onto target; without a target (or nothing open) it just ends. */
    public void closeBookAnim(BookView target, final CloseBookAnimEndListener listener) {
        // Open state is cleared first, so a second close finds nothing open.
        currentView = null;
        currentBook = null;
        openFlag.set(false);
        // A null pageView means this view has no overlay; that covers a cancelled open and an
        // earlier close.
        if (target == null || pageView == null || !target.isShown()) {
            removeOverlay();
            if (listener != null) {
                listener.onCloseBookAnimEnd();
            }
            return;
        }
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // Scale multiplies the overlay's unscaled size, the opening tile's, so a 180 px target
        // over a 180 px tile gives 1. The cover turns back to 0°.
        running = animate(at[0], at[1], target.getWidth() / (float) pageView.getWidth(),
                target.getHeight() / (float) pageView.getHeight(), 0f);
        running.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                running = null;
                removeOverlay();
                if (listener != null) {
                    listener.onCloseBookAnimEnd();
                }
            }
        });
        running.start();
    }

    /** Stops a running animation and closes the book back onto target (or at once). */
    public void cancel(BookView target, CloseBookAnimEndListener listener) {
        if (running != null) {
            // A cancelled open ends at once and removes its overlay, so the close that follows
            // finds pageView null and calls the listener straight away.
            running.cancel();
        }
        closeBookAnim(target, listener);
    }

    private AnimatorSet animate(float x, float y, float scaleX, float scaleY, float coverAngle) {
        AnimatorSet set = new AnimatorSet();
        // Only the cover copy turns; every tween shares one set and one duration.
        AnimatorSet.Builder b = set.play(ObjectAnimator.ofFloat(coverCopy, "rotationY", coverAngle));
        for (View v : new View[]{pageView, coverCopy}) {
            b.with(ObjectAnimator.ofFloat(v, "x", x)).with(ObjectAnimator.ofFloat(v, "y", y))
                    .with(ObjectAnimator.ofFloat(v, "scaleX", scaleX)).with(ObjectAnimator.ofFloat(v, "scaleY", scaleY));
        }
        set.setDuration(DURATION);
        return set;
    }

    private void removeOverlay() {
        for (View v : new View[]{pageView, coverCopy}) {
            // Views already removed, or never made, are skipped, so this can run more than once.
            if (v != null && v.getParent() != null) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
        }
        pageView = null;
        coverCopy = null;
    }
}
