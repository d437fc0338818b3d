/*
 * Robolectric tests for the home shelf in MainActivity. Books are seeded from the server's book
 * info via BookChapterService, or imported from a text file on external storage. The grid is read
 * by walking the fragment's view tree: cover views carry the book id, or the file path for
 * imported books, as their tag, and title views carry the names. shelf() must run before any tap:
 * it waits for the names, idles past the shelf's click guard, and drains already-started intents
 * so that later waits see only intents caused by the test. addFromServer and textFile are
 * package-level so RecentAndImportTest can reuse them.
 */
package com.tormedex.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormedex.TestSupport;
import com.tormedex.activity.MainActivity;
import com.tormedex.activity.reader.ReaderActivity;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.BookInfoResBeanInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.fragment.HomeShelfFragment;
import com.tormedex.net.BookInfoRequester;
import com.tormedex.service.BookChapterService;
import com.tormedex.utils.BookCatelogUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The shelf: what it shows, opening a book, manager mode and delete, sorting and pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class ShelfTest {
    private Application app;

    @Before
    public void setUp() {
        app = TestSupport.prepare();
    }

    /** Puts a book of the stand-in on the shelf, as book detail's 加入书架 does. */
    static BookInfo addFromServer(Application app, String bookId) throws Exception {
        // Requests the book's info, then adds the book with its whole chapter list, taking the
        // first chapter as the starting one. It re-reads the stored BookInfo so the caller gets
        // the saved fields, such as currentCatelogId.
        BookInfoResBeanInfo.BookInfoResBean bean = BookInfoRequester.getInstance(app).requestBookInfo(bookId, 1).getBookInfoBean();
        BookChapterService.addBookWithChapters(app, bean.getBookChapterBeanList(), bean.getBookDetailInfoResBean(), true,
                bean.getBookChapterBeanList().get(0));
        return BookCatelogUtil.getBookInfo(app, bookId);
    }

    static File textFile(String name) throws Exception {
        // Overwrites the file with the same two lines: a 第一章 heading and one sentence. The parent
        // folder must already exist, because FileWriter does not create it.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileWriter w = new FileWriter(file)) {
            w.write("第一章 开始\n很久以前，有一座山。\n");
        }
        return file;
    }

    private MainActivity shelf(String... names) {
        MainActivity main = TestSupport.launch(MainActivity.class);
        // Waits up to 5000 ms until every given name is among the visible titles. Extra books are
        // allowed.
        assertTrue(TestSupport.waitUntil(() -> shelfNames(main).containsAll(Arrays.asList(names)), 5000));
        TestSupport.idle(1100); // the shelf drops clicks in its first second after resuming
        // Empties the queue of started intents, so nextStarted and waitStarted later return only
        // intents from the test's own taps.
        while (TestSupport.nextStarted() != null) {
        }
        return main;
    }

    /** The names under the covers, in grid order. */
    private static List<String> shelfNames(MainActivity main) {
        List<String> names = new ArrayList<>();
        // A title counts only if both it and its parent are VISIBLE, which skips hidden tiles.
        // Depth-first order matches grid order.
        for (View v : find(main.frgShelf.getView(), R.id.vBook_text, null, new ArrayList<>())) {
            if (v.getVisibility() == View.VISIBLE && ((View) v.getParent()).getVisibility() == View.VISIBLE) {
                names.add(((TextView) v).getText().toString());
            }
        }
        return names;
    }

    private static List<View> find(View v, int id, Object tag, List<View> out) {
        // A null tag matches any view with the id. Otherwise the view's tag must equal the given
        // tag, such as "1003" or an imported file's path.
        if (v.getId() == id && (tag == null || tag.equals(v.getTag()))) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), id, tag, out);
            }
        }
        return out;
    }

    /** The tapped part (ivBookImg_click) of the book's tile. */
    private static View tile(MainActivity main, String bookId) {
        // Takes the first cover tagged with the id; get(0) throws if no tile has that tag. The
        // clickable overlay is then found within the cover's parent.
        View cover = find(main.frgShelf.getView(), R.id.ivBookImg, bookId, new ArrayList<>()).get(0);
        return ((View) cover.getParent()).findViewById(R.id.ivBookImg_click);
    }

    private static Intent waitStarted() {
        // A one-element array carries the intent out of the lambda. Polls for up to 8000 ms and
        // returns the first started intent, whatever its class.
        Intent[] next = new Intent[1];
        assertTrue(TestSupport.waitUntil(() -> (next[0] = TestSupport.nextStarted()) != null, 8000));
        return next[0];
    }

    @Test
    public void showsBooksFromTheServerAndImportedOnes() throws Exception {
        addFromServer(app, "1001");
        BookCatelogUtil.importBook(app, textFile("山间小札.txt"));
        MainActivity main = shelf("青岚剑歌", "山间小札");
        // An imported book's cover is tagged with its file path, and its title is the file name
        // without ".txt".
        assertEquals("山间小札", ((TextView) ((View) tile(main, new File(Environment.getExternalStorageDirectory(), "山间小札.txt")
                .getPath()).getParent()).findViewById(R.id.tvBook)).getText().toString());
    }

    @Test
    public void tapLoadsAMissingChapterFirstThenOpensTheReader() throws Exception {
        BookInfo book = addFromServer(app, "1002");
        // The current chapter of 1002 has no local path yet, so the first tap has to fetch its
        // text before the reader starts.
        assertNull(BookCatelogUtil.getCatelog(app, "1002", book.currentCatelogId).path);
        MainActivity main = shelf("星河旧梦");
        // The tap is made only after main.mService has been set.
        assertTrue(TestSupport.waitUntil(() -> main.mService != null, 3000));
        tile(main, "1002").performClick();
        Intent reader = waitStarted();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        CatelogInfo chapter = BookCatelogUtil.getCatelog(app, "1002", book.currentCatelogId);
        assertTrue(new File(chapter.path).length() > 0);

        // After 1200 ms the second tap finds the chapter local. The reader intent must carry a
        // "docInfo" extra.
        TestSupport.idle(1200);
        tile(main, "1002").performClick();
        reader = waitStarted();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertNotNull(reader.getSerializableExtra("docInfo"));
    }

    @Test
    public void longPressThenDeleteRemovesTheBook() throws Exception {
        addFromServer(app, "1003");
        addFromServer(app, "1004");
        MainActivity main = shelf("长街灯火", "雾港疑案");
        HomeShelfFragment frg = main.frgShelf;
        // A long click opens manager mode and ticks that tile. The delete button counts 删除(1), and
        // the book-city button is relabelled 排序.
        tile(main, "1003").performLongClick();
        assertTrue(frg.isOpenManager());
        assertEquals("删除(1)", frg.button_delete.getText().toString());
        assertEquals("排序", frg.button_bookCity.getText().toString());
        frg.button_delete.performClick();
        TestSupport.latestDialog().findViewById(R.id.button_upload_delete).performClick();
        TestSupport.idle(300);
        assertNull(BookCatelogUtil.getBookInfo(app, "1003"));
        assertEquals("删除书籍成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(shelfNames(main).contains("雾港疑案"));
        assertTrue(!shelfNames(main).contains("长街灯火"));
    }

    @Test
    public void deleteWithNothingCheckedOnlyWarns() throws Exception {
        addFromServer(app, "1003");
        MainActivity main = shelf("长街灯火");
        // Select-all ticks the one book and flips its label to 取消全选. A second press clears the
        // tick, so delete only shows a toast and opens no confirm dialog.
        main.frgShelf.slidMenuOpenManager();
        main.frgShelf.button_selectall.performClick();
        assertEquals("删除(1)", main.frgShelf.button_delete.getText().toString());
        assertEquals("取消全选", main.frgShelf.button_selectall.getText().toString());
        main.frgShelf.button_selectall.performClick();
        main.frgShelf.button_delete.performClick();
        assertEquals("没有选择要删除的书!", ShadowToast.getTextOfLatestToast());
        assertNotNull(BookCatelogUtil.getBookInfo(app, "1003"));
    }

    @Test
    public void sortByNameInManagerModeReordersTheGridAndKeepsTheTicks() throws Exception {
        String[] ids = {"1005", "1001", "1006"};
        // Times are 1000, 1001 and 1002 in id order. The grid starts newest first: 1006 (山海小记),
        // 1001 (青岚剑歌), 1005 (大宋茶商).
        for (int i = 0; i < ids.length; i++) {
            BookInfo book = addFromServer(app, ids[i]);
            book.time = "" + (1000 + i);
            BookCatelogUtil.updateBook(app, book);
        }
        MainActivity main = shelf("大宋茶商", "青岚剑歌", "山海小记");
        assertEquals(Arrays.asList("山海小记", "青岚剑歌", "大宋茶商"), shelfNames(main).subList(0, 3));
        tile(main, "1001").performLongClick();
        // In manager mode a plain tap toggles the tick instead of opening the book, which makes
        // the count 删除(2).
        tile(main, "1005").performClick();
        assertEquals("删除(2)", main.frgShelf.button_delete.getText().toString());
        main.frgShelf.button_bookCity.performClick();
        // The popup's vBookname entry chooses sorting by name.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.vBookname).performClick();
        assertTrue(TestSupport.waitUntil(() -> shelfNames(main).subList(0, 3)
                .equals(Arrays.asList("大宋茶商", "山海小记", "青岚剑歌")), 3000));
        TestSupport.idle(1500); // the shelf update's reply rebuilds the grid
        // Deleting after the re-sort removes 1001 and 1005 and keeps 1006, so the ticks followed
        // the books rather than the grid positions.
        main.frgShelf.button_delete.performClick();
        TestSupport.latestDialog().findViewById(R.id.button_upload_delete).performClick();
        assertNull(BookCatelogUtil.getBookInfo(app, "1001"));
        assertNull(BookCatelogUtil.getBookInfo(app, "1005"));
        assertNotNull(BookCatelogUtil.getBookInfo(app, "1006"));
    }

    @Test
    public void pullToRefreshMarksABookTheServerUpdated() throws Exception {
        BookInfo book = addFromServer(app, "1007");
        CatelogInfo last = BookCatelogUtil.getLastCatelog(app, "1007");
        // Reading position at the last chapter, so the new-chapter flag starts INVISIBLE.
        book.hasRead = 1;
        book.currentCatelogId = last.catelogid;
        BookCatelogUtil.updateBook(app, book);
        MainActivity main = shelf("云端的信");
        TestSupport.idle(1000);
        View flag = ((View) tile(main, "1007").getParent()).findViewById(R.id.ivBookNewFlag);
        assertEquals(View.INVISIBLE, flag.getVisibility());

        // Adds a chapter on the server side before the pull, so the refresh has an update to find.
        TestSupport.server().addChapter("1007", "第四章 回信", "信终于到了。");
        View list = main.findViewById(R.id.listview_shelf);
        // Simulated pull: down at y 100, moves in 50 px steps to y 600, then up. All events share
        // one timestamp.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 600; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
        // The refresh must set isUpdate to 2. That in turn shows the tile's new flag and a red dot
        // reading "1".
        assertTrue(TestSupport.waitUntil(() -> BookCatelogUtil.getBookInfo(app, "1007").isUpdate == 2, 5000));
        TestSupport.idle(300);
        flag = ((View) tile(main, "1007").getParent()).findViewById(R.id.ivBookNewFlag);
        assertEquals(View.VISIBLE, flag.getVisibility());
        assertEquals("1", ((TextView) main.findViewById(R.id.title_red_dot)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.title_red_dot).getVisibility());
    }
}
