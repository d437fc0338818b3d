package com.tormedex.detail;

import static com.tormedex.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tormedex.activity.BookDetailActivity;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.BookInfoResBeanInfo;
import com.tormedex.net.BookInfoRequester;
import com.tormedex.net.ServerUrls;
import com.tormedex.reader.core.ReaderDoc;
import com.tormedex.utils.BookCatelogUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

/**
 * The book ids and the expected texts are what the local BookServer serves for books 1001 to 1003.
 */
@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {
    private Application app;

    @Before
    public void setUp() {
        // Every test begins with the app pointed at the local server.
        app = prepare();
    }

    private BookDetailActivity open(String bookId) {
        BookDetailActivity a = launch(new Intent(app, BookDetailActivity.class).putExtra("bookId", bookId));
        // Waits up to 10 s until either the details or the retry panel shows, and fails otherwise.
        assertTrue(waitUntil(() -> a.findViewById(R.id.scroll_detail).getVisibility() == View.VISIBLE
                || a.findViewById(R.id.linear_load_retry).getVisibility() == View.VISIBLE, 10000));
        return a;
    }

    @Test
    public void showsTheBookFromTheServer() {
        BookDetailActivity a = open("1001");
        for (String s : new String[] {"青岚剑歌", "作者: 林听雨", "完本", "查看全部目录", "竹影", "剑意写得很干净，期待下山以后的故事。"}) {
            assertTrue(s, shows(a, s));
        }
        LinearLayout chapters = a.findViewById(R.id.linear_chapters);
        // Four entries; the fourth (index 3) opens the full chapter list.
        assertEquals(4, chapters.getChildCount());
        chapters.getChildAt(3).performClick();
        ListView all = a.findViewById(R.id.listview_all_chapters);
        assertEquals(View.VISIBLE, all.getVisibility());
        assertEquals(4, all.getAdapter().getCount());
        // Back closes the full list first instead of leaving the screen.
        a.onBackPressed();
        assertEquals(View.GONE, all.getVisibility());
    }

    @Test
    public void addToShelfStoresTheBookAndItsChapters() {
        BookDetailActivity a = open("1002");
        Button add = a.findViewById(R.id.button_add_shelf);
        add.performClick();
        assertEquals("1002", BookCatelogUtil.getShelfBooks(app).get(0).bookid);
        assertEquals(3, BookCatelogUtil.getCatelogList(app, "1002").size());
        assertEquals("已在书架", add.getText().toString());
        assertFalse(add.isEnabled());
        // A new screen for the same book shows it is already on the shelf.
        assertEquals("已在书架", ((Button) open("1002").findViewById(R.id.button_add_shelf)).getText().toString());
    }

    @Test
    public void readOpensTheReaderAtTheFirstChapter() {
        BookDetailActivity a = open("1001");
        a.findViewById(R.id.button_read).performClick();
        Intent[] started = new Intent[1];
        assertTrue(waitUntil(() -> (started[0] = nextStarted()) != null, 10000));
        assertEquals("com.tormedex.activity.reader.ReaderActivity", started[0].getComponent().getClassName());
        ReaderDoc doc = (ReaderDoc) started[0].getSerializableExtra("docInfo");
        assertEquals("1001", doc.bookId);
        assertEquals("1", doc.chapterId);
        assertTrue(BookCatelogUtil.getCatelog(app, "1001", "1").isAvailable());
        // Reading alone does not add the book to the shelf.
        assertTrue(BookCatelogUtil.getShelfBooks(app).isEmpty());
    }

    @Test
    public void aPaidChapterIsRefusedWithTheReason() {
        BookDetailActivity a = open("1001");
        ((LinearLayout) a.findViewById(R.id.linear_chapters)).getChildAt(2).performClick();
        assertTrue(waitUntil(() -> ShadowToast.getLatestToast() != null, 10000));
        assertEquals("未能连接支付服务，操作未完成", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        assertFalse(BookCatelogUtil.getCatelog(app, "1001", "3").isAvailable());
    }

    @Test
    public void aLoadingDialogPostedAsTheScreenGoesAwayIsSkipped() throws Exception {
        ActivityController<BookDetailActivity> screen = Robolectric.buildActivity(BookDetailActivity.class,
                new Intent(app, BookDetailActivity.class).putExtra("bookId", "1001")).setup();
        // showDialog is called off the main thread, and the screen is destroyed before the looper
        // runs what it posted. The test passes if idling then throws nothing.
        Thread loader = new Thread(screen.get()::showDialog);
        loader.start();
        loader.join();
        screen.pause().stop().destroy();
        idle(100);
    }

    @Test
    public void offlineShowsRetryThenLoads() throws Exception {
        // Fetches the bean while the server is still reachable.
        BookInfoResBeanInfo.BookInfoResBean bean = BookInfoRequester.getInstance(app).requestBookInfo("1003", 1).getBookInfoBean();
        int closed;
        // The socket is closed at once, leaving a port nothing listens on, so connections to it
        // are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        ServerUrls.setServerIp(app, "127.0.0.1:" + closed);
        // With a bookInfoBean extra the screen shows the book without reaching the server.
        assertTrue(shows(launch(new Intent(app, BookDetailActivity.class).putExtra("bookInfoBean", bean)), "长街灯火"));
        BookDetailActivity a = open("1003");
        assertEquals(View.VISIBLE, a.findViewById(R.id.linear_load_retry).getVisibility());
        assertTrue(shows(a, "重新加载"));
        // Points the app back at the running server before the retry.
        prepare();
        a.findViewById(R.id.button_online_error_retry).performClick();
        assertTrue(waitUntil(() -> shows(a, "长街灯火"), 10000));
        assertEquals(View.GONE, a.findViewById(R.id.linear_load_retry).getVisibility());
    }
}
