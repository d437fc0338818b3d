/*
 * Builds a row of RecommendBookView covers from a JSON array of books, each cover given the same
 * width and the dialog passed in.
 */
package com.tormedex.activity.reader;

import android.app.Activity;
import android.widget.LinearLayout;

import com.iss.app.BaseDialog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One row of recommended books ({bookId, bookName, coverWap} each), a cover per book.
 */
public class RecommendReadView extends LinearLayout {
    private BaseDialog dialog;
    private int itemWidth;

    public RecommendReadView(Activity activity) {
        super(activity);
    }

    /** An itemWidth of 0 fits four covers in the screen's width. */
    public static RecommendReadView getInstance(Activity activity, BaseDialog dialog, int itemWidth) {
        RecommendReadView view = new RecommendReadView(activity);
        view.dialog = dialog;
        // With no width given, a 1080 px wide screen gives 270 px per cover.
        view.itemWidth = itemWidth > 0 ? itemWidth : activity.getResources().getDisplayMetrics().widthPixels / 4;
        return view;
    }

    public void setData(JSONArray list) {
        // Replaces any earlier covers; entries that are not objects are skipped, and missing keys
        // become empty strings through optString.
        removeAllViews();
        for (int i = 0; i < list.length(); i++) {
            JSONObject book = list.optJSONObject(i);
            if (book != null) {
                RecommendBookView item = RecommendBookView.getInstance((Activity) getContext(), dialog, itemWidth);
                item.setData(book.optString("bookId"), book.optString("bookName"), book.optString("coverWap"));
                addView(item);
            }
        }
    }
}
