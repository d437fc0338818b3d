/*
 * Keeps a queue of at most MAX search words. showKeywords swaps the shown words for fresh
 * TextViews built from that queue and leaves the queue in place, so calling it again reshuffles
 * the same words. rubKeywords must run before a new set can be fed once the queue is full. Each
 * word gets a random size and colour. It is placed in one of two columns, row by row down the
 * view, with random offsets, and animates in over duration ms. Every word shares one click
 * listener.
 */
package com.tormedex.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormedex.bean.BookstoreSearchBeanInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A cloud of up to MAX words: feedKeyword queues words, showKeywords places them in rows at scattered
 * places with varied sizes and colours, fading and scaling them in. A tap passes the word's TextView
 * to the listener.
 */
public class KeywordsFlow extends FrameLayout {
    public static final int MAX = 10;
    /**
     * Opaque ARGB colours; each word draws one at random.
     */
    private static final int[] COLORS = {0xFFFB8634, 0xFF2E9AFE, 0xFF43A047, 0xFFE53935, 0xFF8E24AA, 0xFF546E7A};
    private final List<BookstoreSearchBeanInfo.BookstoreSearchKeyBean> keywords = new ArrayList<BookstoreSearchBeanInfo.BookstoreSearchKeyBean>();
    private final Random random = new Random();
    private long duration = 800L;
    private OnClickListener itemClickListener;

    public KeywordsFlow(Context context) {
        super(context);
    }

    public KeywordsFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setOnItemClickListener(OnClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Returns false for null or once MAX words are queued, so callers can stop feeding.
     */
    public boolean feedKeyword(BookstoreSearchBeanInfo.BookstoreSearchKeyBean keyword) {
        if (keywords.size() < MAX && keyword != null) {
            keywords.add(keyword);
            return true;
        }
        return false;
    }

    /** Forgets the queued words, for a new set. */
    public void rubKeywords() {
        keywords.clear();
    }

    /** Shows the queued words in place of the old ones; animType 1 grows them in, else they only fade in. */
    public void showKeywords(int animType) {
        // Clears the earlier words but not the queue.
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        // Before layout the size is 0, so the screen width and a 200 dp height stand in.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = getHeight() > 0 ? getHeight() : (int) (200 * density);
        // Two words per row, rounded up: 5 words give 3 rows.
        int rows = (keywords.size() + 1) / 2;
        for (int i = 0; i < keywords.size(); i++) {
            TextView word = new TextView(getContext());
            word.setText(keywords.get(i).getTags());
            // nextInt(6) gives 0..5, so sizes run from 14 to 19 sp.
            word.setTextSize(14 + random.nextInt(6));
            word.setTextColor(COLORS[random.nextInt(COLORS.length)]);
            word.setShadowLayer(1, 1, 1, Color.LTGRAY);
            word.setGravity(Gravity.CENTER);
            word.setSingleLine(true);
            // The listener receives the clicked TextView itself.
            word.setOnClickListener(itemClickListener);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Row i/2 takes an equal share of the height plus up to 8 dp of jitter, e.g. height
            // 600 with 3 rows puts word 4 at 400 px plus jitter.
            lp.topMargin = height * (i / 2) / Math.max(1, rows) + random.nextInt((int) (8 * density) + 1);
            // Odd i starts in the right half, plus up to a quarter width of jitter, e.g. width
            // 1080 puts word 3 at 540 to 809. Math.max keeps nextInt from getting 0, which would
            // throw.
            lp.leftMargin = (i % 2) * width / 2 + random.nextInt(Math.max(1, width / 4));
            addView(word, lp);
            // true makes the fade and the scale share one interpolator.
            AnimationSet set = new AnimationSet(true);
            set.addAnimation(new AlphaAnimation(0f, 1f));
            if (animType == 1) {
                // Grows from 30% to full size about the word's own centre.
                set.addAnimation(new ScaleAnimation(0.3f, 1f, 0.3f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
            }
            set.setDuration(duration);
            word.startAnimation(set);
        }
    }
}
