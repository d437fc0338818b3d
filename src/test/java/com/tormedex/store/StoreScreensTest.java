/*
 * Opens the store's list screens from a bare host Activity and checks what each one shows. Each
 * launch lambda starts its screen from host; the test takes the started intent with nextStarted,
 * launches it through TestSupport and polls until the first expected text appears. Other tests
 * check a row's click target and that a refused connection shows the retry panel, which a retry
 * after prepare() hides. One test checks that MonthlyPayCategoryActivity keeps its cached groups
 * while its refresh runs and the list is laid out.
 */
package com.tormedex.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.tormedex.TestSupport;
import com.tormedex.activity.AcBookListActivity;
import com.tormedex.activity.ActivityTopicActivity;
import com.tormedex.activity.BookDetailActivity;
import com.tormedex.activity.BookListActivity;
import com.tormedex.activity.BookPartListActivity;
import com.tormedex.activity.BookstoreClassifyActivity;
import com.tormedex.activity.MonthlyPayBooksActivity;
import com.tormedex.activity.MonthlyPayCategoryActivity;
import com.tormedex.ak405780212.R;
import com.tormedex.net.ServerUrls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.List;
import java.util.function.Consumer;

/** The store screens the bookstore opens: each lists its books from the server, a row opens the book. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class StoreScreensTest {
    /**
     * A plain Activity built with setup() and used only as the context that the screens are
     * launched from.
     */
    private Activity host;

    @Before
    public void setUp() {
        TestSupport.prepare();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens the screen the way the app does and returns it once it shows first. */
    private Activity open(Consumer<Activity> launch, String first) {
        launch.accept(host);
        // launch must have started a screen from host. Its intent is taken off the queue and
        // launched in turn, so the screen's own creation and loading run.
        Activity screen = TestSupport.launch(TestSupport.nextStarted());
        assertTrue(first, TestSupport.waitUntil(() -> TestSupport.texts(screen).contains(first), 8000));
        return screen;
    }

    private void assertLists(Consumer<Activity> launch, String title, List<String> books, String notListed) {
        // The first expected book also serves as the text that open waits for, so the title and
        // the other books are checked only after the list has loaded.
        List<String> texts = TestSupport.texts(open(launch, books.get(0)));
        assertTrue(texts.toString(), texts.contains(title) && texts.containsAll(books));
        // notListed is a book from the same data that this screen must leave out, for example 青岚剑歌
        // in the free-hot list.
        assertFalse(texts.contains(notListed));
    }

    @Test
    public void eachScreenListsItsBooks() {
        assertLists(a -> BookstoreClassifyActivity.launch(a, BookstoreClassifyActivity.FREE_HOT_TYPE), "免费",
                List.of("星河旧梦", "雾港疑案", "大宋茶商", "山海小记"), "青岚剑歌");
        assertLists(a -> BookstoreClassifyActivity.launch(a, BookstoreClassifyActivity.CATEGORY_TYPE, "21", "言情"), "言情",
                List.of("星河旧梦", "云端的信"), "长街灯火");
        assertLists(a -> BookListActivity.launch(a, "", BookListActivity.ONESELFTYPE_ONE), "完本",
                List.of("长街灯火", "青岚剑歌", "云端的信", "大宋茶商"), "星河旧梦");
        assertLists(BookPartListActivity::launch, "连载", List.of("星河旧梦", "雾港疑案", "山海小记"), "长街灯火");
        assertLists(a -> AcBookListActivity.launch(a, "1001"), "同类好书", List.of("山海小记"), "青岚剑歌");
        assertLists(a -> ActivityTopicActivity.launch(a, "2"), "温柔的相遇", List.of("星河旧梦", "云端的信"), "青岚剑歌");
        assertLists(a -> a.startActivity(new Intent(a, MonthlyPayBooksActivity.class).putExtra(MonthlyPayBooksActivity.categoryIdFlag, "m1")),
                "包月书籍", List.of("长街灯火", "青岚剑歌", "大宋茶商"), "星河旧梦");
    }

    @Test
    public void aRowOpensTheBookDetail() {
        Activity topic = open(a -> ActivityTopicActivity.launch(a, "1"), "山海小记");
        ListView list = (ListView) topic.findViewById(R.id.listview_books);
        // Header views take the positions ahead of the rows, so header count plus 1 is the second
        // book row; in topic 1 that row must be book 1006.
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        Intent detail = TestSupport.nextStarted();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1006", detail.getStringExtra("bookId"));
    }

    @Test
    public void theMonthlyRefreshKeepsTheCachedRowsShownUntilItsResult() throws Exception {
        open(a -> a.startActivity(new Intent(a, MonthlyPayCategoryActivity.class)), "男生精品包");
        // A second instance is built directly, so it finds the groups the first visit cached and
        // starts its refresh when it is created.
        Activity again = Robolectric.buildActivity(MonthlyPayCategoryActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) again.findViewById(R.id.month_expand_list);
        // Idles the main looper until the adapter has at least one group; the loop never ends if
        // no cached group arrives.
        while (list.getExpandableListAdapter().getGroupCount() == 0) {
            shadowOf(Looper.getMainLooper()).idle(); // the cached rows, and the refresh starts
        }
        Thread.sleep(1500); // the refresh's request ends before the main thread takes its result
        list.forceLayout(); // and the shown list is laid out meanwhile
        // Measures and lays out the list at exactly 360 by 900 pixels, as a shown list would be,
        // while the refresh's result is still pending.
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 360, 900);
        // Only the refreshed data adds 悬疑推理包, which must appear within 8000 ms.
        assertTrue(TestSupport.waitUntil(() -> TestSupport.shows(again, "悬疑推理包"), 8000));
    }

    @Test
    public void aFailedLoadShowsTheRetryPanelAndRetryLoads() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            // Same refused-port setup as the load-more test: the port is free, then closed, so the
            // first load fails.
            ServerUrls.setServerIp(host, "127.0.0.1:" + closed.getLocalPort());
        }
        BookPartListActivity.launch(host);
        Activity serial = TestSupport.launch(TestSupport.nextStarted());
        View retry = serial.findViewById(R.id.linear_load_retry);
        // The retry panel must turn visible after the refused load. After prepare(), a retry click
        // must load 雾港疑案 and set the panel back to GONE.
        assertTrue(TestSupport.waitUntil(() -> retry.getVisibility() == View.VISIBLE, 8000));
        TestSupport.prepare();
        serial.findViewById(R.id.button_online_error_retry).performClick();
        assertTrue(TestSupport.waitUntil(() -> TestSupport.texts(serial).contains("雾港疑案"), 8000));
        assertEquals(View.GONE, retry.getVisibility());
    }
}
