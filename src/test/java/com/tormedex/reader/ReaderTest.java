package com.tormedex.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.tormedex.TestSupport;
import com.tormedex.activity.reader.ReaderActivity;
import com.tormedex.activity.reader.ReaderUtils;
import com.tormedex.activity.reader.ReaderView;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.BookInfoResBeanInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.net.BookInfoRequester;
import com.tormedex.service.BookChapterService;
import com.tormedex.utils.BookCatelogUtil;
import com.tormedex.utils.SettingsUtils;
import com.tormedex.activity.reader.ReaderReadRemindDialog;
import com.tormedex.service.ChapterOrderRequest;
import com.tormedex.service.PerpareDataService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {
    private Application app;

    @Before
    public void setUp() {
        app = TestSupport.prepare();
    }

    private BookInfo addFromServer(String bookId) throws Exception {
        BookInfoResBeanInfo.BookInfoResBean bean = BookInfoRequester.getInstance(app).requestBookInfo(bookId, 1).getBookInfoBean();
        BookChapterService.addBookWithChapters(app, bean.getBookChapterBeanList(), bean.getBookDetailInfoResBean(), true,
                bean.getBookChapterBeanList().get(0));
        return BookCatelogUtil.getBookInfo(app, bookId);
    }

    private ActivityController<ReaderActivity> open(CatelogInfo chapter, long offset) {
        assertTrue(ReaderUtils.openBook(Robolectric.setupActivity(Activity.class), chapter, offset));
        Intent intent = TestSupport.nextStarted();
        ActivityController<ReaderActivity> c = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
        TestSupport.waitUntil(() -> c.get().mService != null, 3000);
        TestSupport.idle(200);
        return c;
    }

    private static void tap(View v, float xFraction) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() * xFraction, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The chapter as the service downloads it from the server stand-in. */
    private CatelogInfo download(String bookId, String chapterId) {
        BookInfo book = BookCatelogUtil.getBookInfo(app, bookId);
        PerpareDataService service = Robolectric.setupService(PerpareDataService.class);
        service.requestChapter(book, BookCatelogUtil.getCatelog(app, bookId, chapterId), new ChapterOrderRequest("3", book),
                new PerpareDataService.ChapterLoadListener(2, service));
        assertTrue(TestSupport.waitUntil(() -> BookCatelogUtil.getCatelog(app, bookId, chapterId).isAvailable(), 5000));
        return BookCatelogUtil.getCatelog(app, bookId, chapterId);
    }

    private static String page(ReaderActivity reader) {
        return reader.getReader().getPageText(200);
    }

    @Test
    public void opensADownloadedChapterAtItsFirstPage() throws Exception {
        addFromServer("1001");
        ReaderActivity reader = open(download("1001", "1"), 0).get();
        assertTrue(page(reader), page(reader).startsWith("第一章 山门初雪 青岚山下了今冬第一场雪"));
        assertTrue(TestSupport.latestDialog() instanceof ReaderReadRemindDialog);
        BookInfo book = BookCatelogUtil.getBookInfo(app, "1001");
        assertEquals("1", book.currentCatelogId);
        assertEquals(1, book.hasRead);
    }

    @Test
    public void turnsForwardIntoTheNextChapterLoadedThroughTheService() throws Exception {
        addFromServer("1001");
        ReaderActivity reader = open(download("1001", "1"), 0).get();
        tap(reader.getReader(), 0.9f);
        assertTrue(TestSupport.waitUntil(() -> page(reader).startsWith("第二章 木剑三千"), 5000));
        assertEquals("2", BookCatelogUtil.getBookInfo(app, "1001").currentCatelogId);
        assertTrue(BookCatelogUtil.getCatelog(app, "1001", "2").isAvailable());
    }
}
