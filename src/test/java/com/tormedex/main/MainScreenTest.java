/*
 * Exercises MainActivity's left menu, its day and night switch, its back key handling and the
 * launch extras it acts on. It also covers the settings screen whose switches change what back
 * does. Clicks go to real views, and their effects are read from the intents queued for
 * TestSupport.nextStarted(), the latest dialog or toast, and the book records in BookCatelogUtil.
 * AppGlobal.dayNightMode is static, so setUp puts it back to DAY_UNDEF before every test.
 */
package com.tormedex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.tormedex.AppGlobal;
import com.tormedex.TestSupport;
import com.tormedex.activity.BookDetailActivity;
import com.tormedex.activity.CenterActivity;
import com.tormedex.activity.CenterDetailActivity;
import com.tormedex.activity.HelpActivity;
import com.tormedex.activity.MainActivity;
import com.tormedex.activity.MyBookActivity;
import com.tormedex.activity.SetActivity;
import com.tormedex.activity.SpecialOfferBookActivity;
import com.tormedex.activity.UpLoadActivity;
import com.tormedex.activity.reader.ReaderActivity;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.dialog.ExitDialog;
import com.tormedex.net.ServerUrls;
import com.tormedex.reader.core.ReaderDoc;
import com.tormedex.utils.BookCatelogUtil;
import com.tormedex.utils.SettingsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** The main screen: the left menu's items, day/night, the back key and the settings it reads. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        TestSupport.prepare();
        AppGlobal.dayNightMode = AppGlobal.DayNightMode.DAY_UNDEF;
    }

    private static String started() {
        // Returns the class name of the next queued started intent, or null when none is left.
        Intent intent = TestSupport.nextStarted();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static void drain() {
        // Discards every queued started intent, so the next started() sees only what the following
        // click launched.
        while (TestSupport.nextStarted() != null) {
        }
    }

    private static void back(MainActivity main) {
        // A back press is sent as a key down followed by a key up, both through dispatchKeyEvent.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static BookInfo shelfBook() {
        // Builds and stores book 1001, which the shelf and the auto-order list then show as 书一.
        // The object is returned so a test can change it and store it again.
        BookInfo book = new BookInfo();
        book.bookid = "1001";
        book.bookname = "书一";
        book.bookfrom = 1;
        book.isAddBook = 2;
        book.payRemind = 2;
        book.coverurl = "";
        BookCatelogUtil.addBookInfo(TestSupport.prepare(), book);
        return book;
    }

    @Test
    public void eachLeftMenuItemOpensWhatItNames() {
        shelfBook();
        MainActivity main = TestSupport.launch(MainActivity.class);
        // The shelf must show the stored book within 5000. The menu's launches so far are then
        // drained, so each started() below belongs to one menu item.
        assertTrue("the shelf loads on entry", TestSupport.waitUntil(() -> TestSupport.shows(main, "书一"), 5000));
        View menu = main.leftHomeFrag.getView();
        drain();
        Object[][] items = {{R.id.relative_today_free, SpecialOfferBookActivity.class}, {R.id.relative_upload, UpLoadActivity.class},
                {R.id.relative_mybook, MyBookActivity.class}, {R.id.relative_help, HelpActivity.class},
                {R.id.relative_activity, CenterActivity.class}, {R.id.relative_set, SetActivity.class}};
        // Each menu view id is paired with the activity class its click must start.
        for (Object[] item : items) {
            menu.findViewById((Integer) item[0]).performClick();
            assertEquals(((Class<?>) item[1]).getName(), started());
        }

        // An empty user id makes the header read 未登录. Sign-in then starts nothing and asks the
        // user to log in through a toast.
        SettingsUtils.getInstance(main).saveUserId("", "");
        main.leftHomeFrag.updateUserMessage();
        assertEquals("未登录", ((TextView) menu.findViewById(R.id.texview_user_id)).getText().toString());
        menu.findViewById(R.id.relative_sign).performClick();
        assertNull(started());
        assertEquals("您还没登录，请先登录", ShadowToast.getTextOfLatestToast());

        // With id 123 the header shows it with a K prefix. The sign and luck-draw items open
        // CenterDetailActivity with the ServerUrls address, the page title and a priMap holding
        // phoneNum.
        SettingsUtils.getInstance(main).saveUserId("123", "");
        main.leftHomeFrag.updateUserMessage();
        assertEquals("用户：K123", ((TextView) menu.findViewById(R.id.texview_user_id)).getText().toString());
        String[][] pages = {{"" + R.id.relative_sign, ServerUrls.getSignUrl(), "签到"}, {"" + R.id.relative_luck_draw, ServerUrls.getLuckDrawUrl(), "抽奖"}};
        for (String[] page : pages) {
            menu.findViewById(Integer.parseInt(page[0])).performClick();
            Intent intent = TestSupport.nextStarted();
            assertEquals(CenterDetailActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(page[1], intent.getStringExtra("url"));
            assertEquals(page[2], intent.getStringExtra("notiTitle"));
            assertTrue(((Map<?, ?>) intent.getSerializableExtra("priMap")).containsKey("phoneNum"));
        }

        // The manager item switches the shelf fragment into managing, and the exit item shows an
        // ExitDialog.
        menu.findViewById(R.id.relative_manager).performClick();
        assertTrue(main.getShelfFragment().isOpenManager());
        menu.findViewById(R.id.relative_exit).performClick();
        assertTrue(TestSupport.latestDialog() instanceof ExitDialog && TestSupport.latestDialog().isShowing());
    }

    @Test
    public void piracyCheckReportsItsCodeAndOneTapOnExitLeavesTheApp() {
        // Cleared so that only reports sent after this launch are checked.
        TestSupport.server().reports().clear();
        MainActivity main = TestSupport.launch(MainActivity.class);
        AlertDialog piracy = null;
        // Looks through every dialog shown so far for the AlertDialog whose negative button reads
        // 退出应用. The last match wins, and if nothing matches, the click below throws
        // NullPointerException.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && "退出应用".equals(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString())) {
                piracy = (AlertDialog) dialog;
            }
        }
        // One tap must finish the activity, and a report with errorCode 21 must reach the server
        // within 5000.
        piracy.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle(100);
        assertTrue(main.isFinishing());
        assertTrue(TestSupport.waitUntil(() -> TestSupport.server().reports().stream().anyMatch(r -> "21".equals(r.get("errorCode"))), 5000));
    }

    @Test
    public void nightModeButtonTurnsNightOnAndOff() {
        // Built through a controller so the same activity can be paused and resumed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View menu = controller.get().leftHomeFrag.getView();
        TextView label = (TextView) menu.findViewById(R.id.textview_reader_mode);
        // The label names the mode a click switches to: it reads 夜间 while in day mode, and 白天 once
        // night is on.
        assertEquals("夜间", label.getText().toString());
        menu.findViewById(R.id.relative_reader_mode).performClick();
        assertTrue(AppGlobal.isNightMode());
        // Pausing and resuming must keep night mode and the 白天 label.
        controller.pause().resume();
        assertTrue(AppGlobal.isNightMode());
        assertEquals("白天", label.getText().toString());
        TestSupport.idle(900);
        // The second click must restore day mode and the 夜间 label.
        menu.findViewById(R.id.relative_reader_mode).performClick();
        assertFalse(AppGlobal.isNightMode());
        assertEquals("夜间", label.getText().toString());
    }

    @Test
    public void backClosesTheMenuThenAsksToQuit() {
        MainActivity main = TestSupport.launch(MainActivity.class);
        // With the menu open, the first back only closes it and the activity stays. The second
        // back brings up the ExitDialog, whose positive button finishes the activity.
        main.getSlidingMenu().showMenu();
        back(main);
        assertFalse(main.getSlidingMenu().isMenuShowing());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(TestSupport.latestDialog() instanceof ExitDialog);
        ((AlertDialog) TestSupport.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(100);
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsChangeWhatBackDoes() {
        // switch_quit_dialog is toggled on a live settings screen before MainActivity is launched,
        // so the new activity reads the changed setting. Back then shows the press_back_again
        // toast instead of an ExitDialog, and a second back finishes the activity.
        SetActivity set = TestSupport.launch(SetActivity.class);
        ((Switch) set.findViewById(R.id.switch_quit_dialog)).performClick();
        MainActivity main = TestSupport.launch(MainActivity.class);
        back(main);
        assertFalse(TestSupport.latestDialog() instanceof ExitDialog);
        assertEquals(main.getString(R.string.press_back_again), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());

        ((Switch) set.findViewById(R.id.switch_quick_exit)).performClick();
        // switch_quick_exit is toggled on the same settings screen and a fresh MainActivity
        // launched, after which a single back finishes it.
        main = TestSupport.launch(MainActivity.class);
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void autoOrderSwitchSavesPayRemind() {
        shelfBook();
        SetActivity set = TestSupport.launch(SetActivity.class);
        ListView list = (ListView) set.findViewById(R.id.listview_auto_order);
        // populateItems lays out the rows so that texts and getChildAt(0) can reach book 1001's
        // row. Clicking it must store payRemind 1 where shelfBook saved 2.
        org.robolectric.Shadows.shadowOf(list).populateItems();
        assertTrue(TestSupport.texts(list).contains("书一"));
        list.getChildAt(0).performClick();
        assertEquals(1, BookCatelogUtil.getBookInfo(set, "1001").payRemind);
    }

    @Test
    public void launchIntentOpensTheBookWhereAsked() throws Exception {
        // The file's absolute path serves as the book id, the current chapter id, the chapter id
        // and the chapter's path, with bookfrom 2.
        File file = new File(TestSupport.prepare().getFilesDir(), "a.txt");
        Files.write(file.toPath(), "正文".getBytes("UTF-8"));
        String path = file.getAbsolutePath();
        BookInfo book = shelfBook();
        book.bookid = path;
        book.bookfrom = 2;
        book.currentCatelogId = path;
        // shelfBook's object is changed and added again, this time with the path as its id.
        BookCatelogUtil.addBookInfo(TestSupport.prepare(), book);
        CatelogInfo chapter = new CatelogInfo(path, path);
        chapter.path = path;
        BookCatelogUtil.addCatelog(TestSupport.prepare(), chapter);

        // goWhere 1 with a book, a chapter and position 5 must start ReaderActivity with a
        // ReaderDoc whose offset is 5.
        TestSupport.launch(new Intent(TestSupport.prepare(), MainActivity.class).putExtra("goWhere", 1).putExtra("goBookId", path)
                .putExtra("goChapterId", path).putExtra("goChapterPos", 5L));
        Intent reader = TestSupport.nextStarted();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(5L, ((ReaderDoc) reader.getSerializableExtra("docInfo")).offset);

        // goWhere 2 with only a book id must start BookDetailActivity for that id.
        TestSupport.launch(new Intent(TestSupport.prepare(), MainActivity.class).putExtra("goWhere", 2).putExtra("goBookId", "1004"));
        Intent detail = TestSupport.nextStarted();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1004", detail.getStringExtra("bookId"));
    }
}
