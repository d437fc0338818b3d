/*
 * Drives the developer test screens under Robolectric: the auto test that cycles through stored
 * books on a timer, the two download screens, and the interface code list. Each test gets a fresh
 * Application from prepare() and a new GateServer, which tearDown stops. The download tests point
 * the test_download_url setting at that server. A transfer can then be held at a known byte count,
 * paused or cancelled there, and let go with release(). Results are read back from the screens'
 * views, the saved task info and the files written.
 */
package com.tormedex.devtest;

import static com.tormedex.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormedex.activity.test.AutoTestActivity;
import com.tormedex.activity.test.DownloadMangeTest;
import com.tormedex.activity.test.InterfaceTestActivity;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.download.DownloadManager2;
import com.tormedex.utils.BookCatelogUtil;
import com.tormedex.utils.SettingsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DevScreensTest {
    private Application app;
    /**
     * Rebuilt for every test, so its request counters and semaphore permits start at zero, and
     * tearDown stops it after each test.
     */
    private GateServer gate;

    @Before
    public void setUp() throws Exception {
        app = prepare();
        gate = new GateServer();
    }

    @After
    public void tearDown() {
        gate.stop();
    }

    /**
     * Reads the text of the view with that id; the view must be a TextView or the cast throws
     * ClassCastException.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void autoTestListsTheBooksAndStepsThroughThemUntilStopped() {
        // The books are stored before the screen is launched, because tv_booklist is checked for
        // their id:name lines straight after launch with no wait.
        for (String id : new String[] {"1001", "1002"}) {
            BookInfo b = new BookInfo();
            b.bookid = id;
            b.bookname = "书" + id;
            BookCatelogUtil.addBookInfo(app, b);
        }
        AutoTestActivity a = launch(AutoTestActivity.class);
        assertTrue(text(a, R.id.tv_booklist).contains("1001:书1001") && text(a, R.id.tv_booklist).contains("1002:书1002"));
        ((EditText) a.findViewById(R.id.edit_div_min)).setText("0");
        ((EditText) a.findViewById(R.id.edit_div_sec)).setText("1");
        // With 0 and 1 typed into the two interval fields, three log lines are expected well
        // inside waitUntil's 8000 limit.
        a.findViewById(R.id.tbt_start_pause).performClick();
        assertTrue(waitUntil(() -> text(a, R.id.tv_log).split("\n").length >= 3, 8000));
        String[] log = text(a, R.id.tv_log).split("\n");
        // The third line matching the first shows the run wraps back to book 1001 after the last
        // book instead of stopping there.
        assertTrue(log[0].startsWith("(1001)书1001") && log[1].startsWith("(1002)书1002") && log[2].equals(log[0]));
        a.findViewById(R.id.bt_stop).performClick();
        // The log is captured right after stop; two seconds of idling must leave it unchanged, and
        // the log panel must end up hidden.
        String stopped = text(a, R.id.tv_log);
        idle(2000);
        assertEquals(stopped, text(a, R.id.tv_log));
        assertEquals(View.GONE, a.findViewById(R.id.l_log).getVisibility());
    }

    /** Live threads running the auto test's code. */
    private static long workers() {
        // Counts threads whose current stack holds a frame from any class whose name begins with
        // AutoTestActivity's name plus '$'. The count is a snapshot, so a worker that has already
        // ended or has not yet begun is not counted.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> Arrays.stream(t.getStackTrace())
                .anyMatch(f -> f.getClassName().startsWith(AutoTestActivity.class.getName() + "$"))).count();
    }

    @Test
    public void autoTestRestartedAtOnceOrClosedWhilePausedLeavesNoStrayWorker() {
        BookInfo b = new BookInfo();
        b.bookid = "1001";
        b.bookname = "书1001";
        BookCatelogUtil.addBookInfo(app, b);
        // Built through a controller rather than launch, so the test can itself pause, stop and
        // destroy the activity at the end.
        ActivityController<AutoTestActivity> screen = Robolectric.buildActivity(AutoTestActivity.class).setup();
        AutoTestActivity a = screen.get();
        ((EditText) a.findViewById(R.id.edit_div_min)).setText("0");
        ((EditText) a.findViewById(R.id.edit_div_sec)).setText("1");
        View startPause = a.findViewById(R.id.tbt_start_pause);
        startPause.performClick();
        idle(200);
        // Stop and start run with no idle between them. Exactly one worker must then be live, so
        // the restart leaves no thread from the first run going beside the new one.
        a.findViewById(R.id.bt_stop).performClick();
        startPause.performClick();
        idle(1500);
        assertEquals(1, workers());
        // This click toggles the button once more, and the screen is destroyed in that state.
        // Every AutoTestActivity worker must then be gone within waitUntil's 3000 limit.
        startPause.performClick();
        idle(1500);
        screen.pause().stop().destroy();
        assertTrue(waitUntil(() -> workers() == 0, 3000));
    }

    private static File newestTmp(AutoTestActivity a) {
        // Takes the last .tmp file in a.PATH in File order, which is by path name. It throws
        // NullPointerException if the directory cannot be listed, and an index error if it holds
        // no .tmp file.
        File[] files = new File(a.PATH).listFiles((d, n) -> n.endsWith(".tmp"));
        Arrays.sort(files);
        return files[files.length - 1];
    }

    @Test
    public void autoTestDownloadsPausesAndRestarts() throws Exception {
        AutoTestActivity a = launch(AutoTestActivity.class);
        // This first download runs before test_download_url is set, and its result must equal the
        // stubs APK byte for byte.
        a.findViewById(R.id.bt_download).performClick();
        assertTrue(waitUntil(() -> text(a, R.id.tv_download_msg).startsWith("下载完成"), 10000));
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/file/apk/tormedex-1.2.0.apk").toPath()),
                Files.readAllBytes(newestTmp(a).toPath()));

        // From here downloads go to GateServer, whose plain requests stall after gate.hold bytes.
        // The bar reading exactly hold shows the transfer got that far and no further.
        SettingsUtils.getInstance(app).putString("test_download_url", gate.url());
        ProgressBar bar = a.findViewById(R.id.prg_download);
        // Two clicks in a row on the same button start this pair of steps before the restart
        // below.
        a.findViewById(R.id.bt_download).performClick();
        a.findViewById(R.id.bt_download).performClick();
        assertTrue(waitUntil(() -> bar.getProgress() == gate.hold, 10000));
        a.findViewById(R.id.bt_download_restart).performClick();
        // Releasing after the restart stops the stalled handler from waiting out its 20 second
        // limit; the finished file must still equal gate.data.
        gate.release();
        assertTrue(waitUntil(() -> text(a, R.id.tv_download_msg).startsWith("下载完成"), 10000));
        assertArrayEquals(gate.data, Files.readAllBytes(newestTmp(a).toPath()));
        // Exactly one request carried a Range header and exactly one did not, so the restart
        // resumed with a Range request rather than sending a second plain one.
        assertEquals(1, gate.ranged);
        assertEquals(1, gate.whole);

        a.findViewById(R.id.bt_download).performClick();
        assertTrue(waitUntil(() -> bar.getProgress() == gate.hold && text(a, R.id.tv_download_msg).startsWith("下载中"), 10000));
        // The download is cancelled while the plain request is stalled at gate.hold. Releasing
        // afterwards lets the handler finish. The message must then turn to 下载中断, and the newest
        // .tmp file must stay shorter than the 60000 bytes served.
        a.findViewById(R.id.bt_download_cancel).performClick();
        gate.release();
        assertTrue(waitUntil(() -> text(a, R.id.tv_download_msg).startsWith("下载中断"), 10000));
        assertTrue(newestTmp(a).length() < gate.data.length);
    }

    @Test
    public void downloadManageTestPausesAndResumesFromTheSavedProgress() throws Exception {
        SettingsUtils.getInstance(app).putString("test_download_url", gate.url());
        DownloadMangeTest a = launch(DownloadMangeTest.class);
        // This is the fixed target under external storage. The checks below expect it to be absent
        // after the pause and present only once the resumed download completes.
        String path = Environment.getExternalStorageDirectory() + "/.ishugui/1221233.apk";
        a.findViewById(R.id.button_download).performClick();
        // The 33 comes from the stall point: gate.hold over data.length is 20000 of 60000, which
        // is 33.3 percent, saved as 33.
        assertTrue(waitUntil(() -> BookCatelogUtil.getTaskInfo(app, path) != null
                && BookCatelogUtil.getTaskInfo(app, path).downloadProgress == 33, 10000));
        a.findViewById(R.id.buttton_pause).performClick();
        // The release lets the stalled request return. isDownloading turning false marks the pause
        // as done, and the target file must still be missing.
        gate.release();
        assertTrue(waitUntil(() -> !DownloadManager2.getInstance().isDownloading(path), 10000));
        assertFalse(new File(path).exists());

        // A second instance of the screen must read the paused task back: its button reads 继续下载
        // and its bar shows the saved 33.
        DownloadMangeTest b = launch(DownloadMangeTest.class);
        Button resume = b.findViewById(R.id.button_download);
        assertEquals("继续下载", resume.getText().toString());
        assertEquals(33, ((ProgressBar) b.findViewById(R.id.app_progress)).getProgress());
        // Resuming must complete the file with exactly gate.data and store progress 100.
        resume.performClick();
        assertTrue(waitUntil(() -> new File(path).exists(), 10000));
        assertArrayEquals(gate.data, Files.readAllBytes(new File(path).toPath()));
        assertEquals(100, BookCatelogUtil.getTaskInfo(app, path).downloadProgress);
    }

    @Test
    public void interfaceTestListsTheCodes() {
        InterfaceTestActivity a = launch(InterfaceTestActivity.class);
        assertEquals("接口测试", text(a, R.id.title_text));
        ListAdapter adapter = ((ListView) a.findViewById(R.id.lv_interface_test)).getAdapter();
        // There are 25 rows, each built by getView with no parent. Their texts are joined with
        // newlines, so the first row, one in the middle and the last can be checked by position in
        // one string.
        assertEquals(25, adapter.getCount());
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.append(((TextView) adapter.getView(i, null, null).findViewById(R.id.tv_interface_test)).getText()).append('\n');
        }
        assertTrue(rows.toString().startsWith("101:注册+软件升级+计费配置文件\n102:"));
        assertTrue(rows.toString().contains("\n157:书籍详情\n") && rows.toString().endsWith("205:包月】黑明单用户校验接口\n"));
    }
}
