/*
 * Robolectric tests for the recent-reading list (MyBookActivity) and the local import screen
 * (UpLoadActivity), run against the app's own database helpers. Each test seeds books through
 * BookCatelogUtil or ShelfTest's helpers and launches the activity. It then clicks views and polls
 * with TestSupport.waitUntil until the database or the visible text changes, and finally checks
 * toasts, labels and started intents. The import test writes its own files to external storage,
 * including a zipped epub built by epub(). It also registers MediaFiles as the "media" provider,
 * so the scan button reads only rows the test inserted.
 */
package com.tormedex.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.tormedex.TestSupport;
import com.tormedex.activity.BookDetailActivity;
import com.tormedex.activity.MyBookActivity;
import com.tormedex.activity.UpLoadActivity;
import com.tormedex.activity.reader.ReaderActivity;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.utils.BookCatelogUtil;
import com.tormedex.utils.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Recent books (MyBookActivity) and the local import (UpLoadActivity). */
@RunWith(RobolectricTestRunner.class)
public class RecentAndImportTest {
    private Application app;

    @Before
    public void setUp() {
        app = TestSupport.prepare();
    }

    @Test
    public void recentBooksListReadBooksAndAddOneToTheShelf() throws Exception {
        // Book 1001 gets time "2000" and book 1004 gets time "1000". The clicks below treat list
        // row 0 as 1001 and row 1 as 1004.
        BookInfo read = ShelfTest.addFromServer(app, "1001");
        read.hasRead = 1;
        read.time = "2000";
        BookCatelogUtil.updateBook(app, read);
        // Points the current chapter at a real text file, so 1001's chapter already has local text
        // when row 0's button is used.
        CatelogInfo chapter = BookCatelogUtil.getCatelog(app, "1001", read.currentCatelogId);
        chapter.path = ShelfTest.textFile("1001.txt").getPath();
        BookCatelogUtil.updateCatelog(app, chapter);
        // 1004 exists only as a local record (hasRead 1, isAddBook 1, no chapters), so its row
        // shows 加入书架. After the click, the test expects isAddBook 2 and a non-empty chapter list.
        BookInfo other = new BookInfo();
        other.bookid = "1004";
        other.bookname = "雾港疑案";
        other.coverurl = "";
        other.hasRead = 1;
        other.isAddBook = 1;
        other.time = "1000";
        BookCatelogUtil.addBookInfo(app, other);

        MyBookActivity recent = TestSupport.launch(MyBookActivity.class);
        assertTrue(TestSupport.waitUntil(() -> TestSupport.shows(recent, "雾港疑案"), 3000));
        assertTrue(TestSupport.texts(recent).containsAll(List.of("最近阅读", "青岚剑歌", "继续阅读", "加入书架")));
        ListView list = (ListView) recent.findViewById(R.id.listview_my_book);

        // Row 1's operate area adds the book to the shelf. The wait polls isAddBook for up to 5000
        // ms, and the idle gives the success toast time to post.
        list.getChildAt(1).findViewById(R.id.rl_operate).performClick();
        assertTrue(TestSupport.waitUntil(() -> BookCatelogUtil.getBookInfo(app, "1004").isAddBook == 2, 5000));
        TestSupport.idle(300);
        assertEquals("加入书架成功", ShadowToast.getTextOfLatestToast());
        assertTrue(BookCatelogUtil.getCatelogList(app, "1004").size() > 0);
        assertEquals("继续阅读", ((TextView) list.getChildAt(1).findViewById(R.id.tv_operate)).getText().toString());

        // The two tap targets differ. Row 0's operate button starts ReaderActivity, while a tap on
        // the row itself starts BookDetailActivity with the "bookId" extra.
        list.getChildAt(0).findViewById(R.id.rl_operate).performClick();
        Intent reader = TestSupport.nextStarted();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = TestSupport.nextStarted();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", detail.getStringExtra("bookId"));
    }

    @Test
    public void addingABookTheServerLacksFailsWithoutClaimingSuccess() {
        // Book 9999 is a local record that the server cannot supply, so adding it must fail.
        BookInfo gone = new BookInfo();
        gone.bookid = "9999";
        gone.bookname = "失踪之书";
        gone.coverurl = "";
        gone.hasRead = 1;
        gone.isAddBook = 1;
        BookCatelogUtil.addBookInfo(app, gone);
        MyBookActivity recent = TestSupport.launch(MyBookActivity.class);
        assertTrue(TestSupport.waitUntil(() -> TestSupport.shows(recent, "失踪之书"), 3000));
        // findViewById returns the first rl_operate, which is the only row here.
        recent.findViewById(R.id.rl_operate).performClick();
        assertTrue(TestSupport.waitUntil(() -> "加入书架失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Idles 500 ms past the failure toast and checks again, so a late success toast or an
        // isAddBook change still fails the test. The button must keep 加入书架 and isAddBook must stay
        // 1.
        TestSupport.idle(500);
        assertEquals("加入书架失败", ShadowToast.getTextOfLatestToast());
        assertEquals("加入书架", ((TextView) recent.findViewById(R.id.tv_operate)).getText().toString());
        assertEquals(1, BookCatelogUtil.getBookInfo(app, "9999").isAddBook);
    }

    /** A small .epub of two chapters whose manifest and zip order differ from the spine's. */
    private static File epub(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // Entries alternate between an entry path and its content. The manifest lists b before a,
        // and the zip writes b.xhtml before text/a.xhtml, but the spine orders a then b. a.xhtml
        // sits in a subfolder relative to the opf. The reader test expects spine order, with the
        // title texts 甲 and 乙 absent and the <b> text merged into its sentence.
        String[] entries = {"mimetype", "application/epub+zip",
                "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OEBPS/book.opf\"/></rootfiles></container>",
                "OEBPS/book.opf", "<package><manifest><item id=\"b\" href=\"b.xhtml\"/><item id=\"a\" href=\"text/a.xhtml\"/>"
                        + "</manifest><spine><itemref idref=\"a\"/><itemref idref=\"b\"/></spine></package>",
                "OEBPS/b.xhtml", "<html><head><title>乙</title></head><body><h1>第二章 归途</h1>\n<p>船靠了岸。</p></body></html>",
                "OEBPS/text/a.xhtml", "<html><head><title>甲</title></head><body><h1>第一章 远行</h1><p>他<b>出发</b>了。</p></body></html>"};
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // Steps two at a time: entries[i] is the name and entries[i + 1] is its content,
            // written as UTF-8 bytes.
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes("UTF-8"));
            }
        }
        return file;
    }

    @Test
    public void importingATxtAndAnEpubPutsThemOnTheShelfAndATapReadsTheEpubsText() throws Exception {
        // FileWriter in ShelfTest.textFile does not create parent folders, so 书 must exist before
        // its files are written.
        new File(Environment.getExternalStorageDirectory(), "书").mkdirs();
        ShelfTest.textFile("书/甲.txt");
        File file = ShelfTest.textFile("书/导入之书.txt");
        File book = epub("书/远行记.epub");
        UpLoadActivity upload = TestSupport.launch(UpLoadActivity.class);
        ListView list = (ListView) upload.findViewById(R.id.listview_upload_search_lv);
        assertTrue(TestSupport.waitUntil(() -> list.getChildCount() > 0 && TestSupport.shows(upload, "书"), 3000));
        // Row 0 is expected to be the 书 folder; tapping it lists that folder's three files.
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestSupport.idle(300);
        assertTrue(TestSupport.texts(upload).containsAll(List.of("导入之书.txt", "甲.txt", "远行记.epub")));
        // Ticks rows 0 and 2, which the lookups below show are 导入之书.txt and 远行记.epub, and leaves
        // 甲.txt unticked. The add button then counts two: 加入书架(2).
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(2), 2, 0);
        assertTrue(TestSupport.shows(upload, "加入书架(2)"));
        upload.findViewById(R.id.button_upload_add_book).performClick();
        // Waits on the epub's record and checks the txt directly afterwards. The first shelf book
        // is expected to be named 导入之书, the file name without ".txt".
        assertTrue(TestSupport.waitUntil(() -> BookCatelogUtil.findBookByPath(app, book.getPath()) != null, 3000));
        assertNotNull(BookCatelogUtil.findBookByPath(app, file.getPath()));
        assertEquals("导入之书", BookCatelogUtil.getShelfBooks(app).get(0).bookname);

        TestSupport.idle(300);
        // Once imported, tapping row 2 opens the reader instead of ticking the row. The first 200
        // characters are expected as "第一章 远行 他出发了。 第二章 归途 船靠了岸。": spine order, tags stripped,
        // blocks joined by single spaces.
        list.performItemClick(list.getChildAt(2), 2, 0);
        ReaderActivity reader = TestSupport.launch(TestSupport.nextStarted());
        assertEquals("第一章 远行 他出发了。 第二章 归途 船靠了岸。", reader.getReader().getPageText(200));

        // 扫描 lists the media store's ebooks under the shown folder (UpLoadActivity's storage root is a
        // static final, so this stays in the one UpLoadActivity test).
        Robolectric.setupContentProvider(MediaFiles.class, "media");
        // A new activity is launched after the provider is set up. The storage root is read from
        // the path label so the media rows can be placed under it.
        UpLoadActivity scan = TestSupport.launch(UpLoadActivity.class);
        String root = ((TextView) scan.findViewById(R.id.textview_upload_path)).getText().toString();
        // Path and MIME type pairs. Three paths lie under root/扫描 (txt, epub, pdf) and two under
        // the app's files dir. Only 子.txt and 丑.epub may show, which excludes the pdf and anything
        // outside the root.
        String[] files = {root + "/扫描/子.txt", "text/plain", root + "/扫描/丑.epub", "application/epub+zip",
                root + "/扫描/报告.pdf", "application/pdf", app.getFilesDir() + "/外.txt", "text/plain",
                app.getFilesDir() + "/外.epub", "application/epub+zip"};
        // Each file is written to disk and also inserted as a media row carrying its _data path
        // and mime_type.
        for (int i = 0; i < files.length; i += 2) {
            FileUtil.writeFile("第一章\n正文。", files[i]);
            ContentValues row = new ContentValues();
            row.put(MediaStore.Files.FileColumns.DATA, files[i]);
            row.put(MediaStore.Files.FileColumns.MIME_TYPE, files[i + 1]);
            app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), row);
        }
        // These two files are written to disk but never inserted into MediaFiles. The card scan
        // below can only list them by reading the folder.
        FileUtil.writeFile("第一章\n正文。", root + "/扫描/sdcard1/寅.txt");
        FileUtil.writeFile("第一章\n正文。", root + "/扫描/sdcard1/卯.epub");

        // title_right is the scan button. It waits up to 3000 ms for 子.txt to appear.
        scan.findViewById(R.id.title_right).performClick();
        assertTrue(TestSupport.waitUntil(() -> TestSupport.shows(scan, "子.txt"), 3000));
        String shown = String.join("\n", TestSupport.texts(scan));
        assertTrue(shown.contains("丑.epub"));
        assertFalse(shown.contains("报告.pdf") || shown.contains("外."));

        // A folder on an external card is scanned by its file names.
        UpLoadActivity card = TestSupport.launch(UpLoadActivity.class);
        ListView cardList = (ListView) card.findViewById(R.id.listview_upload_search_lv);
        // Walks into 扫描 and then into sdcard1. At each level it waits for the folder name and taps
        // the first visible row whose texts contain that name.
        for (String folder : new String[] {"扫描", "sdcard1"}) {
            assertTrue(TestSupport.waitUntil(() -> TestSupport.shows(card, folder), 3000));
            for (int i = 0; i < cardList.getChildCount(); i++) {
                if (TestSupport.texts(cardList.getChildAt(i)).contains(folder)) {
                    cardList.performItemClick(cardList.getChildAt(i), i, 0);
                    break;
                }
            }
            TestSupport.idle(300);
        }
        // Scanning from the sdcard1 folder must list 寅.txt and 卯.epub, which have no media rows.
        card.findViewById(R.id.title_right).performClick();
        assertTrue(TestSupport.waitUntil(() -> TestSupport.shows(card, "寅.txt"), 3000));
        assertTrue(TestSupport.shows(card, "卯.epub"));
    }

    /** The device's media store of files, answering each query with its own selection. */
    public static class MediaFiles extends ContentProvider {
        /**
         * In-memory SQLite database (create(null)), so its rows live only as long as this provider
         * instance.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Column names follow MediaStore's file columns, so rows inserted through
            // MediaStore.Files.FileColumns keys come back under the same names.
            db.execSQL("create table files (_id integer primary key, title text, _data text, mime_type text, _size integer, date_modified integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the uri and hands projection, selection, args and order straight to SQLite.
            // The querying code's own filter therefore decides which rows return.
            return db.query("files", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the request uri. SQLiteDatabase.insert returns -1 on
            // failure, and that value would be appended as well.
            return ContentUris.withAppendedId(uri, db.insert("files", null, values));
        }

        /**
         * The remaining provider methods are inert: getType returns null, and delete and update
         * report 0 rows changed.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
