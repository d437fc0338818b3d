/*
 * Opens the book detail screen for a tapped search result, passing its book id together with fixed
 * source values.
 */
package com.tormedex.adapter;

import android.view.View;

import com.tormedex.activity.BookDetailActivity;
import com.tormedex.bean.BookstoreSearchResultBeanInfo;

/** A tap on a search result opens that book's detail. */
class SearchItemClickListener implements View.OnClickListener {

    final SearchResultAdapter adapter;
    final BookstoreSearchResultBeanInfo.SearchBookBean bean;

    SearchItemClickListener(SearchResultAdapter adapter, BookstoreSearchResultBeanInfo.SearchBookBean bean) {
        this.adapter = adapter;
        this.bean = bean;
    }

    @Override
    public void onClick(View v) {
        // A result without a bean ignores the tap.
        if (bean != null) {
            BookDetailActivity.launch(adapter.activity, BookDetailActivity.ACTIONTYPE_FROM_BOOKSTOREHOMEFRAGMENT,
                    "FragmentBookstoreSearch", "2.1", bean.getBookId(), "");
        }
    }
}
