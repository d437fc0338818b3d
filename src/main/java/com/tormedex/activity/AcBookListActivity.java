package com.tormedex.activity;

import android.app.Activity;

/** The books like a search's label book: same category, that book left out. */
public class AcBookListActivity extends BookListActivity {

    public static void launch(Activity activity, String bookId) {
        // The list kind is "label" and the book is its key, under a fixed title.
        start(activity, AcBookListActivity.class, "label", bookId, "同类好书");
    }
}
