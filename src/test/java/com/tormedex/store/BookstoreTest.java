/*
 * Drives the bookstore fragment of MainActivity under Robolectric. setUp launches the main screen,
 * shows menu 3 and drains the start intents queued so far, so that nextStarted() in a test sees
 * only intents its own clicks caused. The tab helper switches tabs through switchTableHost and
 * polls until an expected text appears. find, search, shows and assertOpened then locate views by
 * text, submit a word, wait for text and check which screen a click opened. The tests cover tab
 * contents, search and load-more after a refused connection, suggestions and hot words, adapter
 * rebinding, row targets and the back key.
 */
package com.tormedex.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tormedex.TestSupport;
import com.tormedex.activity.BookDetailActivity;
import com.tormedex.activity.BookListActivity;
import com.tormedex.activity.BookstoreClassifyActivity;
import com.tormedex.activity.MainActivity;
import com.tormedex.activity.MonthlyPayCategoryActivity;
import com.tormedex.adapter.RankMainAdapter;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.RankTopResBeanInfo.RankBeanInfo;
import com.tormedex.fragment.BookstoreFragment;
import com.tormedex.net.ServerUrls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;

/** The bookstore menu of the main screen: its tabs, the search and what their rows open. */
@RunWith(RobolectricTestRunner.class)
public class BookstoreTest {
    private MainActivity main;
    /**
     * The fragment read from main right after toggle(3); its tabs and its search sub-fragment are
     * reached through it.
     */
    private BookstoreFragment store;

    @Before
    public void setUp() {
        TestSupport.prepare();
        main = TestSupport.launch(MainActivity.class);
        main.toggle(3);
        // Read only after toggle(3), because the tests use this field as the bookstore fragment
        // from then on.
        store = main.rightHomeFrag;
        TestSupport.idle(1100); // the store drops clicks in its first second after resuming
        // The empty loop body takes queued intents until none is left, so an intent from the
        // launch or the toggle can't be mistaken for one a test's click started.
        while (TestSupport.nextStarted() != null) {
        }
    }

    /** Switches to the tab and waits until its page shows the text. */
    private View tab(int index, String text) {
        store.switchTableHost(index, "");
        // Passing text as the message makes a timeout name the text that never appeared within the
        // 8000 ms wait.
        assertTrue(text, TestSupport.waitUntil(() -> TestSupport.texts(store.getView()).contains(text), 8000));
        // Returns the tab host's content container; callers search inside it for the views of the
        // page now shown.
        return store.getView().findViewById(android.R.id.tabcontent);
    }

    /**
     * Depth-first search for the first visible TextView whose text equals text exactly. The loop
     * condition checks visibility before each child, so a hidden group is skipped with all its
     * children: a hidden GridView holding 言情 yields null, not the cell.
     */
    static View find(View v, String text) {
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void search(View page, String word) {
        EditText edit = (EditText) page.findViewById(R.id.edittext_search);
        edit.setText(word);
        // Only an ENTER key-up is dispatched, with no key-down, so the search runs only if the box
        // reacts to the up event.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private boolean shows(View page, String text) {
        // Polls until the texts under page include text, for at most 8000 ms. It returns false on
        // a timeout, so callers wrap it in assertTrue.
        return TestSupport.waitUntil(() -> TestSupport.texts(page).contains(text), 8000);
    }

    private static void assertOpened(Class<?> screen, String extra, String value) {
        // The next started intent must not be null, or reading its component throws before any
        // assert runs.
        Intent intent = TestSupport.nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getStringExtra(extra));
    }

    @Test
    public void eachTabOpensWithItsData() {
        // Each tab call waits for a text of its own page, so the asserts after it run only once
        // that page has loaded.
        View featured = tab(0, "玄幻");
        assertTrue(TestSupport.texts(featured).containsAll(List.of("都市", "历史", "言情")));
        WebView web = (WebView) featured.findViewById(R.id.webview_featured);
        // The advert web view must have loaded exactly the address that ServerUrls gives.
        assertEquals(ServerUrls.getAdvertUrl(), shadowOf(web).getLastLoadedUrl());
        featured.findViewById(R.id.button_monthly).performClick();
        assertEquals(MonthlyPayCategoryActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        assertTrue(TestSupport.texts(tab(1, "悬疑")).containsAll(List.of("女生", "言情", "出版", "热门分类", "玄幻")));
        List<String> ranks = TestSupport.texts(tab(2, "点击榜"));
        assertTrue(ranks.toString(), ranks.containsAll(List.of("排行", "好评榜", "《长街灯火》", "《青岚剑歌》")));
        List<String> search = TestSupport.texts(tab(4, "剑歌"));
        assertTrue(search.toString(), search.containsAll(List.of("言情", "1.长街灯火 / 周默")));
    }

    @Test
    public void typedSearchListsMatchesAndLoadMoreAppendsTheNextPageAlsoAfterAFailedTry() throws Exception {
        View page = tab(4, "剑歌");
        // Writes 1 into the search fragment's private strTotalNum by reflection before searching.
        // If the field's name or String type change, getDeclaredField or set throws.
        Field size = store.getSearchFragment().getClass().getDeclaredField("strTotalNum");
        size.setAccessible(true);
        size.set(store.getSearchFragment(), "1");
        search(page, "林听雨");
        assertTrue(shows(page, "青岚剑歌"));
        assertFalse(TestSupport.texts(page).contains("山海小记"));
        // Binds a free port and closes it at once, so the server address now names a port with
        // nothing listening, and the next request is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            ServerUrls.setServerIp(main, "127.0.0.1:" + closed.getLocalPort());
        }
        // This load-more click meets the refused port and must end in the net_work_notcool toast.
        find(page, "查看更多").performClick();
        String failed = main.getString(R.string.net_work_notcool);
        assertTrue(TestSupport.waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 8000));
        // After prepare() runs again, the same click must add 山海小记 while 青岚剑歌 stays, so a failed
        // try leaves the list and its paging ready for the next one.
        TestSupport.prepare();
        find(page, "查看更多").performClick();
        assertTrue(shows(page, "山海小记"));
        assertTrue(TestSupport.texts(page).contains("青岚剑歌"));
    }

    @Test
    public void unknownWordShowsNoResultWithRecommendations() {
        View page = tab(4, "剑歌");
        search(page, "无此书");
        // A word with no match must show the no-result text that starts with the word, and a 猜你喜欢
        // list beneath it.
        assertTrue(shows(page, "很抱歉没有找到关于无此书"));
        assertTrue(TestSupport.texts(page).containsAll(List.of("猜你喜欢", "长街灯火", "青岚剑歌")));
    }

    @Test
    public void aSuggestionAndAHotWordSearch() {
        View page = tab(4, "剑歌");
        EditText edit = (EditText) page.findViewById(R.id.edittext_search);
        edit.requestFocus();
        edit.setText("");
        // Focus is taken and the box cleared first, then append adds one character the way typing
        // does; the suggestion list must fill from that character alone.
        edit.append("苏");
        ListView suggestions = (ListView) page.findViewById(R.id.layout_listview_bookstore_fuzzy_query);
        assertTrue(shows(suggestions, "苏晚舟"));
        // Clicks the first suggestion with a null view; its search must list 云端的信 and 星河旧梦.
        suggestions.performItemClick(null, 0, 0);
        assertTrue(shows(page, "云端的信"));
        assertTrue(TestSupport.texts(page).contains("星河旧梦"));

        page.findViewById(R.id.button_back).performClick();
        assertTrue(shows(page, "剑歌"));
        // Back returns to the search home, where 剑歌 shows; the change button must then bring a set
        // that contains 周默.
        page.findViewById(R.id.button_for_a_change).performClick();
        assertTrue(shows(page, "周默"));
        // timeResume is static, so the zero written here is seen by every BookstoreFragment, not
        // only by store.
        BookstoreFragment.timeResume = 0;
        find(page, "茶商").performClick();
        assertTrue(shows(page, "大宋茶商"));
        // The hot-word click must both run the search and put 茶商 into the search box.
        assertEquals("茶商", edit.getText().toString());
    }

    @Test
    public void aCategoryGridKeepsItsOwnNamesAndARankRowItsOwnRanks() {
        View classify = tab(1, "悬疑");
        // Each category cell's parent is cast to GridView; the cast throws if a cell sits inside
        // some other container.
        GridView romance = (GridView) find(classify, "言情").getParent();
        GridView mystery = (GridView) find(classify, "悬疑").getParent();
        romance.invalidateViews(); // their cells are made again, after the later rows were bound
        mystery.invalidateViews();
        TestSupport.idle(200);
        // Each grid must show only its own name once its cells are rebuilt; a cell that had taken
        // a later row's name would show up here.
        assertEquals(List.of("言情"), TestSupport.texts(romance));
        assertEquals(List.of("悬疑"), TestSupport.texts(mystery));

        ListView ranks = (ListView) tab(2, "点击榜").findViewById(R.id.listview_rank_top);
        RankBeanInfo empty = new RankBeanInfo();
        empty.rankSupertName = "新书榜";
        ((RankMainAdapter) ((HeaderViewListAdapter) ranks.getAdapter()).getWrappedAdapter()).setData(List.of(empty), true);
        assertTrue(shows(ranks, "新书榜"));
        // The single new row, which has only rankSupertName set, must show its own name and no
        // rank left over from the old rows.
        assertFalse(TestSupport.texts(ranks).contains("点击榜"));
    }

    @Test
    public void aResultAHotBookARankRowAndACategoryOpenWhatTheyName() {
        View page = tab(4, "剑歌");
        ListView hot = (ListView) page.findViewById(R.id.listview_bookstore_search);
        // Position 0 is the first row of the hot-book list; it must open the detail screen of book
        // 1003.
        hot.performItemClick(null, 0, 0);
        assertOpened(BookDetailActivity.class, "bookId", "1003");
        search(page, "雾港");
        assertTrue(shows(page, "雾港疑案"));
        ((View) find(page, "雾港疑案").getParent().getParent()).performClick();
        assertOpened(BookDetailActivity.class, "bookId", "1004");

        ListView ranks = (ListView) tab(2, "好评榜").findViewById(R.id.listview_booktop_item);
        // Position 1 of the rank list must open BookListActivity with id 2 and type rank.
        ranks.performItemClick(null, 1, 0);
        Intent intent = TestSupport.nextStarted();
        assertEquals(BookListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("id"));
        assertEquals("rank", intent.getStringExtra("type"));

        View classify = tab(1, "言情");
        GridView grid = (GridView) find(classify, "言情").getParent();
        // The first cell of the 言情 grid must open the classify screen with category id 21.
        grid.performItemClick(null, 0, 0);
        intent = TestSupport.nextStarted();
        assertEquals(BookstoreClassifyActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("21", intent.getStringExtra("id"));
    }

    @Test
    public void backOnTheSearchTabReturnsToTheSearchHome() {
        View page = tab(4, "剑歌");
        search(page, "雾港");
        assertTrue(shows(page, "雾港疑案"));
        // Back is sent as a key-down then key-up pair. The first pair leaves the results for the
        // search home while the secondary menu stays shown; the second pair closes the menu.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(shows(page, "剑歌"));
        assertFalse(TestSupport.texts(page).contains("雾港疑案"));
        assertTrue(main.getSlidingMenu().isSecondaryMenuShowing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(main.getSlidingMenu().isMenuShowing());
    }
}
