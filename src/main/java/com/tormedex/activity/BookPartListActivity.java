/*
 * Opens the base list with type "serial", an empty id and its fixed title; everything else is
 * inherited.
 */
package com.tormedex.activity;

import android.app.Activity;

/** 连载: the serial books. */
public class BookPartListActivity extends BookListActivity {

    public static void launch(Activity activity) {
        start(activity, BookPartListActivity.class, "serial", "", "连载");
    }
}
