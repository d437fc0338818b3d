/*
 * Shows a book's chapter list and its bookmark list as two pages of a ViewPager kept in step with
 * a radio group, and offers a row that downloads later purchased chapters or, for books with
 * bookfrom 2, rescans the book file for chapters. For bookfrom 2, CatelogScanner posts each found
 * chapter to scanHandler, which collects them in tempCatelogList and turns them into BookMark rows
 * through initCatelogMarkList. For other books, a background task counts purchased chapters to
 * decide whether the download row is greyed out. For every book it has info for, GetCatelogTask
 * then grows catelogMarkList at both ends with neighbouring chapters. Download events arrive
 * through the DownloadListener callbacks, which drop events for other books and redraw the
 * download row on the UI thread.
 */
package com.tormedex.activity.reader;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.tormedex.AbsLoadActivity;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.bean.LoadWholeORChaptersTaskInfo;
import com.tormedex.net.AsyncLoadTask;
import com.tormedex.reader.core.ReaderDoc;
import com.tormedex.scan.CatelogScanner;
import com.tormedex.service.ChapterOrderRequest;
import com.tormedex.service.PerpareDataService;
import com.tormedex.utils.ActivityStackManager;
import com.tormedex.utils.ActivityStatistics;
import com.tormedex.utils.BookCatelogUtil;
import com.tormedex.utils.LogUtil;
import com.tormedex.utils.SettingsUtils;
import com.iss.view.common.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 目录
 */
public class ReaderCatelogActivity extends AbsLoadActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, PerpareDataService.DownloadListener {
    public static final String SHOW_CATELOG = "show_catelog";
    public static final String SHOW_MARK = "show_mark";
    CatelogAdapter adapter_catelog;
    BookMarkAdapter adapter_mark;
    /**
     * BookMark rows for the chapters after the shown list; built by GetCatelogTask.doInBackground
     * and appended in its onPostExecute.
     */
    private ArrayList catelogMarkListBottom;
    /**
     * BookMark rows for the chapters before the shown list; built by GetCatelogTask.doInBackground
     * and prepended in its onPostExecute.
     */
    ArrayList catelogMarkListTop;
    RadioButton radioButton_catelog;
    RadioButton radioButton_mark;
    TextView textview_catelognum; //共xxxx章
    ListView listView_catelog;
    ProgressBar progressbar_scan_catelog;
    ReaderDoc mDoc;
    RelativeLayout relative_purchased_chapters; //下载后续已购章节
    TextView textview_download_des; //下载描述
    TextView textview_download_progress; //下载进度
    ToggleButton toggleButton_order;
    Handler mHandler = new Handler();
    /**
     * Set by scanHandler when a scan reports completion, then grown at both ends by
     * GetCatelogTask; onCheckedChanged shows the download row only while it holds rows.
     */
    ArrayList catelogMarkList = null; //目录列表
    ArrayList bookMarkList = null; //书签列表
    BookInfo mBookInfo;
    ArrayList catelogList = null; //目录列表
    /**
     * Set on the background thread when no purchased chapters remain to fetch, and read in
     * onPostExecute on the UI thread to grey out the download row.
     */
    boolean isNoDownloadSubChapter = false;
    /**
     * Chapters gathered during a scan: first seeded with the stored chapters, then extended with
     * each CatelogInfo the scanner posts; onClick resets it to a single start entry.
     */
    ArrayList tempCatelogList;
    private Activity mActivity;
    private RadioGroup radioGroup;
    private ListView listView_mark;
    private TextView textView_message_mark;
    private TextView textView_message_catelog;
    private ToggleButton toggleButton_edit;
    private ViewPager viewPager;
    private ArrayList viewList;
    private FrameLayout layout_root;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * handleMessage runs there and may touch views. what 0 carries one scanned CatelogInfo; what 1
     * carries an Integer status, where 1 only reveals the chapter count and any other value
     * finishes the scan display.
     */
    private Handler scanHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    CatelogInfo scanned = (CatelogInfo) msg.obj;
                    tempCatelogList.add(scanned);
                    // The adapter is refreshed only on every tenth chapter, to limit redraws. For
                    // example, at sizes 10, 20 and 30 the whole list is converted again and handed
                    // over with flag true, and the count text is updated; at 11 to 19 only the
                    // list grows.
                    if (tempCatelogList != null && tempCatelogList.size() % 10 == 0 && adapter_catelog != null) {
                        adapter_catelog.addItem(initCatelogMarkList(tempCatelogList), true);
                        adapter_catelog.notifyDataSetChanged();
                        textview_catelognum.setText("共" + tempCatelogList.size() + "章");
                    }
                    // The progress bar max is the file length, set in initData or onClick, so
                    // currentPos, an offset into the file, maps straight onto it; the long is cast
                    // to int.
                    if (scanned != null && progressbar_scan_catelog != null) {
                        progressbar_scan_catelog.setProgress((int) scanned.currentPos);
                    }
                    break;
                case 1:
                    int message = (Integer) msg.obj;
                    if (message == 1) {
                        textview_catelognum.setVisibility(View.VISIBLE);
                    } else {
                        // Finishing: the full scanned list becomes catelogMarkList, the progress
                        // bar is hidden, and the download row that onClick disabled becomes
                        // clickable again with its selector background. With an empty list the
                        // adapter and count are left as they were.
                        if (tempCatelogList != null && tempCatelogList.size() > 0) {
                            catelogMarkList = initCatelogMarkList(tempCatelogList);
                            adapter_catelog.addItem(catelogMarkList, true);
                            adapter_catelog.notifyDataSetChanged();
                            textview_catelognum.setVisibility(View.VISIBLE);
                            textview_catelognum.setText("共" + tempCatelogList.size() + "章");
                        }
                        if (progressbar_scan_catelog != null) {
                            progressbar_scan_catelog.setVisibility(View.GONE);
                        }
                        if (relative_purchased_chapters != null) {
                            relative_purchased_chapters.setClickable(true);
                            relative_purchased_chapters.setFocusable(true);
                            relative_purchased_chapters.setBackgroundResource(R.drawable.readset_catelog_purchased_selector);
                        }
                    }
                    break;
            }
        }

    };
    private ReaderActivity mContext;

    /**
     * 把章节信息转换成书签
     *
     * @param list
     * @return
     */
    final ArrayList initCatelogMarkList(ArrayList<CatelogInfo> list) {
        ArrayList list_mark = new ArrayList();
        if (list != null && list.size() > 0) {
            for (CatelogInfo catelog_info : list) {
                BookMark bookMark = new BookMark();
                bookMark.type = 1;
                bookMark.bookId = mBookInfo.bookid;
                bookMark.bookName = mBookInfo.bookname;

                bookMark.chapterId = catelog_info.catelogid;
                bookMark.chapterName = catelog_info.catelogname;
                bookMark.path = catelog_info.path;

                bookMark.showText = catelog_info.catelogname;
                bookMark.ispay = catelog_info.ispay;
                // For bookfrom 2 the chapter id is also the start position. For example, "1024"
                // gives startPos 1024 and the start entry's "-1" gives -1. An id that is not a
                // number is logged, and startPos keeps the BookMark default.
                if (mBookInfo.bookfrom == 2) {
                    try {
                        bookMark.startPos = Long.parseLong(catelog_info.catelogid);
                    } catch (NumberFormatException e) {
                        LogUtil.printStackTrace(e);
                    }
                }
                list_mark.add(bookMark);
            }
        }
        return list_mark;
    }

    //销毁 Activity，把 mActivity 置空 然后 finish()
    @Override
    public void finish() {
        // loadChapter passes mActivity to its LoadTask, so a call made after finish passes null.
        mActivity = null;
        super.finish();
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void initData() {
        mDoc = (ReaderDoc) getIntent().getSerializableExtra("docInfo");
        mBookInfo = BookCatelogUtil.getBookInfo(this, mDoc.bookId);
        adapter_mark = new BookMarkAdapter(this, textView_message_mark);
        listView_mark.setAdapter(adapter_mark);
        adapter_catelog = new CatelogAdapter(this, textView_message_catelog);
        listView_catelog.setAdapter(adapter_catelog);
        // Checking the catalogue button starts on page 0, with its label in the larger 20sp size
        // that onCheckedChanged uses for the selected tab.
        radioButton_catelog.setChecked(true);
        radioButton_catelog.setTextSize(20f);
        MyAdapter adapter = new MyAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        if (mBookInfo != null) {
            if (2 == mBookInfo.bookfrom) {
                textview_download_des.setText("刷新目录");
                File file = new File(mDoc.path);
                // The last scan start time and scan position are stored per book. Below, position
                // -1 together with a scan time no older than the file counts as a finished,
                // current scan.
                long scanTime = SettingsUtils.getInstance(getActivity()).getCatelogScanTime(mBookInfo.bookid);
                long scanPosition = SettingsUtils.getInstance(getActivity()).getCatelogScanPosition(mBookInfo.bookid);
                // A scan is already running: show its progress, seed the list from the stored
                // chapters plus those scanned so far, and take over its messages by giving it this
                // scanHandler.
                if (CatelogScanner.isScanning) {
                    progressbar_scan_catelog.setVisibility(View.VISIBLE);
                    progressbar_scan_catelog.setMax((int) file.length());
                    tempCatelogList = new ArrayList();
                    ArrayList list = BookCatelogUtil.getCatelogList(this, mDoc.bookId);
                    if (list != null && list.size() > 0) {
                        tempCatelogList.addAll(list);
                    }
                    ArrayList scannedList = CatelogScanner.getInstance().getScannedCatelogs();
                    if (scannedList != null && scannedList.size() > 0) {
                        tempCatelogList.addAll(scannedList);
                    }
                    if (tempCatelogList != null && tempCatelogList.size() > 0) {
                        adapter_catelog.addItem(initCatelogMarkList(tempCatelogList), true);
                        adapter_catelog.notifyDataSetChanged();
                    }
                    CatelogScanner.getInstance().setHandler(scanHandler);
                } else {
                    // Example: a scan started after the file's last change and ended with position
                    // -1 needs no rescan, so the row stays as "刷新目录" and is clickable. If the file
                    // changed after scanTime, or the scan stopped early, the else branch scans
                    // again.
                    if (scanTime != 0l && scanTime >= file.lastModified() && scanPosition == -1l) {
                        textview_download_des.setText("刷新目录");
                        //设置下载已购后续章节可点击
                        relative_purchased_chapters.setClickable(true);
                        relative_purchased_chapters.setFocusable(true);
                    } else {
                        progressbar_scan_catelog.setVisibility(View.VISIBLE);
                        progressbar_scan_catelog.setMax((int) file.length());
                        ArrayList list = BookCatelogUtil.getCatelogList(this, mDoc.bookId);
                        tempCatelogList = new ArrayList();
                        if (list != null && list.size() > 0) {
                            tempCatelogList.addAll(list);
                        }
                        // The start time is saved before scanning so that a later open can compare
                        // it with the file's lastModified.
                        SettingsUtils.getInstance(getActivity()).setCatelogScanTime(
                                mDoc.bookId, System.currentTimeMillis());
                        CatelogScanner scaner = CatelogScanner.getInstance();
                        scaner.setHandler(scanHandler);
                        scaner.startScan(getApplicationContext(), mDoc);
                    }
                }

            } else {
                // Runs the purchase lookups off the UI thread. For bookstatus 1 it counts
                // purchased chapters, using the limited variant when getLimitConfirmStatus is 1.
                // Otherwise it counts purchased chapters after the current chapter. A count of
                // zero or less sets isNoDownloadSubChapter; a missing current chapter leaves it
                // false.
                new AsyncLoadTask<Void, Void, Void>(this, true, false) {
                    @Override
                    protected Void doInBackground(Void... params) {
                        if (mBookInfo.bookstatus == 1) {
                            if (mBookInfo.getLimitConfirmStatus() == 1) {//有限制状态
                                long num = BookCatelogUtil.countLimitedPurchasedChapters(ReaderCatelogActivity.this,
                                        mBookInfo.bookid);
                                if (num <= 0) {
                                    isNoDownloadSubChapter = true;
                                }
                            } else {
                                long num = BookCatelogUtil
                                        .countPurchasedChapters(ReaderCatelogActivity.this,
                                                mBookInfo.bookid);
                                if (num <= 0) {
                                    isNoDownloadSubChapter = true;
                                }
                            }
                        } else {
                            CatelogInfo lastChapterInfo = BookCatelogUtil
                                    .getCatelog(ReaderCatelogActivity.this,
                                            mBookInfo.bookid,
                                            mBookInfo.currentCatelogId);
                            if (lastChapterInfo != null) {
                                int firstPayNum = BookCatelogUtil.countPurchasedChaptersAfter(
                                        ReaderCatelogActivity.this, lastChapterInfo);
                                if (firstPayNum <= 0) {
                                    isNoDownloadSubChapter = true;
                                }
                            }
                        }
                        return super.doInBackground(params);
                    }

                    //设置下载已购后续章节不可点击并且背景置灰
                    @SuppressLint("ResourceAsColor")
                    @Override
                    protected void onPostExecute(Void result) {
                        if (isNoDownloadSubChapter) {
                            relative_purchased_chapters.setClickable(false);
                            relative_purchased_chapters.setFocusable(false);
                            textview_download_des.setText("后续无已购章节可供下载");
                            relative_purchased_chapters.setBackgroundColor(getResources().getColor(R.color.readset_catelog_purchased_normal));
                        }
                        super.onPostExecute(result);
                    }
                }.executeNew();
            }
            // Runs for every book with stored info, after either branch. When catelogMarkList is
            // still null it returns without adding neighbours.
            new GetCatelogTask(this, true, false).executeNew();
        }
    }

    //初始化View
    @Override
    protected void initView() {
        // Page order in viewList decides pager indices: 0 is the chapter list and 1 is the
        // bookmark list, which onCheckedChanged and onPageSelected rely on.
        View view1 = View.inflate(this, R.layout.a_dialog_note_list1, null);
        View view2 = View.inflate(this, R.layout.a_dialog_note_list2, null);
        textView_message_catelog = (TextView) view1.findViewById(R.id.textView_message_catelog);
        textView_message_mark = (TextView) view2.findViewById(R.id.textView_message_mark);
        listView_catelog = (ListView) view1.findViewById(R.id.listView_catelog);
        listView_mark = (ListView) view2.findViewById(R.id.listView_mark);
        viewList = new ArrayList();
        viewList.add(view1);
        viewList.add(view2);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioButton_catelog = (RadioButton) findViewById(R.id.radioButton_catelog);
        radioButton_mark = (RadioButton) findViewById(R.id.radioButton_mark);
        toggleButton_edit = (ToggleButton) findViewById(R.id.toggleButton_edit);
        textview_catelognum = (TextView) findViewById(R.id.textview_catelognum);
        toggleButton_order = (ToggleButton) findViewById(R.id.toggleButton_order);
        textview_download_des = (TextView) findViewById(R.id.textview_download_des);
        textview_download_progress = (TextView) findViewById(R.id.textview_download_progress);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        layout_root = (FrameLayout) findViewById(R.id.layout_root);
        relative_purchased_chapters = (RelativeLayout) findViewById(R.id.relative_purchased_chapters);
        progressbar_scan_catelog = (ProgressBar) findViewById(R.id.progressbar_scan_catelog);
    }

    /**
     * Builds a ChapterOrderRequest of type "3" marked as coming from the catalogue and asks
     * mService for the chapter. When that LoadTask reaches done, this screen closes. If no
     * BookInfo is stored for the chapter's book, nothing is requested.
     */
    public void loadChapter(CatelogInfo info) {
        BookInfo bookInfo = BookCatelogUtil.getBookInfo(this, info.bookid);
        ChapterOrderRequest chapterOrderRequest = new ChapterOrderRequest("3", bookInfo);
        chapterOrderRequest.isFromCatelog = true;
        if (bookInfo != null) {
            mService.requestChapter(bookInfo, info, chapterOrderRequest,
                    new LoadTask(2, mActivity, info) {
                        @Override
                        protected Object executeInBackground() {
                            return null;
                        }

                        @Override
                        protected void done(Object object) {
                            finish();
                        }
                    });
        }
    }

    //返回键
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
    }

    //参数1 是控件 参数2 是选中的控件ID
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // onPageSelected checks the matching radio button, so either the tabs or a swipe can drive
        // both controls.
        if (checkedId == R.id.radioButton_catelog) { //选中目录
            textview_catelognum.setVisibility(View.VISIBLE);
            radioButton_catelog.setTextSize(20f); //目录字体变大 书签字体变小
            radioButton_mark.setTextSize(18f);
            adapter_catelog.notifyDataSetChanged();//刷新adapter_catelog
            if (catelogMarkList != null && catelogMarkList.size() > 0) {
                relative_purchased_chapters.setVisibility(View.VISIBLE); //目录在显示购买章节
            }
            // The edit toggle only applies to bookmarks, so it is hidden but keeps its space while
            // the chapter page shows.
            toggleButton_edit.setVisibility(View.INVISIBLE);
            viewPager.setCurrentItem(0);
        } else if (checkedId == R.id.radioButton_mark) { //选择书签
            textview_catelognum.setVisibility(View.INVISIBLE);
            radioButton_mark.setTextSize(20f);
            radioButton_catelog.setTextSize(18f);
            adapter_mark.notifyDataSetChanged();
            relative_purchased_chapters.setVisibility(View.GONE);
            toggleButton_edit.setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(1);
        }
    }

    //点击事件
    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.button_back:
                    finish();
                    overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                    break;
                case R.id.layout_root:
                    finish();
                    overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                    break;
                case R.id.relative_purchased_chapters: //下载已购章节
                    if (!CatelogScanner.isScanning) {
                        BookInfo bookInfo = BookCatelogUtil.getBookInfo(this, mDoc.bookId);
                        //设置下载已购后续章节不可点击并且背景置灰
                        relative_purchased_chapters.setClickable(false);
                        relative_purchased_chapters.setFocusable(false);
                        relative_purchased_chapters.setBackgroundColor(getResources().getColor(R.color.readset_catelog_purchased_normal));
                        // bookfrom 2 rebuilds the chapter list from scratch: stored chapters are
                        // deleted, a single "开始" entry with id "-1" at position 0 is saved, the
                        // scan time is renewed, the position is reset to 0, and a new scan starts.
                        // Its results arrive in scanHandler, which re-enables the row.
                        if (bookInfo.bookfrom == 2) {
                            BookCatelogUtil.deleteCatelogs(getActivity(), mDoc.bookId);
                            CatelogInfo catelogInfo = new CatelogInfo(mDoc.bookId, "-1");
                            catelogInfo.currentPos = 0;
                            catelogInfo.path = mDoc.path;
                            catelogInfo.catelogname = "开始";
                            catelogInfo.ispay = "1";
                            catelogInfo.isalreadypay = "0";
                            catelogInfo.isdownload = "0";
                            BookCatelogUtil.addCatelog(getActivity(), catelogInfo);
                            tempCatelogList = new ArrayList();
                            tempCatelogList.add(catelogInfo);

                            File f = new File(mDoc.path);
                            progressbar_scan_catelog.setVisibility(View.VISIBLE);
                            progressbar_scan_catelog.setMax((int) f.length());
                            SettingsUtils.getInstance(getActivity()).setCatelogScanTime(
                                    mDoc.bookId, System.currentTimeMillis());
                            SettingsUtils.getInstance(getActivity()).setCatelogScanPosition(
                                    mDoc.bookId, 0L);
                            CatelogScanner scaner = CatelogScanner.getInstance();
                            scaner.setHandler(scanHandler);
                            scaner.startScan(getApplicationContext(), mDoc);
                        } else {
                            // Other books download the whole book from the current chapter; the
                            // row stays disabled until onDloadFinished or onDloadError restores
                            // it.
                            CatelogInfo catelogInfo = BookCatelogUtil
                                    .getCatelog(this, mBookInfo.bookid,
                                            mBookInfo.currentCatelogId);
                            mService.loadWholeBook(mBookInfo, catelogInfo);
                        }
                    }
                    break;
            }
        }
    }

    //setContentView
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with ActivityStackManager here and unregisters in onDestroy; onPause and
        // onResume report state changes to the same manager.
        ActivityStackManager.getInstance().addActivity(this);
        mActivity = this;
        setContentView(R.layout.a_dialog_note_1);
        // 设置Window显示全屏
        Window mWindow = getWindow();
        if (mWindow != null) {
            // The fullscreen flag is set on the window after the layout is attached, and is
            // skipped if there is no window.
            mWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStackManager.getInstance().removeActivity(this);
    }

    //下载异常
    @Override
    public void onDloadError(final String errorMsg, final LoadWholeORChaptersTaskInfo info) {
        // Events for another book, or without a book id, are ignored, so downloads of other books
        // never change this screen.
        if (info.getBookInfo() == null || TextUtils.isEmpty(info.getBookInfo().bookid) || !info.getBookInfo().bookid.equals(mBookInfo.bookid)) {
            return;
        }
        dissMissDialog();
        if (!TextUtils.isEmpty(errorMsg)) {
            // An empty error message shows no toast, but the row is still reset below.
            ToastUtil.show(this, errorMsg, Toast.LENGTH_SHORT);
        }
        // runOnUiThread runs the block at once on the main thread, or posts it there from any
        // other thread. It restores the clickable row, its label and a hidden "0%".
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                relative_purchased_chapters.setClickable(true);
                relative_purchased_chapters.setFocusable(true);
                relative_purchased_chapters.setBackgroundResource(R.drawable.readset_catelog_purchased_selector);
                textview_download_des.setText("下载后续已购章节");
                textview_download_progress.setText("0%");
                textview_download_progress.setVisibility(View.GONE);
            }
        });
    }

    //下载结束
    @Override
    public void onDloadFinished(LoadWholeORChaptersTaskInfo info) {
        // Same book filter as onDloadError; on success the row is reset the same way, without a
        // toast.
        if (info.getBookInfo() == null || TextUtils.isEmpty(info.getBookInfo().bookid) || !info.getBookInfo().bookid.equals(mBookInfo.bookid)) {
            return;
        }
        dissMissDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                relative_purchased_chapters.setClickable(true);
                relative_purchased_chapters.setFocusable(true);
                relative_purchased_chapters.setBackgroundResource(R.drawable.readset_catelog_purchased_selector);
                textview_download_des.setText("下载后续已购章节");
                textview_download_progress.setText("0%");
                textview_download_progress.setVisibility(View.GONE);
            }
        });
    }

    //下载异常公共章节
    @Override
    public void onDloadPublicLoadFail(final String errorMsg, final LoadWholeORChaptersTaskInfo info) {
        // Failures of public chapters do not reset the row. The failure is logged, and the row
        // keeps the grey "正在下载" look with the current progress, as onDloadPublicProgress shows it.
        if (info.getBookInfo() == null || TextUtils.isEmpty(info.getBookInfo().bookid) || !info.getBookInfo().bookid.equals(mBookInfo.bookid)) {
            return;
        }
        dissMissDialog();
        LogUtil.debug("downloadChapters:ReaderCatelogActivity下载失败:" + errorMsg);
        runOnUiThread(new Runnable() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void run() {
                relative_purchased_chapters.setBackgroundColor(getResources().getColor(R.color.readset_catelog_purchased_normal));
                textview_download_des.setText("正在下载");
                textview_download_progress.setText(" (" + info.getDownloadProgress() + ")");
                textview_download_progress.setVisibility(View.VISIBLE);
                adapter_catelog.notifyDataSetChanged();
            }
        });
    }

    //下载进度公共章节
    @Override
    public void onDloadPublicProgress(final LoadWholeORChaptersTaskInfo info) {
        // Same book filter. Progress shows as " (" + getDownloadProgress() + ")" next to "正在下载",
        // and the chapter adapter is redrawn so rows can reflect newly downloaded chapters.
        if (info.getBookInfo() == null || TextUtils.isEmpty(info.getBookInfo().bookid) || !info.getBookInfo().bookid.equals(mBookInfo.bookid)) {
            return;
        }
        dissMissDialog();
        runOnUiThread(new Runnable() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void run() {
                relative_purchased_chapters.setBackgroundColor(getResources().getColor(R.color.readset_catelog_purchased_normal));
                textview_download_des.setText("正在下载");
                textview_download_progress.setText(" (" + info.getDownloadProgress() + ")");
                textview_download_progress.setVisibility(View.VISIBLE);
                adapter_catelog.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDloadStart() {
        // Opens the dialog that the error, finish and progress callbacks close with
        // dissMissDialog.
        showDialogLight();
    }

    //接口完成回调
    @Override
    public void onFinishService() {
        super.onFinishService();
        if (mService != null) {
            List loadingTasks = mService.getLoadingTasks();
            for (int i = 0; i < loadingTasks.size(); i++) {
                final LoadWholeORChaptersTaskInfo info = (LoadWholeORChaptersTaskInfo) loadingTasks.get(i);
                if (info != null && info.getBookInfo() != null) {
                    if (info.getBookInfo().bookid.equals(mBookInfo.bookid)) {
                        // Only tasks of this book with unequal counts are shown; finished tasks
                        // and tasks of other books are skipped.
                        if (info.getAlreadydownNum() != info.getDownloadSumNum()) {
                            relative_purchased_chapters.setClickable(false);
                            relative_purchased_chapters.setFocusable(false);
                            onDloadPublicProgress(info);
                        }
                    }
                }
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityStackManager.getInstance().pauseActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityStackManager.getInstance().resumeActivity(this);
        // ActivityStatistics gets only a resume event; onPause sends it nothing.
        ActivityStatistics.onResume(this);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.button_back).setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(this);
        toggleButton_edit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // With no bookmarks the edit toggle changes nothing, so the hint text and the
                // adapter's edit state stay as they were.
                if (bookMarkList == null || bookMarkList.size() <= 0) {
                    return;
                }
                if (isChecked) {
                    textView_message_mark.setText("点击编辑栏目中的删除按钮可删除相应的书签");
                } else {
                    textView_message_mark.setText("点击书签列表可阅读至相应的内容,长按列表中内容可删除相应的书签");
                }
                // The edit state switches the bookmark rows between reading mode and delete mode;
                // the hint above explains the active mode.
                adapter_mark.setEditState(isChecked);
                adapter_mark.notifyDataSetChanged();

            }
        });
        toggleButton_order.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // Each change of the order toggle reverses the list adapter_mark.getData()
                // returns, in place, so two toggles restore the first order. Empty or null data is
                // left alone.
                if (adapter_mark != null && adapter_mark.getData() != null && adapter_mark.getData().size() > 0) {
                    Collections.reverse(adapter_mark.getData());
                    adapter_mark.notifyDataSetChanged();
                }
            }
        });
        layout_root.setOnClickListener(this);
        relative_purchased_chapters.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tabs in step with swipes: page 0 checks the catalogue button and page
                // 1 the bookmark button, which then runs onCheckedChanged.
                if (position == 0) {
                    radioGroup.check(R.id.radioButton_catelog);
                } else if (position == 1) {
                    radioGroup.check(R.id.radioButton_mark);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Extends the chapter list at both ends. It looks up the chapters of the first and last rows,
     * asks BookCatelogUtil for their neighbours (direction 0 before the head, 1 after the tail)
     * and converts them to BookMark rows off the UI thread.
     */
    class GetCatelogTask extends AsyncLoadTask<Void, Void, Void> {
        public GetCatelogTask(Activity activity, boolean showProgress, boolean cancleable) {
            super(activity, showProgress, cancleable);
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (catelogMarkList == null || catelogMarkList.size() < 0) {
                return null;
            }
            LogUtil.e("预先插入章节：" + catelogMarkList.size());

            CatelogInfo catelogHead = BookCatelogUtil.getCatelog(ReaderCatelogActivity.this, mBookInfo.bookid, ((BookMark) catelogMarkList.get(0)).chapterId);
            // If no head chapter or no neighbours are found, initCatelogMarkList still returns an
            // empty list, so catelogMarkListTop is never null after this line.
            ArrayList topcataloglist = BookCatelogUtil.getAdjacentCatelogs(ReaderCatelogActivity.this, mBookInfo.bookid, catelogHead, 0);
            LogUtil.e("向前插入章节：" + (topcataloglist != null ? topcataloglist.size() : 0));
            catelogMarkListTop = initCatelogMarkList(topcataloglist);
            ArrayList bottomCatalogList = null;
            CatelogInfo catelogTail = BookCatelogUtil.getCatelog(ReaderCatelogActivity.this, mBookInfo.bookid, ((BookMark) catelogMarkList.get(catelogMarkList.size() - 1)).chapterId);
            // The tail lookup may find nothing; then catelogMarkListBottom keeps its earlier
            // value.
            if (catelogTail != null) {
                bottomCatalogList = BookCatelogUtil.getAdjacentCatelogs(ReaderCatelogActivity.this, mBookInfo.bookid, catelogTail, 1);
                LogUtil.e("向后插入章节：" + (bottomCatalogList != null ? bottomCatalogList.size() : 0));
            }
            if (bottomCatalogList != null) {
                catelogMarkListBottom = initCatelogMarkList(bottomCatalogList);
            }
            return super.doInBackground(params);
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        protected void onPostExecute(Void result) {
            if (catelogMarkListTop != null && catelogMarkListTop.size() > 0) {
                // Both the list and the adapter get the same rows, prepended (last flag true) or
                // appended (last flag false), so positions in catelogMarkList and the adapter line
                // up. Example: 5 before, 20 shown and 5 after give "共30章".
                catelogMarkList.addAll(0, catelogMarkListTop);
                adapter_catelog.addItemNoNotify(catelogMarkListTop, false, true);
            }
            if (catelogMarkListBottom != null && catelogMarkListBottom.size() > 0) {
                catelogMarkList.addAll(catelogMarkListBottom);
                adapter_catelog.addItemNoNotify(catelogMarkListBottom, false, false);
            }
            // Posting the selection waits until the list has laid out the new rows, then scrolls
            // to the first row, which is now the earliest neighbour.
            listView_catelog.post(new Runnable() {
                @Override
                public void run() {
                    listView_catelog.setSelection(0);
                }
            });
            textview_catelognum.setVisibility(View.VISIBLE);
            textview_catelognum.setText("共" + catelogMarkList.size()
                    + "章");
            super.onPostExecute(result);
        }

    }

    /**
     * Serves the two prebuilt pages from viewList without recreating them: instantiateItem adds
     * the stored view and returns the view itself as its key, so isViewFromObject is a plain
     * identity check and destroyItem removes that same view.
     */
    class MyAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            if (object != null && object instanceof View) {
                container.removeView((View) object);
            }
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Index 0 in addView only sets the child's drawing order in the container; the pager
            // places pages by position.
            container.addView((View) viewList.get(position), 0);
            return viewList.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
        }
    }

}
