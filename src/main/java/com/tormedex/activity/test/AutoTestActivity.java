/*
 * Screen for manual soak testing. A worker thread walks the book list from BookCatelogUtil in a
 * loop and logs one book per chapter delay, while separate buttons drive a single FileDownloader
 * test download. The start/pause toggle, the stop button and the worker share one TestTask that
 * holds the status, delay and error text. The UI thread writes the status and notifies the
 * thread's monitor; the worker polls the status through checkStop and waits on that monitor while
 * paused. Worker and download updates reach the views only through runOnUiThread helpers, and the
 * keep-screen-on flag is held during a run and released by a delayed handler message.
 */
package com.tormedex.activity.test;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tormedex.AbsLoadActivity;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.net.ServerUrls;
import com.tormedex.download.DownloadListener;
import com.tormedex.download.FileDownloader;
import com.tormedex.pay.ui.AkpayUtilCommon;
import com.tormedex.utils.ActivityStatistics;
import com.tormedex.utils.BookCatelogUtil;
import com.tormedex.utils.LogUtil;
import com.iss.util.IssLog;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class AutoTestActivity extends AbsLoadActivity implements View.OnClickListener {
    protected String TAG = "AutoTestActivity";
    /**
     * Test states kept in TestTask.testStatus. A new task starts at -1 (INV), which checkStop lets
     * run like START, so the worker runs without an explicit START.
     */
    final int TEST_STATUS_INV = -1;
    final int TEST_STATUS_START = 0;
    final int TEST_STATUS_PAUSE = 1;
    final int TEST_STATUS_STOP = 2;
    /**
     * Compared with getPayStatus in the clock text. Only PAY_STATUS_INV hides the pay line, so the
     * task default of -1 is still shown as PayStatus:-1.
     */
    final int PAY_STATUS_INV = -11;
    final int PAY_STATUS_SUCCESS = 13;
    final int PAY_STATUS_FAIL = 14;
    ToggleButton tbt_start_pause;
    Button bt_stop;
    Button bt_download;
    Button bt_download_restart;
    Button bt_download_cancel;
    TextView tv_booklist;
    TextView tv_download_msg;
    TextView tv_download_spead;
    ProgressBar prg_download;
    TextView tv_clock;
    EditText edit_div_min;
    EditText edit_div_sec;
    EditText edit_dstnum;
    TextView tv_log;
    View l_log;
    ArrayList books;
    TestTask testTask = null;
    /**
     * Target directory handed to FileDownloader for the test download.
     */
    public final String PATH = Environment.getExternalStorageDirectory() + "/.ishugui/books/";
    /**
     * Guards testDownload against starting a second download. Only the listener's failure and
     * finish callbacks set it back to Finish.
     */
    DL_STATUS downLoadStatus = DL_STATUS.Finish;
    long lastSize;
    long time_lastread = 0;
    long time_lastchange;
    long time_start;
    long time_connect;
    int lastStatus = -100;
    enum DL_STATUS {Running, Finish}

    FileDownloader download = null;

    public AutoTestActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with the screen flag cleared and no release message pending.
        resetScreenOn();
        // Inflated through the inherited skinContext rather than this activity, so the layout's
        // resources come from that context.
        LayoutInflater inflater = LayoutInflater.from(skinContext);
        View toolsView = inflater.inflate(R.layout.ac_autotest, null);
        setContentView(toolsView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityStatistics.onPause(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityStatistics.onResume(this);
    }

    @Override
    protected void initView() {
        tbt_start_pause = (ToggleButton) this.findViewById(R.id.tbt_start_pause);
        bt_stop = (Button) this.findViewById(R.id.bt_stop);
        bt_download = (Button) this.findViewById(R.id.bt_download);
        bt_download_restart = (Button) this.findViewById(R.id.bt_download_restart);
        bt_download_cancel = (Button) this.findViewById(R.id.bt_download_cancel);
        l_log = this.findViewById(R.id.l_log);
        tv_booklist = (TextView) this.findViewById(R.id.tv_booklist);
        tv_clock = (TextView) this.findViewById(R.id.tv_clock);
        tv_log = (TextView) this.findViewById(R.id.tv_log);
        edit_div_min = (EditText) this.findViewById(R.id.edit_div_min);
        edit_div_sec = (EditText) this.findViewById(R.id.edit_div_sec);
        edit_dstnum = (EditText) this.findViewById(R.id.edit_dstnum);
        prg_download = (ProgressBar) this.findViewById(R.id.prg_download);
        tv_download_msg = (TextView) this.findViewById(R.id.tv_download_msg);
        tv_download_spead = (TextView) this.findViewById(R.id.tv_download_spead);
        findViewById(R.id.btn_split).setOnClickListener(this);
        AkpayUtilCommon.setTitleLayout(this, "自动测试", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void setListener() {
        bt_stop.setOnClickListener(this);
        bt_download.setOnClickListener(this);
        bt_download_restart.setOnClickListener(this);
        bt_download_cancel.setOnClickListener(this);
        // Checking the toggle starts or resumes the test. Unchecking it pauses, and this also
        // fires when testStop unchecks it in code.
        tbt_start_pause.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    testStart();
                } else {
                    testPause();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The list is loaded once here. The worker reads this same list and ends at once if it is
        // null or empty.
        books = BookCatelogUtil.getBookList(this);
        String msg = "";
        BookInfo bookInfo;
        for (Object book : books) {
            bookInfo = (BookInfo) book;
            msg += "\n" + bookInfo.bookid + ":" + bookInfo.bookname + " | " + bookInfo.marketStatus;
        }
        tv_booklist.setText("测试图书列表" + msg);
        testInit();
    }

    private void testInit() {
        // While no TestTask exists, the setTestStatus call below has no effect; this only hides
        // the stop button and the log.
        bt_stop.setVisibility(View.GONE);
        l_log.setVisibility(View.GONE);
        setTestStatus(TEST_STATUS_INV);
    }

    final void testStart() {
        bt_stop.setVisibility(View.VISIBLE);
        l_log.setVisibility(View.VISIBLE);
        // Keeps the screen on with no release timer for the whole run. Pause and stop switch back
        // to the 2000 ms release.
        keepScreenOn();
        mainTestImpl();
    }

    private void testStop() {
        keepScreenOnAwhile();
        // The status is set to STOP before the toggle is unchecked, so the testPause fired by
        // setChecked(false) sees STOP and does not overwrite it with PAUSE.
        setTestStatus(TEST_STATUS_STOP);
        bt_stop.setVisibility(View.GONE);
        l_log.setVisibility(View.GONE);
        tbt_start_pause.setChecked(false);
        // The worker is interrupted out of its sleep or wait, so it ends before a restart can give
        // it the new task's status; the next start builds a fresh task and thread.
        testTask.myThread.interrupt();
        // With the task cleared, getTestStatus reports STOP, and the next start takes the create
        // branch of mainTestImpl.
        testTask = null;
    }

    final void testPause() {
        keepScreenOnAwhile();
        // With no task, getTestStatus returns STOP, so pausing before any start only arms the
        // screen release.
        if (getTestStatus() != TEST_STATUS_STOP) {
            bt_stop.setVisibility(android.view.View.GONE);
            l_log.setVisibility(android.view.View.VISIBLE);
            setTestStatus(TEST_STATUS_PAUSE);
        }
    }

    /**
     * Each field falls back to its default (1 minute, 0 seconds) when it does not parse, for
     * example when it is empty. Min "2" and sec "30" give 2*60000 + 30*1000 = 150000 ms; an empty
     * min with sec "5" gives 65000 ms. The long multipliers keep the arithmetic in long.
     */
    long readChapterDelay() {
        int delayMin = 1;
        int delaySec = 0;
        try {
            delayMin = Integer.valueOf(edit_div_min.getText().toString());
        } catch (Exception e) {
        }
        try {
            delaySec = Integer.valueOf(edit_div_sec.getText().toString());
        } catch (Exception e) {
        }
        return delayMin * 60000L + delaySec * 1000L;
    }

    // Starts the test thread on first call, afterwards wakes the paused thread
    private void mainTestImpl() {
        // A new task starts in status -1 (INV), not START. checkStop lets INV run, so the first
        // start needs no status write.
        if (testTask == null) {
            testTask = new TestTask();
            testTask.myThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    int index = -1;
                    BookInfo bookInfo = null;

                    // The delay is read once when the thread starts, so later edits to the fields
                    // do not affect this run.
                    setChapterDelay(readChapterDelay());
                    // Elapsed time in the clock text is measured from here.
                    time_start = System.currentTimeMillis();
                    while (true) {
                        // leaves the loop when stopped, blocks while paused
                        if (checkStop()) {
                            break;
                        }
                        long now = System.currentTimeMillis();
                        if (books == null || books.isEmpty()) {
                            setErrMsg("books empty");
                            setTextClock("stop", now - time_start);
                            break;
                        }
                        // Shows the index before it is advanced, so the first pass reads now:-1.
                        setTextClock("now:" + index, now - time_start);
                        // Wraps to the first book after the last one: with 3 books the indices run
                        // 0, 1, 2, 0, and so on.
                        if (index + 1 >= books.size()) {
                            index = -1;
                        }
                        bookInfo = (BookInfo) books.get(++index);

                        setErrMsg("");
                        // Books whose marketStatus is not 0 are flagged but still logged.
                        if (bookInfo.marketStatus != 0) {
                            setErrMsg("errid:" + bookInfo.bookid);
                        }
                        // Appends one log line per book. There is no chapter, and the message is
                        // empty.
                        setTextProgress(bookInfo, null, "");
                        try {
                            // A stop interrupts this sleep, which ends the thread.
                            Thread.sleep(getChapterDelay());
                        } catch (InterruptedException e) {
                            LogUtil.printStackTrace(e);
                            break;
                        }
                    }
                }
            });
            testTask.myThread.start();
        } else {
            // Resume path. The status must be START before notify, because the woken worker
            // rechecks it and would wait again if it still read PAUSE.
            setTestStatus(TEST_STATUS_START);
            if (null != testTask) {
                // notify needs the thread object's monitor, the same monitor that checkStop waits
                // on.
                synchronized (testTask.myThread) {
                    testTask.myThread.notify();
                }
            }

        }
    }

    private void testDownload() {
        // Clicks while Running are ignored. The cancel and restart buttons do not reset this flag,
        // so a new download can begin only after the listener reports failure or finish.
        if (downLoadStatus != DL_STATUS.Running) {
            downLoadStatus = DL_STATUS.Running;
            // The listener changes views only through setDownloadPrg and setDownloadMsg, which
            // post their work to the UI thread.
            download = new FileDownloader(1000L, this, new File(PATH), ServerUrls.getTestDownloadUrl(), new DownloadListener() {
                @Override
                public void onStart() {
                    downLoadStatus = DL_STATUS.Running;
                    setDownloadMsg("开始下载");
                }

                @Override
                public void onProgressDl(String msg, int stage, int statusCode, long total, long done) {
                    setDownloadPrg("下载中 " + statusCode, done, total);
                }

                @Override
                public void onFaileDl(String msg, long total, long done, int statusCode, String detail) {
                    downLoadStatus = DL_STATUS.Finish;
                    setDownloadPrg("下载中断: " + msg, done, total);
                }

                @Override
                public void onFinish(File tmpFile, long total, long done) {
                    downLoadStatus = DL_STATUS.Finish;
                    setDownloadPrg("下载完成: " + tmpFile.getName(), done, total);
                }

                @Override
                public void downLoadSizeNoServerSize(long total, long done) {
                }
            });
            // download() is called on a new thread rather than on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    download.download();
                }
            }).start();
        }
    }

    private void testDownloadCancel() {
        // Does nothing until testDownload has created a downloader; once one exists, the cancel
        // button calls pause on it.
        if (download != null) {
            download.pause();
        }
    }

    private void testDownloadRestart() {
        // Does nothing until a downloader exists; once one does, the restart button calls stop on
        // it.
        if (download != null) {
            download.stop();
        }
    }

    final long SCREEN_DELAY = 2000;

    // keeps the screen on, then releases it after SCREEN_DELAY
    private void keepScreenOnAwhile() {
        IssLog.d(TAG, TAG + "\t call keepScreenOnAwhile() !");
        // Removing any pending release first means only the latest call's 2000 ms timer applies.
        mHandler.removeMessages(CLEAR_SCREEN_DELAY);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mHandler.sendEmptyMessageDelayed(CLEAR_SCREEN_DELAY, SCREEN_DELAY);
    }

    private void keepScreenOn() {
        IssLog.d(TAG, TAG + "\t call keepScreenOn() !");
        // Cancels a pending release, so the flag stays until the next keepScreenOnAwhile or
        // resetScreenOn.
        mHandler.removeMessages(CLEAR_SCREEN_DELAY);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void resetScreenOn() {
        mHandler.removeMessages(CLEAR_SCREEN_DELAY);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * A missing task reads as STOP, which makes checkStop end the worker and turns testPause into
     * a no-op.
     */
    private int getTestStatus() {
        if (testTask == null) {
            return TEST_STATUS_STOP;
        } else {
            return testTask.testStatus;
        }
    }

    final void setTestStatus(int status) {
        if (testTask != null) {
            testTask.testStatus = status;
        }
    }

    /**
     * Returns true when the test is stopped; blocks while it is paused.
     */
    final boolean checkStop() {
        if (TEST_STATUS_STOP == getTestStatus()) {
            return true;
        }
        if (TEST_STATUS_PAUSE == getTestStatus()) {
            try {
                // The status is checked again inside the monitor before waiting. If the UI thread
                // set START and notified between the outer check and taking the lock, the worker
                // does not wait for a notify that has already happened. The loop also rechecks
                // after any wakeup.
                while (TEST_STATUS_PAUSE == getTestStatus()) {
                    if (null != testTask) {
                        synchronized (testTask.myThread) {
                            if (TEST_STATUS_PAUSE == getTestStatus()) {
                                testTask.myThread.wait();
                            }
                        }
                    }
                }
                return false;
            } catch (InterruptedException e) {
                LogUtil.printStackTrace(e);
                return true;
            }
        }
        return false;
    }

    final int getPayStatus() {
        if (testTask == null) {
            return -1;
        } else {
            return testTask.payStatus;
        }
    }

    final void setErrMsg(String msg) {
        if (testTask != null) {
            testTask.errMsg = msg;
        }
    }

    final long getChapterDelay() {
        if (testTask != null) {
            return testTask.chapterDelay;
        }
        return 0;
    }

    final void setChapterDelay(long delay) {
        if (testTask != null) {
            testTask.chapterDelay = delay;
        }
    }

    final String getErrMsg() {
        if (testTask != null) {
            return testTask.errMsg;
        } else {
            return "Task null";
        }
    }

    final void setPayStatus(int status) {
        if (testTask != null) {
            testTask.payStatus = status;
        }
    }

    final void setTextClock(final String msg, final long duration) {

        runOnUiThread(new Runnable() {
            public void run() {
                long chapterDelay = getChapterDelay();
                // div_num counts whole chapter delays elapsed: 125000 ms with a 60000 ms delay
                // gives 2, and the time shows as "125.00". A zero delay, which is what
                // getChapterDelay returns with no task, gives 0 instead of dividing by zero.
                long div_num = chapterDelay > 0 ? duration / chapterDelay : 0;
                String s = format((float) duration / 1000);
                String errMsg = getErrMsg();
                tv_clock.setText(msg + "\tT:" + s + "\n" +
                        (PAY_STATUS_INV == getPayStatus() ? "" : "PayStatus:" + getPayStatus()) + "\n" +
                        (errMsg == null || errMsg.length() == 0 ? "" : ("error:" + errMsg)) + "\n" +
                        "div_num:\t" + div_num);
            }
        });
    }

    /**
     * The pattern pads to at least three integer digits with two decimals, so 5.5 becomes
     * "005.50". setTextClock passes milliseconds divided by 1000.
     */
    static String format(float time_ms) {
        DecimalFormat df = new DecimalFormat("##000.00");
        return df.format(time_ms);
    }

    final void setTextProgress(final BookInfo book, final CatelogInfo chapter, final String msg) {
        runOnUiThread(new Runnable() {
            public void run() {
                String name = "";
                String id = "";
                // A null book still logs a line, with an empty id and the text "get book null".
                if (book != null) {
                    name = book.bookname.trim();
                    id = String.valueOf(book.bookid);
                }
                else
                    name = "get book null";

                // Names longer than 5 characters are cut to 5 plus "...", so "ABCDEFG" logs as
                // "ABCDE...".
                if (name.length() > 5)
                    name = name.substring(0, 5) + "...";
                String info = "(" + id + ")" + name + "\t\t" + msg;
                // Each call appends a line to the existing log text rather than replacing it.
                tv_log.setText((tv_log.length() > 0 ? tv_log.getText() + "\n" + info : info));
            }
        });

    }

    final void setDownloadPrg(final String msg, final long size, final long max) {
        runOnUiThread(new Runnable() {
            public void run() {
                setDownloadMsg(msg);
                // A total of 0 or less means no known size, so the bar goes indeterminate and the
                // percentage is cleared.
                if (max > 0) {
                    prg_download.setIndeterminate(false);
                    prg_download.setMax((int) max);
                    prg_download.setProgress((int) size);
                    try {
                        // The percentage is truncated to one decimal: 1 of 3 bytes gives
                        // (int)333.3 = 333, shown as 33.3%.
                        tv_download_spead.setText(((int) (1000.0 * (float) size / max)) / 10.0f + "%");
                    } catch (Exception e) {
                    }
                } else {
                    prg_download.setIndeterminate(true);
                    tv_download_spead.setText("");
                }
            }
        });
    }

    final void setDownloadMsg(final String msg) {
        runOnUiThread(new Runnable() {
            public void run() {
                tv_download_msg.setText(msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_stop) {
            testStop();

        } else if (id == R.id.bt_download) {
            testDownload();

        } else if (id == R.id.bt_download_restart) {
            testDownloadRestart();

        } else if (id == R.id.bt_download_cancel) {
            testDownloadCancel();

        } else if (id == R.id.btn_split) {
            // Adds a comma separator unless the field is empty or already ends with one: "12"
            // becomes "12,", and "12," stays as it is.
            String text = edit_dstnum.getText().toString();
            if (!TextUtils.isEmpty(text) && !text.endsWith(",")) {
                edit_dstnum.append(",");
            }

        }
    }

    /**
     * Per-run state shared by the UI thread and the worker. testStatus is volatile because the UI
     * thread writes it while the worker polls it.
     */
    private class TestTask {
        Thread myThread = null;
        volatile int testStatus = -1;
        int payStatus = -1;
        /**
         * This 10 s default is replaced by readChapterDelay when the worker starts.
         */
        long chapterDelay = 10 * 1000;
        String errMsg = "";
    }

    final int CLEAR_SCREEN_DELAY = 258;
    /**
     * Created on the thread that builds the activity. It acts only on the delayed
     * CLEAR_SCREEN_DELAY message, which releases the screen flag.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CLEAR_SCREEN_DELAY:
                    IssLog.d(TAG, "clear keepScreenOn(), key:" + msg.what);
                    resetScreenOn();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onDestroy() {
        // Stops the worker, waking it if paused, and releases the screen after 2000 ms.
        setTestStatus(TEST_STATUS_STOP);
        if (testTask != null) {
            testTask.myThread.interrupt();
        }
        keepScreenOnAwhile();
        super.onDestroy();
    }

}
