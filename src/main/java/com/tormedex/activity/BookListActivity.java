/*
 * Drives a paged store list through four hooks that subclasses replace. createAdapter builds the
 * adapter once in initData, request fetches a page on a worker thread, rowsOf takes the rows out
 * of the answer, and show hands them to the adapter. load ties these together and keeps one task
 * at a time in task. It records the last page that arrived in page, so onLoadMore asks for the one
 * after it. An answer counts as a success only when its public bean has status "0"; a null answer
 * or any other status counts as a network failure.
 */
package com.tormedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iss.view.common.ToastUtil;
import com.iss.view.pulltorefresh.PullRefreshListView;
import com.tormedex.AbsSkinActivity;
import com.tormedex.adapter.BookListAdapter;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.BookListByTypeResBeanInfo;
import com.tormedex.bean.BookstoreSearchResultBeanInfo;
import com.tormedex.bean.PublicResBean;
import com.tormedex.net.AsyncLoadTask;
import com.tormedex.net.BookInfoRequester;
import com.tormedex.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of the store's books of one kind (extras "type" and "id", as the server's book list takes them),
 * PAGE_SIZE at a time: the foot of the list loads the next page until a page comes short. A row opens
 * the book's detail. The store screens built on it change the request, the adapter or both.
 */
public class BookListActivity extends AbsSkinActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        PullRefreshListView.ListViewListener {
    /** 完本: finished books. */
    public static final String ONESELFTYPE_ONE = "finish";
    public static final String RANK_TYPE = "rank";
    /**
     * Rows asked for per request. A page shorter than this ends paging: a page of 20 rows keeps
     * load-more on, while a page of 13 turns it off.
     */
    static final int PAGE_SIZE = 20;
    protected String type, id;
    protected TextView titleText;
    protected PullRefreshListView listView;
    protected BaseAdapter adapter;
    /** The rows, for the adapters that show a list they are given. */
    protected final List rows = new ArrayList();
    private LinearLayout retryView;
    private RelativeLayout progressView;
    /**
     * The last page that loaded successfully. A failed load leaves it unchanged, so the next
     * load-more asks for the same page again.
     */
    private int page;
    /**
     * The load in flight. It is cancelled before a new load starts and when the screen is
     * destroyed.
     */
    private AsyncLoadTask<Void, Void, PublicResBean> task;

    public static void launch(Activity activity, String id, String type) {
        start(activity, BookListActivity.class, type, id, null);
    }

    /**
     * Shared launcher for this screen and its subclasses; screen picks the class to start. With a
     * null title, the title is left for rowsOf to fill in when the answer names one.
     */
    static void start(Activity activity, Class<?> screen, String type, String id, String title) {
        activity.startActivity(new Intent(activity, screen).putExtra("type", type).putExtra("id", id).putExtra("title", title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_book_list);
    }

    @Override
    protected void initView() {
        titleText = (TextView) findViewById(R.id.title_text);
        listView = (PullRefreshListView) findViewById(R.id.listview_books);
        retryView = (LinearLayout) findViewById(R.id.linear_load_retry);
        progressView = (RelativeLayout) findViewById(R.id.relative_progressBar);
    }

    @Override
    protected void initData() {
        type = getIntent().getStringExtra("type");
        id = getIntent().getStringExtra("id");
        titleText.setText(getIntent().getStringExtra("title"));
        // createAdapter runs after type and id are read, because a subclass picks its adapter by
        // type. It must also run before setAdapter.
        adapter = createAdapter();
        // Only load-more at the foot of the list is used. Pull-to-refresh stays off, which is why
        // onRefresh is empty.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setAdapter(adapter);
        load(1);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.button_online_error_retry).setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setListViewListener(this);
    }

    protected BaseAdapter createAdapter() {
        return new BookListAdapter(this);
    }

    /** The answer for a page; runs on a worker thread. */
    protected PublicResBean request(int page) throws Exception {
        // Page numbers start at 1 and are sent as strings, with PAGE_SIZE as the count.
        return BookInfoRequester.getInstance(this).getBookList(type, id, String.valueOf(page), String.valueOf(PAGE_SIZE));
    }

    /** The rows of an answer (the title too, when it names one). */
    protected List rowsOf(PublicResBean answer) {
        // This cast holds only for answers of the default request, so subclasses with other answer
        // types override rowsOf.
        BookListByTypeResBeanInfo list = (BookListByTypeResBeanInfo) answer;
        if (!TextUtils.isEmpty(list.title)) {
            titleText.setText(list.title);
        }
        return list.bookList;
    }

    protected void show(List books, boolean first) {
        ((BookListAdapter) adapter).setBooks(books, first);
    }

    /** Shows the rows given to the adapter as rows. */
    final void showRows(List books, boolean first) {
        // The first page replaces the rows and later pages append; for example, page 2's 20 rows
        // go after page 1's 20.
        if (first) {
            rows.clear();
        }
        if (books != null) {
            rows.addAll(books);
        }
        adapter.notifyDataSetChanged();
    }

    final void load(final int page) {
        // Cancelling first keeps an older request's answer from landing after a newer one, such as
        // a retry started while a load-more is still running.
        if (task != null) {
            task.cancel(true);
        }
        retryView.setVisibility(View.GONE);
        task = new AsyncLoadTask<Void, Void, PublicResBean>(this, false, false, progressView, page == 1) {
            @Override
            protected PublicResBean doInBackground(Void... params) {
                try {
                    return request(page);
                } catch (Exception e) {
                    LogUtil.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(PublicResBean answer) {
                super.onPostExecute(answer);
                // Ends the footer's loading state on success and failure alike.
                listView.stopLoad();
                if (answer != null && answer.getPublicBean() != null && "0".equals(answer.getPublicBean().getStatus())) {
                    List books = rowsOf(answer);
                    show(books, page == 1);
                    BookListActivity.this.page = page;
                    // A null or short page means there are no more pages, so load-more is turned
                    // off.
                    if (books == null || books.size() < PAGE_SIZE) {
                        listView.setPullLoadEnable(false);
                    }
                } else {
                    ToastUtil.show(BookListActivity.this, R.string.net_work_notcool, Toast.LENGTH_SHORT);
                    // Only a failed first page shows the retry view, because later pages keep the
                    // rows already shown. The retry button calls load(1).
                    if (page == 1) {
                        retryView.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        task.executeNew();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.button_online_error_retry) {
            load(1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only search-result book rows open the detail screen; rows of any other type do nothing
        // when clicked.
        Object book = parent.getItemAtPosition(position);
        if (book instanceof BookstoreSearchResultBeanInfo.SearchBookBean) {
            BookDetailActivity.launch(this, BookDetailActivity.ACTIONTYPE_FROM_BOOKSTOREHOMEFRAGMENT, getClass().getSimpleName(), "2.1",
                    ((BookstoreSearchResultBeanInfo.SearchBookBean) book).getBookId(), "");
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last one that arrived, for example page 3 after pages 1 and
        // 2.
        load(page + 1);
    }

    @Override
    protected void onDestroy() {
        if (task != null) {
            task.cancel(true);
        }
        super.onDestroy();
    }
}
