/*
 * Robolectric tests of PerpareDataService, which downloads chapter text into the books directory
 * and records it in the chapter table. setUp stores book 1001 with its chapter list. request binds
 * the service once per test and fires requestChapter for several chapters back to back, gathering
 * every listener callback into one list until each chapter has one ok or fail entry. Tests cover a
 * second requester joining a running download, payment refusal and acceptance through
 * MsgResult.testAnswer, resuming a cut-off download, whole-book download from the catalogue
 * screen, and the update check in LocalPushService. tearDown clears testAnswer so an accepted
 * order does not carry into later tests.
 */
package com.tormedex.service;

import static com.tormedex.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;

import com.tormedex.activity.reader.ReaderCatelogActivity;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.BookInfoResBeanInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.net.BookInfoRequester;
import com.tormedex.reader.core.ReaderDoc;
import com.tormedex.utils.BookCatelogUtil;
import com.tormedex.utils.FileUtil;
import com.tormedex.utils.StorageUtil;
import com.dzpay.bean.MsgResult;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PerpareDataServiceTest {
    private Application app;
    /**
     * Bound by request on first use and reused for the rest of the test, so later requests meet
     * whatever listeners and tasks earlier ones left behind.
     */
    private PerpareDataService service;
    /**
     * The stored row read back in setUp; one test changes its payWay and writes it back before
     * ordering again.
     */
    private BookInfo book;

    @Before
    public void setUp() throws Exception {
        app = prepare();
        BookInfoResBeanInfo.BookInfoResBean b = BookInfoRequester.getInstance(app).requestBookInfo("1001", 1).getBookInfoBean();
        BookChapterService.addBookWithChapters(app, b.getBookChapterBeanList(), b.getBookDetailInfoResBean(), true,
                b.getBookChapterBeanList().get(0));
        book = BookCatelogUtil.getBookInfo(app, "1001");
    }

    @After
    public void tearDown() {
        MsgResult.testAnswer = null;
    }

    /** Binds the service as the loading screens do (AbsLoadActivity). */
    private PerpareDataService bind() {
        // The connection stores the service into a one-element array, since the anonymous class
        // cannot assign a local. BIND_AUTO_CREATE creates the service if it is not running, and
        // the test fails if it never connects.
        PerpareDataService[] s = new PerpareDataService[1];
        app.bindService(new Intent(app, PerpareDataService.class), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                s[0] = ((PerpareDataService.LocalBinder) binder).getService();
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        assertTrue(waitUntil(() -> s[0] != null, 3000));
        return s[0];
    }

    private CatelogInfo chapter(String id) {
        return BookCatelogUtil.getCatelog(app, "1001", id);
    }

    /** Requests the chapters back to back; returns what the listeners heard: "start" (joined), "ok", "fail:<cause>:<retry>". */
    private List<String> request(String... ids) {
        if (service == null) {
            service = bind();
        }
        // Callbacks can arrive on other threads while the wait below reads the list, so a
        // copy-on-write list is used.
        List<String> heard = new CopyOnWriteArrayList<>();
        List<PerpareDataService.ChapterLoadListener> listeners = new ArrayList<>();
        for (String id : ids) {
            listeners.add(new PerpareDataService.ChapterLoadListener(2, Robolectric.setupActivity(android.app.Activity.class)) {
                public void onStart() {
                    heard.add("start");
                }

                public void onFinish() {
                    heard.add("ok");
                }

                public void onLoadFail(String cause, boolean retry) {
                    heard.add("fail:" + cause + ":" + retry);
                }
            });
        }
        for (int i = 0; i < ids.length; i++) {
            service.requestChapter(book, chapter(ids[i]), new ChapterOrderRequest("3", book), listeners.get(i));
        }
        // Start entries are not counted; the wait ends once each id has one ok or fail. For
        // example, request("1", "1") waits for two such entries, whatever number of start entries
        // arrive.
        assertTrue(waitUntil(() -> heard.stream().filter(h -> !h.equals("start")).count() == ids.length, 10000));
        return heard;
    }

    @Test
    public void requestChapterDownloadsIntoTheChapterTableAndASecondRequesterJoinsIt() {
        // Two requests for chapter 1 give one start and two oks, the second listener joining the
        // first download.
        assertEquals(List.of("start", "ok", "ok"), request("1", "1"));
        CatelogInfo c = chapter("1");
        // The row is marked with isdownload "0", its file sits under the book's directory as 1.kf,
        // chapter 2 is untouched, and no listeners remain afterwards.
        assertEquals("0", c.isdownload);
        assertTrue(c.path, c.path.endsWith(".ishugui/books/1001/1.kf"));
        assertTrue(FileUtil.readFileText(c.path).startsWith("第一章 山门初雪"));
        assertFalse(chapter("2").isAvailable());
        assertTrue(service.getChapterListeners().isEmpty());
    }

    @Test
    public void aPaidChapterIsRefusedByThePayStandInAndEndsInLoadFail() {
        String refused = "fail:未能连接支付服务，操作未完成:false";
        // Retry is reported false, and no chapter file is written.
        assertEquals(List.of(refused), request("3"));
        assertFalse(chapter("3").isAvailable());
        assertFalse(new File(service.bookDownloadDir + "1001/3.kf").exists());
        // the failed request's listeners are dropped, so asking again orders again instead of waiting forever
        assertEquals(List.of(refused), request("3"));
    }

    @Test
    public void aPaidChapterWhoseOrderIsAcceptedIsMarkedPaidAndDownloaded() {
        MsgResult.testAnswer = new MsgResult();
        // An answer with what = 200 accepts the order; the chapter is then stored with
        // isalreadypay "0" and its downloaded text.
        MsgResult.testAnswer.what = 200;
        assertEquals(List.of("ok"), request("3"));
        assertEquals("0", chapter("3").isalreadypay);
        assertTrue(FileUtil.readFileText(chapter("3").path).startsWith("第三章"));
        // under the other pay way the order brings the chapter text, here shorter than twenty characters
        book.payWay = 1;
        BookCatelogUtil.updateBook(app, book);
        MsgResult.testAnswer.map.put("chapter_content", "第四章 短");
        assertEquals(List.of("ok"), request("4"));
        assertEquals("第四章 短", FileUtil.readFileText(chapter("4").path));
    }

    @Test
    public void aDownloadCutOffAndResumedWithTheWholeChapterKeepsItOnce() throws Exception {
        // The chapter's real text, fetched first, so the local server can serve it and the final
        // file can be compared with it.
        byte[] body = new URL(ChapterRequestTask.chapterUrl(chapter("1"))).openStream().readAllBytes();
        // cuts the first answer off halfway, and answers the resume request with the whole chapter (200)
        HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cut.createContext("/", x -> {
            x.sendResponseHeaders(200, body.length);
            OutputStream out = x.getResponseBody();
            // Without a Range header only half the body is written although the length header
            // announces all of it, so the download ends short. The resume request gets the whole
            // body under status 200, and the file must then hold it once, not the half plus the
            // whole.
            out.write(body, 0, x.getRequestHeaders().containsKey("Range") ? body.length : body.length / 2);
            out.flush();
            x.close();
        });
        cut.start();
        // Only the new URL is set on a fresh entry for chapter 1, pointing it at the local server
        // before the request.
        CatelogInfo moved = new CatelogInfo("1001", "1");
        moved.newUrl = "http://127.0.0.1:" + cut.getAddress().getPort() + "/1.txt";
        BookCatelogUtil.updateCatelog(app, moved);
        assertEquals(List.of("ok"), request("1"));
        cut.stop(0);
        assertEquals(new String(body, "UTF-8"), FileUtil.readFileText(chapter("1").path));
    }

    @Test
    public void loadWholeBookFromTheCatalogueDownloadsTheFreeChaptersAndSkipsThePaidOnes() {
        ReaderDoc doc = new ReaderDoc();
        doc.bookId = "1001";
        doc.chapterId = "1";
        ReaderCatelogActivity a = launch(new Intent(app, ReaderCatelogActivity.class).putExtra("docInfo", doc));
        assertTrue(waitUntil(() -> a.mService != null, 3000));
        a.findViewById(R.id.relative_purchased_chapters).performClick();
        // The download is over when the service has no loading tasks, chapter 2 is available and
        // the row is clickable again. The paid chapters 3 and 4 stay unloaded, and the row then
        // offers downloading bought chapters.
        assertTrue(waitUntil(() -> a.mService.getLoadingTasks().isEmpty() && chapter("2").isAvailable()
                && a.findViewById(R.id.relative_purchased_chapters).isClickable(), 10000));
        assertTrue(chapter("1").isAvailable());
        assertFalse(chapter("3").isAvailable());
        assertFalse(chapter("4").isAvailable());
        assertTrue(shows(a, "下载后续已购章节"));
    }

    @Test
    public void theCatalogueOfABookWithBoughtChaptersOffersAndDownloadsThem() throws Exception {
        BookInfoResBeanInfo.BookInfoResBean b = BookInfoRequester.getInstance(app).requestBookInfo("1003", 1).getBookInfoBean();
        BookChapterService.addBookWithChapters(app, b.getBookChapterBeanList(), b.getBookDetailInfoResBean(), true,
                b.getBookChapterBeanList().get(0));
        ReaderDoc doc = new ReaderDoc();
        doc.bookId = "1003";
        doc.chapterId = "1";
        ReaderCatelogActivity a = launch(new Intent(app, ReaderCatelogActivity.class).putExtra("docInfo", doc));
        assertTrue(waitUntil(() -> a.mService != null, 3000));
        // Book 1003 has bought chapters; after the idle the catalogue offers them with a clickable
        // row. Clicking downloads them, including chapter 4's text and chapter 3.
        idle(500);
        View row = a.findViewById(R.id.relative_purchased_chapters);
        assertTrue(row.isClickable() && shows(a, "下载后续已购章节"));
        row.performClick();
        assertTrue(waitUntil(() -> a.mService.getLoadingTasks().isEmpty() && row.isClickable(), 10000));
        assertTrue(FileUtil.readFileText(BookCatelogUtil.getCatelog(app, "1003", "4").path).startsWith("第四章"));
        assertTrue(BookCatelogUtil.getCatelog(app, "1003", "3").isAvailable());
    }

    @Test
    public void theUpdateCheckDownloadsTheNewVersionAndOffersToInstallIt() {
        Intent start = new Intent(app, LocalPushService.class).putExtra("type", 3);
        // A start with type 3 runs the update check; the service downloads the package and stops
        // itself.
        LocalPushService lps = Robolectric.buildService(LocalPushService.class, start).create().startCommand(0, 1).get();
        assertTrue(waitUntil(() -> shadowOf(lps).isStoppedBySelf(), 15000));
        File apk = new File(StorageUtil.getSdcardPath() + "/.ishugui/tormedex-1.2.0.apk");
        assertTrue(apk.length() > 0);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification offers to install the downloaded package.
        assertTrue(waitUntil(() -> shadowOf(nm).getAllNotifications().size() == 1, 5000));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("点击安装 tormedex-1.2.0.apk", n.extras.getString(Notification.EXTRA_TEXT));
        // a second check finds the package already downloaded and only offers it again
        long modified = apk.lastModified();
        // A second start with startId 2 posts a new notification object while the count stays one,
        // and leaves the package's modified time unchanged, so it is not downloaded again.
        Robolectric.buildService(LocalPushService.class, start).create().startCommand(0, 2);
        assertTrue(waitUntil(() -> shadowOf(nm).size() == 1 && shadowOf(nm).getAllNotifications().get(0) != n, 5000));
        assertEquals(modified, apk.lastModified());
    }
}
