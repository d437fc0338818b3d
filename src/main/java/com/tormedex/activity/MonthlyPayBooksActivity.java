/*
 * Reuses the base list with an adapter bound to the shared rows list. request ignores the page and
 * asks for the package's books, and showRows fills rows in place.
 */
package com.tormedex.activity;

import android.widget.BaseAdapter;

import com.tormedex.adapter.BookStoreTopAdapter;
import com.tormedex.bean.MonthlyBagInfoBean;
import com.tormedex.bean.PublicResBean;
import com.tormedex.net.BookInfoRequester;

import java.util.List;

/** The books of a monthly package (extra categoryIdFlag), all on one page. */
public class MonthlyPayBooksActivity extends BookListActivity {
    public static final String categoryIdFlag = "categoryId";

    @Override
    protected void initData() {
        // Runs after super.initData, so this fixed title replaces the one from the intent.
        super.initData();
        titleText.setText("包月书籍");
    }

    @Override
    protected BaseAdapter createAdapter() {
        // The adapter is given rows itself, and showRows then fills that same list.
        return new BookStoreTopAdapter(this, rows);
    }

    @Override
    protected PublicResBean request(int page) throws Exception {
        return BookInfoRequester.getInstance(this).getMonthlyBooks(getIntent().getStringExtra(categoryIdFlag));
    }

    @Override
    protected List rowsOf(PublicResBean answer) {
        return ((MonthlyBagInfoBean) answer).monthlyBookList;
    }

    @Override
    protected void show(List books, boolean first) {
        showRows(books, first);
    }
}
