/*
 * Reads a ReaderDoc from the intent, marks it online unless the book's bookfrom is 2, swaps an
 * .epub path for its plain-text copy, and loads the doc into the ReaderView. After each load or
 * jump, onPageChanged writes the position to the book and chapter records. Online chapters that
 * are not yet downloaded are requested from mService, with the static
 * ChapterTaskUtil.isRecursionChapterOk flag allowing one request at a time; local books move by
 * byte offset within one file. Menu panels go into layout_panel and are cleared whenever the menu
 * opens or closes. Reading time is added up between onResume and onPause.
 */
package com.tormedex.activity.reader;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iss.view.common.ToastUtil;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.BookAddBeanInfo;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.net.AsyncLoadTask;
import com.tormedex.net.BookInfoRequester;
import com.tormedex.reader.core.ReaderDoc;
import com.tormedex.service.ChapterOrderRequest;
import com.tormedex.utils.BookCatelogUtil;
import com.tormedex.utils.SettingsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The reader: shows the chapter of "docInfo" in pages, moves between chapters at their ends, keeps the
 * reading position in the book's record, and opens its menu (catalogue, progress, settings, bookmark).
 */
public class ReaderActivity extends AbsScreenControlActivity implements View.OnClickListener {
    ReaderDoc doc;
    ReaderView reader;
    int style;
    private View layout_menu;
    private RelativeLayout layout_panel;
    private TextView textview_title;
    private RecommendBookDialog recommendDialog;
    /**
     * Path of the font last applied; applyFont compares against it so the typeface is rebuilt only
     * when the setting changes.
     */
    private String fontPath = "";
    /**
     * Set on each resume and used by onPause to measure the time spent in this session.
     */
    private long resumeTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ac_reader);
    }

    @Override
    protected void initView() {
        reader = (ReaderView) findViewById(R.id.readerView);
        layout_menu = findViewById(R.id.layout_menu);
        layout_panel = (RelativeLayout) findViewById(R.id.layout_panel);
        textview_title = (TextView) findViewById(R.id.textview_title);
    }

    @Override
    protected void initData() {
        SettingsUtils settings = SettingsUtils.getInstance(this);
        style = settings.getReaderStyle();
        reader.setStyle(style);
        // The stored index is clamped into FONT_SIZES: with 5 sizes, 99 becomes 4 and -1 becomes
        // 0.
        int index = Math.max(0, Math.min(SettingsUtils.FONT_SIZES.length - 1, settings.getFontSizeIndex()));
        // Sizes are scaled by the display density to get pixels.
        reader.paint.setTextSize(SettingsUtils.FONT_SIZES[index] * getResources().getDisplayMetrics().density);
        reader.animType = settings.getAnimType();
        // The font is applied before the document loads.
        applyFont();
        open(getIntent());
        if (settings.isFirstReaderRemind()) {
            new ReaderReadRemindDialog(this).show();
        }
    }

    @Override
    protected void setListener() {
        // The progress and setting ids fall into onClick's last branch, which opens a panel.
        for (int id : new int[]{R.id.textview_back, R.id.textview_mark, R.id.view_menu_blank, R.id.textview_catelog,
                R.id.textview_progress, R.id.textview_setting}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    private void open(Intent intent) {
        // The intent must carry "docInfo", and the book's record must exist, because its bookfrom
        // is read without a null check.
        doc = (ReaderDoc) intent.getSerializableExtra("docInfo");
        doc.isOnline = 2 != BookCatelogUtil.getBookInfo(this, doc.bookId).bookfrom;
        // A non-.epub path is returned unchanged.
        doc.path = EpubText.textPath(this, doc.path);
        textview_title.setText(doc.bookName);
        reader.loadDocument(doc);
        // Writes the opening position right away, so the book is recorded as read.
        onPageChanged();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the new document.
        setIntent(intent);
        closeMenu(false);
        open(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up a font chosen in the font screen while this screen was in the background.
        applyFont();
        resumeTime = System.currentTimeMillis();
    }

    /** The time spent reading adds up in the setting the personal centre's read-time bar shows. */
    @Override
    protected void onPause() {
        super.onPause();
        SettingsUtils settings = SettingsUtils.getInstance(this);
        // Adds this session's time: a stored 60000 plus 30000 ms between resume and pause saves
        // 90000.
        settings.putLong("user.read.time", settings.getReadTime() + System.currentTimeMillis() - resumeTime);
    }

    @Override
    protected void onDestroy() {
        // Stops the page-turn chain so it no longer acts on this activity.
        ReaderAutoMode.getIns(this).stopAutoMode();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open menu first and leaves the reader only when the menu is hidden.
        if (layout_menu.getVisibility() == View.VISIBLE) {
            closeMenu(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.textview_back) {
            finish();
        } else if (id == R.id.view_menu_blank) {
            closeMenu(true);
        } else if (id == R.id.textview_mark) {
            addBookMark();
        } else if (id == R.id.textview_catelog) {
            closeMenu(false);
            startActivity(new Intent(this, ReaderCatelogActivity.class).putExtra("docInfo", doc));
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        } else {
            // The progress id opens the progress panel; any other id reaching here, which is the
            // setting id, opens the settings panel.
            ViewGroup panel = id == R.id.textview_progress ? new ReaderProgressView(this) : new ReaderSettingView(this, layout_panel);
            panel.getChildAt(0).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Only one panel is shown at a time.
            layout_panel.removeAllViews();
            layout_panel.addView(panel, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /** Keeps the position: BookInfo.currentCatelogId (and hasRead, time) and the chapter's currentPos. */
    void onPageChanged() {
        doc.offset = reader.getPosition();
        doc.percent = reader.getPercent() * 100;
        // A BookInfo with only these fields set is passed to updateBook, so only they are meant to
        // change.
        BookInfo book = new BookInfo();
        book.bookid = doc.bookId;
        book.currentCatelogId = doc.chapterId;
        book.hasRead = 1;
        book.time = String.valueOf(System.currentTimeMillis());
        BookCatelogUtil.updateBook(this, book);
        CatelogInfo chapter = new CatelogInfo(doc.bookId, doc.chapterId);
        // The chapter's currentPos is the reader's offset within its file.
        chapter.currentPos = doc.offset;
        BookCatelogUtil.updateCatelog(this, chapter);
    }

    /** The next (or previous) chapter at a chapter's end; past the last one, the recommendations. */
    void onChapterEnd(boolean forward) {
        CatelogInfo next = forward ? BookCatelogUtil.getNextCatelog(this, doc.bookId, doc.chapterId)
                : BookCatelogUtil.getPreCatelog(this, doc.bookId, doc.chapterId);
        if (next != null) {
            // Moving forward opens the next chapter at its start, and moving back opens the
            // previous one at its last page; "1" and "2" name the action in the order request.
            openChapter(next, forward ? 0f : -1f, forward ? "1" : "2");
        } else if (!forward) {
            ToastUtil.show(this, "已经是第一章", Toast.LENGTH_SHORT);
        } else {
            // After the last chapter, auto-read stops so it does not keep reaching the end.
            ReaderAutoMode.getIns(this).stopAutoMode();
            showRecommend();
        }
    }

    /** Shows the chapter at the fraction of its text (-1: its last page), loading it first when it is not downloaded. */
    void openChapter(final CatelogInfo chapter, final float fraction, String readAction) {
        // Local books and chapters already downloaded show at once, without a request.
        if (!doc.isOnline || chapter.isAvailable()) {
            show(chapter, fraction);
            return;
        }
        // With no service, or with a request already pending, the call is ignored.
        if (mService == null || !ChapterTaskUtil.isRecursionChapterOk) {
            return;
        }
        // Cleared before the request and set again on both success and failure, so that one
        // failure does not block later requests.
        ChapterTaskUtil.isRecursionChapterOk = false;
        BookInfo book = BookCatelogUtil.getBookInfo(this, doc.bookId);
        mService.requestChapter(book, chapter, new ChapterOrderRequest(readAction, book), new AbsACallback(this, 2) {
            @Override
            protected void onCallbackStateOK(Message msg) {
                ChapterTaskUtil.isRecursionChapterOk = true;
                // The stored row is read again, since the request may have stored the chapter's
                // path.
                CatelogInfo loaded = BookCatelogUtil.getCatelog(ReaderActivity.this, chapter.bookid, chapter.catelogid);
                show(loaded != null ? loaded : chapter, fraction);
            }

            @Override
            protected void onCallbackStateFail(Message msg) {
                ChapterTaskUtil.isRecursionChapterOk = true;
                super.onCallbackStateFail(msg);
            }
        });
    }

    private void show(CatelogInfo chapter, float fraction) {
        doc.chapterId = chapter.catelogid;
        doc.chapterName = chapter.catelogname;
        // Online chapters each have their own file; a local book keeps its single file and moves
        // by offset instead.
        if (doc.isOnline) {
            doc.path = chapter.path;
        }
        doc.offset = doc.isOnline ? 0 : ChapterTaskUtil.startOf(chapter);
        reader.loadDocument(doc);
        // A fraction below 0 shows the last page, above 0 jumps to that part of the chapter, and
        // exactly 0 keeps the offset set above.
        if (fraction < 0) {
            reader.toLastPage();
        } else if (fraction > 0) {
            reader.showFraction(fraction);
        }
        onPageChanged();
    }

    private void showRecommend() {
        // Local books, or a recommendation dialog already showing, only get the last-chapter
        // toast.
        if (!doc.isOnline || recommendDialog != null && recommendDialog.isShowing()) {
            ToastUtil.show(this, "已经是最后一章", Toast.LENGTH_SHORT);
            return;
        }
        new AsyncLoadTask<String, Void, BookAddBeanInfo>(this, false, true) {
            @Override
            protected BookAddBeanInfo doInBackground(String... params) {
                try {
                    return BookInfoRequester.getInstance(activity).getRecommendBooks(params[0]);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(BookAddBeanInfo bean) {
                super.onPostExecute(bean);
                // A result arriving after the activity is finishing is dropped.
                if (isFinishing()) {
                    return;
                }
                // Only a public status of "0" builds the dialog; a null result, a failed request
                // or any other status falls back to the toast.
                if (bean != null && bean.getPublicBean() != null && "0".equals(bean.getPublicBean().getStatus())) {
                    recommendDialog = new RecommendBookDialog(ReaderActivity.this, bean);
                } else {
                    ToastUtil.show(activity, "已经是最后一章", Toast.LENGTH_SHORT);
                }
            }
        }.executeNew(doc.bookId);
    }

    private void addBookMark() {
        BookMark mark = new BookMark();
        // Type 2 sets a saved bookmark apart from the type 1 catalogue rows.
        mark.type = 2;
        mark.bookId = doc.bookId;
        mark.bookName = doc.bookName;
        mark.chapterId = doc.chapterId;
        mark.chapterName = doc.chapterName;
        mark.path = doc.path;
        // The bookmark keeps the reader's current offset, which BookMarkAdapter passes back to
        // openBook.
        mark.startPos = reader.getPosition();
        mark.showText = reader.getPageText(40);
        CatelogInfo chapter = BookCatelogUtil.getCatelog(this, doc.bookId, doc.chapterId);
        // ispay is copied from the stored chapter, or left null when there is none.
        mark.ispay = chapter != null ? chapter.ispay : null;
        BookCatelogUtil.addBookMark(this, mark);
        ToastUtil.show(this, "书签添加成功", Toast.LENGTH_SHORT);
        closeMenu(true);
    }

    private void applyFont() {
        String path = SettingsUtils.getInstance(this).getString("reader.font", "");
        if (!path.equals(fontPath)) {
            fontPath = path;
            Typeface typeface = Typeface.DEFAULT;
            try {
                // A missing file, an empty setting or a file that fails to load all leave
                // Typeface.DEFAULT.
                if (path.length() > 0 && new File(path).exists()) {
                    typeface = Typeface.createFromFile(path);
                }
            } catch (RuntimeException e) {
                // a font file that does not load leaves the default
            }
            reader.setTypeface(typeface);
        }
    }

    public ReaderDoc getDoc() {
        return doc;
    }

    public ReaderView getReader() {
        return reader;
    }

    public void intoReaderTurnNext(CatelogInfo info) {
        CatelogInfo chapter = BookCatelogUtil.getCatelog(this, info.bookid, info.catelogid);
        // Shows the chapter at its start with no download check, preferring its stored row.
        show(chapter != null ? chapter : info, 0f);
    }

    /** A chapter of this book (a local book's, from the progress panel) opens here. */
    @Override
    public void intoReader(CatelogInfo info, long offset) {
        // A chapter of this book that is available shows in place; anything else is passed to the
        // superclass.
        if (info != null && doc != null && doc.bookId.equals(info.bookid) && info.isAvailable()) {
            show(info, 0f);
        } else {
            super.intoReader(info, offset);
        }
    }

    /** Moves to the fraction (0 to 1) of the book. */
    public void applyProgress(float fraction) {
        // Clamped so the arithmetic below stays inside the book.
        fraction = Math.max(0f, Math.min(1f, fraction));
        if (!doc.isOnline) {
            // A local book jumps by bytes: 0.5 of a 200000-byte file gives offset 100000.
            doc.offset = Math.round(fraction * reader.fileLength);
            reader.loadDocument(doc);
            onPageChanged();
            return;
        }
        ArrayList<CatelogInfo> list = BookCatelogUtil.getCatelogList(this, doc.bookId);
        if (list.isEmpty()) {
            return;
        }
        // Online, the fraction picks a chapter and a place inside it: with 10 chapters, 0.37 gives
        // index 3 at 0.7 of it. At 1.0 the index is capped to 9 and in becomes 1.0.
        int index = Math.min(list.size() - 1, (int) (fraction * list.size()));
        float in = fraction * list.size() - index;
        CatelogInfo chapter = list.get(index);
        // Within the current chapter the reader only scrolls; otherwise the chapter is opened, and
        // downloaded if needed, with action "3".
        if (chapter.catelogid.equals(doc.chapterId)) {
            reader.showFraction(in);
            onPageChanged();
        } else {
            openChapter(chapter, in, "3");
        }
    }

    public String getPercentStr(float fraction) {
        // 0.1234 gives "12.34%"; Locale.ROOT keeps the decimal point whatever the device locale.
        return String.format(Locale.ROOT, "%.2f%%", fraction * 100);
    }

    public void startAutoRead() {
        ReaderAutoMode.getIns(this).startAutoMode();
        ToastUtil.show(this, "自动阅读中，点击屏幕退出", Toast.LENGTH_SHORT);
    }

    /** Ends auto-read; false when it was not on. */
    boolean stopAutoRead() {
        if (!ReaderAutoMode.getIns(this).isAutoMode()) {
            return false;
        }
        ReaderAutoMode.getIns(this).stopAutoMode();
        ToastUtil.show(this, "已退出自动阅读", Toast.LENGTH_SHORT);
        return true;
    }

    void showMenu() {
        // The menu opens with no panel.
        layout_panel.removeAllViews();
        layout_menu.setVisibility(View.VISIBLE);
    }

    public void closeMenu(boolean anim) {
        layout_panel.removeAllViews();
        layout_menu.setVisibility(View.GONE);
    }

    /** After a jump from the menu: the new position is kept. */
    public void select() {
        onPageChanged();
    }

    /** May be called off the UI thread. */
    public void applyFontSize(final int px) {
        // The size is applied on the UI thread, since the view may only be changed there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reader.setTextSize(px);
            }
        });
    }

    public void applyStyle(int style) {
        this.style = style;
        // The style is also saved, so initData restores it next time.
        SettingsUtils.getInstance(this).setReaderStyle(style);
        reader.setStyle(style);
    }

    public void applyAnim() {
        reader.animType = SettingsUtils.getInstance(this).getAnimType();
    }
}
