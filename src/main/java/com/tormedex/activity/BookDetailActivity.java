/*
 * Shows one book's detail with its first chapters and comments, and lets the user add the book to
 * the shelf or read it. initData either shows a bean from the intent or starts BookDetailTask,
 * whose success path ends in show. show sets detail, chapters and bookId, which the shelf and read
 * actions depend on. Reading asks the bound service for the chapter through requestChapter and
 * opens the reader only when the callback reports success.
 */
package com.tormedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tormedex.AbsLoadActivity;
import com.tormedex.activity.reader.AbsACallback;
import com.tormedex.adapter.ChapterAdapter;
import com.tormedex.adapter.ChapterAdapter2;
import com.tormedex.adapter.CommentAdapter;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.BookInfoResBeanInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.net.AsyncLoadTask;
import com.tormedex.net.BookInfoRequester;
import com.tormedex.service.BookChapterService;
import com.tormedex.service.ChapterOrderRequest;
import com.tormedex.utils.BookCatelogUtil;
import com.tormedex.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍详情: 封面、书名、作者、状态、简介、前几章(更多: 全部目录)、评论; 加入书架, 阅读.
 * extra "bookId" 时向服务端请求详情, extra "bookInfoBean" 时直接显示.
 */
public class BookDetailActivity extends AbsLoadActivity implements View.OnClickListener {
    public static final int ACTIONTYPE_FROM_BOOKSTOREHOMEFRAGMENT = 1;
    /** 详情页显示的章节数. */
    private static final int FIRST_CHAPTERS = 3;

    /**
     * Comes from the intent or from the shown detail. The retry button reuses it.
     */
    private String bookId;
    /**
     * Null until show runs. read checks it before doing anything.
     */
    private BookInfoResBeanInfo.BookDetailInfoResBean detail;
    /**
     * Raw list of BookInfoResBeanInfo.ChapterInfo, which is not null after show. Its positions
     * match the rows of the full catalogue list.
     */
    private List chapters;
    private View scrollDetail, linearLoadRetry, relativeProgressBar;
    private ImageView imageviewCover;
    private TextView textviewName, textviewAuthor, textviewStatus, textviewIntroduction;
    private Button buttonAddShelf, buttonRead;
    private LinearLayout linearChapters, linearComments;
    private ListView listviewAllChapters;
    /**
     * Backs the full catalogue list that covers the detail when the "more" row is tapped.
     */
    private ChapterAdapter2 allChapterAdapter;

    /**
     * Only bookId goes into the intent, so the screen always takes the request path in initData.
     */
    public static void launch(Activity activity, int actionType, String from, String ver, String bookId, String extra) {
        Intent intent = new Intent(activity, BookDetailActivity.class);
        intent.putExtra("bookId", bookId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_book_detail);
    }

    @Override
    protected void initView() {
        scrollDetail = findViewById(R.id.scroll_detail);
        linearLoadRetry = findViewById(R.id.linear_load_retry);
        relativeProgressBar = findViewById(R.id.relative_progressBar);
        imageviewCover = (ImageView) findViewById(R.id.imageview_cover);
        textviewName = (TextView) findViewById(R.id.textview_book_name);
        textviewAuthor = (TextView) findViewById(R.id.textview_book_author);
        textviewStatus = (TextView) findViewById(R.id.textview_book_status);
        textviewIntroduction = (TextView) findViewById(R.id.textview_book_introduction);
        buttonAddShelf = (Button) findViewById(R.id.button_add_shelf);
        buttonRead = (Button) findViewById(R.id.button_read);
        linearChapters = (LinearLayout) findViewById(R.id.linear_chapters);
        linearComments = (LinearLayout) findViewById(R.id.linear_comments);
        listviewAllChapters = (ListView) findViewById(R.id.listview_all_chapters);
        allChapterAdapter = new ChapterAdapter2(this);
        listviewAllChapters.setAdapter(allChapterAdapter);
    }

    @Override
    protected void initData() {
        // A passed bean is shown at once with no request. show then takes bookId from the bean's
        // detail.
        BookInfoResBeanInfo.BookInfoResBean bean = (BookInfoResBeanInfo.BookInfoResBean) getIntent().getSerializableExtra("bookInfoBean");
        if (bean != null) {
            show(bean);
        } else {
            bookId = getIntent().getStringExtra("bookId");
            new BookDetailTask().executeNew(bookId);
        }
    }

    @Override
    protected void setListener() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.button_online_error_retry).setOnClickListener(this);
        buttonAddShelf.setOnClickListener(this);
        buttonRead.setOnClickListener(this);
        listviewAllChapters.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index chapters directly, because show filled allChapterAdapter from
                // the same list.
                read((BookInfoResBeanInfo.ChapterInfo) chapters.get(position));
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            onBackPressed();
        } else if (id == R.id.button_online_error_retry) {
            new BookDetailTask().executeNew(bookId);
        } else if (id == R.id.button_add_shelf) {
            // The button is disabled right after, so a second tap cannot add the book again.
            BookChapterService.addBookWithChapters(this, chapters, detail, false, null);
            showOnShelf();
            ToastMsg("加入书架成功");
        } else if (id == R.id.button_read) {
            // With a null chapter, read uses the last-read chapter, or else the first.
            read(null);
        }
    }

    @Override
    public void onBackPressed() {
        // The full catalogue sits over the detail, so back hides it first instead of leaving the
        // screen.
        if (listviewAllChapters.getVisibility() == View.VISIBLE) {
            listviewAllChapters.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    private void show(BookInfoResBeanInfo.BookInfoResBean bean) {
        detail = bean.getBookDetailInfoResBean();
        // A null chapter list becomes empty, so the size checks below and read's isEmpty guard
        // work.
        chapters = bean.getBookChapterBeanList() != null ? bean.getBookChapterBeanList() : new ArrayList();
        bookId = detail.bookid;
        ImageLoader.getInstance().displayImage(detail.coverurl, imageviewCover);
        textviewName.setText(detail.bookname);
        textviewAuthor.setText("作者: " + detail.author);
        // Status codes 1, 2 and 4 get labels; any other code leaves the field empty.
        textviewStatus.setText("1".equals(detail.status) ? "完本" : "2".equals(detail.status) ? "连载" : "4".equals(detail.status) ? "限免" : "");
        textviewIntroduction.setText(detail.introduction);

        // At most FIRST_CHAPTERS rows are copied. For example, 10 chapters give 3 rows plus a
        // "more" row, and 2 chapters give 2 rows and no marker. Copying keeps the marker out of
        // chapters itself.
        List first = new ArrayList(chapters.subList(0, Math.min(FIRST_CHAPTERS, chapters.size())));
        if (chapters.size() > FIRST_CHAPTERS) {
            BookInfoResBeanInfo.ChapterInfo more = new BookInfoResBeanInfo.ChapterInfo();
            more.loadMore = true;
            first.add(more);
        }
        ChapterAdapter chapterAdapter = new ChapterAdapter(this);
        chapterAdapter.setItems(first, true);
        fill(linearChapters, chapterAdapter);
        CommentAdapter commentAdapter = new CommentAdapter(this);
        commentAdapter.setComments(bean.commentList, true);
        fill(linearComments, commentAdapter);
        allChapterAdapter.setChapters(chapters, true);

        BookInfo book = BookCatelogUtil.getBookInfo(this, bookId);
        // Only isAddBook 2 counts as shelved here. read stores a book it adds itself with 1, so
        // the add button stays enabled for such a book.
        if (book != null && book.isAddBook == 2) {
            showOnShelf();
        }
        // The detail appears only after every view is filled, and any retry panel left from an
        // earlier failure is hidden.
        scrollDetail.setVisibility(View.VISIBLE);
        linearLoadRetry.setVisibility(View.GONE);
    }

    /** 列表放在 ScrollView 里, 逐行加入; 章节行点击阅读该章, "更多"行打开全部目录. */
    private void fill(LinearLayout layout, final BaseAdapter adapter) {
        // Rows are rebuilt each time, so calling show again does not duplicate them.
        layout.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built with a null convertView, so no view is recycled.
            View row = adapter.getView(i, null, layout);
            final Object item = adapter.getItem(i);
            // Only chapter rows get a click listener; comment rows get none.
            if (item instanceof BookInfoResBeanInfo.ChapterInfo) {
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (((BookInfoResBeanInfo.ChapterInfo) item).isLoadMore()) {
                            listviewAllChapters.setVisibility(View.VISIBLE);
                        } else {
                            read((BookInfoResBeanInfo.ChapterInfo) item);
                        }
                    }
                });
            }
            layout.addView(row);
        }
    }

    private void showOnShelf() {
        buttonAddShelf.setText("已在书架");
        buttonAddShelf.setEnabled(false);
    }

    /**
     * 阅读: 给定章节, 或书的当前章节, 或第一章. 未入库的书先入库(不加入书架), 再由 service 加载章节(收费章节走订购), 成功后打开阅读页.
     */
    private void read(BookInfoResBeanInfo.ChapterInfo chapter) {
        // Nothing happens before a detail is shown, for a book with no chapters, or while the
        // service is unbound.
        if (detail == null || chapters.isEmpty() || mService == null) {
            return;
        }
        BookInfo book = BookCatelogUtil.getBookInfo(this, bookId);
        // A book missing from the local catalogue is stored with isAddBook 1 and read back, so the
        // request below gets the stored record.
        if (book == null) {
            BookInfo recent = BookChapterService.addBookWithChapters(this, chapters, detail, false, null);
            recent.isAddBook = 1;
            BookCatelogUtil.updateBook(this, recent);
            book = BookCatelogUtil.getBookInfo(this, bookId);
        }
        CatelogInfo info = chapter != null ? BookCatelogUtil.getCatelog(this, bookId, chapter.catelogid)
                : BookCatelogUtil.getLastReadCatelog(this, bookId);
        // If neither lookup finds a chapter, the first chapter in the list is used.
        if (info == null) {
            info = BookCatelogUtil.getCatelog(this, bookId, ((BookInfoResBeanInfo.ChapterInfo) chapters.get(0)).catelogid);
        }
        final CatelogInfo loadInfo = info;
        toLoadChapter(loadInfo);
        showDialog();
        mService.requestChapter(book, loadInfo, new ChapterOrderRequest("3", book), new AbsACallback(this, 2) {
            @Override
            protected void onCallbackStateOK(Message msg) {
                dissMissDialog();
                // The entry is read again instead of reusing loadInfo, so the reader gets the
                // record as stored after the load.
                intoReader(BookCatelogUtil.getCatelog(BookDetailActivity.this, loadInfo.bookid, loadInfo.catelogid));
            }

            @Override
            protected void onCallbackStateFail(Message msg) {
                dissMissDialog();
                // The dialog is closed first, then the base callback handles the failure.
                super.onCallbackStateFail(msg);
            }
        });
    }

    class BookDetailTask extends AsyncLoadTask<String, Void, BookInfoResBeanInfo> {
        BookDetailTask() {
            super(BookDetailActivity.this, false, true, relativeProgressBar, true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides any retry panel from an earlier failure while the new request runs.
            linearLoadRetry.setVisibility(View.GONE);
        }

        @Override
        protected BookInfoResBeanInfo doInBackground(String... params) {
            try {
                BookInfo book = BookCatelogUtil.getBookInfo(activity, params[0]);
                // A book not stored yet is requested with 1 as the default-book value; a stored
                // book sends its own isdefautbook.
                return BookInfoRequester.getInstance(activity).requestBookInfo(params[0], book == null ? 1 : book.isdefautbook);
            } catch (Exception e) {
                LogUtil.logException(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(BookInfoResBeanInfo result) {
            super.onPostExecute(result);
            // Success needs a result, a public bean with status "0" and a book bean. Anything else
            // shows the retry panel.
            if (result != null && result.getPublicBean() != null && "0".equals(result.getPublicBean().getStatus())
                    && result.getBookInfoBean() != null) {
                show(result.getBookInfoBean());
            } else {
                linearLoadRetry.setVisibility(View.VISIBLE);
                // A null result, which comes from an exception in doInBackground, shows only the
                // retry panel. A failed response also shows a toast.
                if (result != null) {
                    ToastMsg(getString(R.string.request_data_failed));
                }
            }
        }
    }
}
