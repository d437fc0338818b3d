/*
 * Pages a topic's books through the base flow, asking for type "topic" with the topic's id and
 * PAGE_SIZE rows. The books are shown through an adapter bound to the shared rows list. rowsOf is
 * the base one, so a title in the answer replaces the title from the intent.
 */
package com.tormedex.activity;

import android.widget.BaseAdapter;

import com.tormedex.adapter.BookBlockAdapter;
import com.tormedex.bean.PublicResBean;
import com.tormedex.net.BookInfoRequester;

import java.util.List;

/** A special topic's books (extras "id" and "title"). */
public class SpecialTopicActivity extends BookListActivity {

    @Override
    protected BaseAdapter createAdapter() {
        return new BookBlockAdapter(this, rows);
    }

    @Override
    protected PublicResBean request(int page) throws Exception {
        return BookInfoRequester.getInstance(this).getBookList("topic", id, String.valueOf(page), String.valueOf(PAGE_SIZE));
    }

    @Override
    protected void show(List books, boolean first) {
        showRows(books, first);
    }
}
