/*
 * Checks two list screens filled from the test server: the activity centre, whose first row opens
 * a CenterDetailActivity page, and the 今日免费 offers, whose first row opens a book's detail. Both
 * lists are awaited until they hold two entries. The intents the clicks send are then read back
 * through TestSupport.nextStarted().
 */
package com.tormedex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.tormedex.TestSupport;
import com.tormedex.activity.BookDetailActivity;
import com.tormedex.activity.CenterActivity;
import com.tormedex.activity.CenterDetailActivity;
import com.tormedex.activity.SpecialOfferBookActivity;
import com.tormedex.ak405780212.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

/** The screens the left menu opens from the server stand-in: the activity centre, its pages and 今日免费. */
@RunWith(RobolectricTestRunner.class)
public class CenterScreensTest {

    @Before
    public void setUp() {
        TestSupport.prepare();
    }

    private static List<String> listed(ListView list) {
        // Waits until the adapter holds exactly two items, so a list of any other size fails the
        // wait. populateItems then lays out the rows so that getChildAt and texts can see them.
        assertTrue(TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 5000));
        shadowOf(list).populateItems();
        return TestSupport.texts(list);
    }

    @Test
    public void activityCentreListsTheActivitiesAndOpensOne() {
        CenterActivity centre = TestSupport.launch(CenterActivity.class);
        ListView list = (ListView) centre.findViewById(R.id.listview_center);
        assertTrue(listed(list).containsAll(List.of("每日签到领看点", "幸运抽奖")));
        // The click goes to the row's imgview_click_bg view, not the row itself, and must start
        // CenterDetailActivity with a url ending in page/sign.
        list.getChildAt(0).findViewById(R.id.imgview_click_bg).performClick();
        Intent intent = TestSupport.nextStarted();
        assertEquals(CenterDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("url").endsWith("page/sign"));

        HashMap<String, String> priMap = new HashMap<>();
        priMap.put("phoneNum", "13800000000");
        // The detail page is launched with a priMap. Its title must show, and the WebView's last
        // URL must be the passed url with phoneNum=13800000000 at its end, so priMap entries reach
        // the loaded address.
        CenterDetailActivity page = TestSupport.launch(intent.putExtra("priMap", priMap));
        assertTrue(TestSupport.shows(page, "每日签到领看点"));
        String loaded = shadowOf((WebView) page.findViewById(R.id.webview_center_detail)).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(intent.getStringExtra("url")) && loaded.endsWith("phoneNum=13800000000"));
    }

    @Test
    public void todayFreeListsTheOffers() {
        SpecialOfferBookActivity offers = TestSupport.launch(SpecialOfferBookActivity.class);
        ListView list = (ListView) offers.findViewById(R.id.listview_special_offer);
        assertTrue(listed(list).containsAll(List.of("雾港疑案", "大宋茶商")));
        // A click on the first row must open BookDetailActivity for book 1004.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = TestSupport.nextStarted();
        assertEquals(BookDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1004", intent.getStringExtra("bookId"));
    }
}
