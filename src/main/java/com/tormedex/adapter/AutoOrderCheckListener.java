/*
 * Turns a list row's check toggle into a stored auto-order setting for that row's book, saved
 * right away with the adapter's context.
 */
package com.tormedex.adapter;

import com.tormedex.bean.BookInfo;
import com.tormedex.utils.BookCatelogUtil;
import com.tormedex.view.simpleCheck.SimpleListCheck;

/**
 * 自动续订开关: 勾选存 payRemind 2(自动订购), 取消存 1(每次提示).
 */
class AutoOrderCheckListener implements SimpleListCheck.OnChangeListener {
    private final AutoOrderAdapter adapter;
    private final BookInfo item;

    AutoOrderCheckListener(AutoOrderAdapter adapter, BookInfo item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onChange(SimpleListCheck view, boolean checked) {
        // A row without a book ignores the toggle.
        if (item != null) {
            item.payRemind = checked ? 2 : 1;
            BookCatelogUtil.updateBook(adapter.context, item);
        }
    }
}
