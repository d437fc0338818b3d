/*
 * Robolectric tests of the launch paths that start at LogoActivity. Each test launches an Intent
 * built by logo(), then follows the chain with started(), which polls the started-intent queue for
 * one class. Each found Intent is launched in turn to continue the route. guideDone marks the
 * guide and the initial books as done, so later launches route straight to MainActivity. Along the
 * way the tests check DownloadManager requests, deep-link extras, local-file import, a
 * channel-dependent notice dialog, the help list and the agreement page.
 */
package com.tormedex.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormedex.TestSupport;
import com.tormedex.activity.AgreementActivity;
import com.tormedex.activity.BookDetailActivity;
import com.tormedex.activity.GuideActivity;
import com.tormedex.activity.HelpActivity;
import com.tormedex.activity.LogoActivity;
import com.tormedex.activity.MainActivity;
import com.tormedex.activity.SetActivity;
import com.tormedex.activity.WelcomeActivity;
import com.tormedex.activity.reader.ReaderActivity;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.reader.core.ReaderDoc;
import com.tormedex.utils.BookCatelogUtil;
import com.tormedex.utils.FileUtil;
import com.tormedex.utils.SettingsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.util.Scanner;

/** The start: splash routes, book URIs, a local file, the traffic notice, help and agreement. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    private Application app;

    @Before
    public void setUp() {
        app = TestSupport.prepare();
    }

    private Intent logo(Uri uri) {
        // A null uri gives a plain launcher Intent, and any other uri gives ACTION_VIEW with that
        // data. Both are explicit for LogoActivity.
        Intent intent = uri == null ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, uri);
        return intent.setClass(app, LogoActivity.class);
    }

    /** The next started Intent for the class, skipping others. */
    private static Intent started(String className, long ms) {
        Intent[] found = new Intent[1];
        // Intents that do not match, including those without a component, are consumed and
        // discarded while polling. On timeout the assertion message names the class.
        assertTrue("not started: " + className, TestSupport.waitUntil(() -> {
            for (Intent i; (i = TestSupport.nextStarted()) != null; ) {
                if (i.getComponent() != null && className.equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, ms));
        return found[0];
    }

    private void guideDone() {
        // With both flags true, a launch skips WelcomeActivity and GuideActivity, unlike the first
        // test, which leaves them unset.
        SettingsUtils.getInstance(app).putBoolean("isAppInitialized", true);
        SettingsUtils.getInstance(app).putBoolean("is.book.init", true);
    }

    @Test
    public void firstLaunchInstallsBooksShowsTheGuideAndEnterOpensMainThenSecondLaunchGoesToMain() {
        TestSupport.launch(logo(null));
        WelcomeActivity welcome = TestSupport.launch(started(WelcomeActivity.class.getName(), 2000));
        // The guide may take up to 10000 ms to start. By then needInitData must be false.
        GuideActivity guide = TestSupport.launch(started(GuideActivity.class.getName(), 10000));
        assertTrue(welcome.isFinishing());
        assertFalse(BookCatelogUtil.needInitData(app));
        ((ViewPager) guide.findViewById(R.id.pager)).setCurrentItem(1);
        TestSupport.idle(100);
        assertEquals(View.INVISIBLE, guide.findViewById(R.id.iv_arrow_right_guide).getVisibility());
        guide.findViewById(R.id.button_vEnter).performClick();
        assertNotNull(started(MainActivity.class.getName(), 1000));
        // Enter with the guide's box left as it was queues exactly one download request, and its
        // uri must use https.
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("https", shadowOf(shadowOf(downloads).getRequest(0)).getUri().getScheme());
        assertTrue(guide.isFinishing());

        LogoActivity second = TestSupport.launch(logo(null));
        assertNotNull(started(MainActivity.class.getName(), 1000));
        assertTrue(second.isFinishing());
    }

    @Test
    public void guideBoxUntickedBeforeEnterQueuesNoDownload() {
        GuideActivity guide = TestSupport.launch(GuideActivity.class);
        ((ViewPager) guide.findViewById(R.id.pager)).setCurrentItem(1);
        TestSupport.idle(100);
        // Clicking checkBox1 changes its state before Enter, after which no download request may
        // be queued.
        guide.findViewById(R.id.checkBox1).performClick();
        guide.findViewById(R.id.button_vEnter).performClick();
        assertNotNull(started(MainActivity.class.getName(), 1000));
        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void bookUrisReachTheBookTheyName() {
        guideDone();
        TestSupport.launch(logo(Uri.parse("books://1002")));
        Intent main = started(MainActivity.class.getName(), 1000);
        assertEquals("1002", main.getStringExtra("goBookId"));
        assertEquals(2, main.getIntExtra("goWhere", -1));
        TestSupport.launch(main);
        assertEquals("1002", started(BookDetailActivity.class.getName(), 3000).getStringExtra("bookId"));

        // For openbook links, chapterId arrives as the String "2" and pos as the long 40L.
        TestSupport.launch(logo(Uri.parse("openbook://action.bookdetail?bookId=1003&chapterId=2&pos=40")));
        main = started(MainActivity.class.getName(), 1000);
        assertEquals("2", main.getStringExtra("goChapterId"));
        assertEquals(40L, main.getLongExtra("goChapterPos", -1));
        TestSupport.launch(main);
        assertEquals("1003", started(BookDetailActivity.class.getName(), 3000).getStringExtra("bookId"));
    }

    @Test
    public void openingALocalTxtAddsItToTheShelfAndHandsItToTheReader() {
        guideDone();
        File txt = new File(Environment.getExternalStorageDirectory(), "books/雪夜.txt");
        FileUtil.writeFile("第一章\n雪下了一夜。", txt.getPath());
        // Opening a file uri stores a BookInfo keyed by the file's path, named after the file
        // without ".txt" (雪夜) and with bookfrom 2.
        TestSupport.launch(logo(Uri.fromFile(txt)));
        BookInfo book = BookCatelogUtil.getBookInfo(app, txt.getPath());
        assertEquals("雪夜", book.bookname);
        assertEquals(2, book.bookfrom);
        Intent main = started(MainActivity.class.getName(), 1000);
        assertEquals(1, main.getIntExtra("goWhere", -1));
        TestSupport.launch(main);
        // With goWhere 1 the reader starts, and its ReaderDoc uses the file path as both bookId
        // and path.
        ReaderDoc doc = (ReaderDoc) started(ReaderActivity.class.getName(), 3000).getSerializableExtra("docInfo");
        assertEquals(txt.getPath(), doc.bookId);
        assertEquals(txt.getPath(), doc.path);
    }

    @Test
    public void trafficNoticeOnAFreshInstallHoldsTheRouteUntilAgreedThenNotAgain() {
        guideDone();
        // Sets a CHANNEL meta-data value in the app's package info before the launch.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("CHANNEL", "K999999");
        TestSupport.launch(logo(null));
        TestSupport.idle(300);
        // With that channel the route is held: nothing starts within 300 ms while the notice
        // dialog is shown. Its negative button lets the route reach MainActivity, and the next
        // launch shows no dialog.
        assertNull(TestSupport.nextStarted());
        AlertDialog dialog = (AlertDialog) TestSupport.latestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNotNull(started(MainActivity.class.getName(), 2000));

        TestSupport.launch(logo(null));
        assertNotNull(started(MainActivity.class.getName(), 2000));
    }

    @Test
    public void helpRowExpandsAndCollapsesItsAnswer() {
        HelpActivity help = TestSupport.launch(HelpActivity.class);
        ListView list = help.findViewById(R.id.lvi_help);
        String[] answers = app.getResources().getStringArray(R.array.string_array_help_contents);
        // Clicking row 0 twice shows the answer and then hides it. Both times the text must equal
        // the first help answer.
        for (int visibility : new int[] {View.VISIBLE, View.GONE}) {
            shadowOf(list).performItemClick(0);
            TestSupport.idle(50);
            TextView answer = list.getChildAt(0).findViewById(R.id.textview_help);
            assertEquals(visibility, answer.getVisibility());
            assertEquals(answers[0], answer.getText().toString());
        }
    }

    @Test
    public void agreementRowInSettingsShowsTheAssetText() throws Exception {
        TestSupport.launch(SetActivity.class).findViewById(R.id.textview_agreement).performClick();
        AgreementActivity agreement = TestSupport.launch(started(AgreementActivity.class.getName(), 1000));
        assertTrue(TestSupport.shows(agreement, "用户协议"));
        try (InputStream in = app.getAssets().open("dz_data/agreement.htm")) {
            // The "\\A" delimiter makes Scanner return the whole asset as one token. startsWith
            // lets the loaded page carry more after the asset text.
            String asset = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(shadowOf((WebView) agreement.findViewById(R.id.webview_agreement)).getLastLoadData().data.startsWith(asset));
        }
    }
}
