/*
 * Robolectric tests that drive the reading screen end to end. Books are either stored from a
 * server book-info answer or imported from a generated text file, and chapters are fetched through
 * PerpareDataService. ReaderActivity is opened through the same ReaderUtils.openBook route the app
 * uses. Helpers tap the page at a fraction of its width (0.9 turns forward, 0.1 back, 0.5 opens
 * the menu), read the page text, render the view to a bitmap and follow each started intent into
 * the next screen. Each test then checks what is shown, what the book and chapter tables hold, and
 * what SettingsUtils persisted. Tests share only the Application set in setUp, so each one builds
 * its own books.
 */
package com.tormedex.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormedex.AbsLoadActivity;
import com.tormedex.activity.MyBookActivity;
import com.tormedex.activity.reader.ReaderCatelogActivity;
import com.tormedex.ak405780212.R;
import com.tormedex.reader.core.ReaderDoc;
import com.tormedex.scan.CatelogScanner;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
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
import com.tormedex.activity.reader.RecommendBookDialog;
import com.tormedex.bean.BookAddBeanInfo;
import com.tormedex.service.ChapterOrderRequest;
import com.tormedex.service.PerpareDataService;

import org.json.JSONArray;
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
    /**
     * Replaced before every test by setUp; every helper passes it as the context to the book,
     * chapter and settings utilities.
     */
    private Application app;

    @Before
    public void setUp() {
        app = TestSupport.prepare();
    }

    /**
     * Stores the book from the requester's answer, passing the first chapter bean as the last
     * argument, so an answer with an empty chapter list throws at get(0). The stored BookInfo is
     * then read back, so callers see the table row rather than the server bean.
     */
    private BookInfo addFromServer(String bookId) throws Exception {
        BookInfoResBeanInfo.BookInfoResBean bean = BookInfoRequester.getInstance(app).requestBookInfo(bookId, 1).getBookInfoBean();
        BookChapterService.addBookWithChapters(app, bean.getBookChapterBeanList(), bean.getBookDetailInfoResBean(), true,
                bean.getBookChapterBeanList().get(0));
        return BookCatelogUtil.getBookInfo(app, bookId);
    }

    /**
     * Opens through ReaderUtils.openBook from a bare Activity, which must return true and start an
     * intent; that intent then builds the real ReaderActivity. The reader's mService must be set
     * before steps such as turning into an undownloaded chapter, hence the wait, followed by a
     * short idle so the first page settles. The offset is handed to openBook unchanged.
     */
    private ActivityController<ReaderActivity> open(CatelogInfo chapter, long offset) {
        assertTrue(ReaderUtils.openBook(Robolectric.setupActivity(Activity.class), chapter, offset));
        Intent intent = TestSupport.nextStarted();
        ActivityController<ReaderActivity> c = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
        TestSupport.waitUntil(() -> c.get().mService != null, 3000);
        TestSupport.idle(200);
        return c;
    }

    /**
     * Sends a down and then an up 50 ms later at the view's vertical centre. For example, on a
     * 1080-pixel-wide view a fraction of 0.9 gives x = 972. Events go straight to the view, so no
     * window-level handling takes part.
     */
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
        // The listener is the service's own class with the service as its context, so no callback
        // is observed here. Completion is judged only by the chapter row turning available, and
        // the row is read again because the earlier copy predates the download.
        service.requestChapter(book, BookCatelogUtil.getCatelog(app, bookId, chapterId), new ChapterOrderRequest("3", book),
                new PerpareDataService.ChapterLoadListener(2, service));
        assertTrue(TestSupport.waitUntil(() -> BookCatelogUtil.getCatelog(app, bookId, chapterId).isAvailable(), 5000));
        return BookCatelogUtil.getCatelog(app, bookId, chapterId);
    }

    /**
     * Every assertion on page contents goes through this and compares only a prefix, such as a
     * chapter heading.
     */
    private static String page(ReaderActivity reader) {
        return reader.getReader().getPageText(200);
    }

    /**
     * Opening at offset 0 shows the chapter heading first and raises the reading-reminder dialog.
     * The stored book row records chapter 1 as current and hasRead as 1.
     */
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

    /**
     * Only chapter 1 was downloaded, so one right-edge tap makes the reader fetch chapter 2
     * through its service. The wait covers that fetch, after which the stored current chapter is 2
     * and its row is available.
     */
    @Test
    public void turnsForwardIntoTheNextChapterLoadedThroughTheService() throws Exception {
        addFromServer("1001");
        ReaderActivity reader = open(download("1001", "1"), 0).get();
        tap(reader.getReader(), 0.9f);
        assertTrue(TestSupport.waitUntil(() -> page(reader).startsWith("第二章 木剑三千"), 5000));
        assertEquals("2", BookCatelogUtil.getBookInfo(app, "1001").currentCatelogId);
        assertTrue(BookCatelogUtil.getCatelog(app, "1001", "2").isAvailable());
    }

    @Test
    public void onlineBookReopenedFromRecentBooksRefusesAnUnpaidNextChapter() throws Exception {
        addFromServer("1001");
        // Tearing the reader down is what lets MyBookActivity list the book with its
        // continue-reading label.
        open(download("1001", "2"), 0).pause().stop().destroy();
        MyBookActivity recent = TestSupport.launch(MyBookActivity.class);
        assertTrue(TestSupport.waitUntil(() -> TestSupport.shows(recent, "继续阅读"), 3000));
        recent.findViewById(R.id.rl_operate).performClick();
        ReaderActivity reader = follow();
        // Turning forward from chapter 2 asks for chapter 3, which is paid; the refusal toast
        // appears and both the page and the stored current chapter stay on chapter 2.
        tap(reader.getReader(), 0.9f);
        assertTrue(TestSupport.waitUntil(() -> "未能连接支付服务，操作未完成".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(page(reader).startsWith("第二章 木剑三千"));
        assertEquals("2", BookCatelogUtil.getBookInfo(app, "1001").currentCatelogId);
    }

    /** A local book of three chapters of 40 lines each, imported as the app does. */
    private CatelogInfo localBook() throws Exception {
        // Each heading is followed by 40 numbered lines, and substring(4) drops the first four
        // characters of the heading, so for "第一章 起程" every line begins with "起程" and its index.
        // The file is written as UTF-8, imported, and looked up with the file path as both book id
        // and chapter id.
        File file = new File(Environment.getExternalStorageDirectory(), "山行记.txt");
        StringBuilder text = new StringBuilder();
        for (String heading : new String[]{"第一章 起程", "第二章 山路", "第三章 到达"}) {
            text.append(heading).append('\n');
            for (int i = 0; i < 40; i++) {
                text.append(heading.substring(4)).append(i).append("：山路弯弯，溪水潺潺，行人慢慢地向前走着。\n");
            }
        }
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            w.write(text.toString());
        }
        BookCatelogUtil.importBook(app, file);
        return BookCatelogUtil.getCatelog(app, file.getPath(), file.getPath());
    }

    /** Opens the menu with a tap in the page's middle, then the panel or screen the button names. */
    private static void menu(ReaderActivity reader, int button) {
        tap(reader.getReader(), 0.5f);
        reader.findViewById(button).performClick();
    }

    /**
     * Renders the view at its current size so tests can compare single pixels or whole frames; the
     * view must already be laid out, since a zero width or height makes createBitmap throw.
     */
    private static Bitmap draw(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /**
     * Builds a fresh row from the adapter with no convertView rather than taking the one on
     * screen, so performClick on it only acts through listeners the adapter attached to the row
     * itself.
     */
    private static View row(Activity activity, int list, int position) {
        ListView listView = activity.findViewById(list);
        return listView.getAdapter().getView(position, null, listView);
    }

    /**
     * The one-element array lets the lambda keep the intent it polled; the test fails if none is
     * started within the limit.
     */
    private static Intent started() {
        Intent[] next = new Intent[1];
        assertTrue(TestSupport.waitUntil(() -> (next[0] = TestSupport.nextStarted()) != null, 5000));
        return next[0];
    }

    /**
     * Launches whatever the last click started and returns it under the caller's expected type
     * without a checked cast; the cast to AbsLoadActivity requires the started screen to extend
     * it.
     */
    private <T extends Activity> T follow() {
        T activity = TestSupport.launch(started());
        TestSupport.waitUntil(() -> ((AbsLoadActivity) activity).mService != null, 3000);
        return activity;
    }

    /**
     * Chapter names in the order getCatelogList returns them, which the scan tests compare as
     * whole lists.
     */
    private List<String> names(String bookId) {
        List<String> names = new ArrayList<>();
        for (CatelogInfo c : BookCatelogUtil.getCatelogList(app, bookId)) {
            names.add(c.catelogname);
        }
        return names;
    }

    @Test
    public void progressPanelSeeksInTheBookAndChangesChapterButRefusesAnUnpaidOne() throws Exception {
        addFromServer("1001");
        download("1001", "2");
        ReaderActivity reader = open(download("1001", "1"), 0).get();
        menu(reader, R.id.textview_progress);
        SeekBar seek = reader.findViewById(R.id.seekBar_readProgress);
        // setProgress alone does not call onStopTrackingTouch, so the test fires it through the
        // shadow; that call is where the reader seeks, and chapter 2 shows at once because it is
        // already downloaded.
        seek.setProgress(3000);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertTrue(page(reader).startsWith("第二章 木剑三千"));
        // After a second of main-looper time the menu has hidden itself.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, reader.findViewById(R.id.layout_menu).getVisibility());

        menu(reader, R.id.textview_progress);
        // Next chapter from chapter 2 is the paid chapter 3: the refusal toast appears, the page
        // stays on chapter 2 and chapter 3 is never stored.
        reader.findViewById(R.id.textView_nextChapter).performClick();
        assertTrue(TestSupport.waitUntil(() -> "未能连接支付服务，操作未完成".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(page(reader).startsWith("第二章"));
        assertFalse(BookCatelogUtil.getCatelog(app, "1001", "3").isAvailable());

        menu(reader, R.id.textview_progress);
        // Previous chapter lands on the downloaded chapter 1 with no wait.
        reader.findViewById(R.id.textView_preChapter).performClick();
        assertTrue(page(reader).startsWith("第一章"));
    }

    @Test
    public void settingsChangeThePageAndPersist() throws Exception {
        CatelogInfo chapter = localBook();
        ReaderActivity reader = open(chapter, 0).get();
        ReaderView view = reader.getReader();
        // Records where the second page starts, then returns to the first page, so the same turn
        // can be repeated after the font change.
        tap(view, 0.9f);
        long second = view.getPosition();
        tap(view, 0.1f);
        menu(reader, R.id.textview_setting);
        reader.findViewById(R.id.bt_setting1_b2).performClick();
        // The font label shows 4 while getFontSizeIndex is asserted as 3 at the end, so the label
        // is one above the stored index.
        assertTrue(TestSupport.waitUntil(() -> "字号：4".equals(((TextView) reader.findViewById(R.id.tv_setting1_font)).getText().toString()), 3000));
        reader.findViewById(R.id.bt_setting1_c1).performClick();
        reader.findViewById(R.id.bt_setting1_im3).performClick();
        reader.findViewById(R.id.bt_setting1_5m).performClick();
        // After the three clicks above, the corner pixel has the new background colour and the
        // window keeps the screen on.
        assertEquals(0xfff6f4f3, draw(view).getPixel(2, 2));
        assertTrue((reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        reader.closeMenu(false);
        Bitmap before = draw(view);
        tap(view, 0.9f);
        // After the change the second page starts at a smaller position than before, so less text
        // fits on a page, and the drawn page differs.
        assertTrue(view.getPosition() < second);
        assertFalse(draw(view).sameAs(before));
        tap(view, 0.1f);

        menu(reader, R.id.textview_setting);
        reader.findViewById(R.id.bt_setting1_im4).performClick();
        reader.findViewById(R.id.bt_setting1_xitong).performClick();
        assertEquals(0, reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        reader.closeMenu(false);
        before = draw(view);
        tap(view, 0.9f);
        // With the settings chosen here a turn does not change the frame at once; only after a
        // second of looper time does the new page appear. The keep-screen-on flag is cleared by
        // the same clicks.
        assertTrue(draw(view).sameAs(before));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(draw(view).sameAs(before));

        // All four choices are persisted, and a newly opened reader shows the same background and
        // reaches the same second-page position as the first reader.
        SettingsUtils settings = SettingsUtils.getInstance(app);
        assertEquals(3, settings.getFontSizeIndex());
        assertEquals(5, settings.getReaderStyle());
        assertEquals(5, settings.getAnimType());
        assertEquals(3, settings.getCloseScreenTime());
        ReaderActivity again = open(chapter, 0).get();
        assertEquals(0xfff6f4f3, draw(again.getReader()).getPixel(2, 2));
        tap(again.getReader(), 0.9f);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(view.getPosition(), again.getReader().getPosition());
    }

    @Test
    public void catalogueListsTheChaptersAndATapReadsOne() throws Exception {
        addFromServer("1001");
        download("1001", "2");
        ActivityController<ReaderActivity> controller = open(download("1001", "1"), 0);
        menu(controller.get(), R.id.textview_catelog);
        ReaderCatelogActivity catalogue = follow();
        ListView list = catalogue.findViewById(R.id.listView_catelog);
        // One row per chapter of book 1001; the row at position 2 is the third chapter.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("第三章 剑冢夜话", ((TextView) row(catalogue, R.id.listView_catelog, 2).findViewById(R.id.textview_catelog_name)).getText());
        // Clicking the row at position 1 starts a reader intent for chapter 2 and finishes the
        // catalogue. Handing that intent to the open reader through newIntent switches its page
        // without building a new activity.
        row(catalogue, R.id.listView_catelog, 1).performClick();
        Intent intent = started();
        assertEquals("2", ((ReaderDoc) intent.getSerializableExtra("docInfo")).chapterId);
        assertTrue(catalogue.isFinishing());
        controller.newIntent(intent);
        assertTrue(page(controller.get()).startsWith("第二章 木剑三千"));
    }

    @Test
    public void localTxtIsScannedIntoChaptersAndRescanned() throws Exception {
        CatelogInfo chapter = localBook();
        ReaderActivity reader = open(chapter, 0).get();
        menu(reader, R.id.textview_catelog);
        ReaderCatelogActivity catalogue = follow();
        ListView list = catalogue.findViewById(R.id.listView_catelog);
        // Scanning runs until CatelogScanner.isScanning clears. The first scan yields an unnamed
        // leading entry and a stored scan position of -1.
        assertTrue(TestSupport.waitUntil(() -> !CatelogScanner.isScanning && list.getAdapter().getCount() == 4, 5000));
        assertEquals(Arrays.asList("", "第一章 起程", "第二章 山路", "第三章 到达"), names(chapter.bookid));
        assertEquals(-1, SettingsUtils.getInstance(app).getCatelogScanPosition(chapter.bookid));
        assertTrue(TestSupport.shows(catalogue, "刷新目录"));
        // The rescan button is labelled for refreshing the catalogue; it keeps four entries but
        // names the leading one.
        catalogue.findViewById(R.id.relative_purchased_chapters).performClick();
        assertTrue(TestSupport.waitUntil(() -> !CatelogScanner.isScanning && names(chapter.bookid).size() == 4, 5000));
        assertEquals(Arrays.asList("开始", "第一章 起程", "第二章 山路", "第三章 到达"), names(chapter.bookid));
        row(catalogue, R.id.listView_catelog, 3).performClick();
        // The reader is built straight from the started intent, and row 3 opens the third heading.
        ReaderActivity third = Robolectric.buildActivity(ReaderActivity.class, started()).setup().get();
        assertTrue(page(third).startsWith("第三章 到达"));
    }

    @Test
    public void bookmarkIsListedOpensTheReaderThereAndIsDeletedByLongPress() throws Exception {
        CatelogInfo chapter = localBook();
        ReaderActivity reader = open(chapter, 0).get();
        tap(reader.getReader(), 0.9f);
        long pos = reader.getReader().getPosition();
        // The bookmark row is expected to show the file name without .txt and this getPageText(40)
        // text.
        String shown = reader.getReader().getPageText(40);
        // A middle tap opens the menu so the mark button can be clicked.
        tap(reader.getReader(), 0.5f);
        reader.findViewById(R.id.textview_mark).performClick();
        menu(reader, R.id.textview_catelog);
        Intent toCatalogue = started();
        ReaderCatelogActivity catalogue = TestSupport.launch(toCatalogue);
        catalogue.findViewById(R.id.radioButton_mark).performClick();
        View mark = row(catalogue, R.id.listView_mark, 0);
        assertEquals(Arrays.asList("山行记", shown), TestSupport.texts(mark));
        mark.performClick();
        assertEquals(pos, ((ReaderDoc) started().getSerializableExtra("docInfo")).offset);
        // The catalogue finished after the bookmark click, so it is launched again from the same
        // intent. A long press then removes the mark from both the table and the list.
        catalogue = TestSupport.launch(toCatalogue);
        row(catalogue, R.id.listView_mark, 0).performLongClick();
        assertTrue(BookCatelogUtil.getBookMarks(app, chapter.bookid).isEmpty());
        assertEquals(0, ((ListView) catalogue.findViewById(R.id.listView_mark)).getAdapter().getCount());
    }

    @Test
    public void autoReadTurnsPagesUntilStopped() throws Exception {
        ReaderActivity reader = open(localBook(), 0).get();
        ReaderView view = reader.getReader();
        menu(reader, R.id.textview_progress);
        reader.findViewById(R.id.ll_auto_read).performClick();
        long first = view.getPosition();
        // Each eight seconds of looper time moves the position forward; a middle tap stops
        // auto-reading and leaves the menu hidden, so twenty more seconds change nothing.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        long second = view.getPosition();
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertTrue(first < second && second < view.getPosition());
        tap(view, 0.5f);
        long stopped = view.getPosition();
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals(stopped, view.getPosition());
        assertEquals(View.GONE, reader.findViewById(R.id.layout_menu).getVisibility());
    }

    @Test
    public void recommendationsWithoutPeopleShowAuthorAndBookAndNoneShowNoDialog() throws Exception {
        ReaderActivity reader = open(localBook(), 0).get();
        BookAddBeanInfo bean = new BookAddBeanInfo();
        bean.authorJsonObject = new JSONArray("[{\"bookId\":\"1002\",\"bookName\":\"剑冢\"}]");
        // Both lists share one array with one entry, and the dialog shows itself from its
        // constructor with the author section visible. Replacing only the author list with an
        // empty one, while the book list keeps its entry, is enough for the dialog not to show.
        bean.bookJsonObject = bean.authorJsonObject;
        RecommendBookDialog dialog = new RecommendBookDialog(reader, bean);
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_author).getVisibility());
        bean.authorJsonObject = new JSONArray();
        assertFalse(new RecommendBookDialog(reader, bean).isShowing());
    }

    @Test
    public void reopeningABookFromRecentBooksReturnsToWhereItWasLeft() throws Exception {
        CatelogInfo chapter = localBook();
        ActivityController<ReaderActivity> controller = open(chapter, 0);
        ReaderActivity reader = controller.get();
        // Four right-edge taps move the reader off the first page; after it is destroyed, the
        // first row of the recent list reopens at the same position with the same text.
        for (int i = 0; i < 4; i++) {
            tap(reader.getReader(), 0.9f);
        }
        long pos = reader.getReader().getPosition();
        String text = page(reader);
        controller.pause().stop().destroy();
        MyBookActivity recent = TestSupport.launch(MyBookActivity.class);
        assertTrue(TestSupport.waitUntil(() -> ((ListView) recent.findViewById(R.id.listview_my_book)).getAdapter() != null, 3000));
        row(recent, R.id.listview_my_book, 0).findViewById(R.id.rl_operate).performClick();
        ReaderActivity again = follow();
        TestSupport.idle(200);
        assertEquals(pos, again.getReader().getPosition());
        assertEquals(text, page(again));
    }
}
