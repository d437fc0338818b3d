/*
 * Changes the base list only for MORE_TYPE; every other type uses the base request, rows and
 * adapter unchanged. For MORE_TYPE it swaps the list for a grid with its own adapter. It builds
 * the rows itself on the worker thread in request, keeps them in moreItems, and hands them back in
 * rowsOf once the answer's status has passed.
 */
package com.tormedex.activity;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.tormedex.adapter.ClassifyMoreAdapter;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.BookListByTypeResBeanInfo;
import com.tormedex.bean.ClassificationTypeResBeanInfoNew;
import com.tormedex.bean.ClassifyRecomBeanInfo;
import com.tormedex.bean.PublicResBean;
import com.tormedex.net.BookInfoRequester;

import java.util.ArrayList;
import java.util.List;

/**
 * A category's books (CATEGORY_TYPE with its id), the free books (FREE_HOT_TYPE), or 更多 (MORE_TYPE with
 * a group's name): every category of the group with its cover and first books, in a waterfall.
 */
public class BookstoreClassifyActivity extends BookListActivity {
    public static final String FREE_HOT_TYPE = "free";
    public static final String CATEGORY_TYPE = "type";
    public static final String MORE_TYPE = "more";
    /**
     * Rows that request builds for MORE_TYPE, read back by rowsOf after the task completes.
     */
    private List moreItems;

    public static void launch(Activity activity, String type) {
        start(activity, BookstoreClassifyActivity.class, type, "", null);
    }

    public static void launch(Activity activity, String type, String id, String title) {
        start(activity, BookstoreClassifyActivity.class, type, id, title);
    }

    @Override
    protected BaseAdapter createAdapter() {
        if (!MORE_TYPE.equals(type)) {
            return super.createAdapter();
        }
        ClassifyMoreAdapter more = new ClassifyMoreAdapter(this);
        GridView grid = (GridView) findViewById(R.id.gridview_more);
        grid.setNumColumns(more.getColumnCount());
        grid.setAdapter(more);
        grid.setVisibility(View.VISIBLE);
        // The grid takes the list's place and the list is hidden, so the hidden list's load-more
        // footer can't be reached.
        listView.setVisibility(View.GONE);
        return more;
    }

    @Override
    protected PublicResBean request(int page) throws Exception {
        if (!MORE_TYPE.equals(type)) {
            return super.request(page);
        }
        BookInfoRequester requester = BookInfoRequester.getInstance(this);
        // The category tree is returned as the page's answer, so its status decides whether the
        // load succeeds. Here id holds the group's name.
        ClassificationTypeResBeanInfoNew info = requester.getClassificationTypeInfo();
        List items = new ArrayList();
        List<ClassificationTypeResBeanInfoNew.ClassificationTypeResBeanNew> group = info.getClassificationTypeResBeanNew(id);
        // A null group gives no rows.
        for (int i = 0; group != null && i < group.size(); i++) {
            ClassifyRecomBeanInfo.ClassifyRecomItemBean item = new ClassifyRecomBeanInfo.ClassifyRecomItemBean();
            item.id = group.get(i).id;
            item.typeName = group.get(i).typeName;
            // Makes one request per category for its first 3 books. An exception in any of these
            // requests fails the whole load, since load's worker catches it and returns null.
            List<BookListByTypeResBeanInfo.BookListByTypeResBean> books = requester.getBookList(CATEGORY_TYPE, item.id, "1", "3").bookList;
            StringBuilder names = new StringBuilder();
            for (int j = 0; books != null && j < books.size(); j++) {
                // Names are joined with 、, so books A, B and C give A、B、C. The cover is the first
                // non-null cover among the books.
                names.append(j > 0 ? "、" : "").append(books.get(j).getBookName());
                item.showImg = item.showImg == null ? books.get(j).getCoverWap() : item.showImg;
            }
            item.bookNames = names.toString();
            items.add(item);
        }
        moreItems = items;
        return info;
    }

    @Override
    protected List rowsOf(PublicResBean answer) {
        return MORE_TYPE.equals(type) ? moreItems : super.rowsOf(answer);
    }

    @Override
    protected void show(List books, boolean first) {
        if (MORE_TYPE.equals(type)) {
            ((ClassifyMoreAdapter) adapter).setData(books, first);
        } else {
            super.show(books, first);
        }
    }
}
