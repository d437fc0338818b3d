/*
 * Lists the directories and .txt/.epub files under external storage, lets the user check ebooks
 * that are not yet on the shelf, and then imports them through BookCatelogUtil or deletes them
 * from disk. Browsing uses mFilePathStack: initData pushes the storage folder's parent (when it
 * exists) and the storage folder, opening a directory pushes it, and previous() pops.
 * travelLocalPath and the scan task both fill the shared searchResult list; widgetsRender or the
 * task's onPostExecute then hands a list to fileAdapter. Work started off the main thread reports
 * back through handler messages, which update the scan dialog, toasts and button labels. Selection
 * lives in each FileInformationBean's flags plus the static blnIsSelectAll, which setSelectNum
 * recomputes after each change.
 */
package com.tormedex.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormedex.AbsSkinActivity;
import com.tormedex.adapter.FileUploadAdapter;
import com.tormedex.activity.reader.ReaderUtils;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.bean.FileInformationBean;
import com.tormedex.dialog.AddToShelfDialog;
import com.tormedex.dialog.UploadDialog;
import com.tormedex.net.AsyncLoadTask;
import com.tormedex.utils.ActivityStatistics;
import com.tormedex.utils.BookCatelogUtil;
import com.iss.view.common.ToastUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * 本地上传类
 */
public class UpLoadActivity extends AbsSkinActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * 支持的文件的格式
     */
    private static final String[] SUPPORT_SUFFIX = {".txt", ".epub"};

    /**
     * 默认的存储的文件
     */
    private static final String STORAGE_FOLDER = Environment.getExternalStorageDirectory() + "";

    /**
     * 文件夹堆栈作文件的管理，记录用户输入后，操作后导航文件夹的目录
     */
    private Stack mFilePathStack = new Stack();

    /**
     * 用来显示查找到的文件项
     */
    FileUploadAdapter fileAdapter;

    /**
     * textview 返回控件
     */
    private TextView txt_uploadPre;

    /**
     * 实时显示文件的目录名称
     */
    private TextView txt_uploadPath;

    /**
     * 显示文件的路径相关控件
     */
    RelativeLayout relative_uploadPath;

    /**
     * 全选按钮
     */
    Button btn_uploadSelectall;

    /**
     * 扫描按钮
     */
    Button btn_uploadSearch;

    /**
     * 返回按钮
     */
    private View btn_back;

    /**
     * 标题
     */
    private TextView title_text;

    /**
     * 本地选择的文件，最后加入到书架上按钮
     */
    Button btn_uploadAddBook;

    /**
     * 查找到的文件结果
     */
    ArrayList searchResult = new ArrayList();

    ArrayList resArrayList = new ArrayList();

    /**
     * 查找文件时的进度对话框
     */
    UploadDialog uploadDialog;

    /**
     * 加入书架时的提示对话框
     */
    private AddToShelfDialog addToShelfDialog;

    /**
     * 文件列表
     */
    ListView lVi_uploadSearch;

    /**
     * The scan currently running or last run. searchByKey cancels the previous one before
     * replacing it, and both searchFile overloads read its isCancelled(), so they must only run
     * while this field points at the calling task.
     */
    FileSearchAsyTask fileSearchAsyTask;

    /**
     * 是否全选的判断条件
     */
    public static boolean blnIsSelectAll = false;

    /**
     * Set to "#" when a scan starts and back to "文件夹" when previous() leaves scan mode.
     */
    private TextView txtExplorerModel;

    /**
     * True from the start of a scan until travelLocalPath lists a real directory. previous() reads
     * it to decide whether to reload the stack top without popping.
     */
    private boolean isSearchMode = false;

    /**
     * Set true just before scan results are sorted and false at the start of each travelLocalPath,
     * so it records which kind of list was built last.
     */
    public static boolean sortByFileSize = false;

    private LinearLayout linear_popuwindowAll;

    private LinearLayout linear_popuwindowTxt;

    private LinearLayout linear_popwindowEbup;

    /* Handler 消息类型 */
    protected static final int SEARCHER_NUMS = 1;

    /**
     * Sent by the addToShelf worker when none of the selected files was already in the catalog.
     * Its obj carries the count, but the handler does not read it.
     */
    protected static final int ADD_BOOK_TO_SHELF = 2;

    /**
     * Sent by the addToShelf worker when at least one selected file was already found in the
     * catalog.
     */
    protected static final int ALREADY_ADD_BOOK_TO_SHELF = 3;

    /**
     * Sent when addToShelf finds nothing selected; the handler does nothing with it.
     */
    protected static final int ADD_BOOK_SHELF_NOT_CHECK = 4;

    protected static final int SHOW_ADD_TO_SHELF_DIALOG = 5;

    protected static final int DISSMISS_DIALOG = 6;

    protected static final int ADDSUCC_TOAST = 7;

    private static final int UIRENDER_OPERATION = 101;

    private static final int PRE_ASYNC_INIT = 102;

    /**
     * Created as a field initializer while the activity is constructed, so it is bound to that
     * thread's looper. The import thread and the scan task post here, so every view update below
     * runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEARCHER_NUMS:
                    // searchFile puts searchResult.size() here as an Integer, so the third file
                    // found produces "共查找到3个文件(含文件夹)！".
                    int recordNums = (Integer) msg.obj;
                    String recordCounts = "共查找到" + recordNums + "个文件(含文件夹)！";
                    // searchByKey creates uploadDialog after starting the task, but messages are
                    // only delivered after that method returns, so the dialog already exists when
                    // these arrive.
                    uploadDialog.refreshUI(recordCounts);
                    break;
                case ADD_BOOK_TO_SHELF:
                    // By now addToShelf has already marked the rows imported and unchecked, so
                    // this redraw hides their checkboxes and setSelectNum drops the count back to
                    // 0.
                    fileAdapter.notifyDataSetChanged();
                    setSelectNum();
                    break;
                case SHOW_ADD_TO_SHELF_DIALOG:
                    toShelfDialogShow();
                    break;
                case DISSMISS_DIALOG:
                    toShelfDialogDismiss();
                    // obj must be an Integer; it becomes the addSuccNums subtracted in
                    // removeBooks' button label.
                    removeBooks((Integer) msg.obj);

                    break;
                case ALREADY_ADD_BOOK_TO_SHELF:
                    toShelfDialogDismiss();
                    ToastUtil.show(UpLoadActivity.this, "已经加入书架了", Toast.LENGTH_SHORT);
                    break;
                case ADD_BOOK_SHELF_NOT_CHECK:
                    break;
                case ADDSUCC_TOAST:
                    ToastUtil.show(UpLoadActivity.this, "已经成功加入到书架", Toast.LENGTH_SHORT);
                    break;
                case UIRENDER_OPERATION:
                    break;
                case PRE_ASYNC_INIT:
                    // Reloads whichever directory is on top of the stack; the + "" turns the raw
                    // stack element into a String.
                    refreshFileList(mFilePathStack.peek() + "");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 删除选中的、尚未加入书架的文件
     */
    final void removeBooks(int addSuccNums) {
        // Matches are gathered first and removed in a second pass, so the index loop never runs
        // over a list that shrinks beneath it.
        ArrayList removed = new ArrayList();
        for (int i = 0; i < fileAdapter.getFileList().size(); i++) {
            if (!((FileInformationBean) fileAdapter.getFileList().get(i)).getHasBeenImported()) {
                if (((FileInformationBean) fileAdapter.getFileList().get(i)).isBlnIsChecked()) {
                    removed.add(fileAdapter.getFileList().get(i));
                    String filePath = ((FileInformationBean) fileAdapter.getFileList().get(i)).getFile().getPath();
                    File file = new File(filePath);
                    // Only regular files are deleted; the row is removed from the list whether or
                    // not delete() succeeds.
                    if (file.isFile()) {
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }
        }

        for (FileInformationBean informationBean : (ArrayList<FileInformationBean>) removed) {
            fileAdapter.getFileList().remove(informationBean);
        }

        fileAdapter.notifyDataSetChanged();
        ToastUtil.show(UpLoadActivity.this, "删除成功", Toast.LENGTH_SHORT);
        // removeConfirm passes the same count it found, so deleting 3 checked ebooks with offSet 3
        // shows "加入书架(0)".
        btn_uploadAddBook.setText("加入书架(" + (removed.size() - addSuccNums) + ")");
        btn_uploadSelectall.setText("全选");
        // Nothing checked is left after deletion, so the select-all toggle restarts in its
        // "select" state.
        blnIsSelectAll = false;
    }

    /**
     * 显示加入书架的提示对话框
     */
    final void toShelfDialogShow() {
        try {
            // A new dialog is built on every call and replaces the field, and any exception from
            // building or showing it is swallowed so the caller carries on.
            addToShelfDialog = new AddToShelfDialog(UpLoadActivity.this, R.style.dalogtheme);
            addToShelfDialog.show();
        } catch (Exception exception) {
        }

    }

    /**
     * 关闭加入书架的提示对话框
     */
    final void toShelfDialogDismiss() {
        try {
            // Dismisses only a dialog that exists and is on screen, so this is harmless when
            // called twice or before any show.
            if (addToShelfDialog != null && addToShelfDialog.isShowing()) {
                addToShelfDialog.dismiss();
            }
        } catch (Exception exception) {
        }

    }

    /**
     * 当前的选择了几个条目
     */
    private void setSelectNum() {
        // Only regular files that are not yet imported take part; directories and imported books
        // are ignored by both counters.
        int checkedNums = 0;
        int notImportedNums = 0;
        for (int i = 0; i < fileAdapter.getFileList().size(); i++) {
            if (((FileInformationBean) fileAdapter.getFileList().get(i)).getFile().isFile()) {
                if (!((FileInformationBean) fileAdapter.getFileList().get(i)).getHasBeenImported()) {
                    if (((FileInformationBean) fileAdapter.getFileList().get(i)).isBlnIsTxt()) {
                        if (((FileInformationBean) fileAdapter.getFileList().get(i)).isBlnIsChecked()) {
                            checkedNums++;
                        }
                    }
                    // The total counts every file not yet imported, ebook or not, while checkedNums
                    // counts only checked ebooks. "取消全选" therefore appears only when every
                    // non-imported file is a checked ebook.
                    notImportedNums++;
                }
            }
        }

        // The zero test comes first, so a list with nothing eligible (0 == 0) keeps "全选" instead
        // of "取消全选".
        if (checkedNums == 0) {
            btn_uploadSelectall.setText("全选");
            blnIsSelectAll = false;
        } else if (checkedNums == notImportedNums) {
            btn_uploadSelectall.setText("取消全选");
            blnIsSelectAll = true;
        } else {
            btn_uploadSelectall.setText("全选");
            blnIsSelectAll = false;
        }
        // The add button always shows the number of checked ebooks, e.g. "加入书架(2)".
        btn_uploadAddBook.setText("加入书架(" + checkedNums + ")");

    }

    @Override
    protected void initData() {
        btn_uploadSearch.setBackgroundResource(R.drawable.com_selector_bt_search);
        btn_uploadSearch.setText("扫描");
        title_text.setText(R.string.string_localUpload);
        btn_back.setVisibility(View.VISIBLE);
        title_text.setVisibility(View.VISIBLE);
        relative_uploadPath.setVisibility(View.GONE);
        txt_uploadPath.setText(STORAGE_FOLDER);

        // The parent is pushed below the storage folder only when it exists, giving previous() one
        // level above the storage root to return to.
        File file = new File(STORAGE_FOLDER);
        if (file != null && file.exists()) {
            File parentFile = new File(file.getParent());
            if (parentFile != null && parentFile.exists()) {
                mFilePathStack.push(file.getParent());
            }
        }

        // The storage folder is the top of the stack, so PRE_ASYNC_INIT and previous() start from
        // it.
        mFilePathStack.push(STORAGE_FOLDER);
        // The first listing is built in InitTask rather than inline here.
        new InitTask().executeNew();
    }

    /**
     * Loads the first directory listing: onPreExecute shows the scan button and path bar and
     * attaches fileAdapter, doInBackground fills searchResult from the storage folder, and
     * onPostExecute renders it.
     */
    class InitTask extends AsyncLoadTask<String, Void, String> {

        public InitTask() {
            super(UpLoadActivity.this, false, false);
        }

        @Override
        protected void onPostExecute(String result) {
            widgetsRender();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            btn_uploadSearch.setVisibility(View.VISIBLE);
            relative_uploadPath.setVisibility(View.VISIBLE);
            lVi_uploadSearch.setAdapter(fileAdapter);
            fileAdapter.notifyDataSetChanged();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The Boolean from initFileList is not used; onPostExecute renders whatever
            // searchResult holds.
            initFileList();
            return null;
        }
    }

    /**
     * 遍历默认存储目录
     */
    private boolean initFileList() {
        // travelLocalPath returns false for a missing directory, true for an unreadable one and
        // null after a normal listing; null is mapped to true, so only a missing storage folder
        // yields false.
        Boolean bln = travelLocalPath(STORAGE_FOLDER);
        return bln != null ? bln : true;
    }

    @Override
    protected void initView() {
        txt_uploadPre = (TextView) findViewById(R.id.textview_upload_previous);
        btn_back = findViewById(R.id.btn_back);
        btn_uploadSearch = (Button) findViewById(R.id.title_right);
        title_text = (TextView) findViewById(R.id.title_text);
        lVi_uploadSearch = (ListView) findViewById(R.id.listview_upload_search_lv);
        txt_uploadPath = (TextView) findViewById(R.id.textview_upload_path);
        relative_uploadPath = (RelativeLayout) findViewById(R.id.relativelayout_upload_path_rr);
        btn_uploadSelectall = (Button) findViewById(R.id.button_upload_selectall);
        btn_uploadAddBook = (Button) findViewById(R.id.button_upload_add_book);
        linear_uploadBottom = (LinearLayout) findViewById(R.id.linearlayout_upload_bottom);
        button_uploadDeleteBook = (Button) findViewById(R.id.button_upload_delete_book);
        txtExplorerModel = (TextView) findViewById(R.id.txtExplorerModel);

        // This first adapter serves directory browsing; each scan replaces it with a new instance
        // in searchByKey.
        fileAdapter = new FileUploadAdapter(UpLoadActivity.this);
    }

    @Override
    protected void setListener() {
        // button_uploadDeleteBook and linear_uploadBottom are fields declared further down but
        // assigned in initView.
        button_uploadDeleteBook.setOnClickListener(this);
        btn_uploadSearch.setOnClickListener(this);
        lVi_uploadSearch.setOnItemClickListener(this);
        btn_back.setOnClickListener(this);
        txt_uploadPre.setOnClickListener(this);
        btn_uploadSelectall.setOnClickListener(this);
        btn_uploadAddBook.setOnClickListener(this);

    }

    /**
     * Bottom bar holding the action buttons; made visible when a scan starts.
     */
    private LinearLayout linear_uploadBottom;

    /**
     * Opens removeConfirm, which deletes checked ebook files from disk.
     */
    private Button button_uploadDeleteBook;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right:
                // Scanning needs mounted external storage; otherwise only a toast is shown.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                    // Both suffixes are passed as search keys; the directory-listing scan matches
                    // them anywhere in a file name.
                    String[] key = { SUPPORT_SUFFIX[0], SUPPORT_SUFFIX[1]};
                    searchByKey(key);
                    linear_uploadBottom.setVisibility(View.VISIBLE);
                } else {
                    ToastUtil.show(UpLoadActivity.this, "未检测到可用的SD卡!", Toast.LENGTH_SHORT);
                }

                break;

            case R.id.btn_back:

                finish();
                break;
            case R.id.button_upload_selectall:

                selectAll();
                break;
            case R.id.textview_upload_previous:
                // On API levels above 22 the user cannot go above STORAGE_FOLDER while its path is
                // shown. On older levels previous() may still pop to the parent pushed in
                // initData.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && STORAGE_FOLDER.equals(txt_uploadPath.getText().toString())) {
                    ToastUtil.show(UpLoadActivity.this, "已经到最上一级了!", Toast.LENGTH_SHORT);
                } else {
                    previous();
                }
                break;
            case R.id.button_upload_add_book:

                addToShelf();
                break;
            case R.id.button_localupload_dialog_cancal:
                //取消结束所有查找
                fileSearchAsyTask.cancel(true);

                break;
            case R.id.button_upload_delete_book:

                removeConfirm();
                break;
        }
    }

    /**
     * 删除的操作
     */
    private void removeConfirm() {
        // Counts with the same conditions removeBooks deletes by, plus the ebook test, so the
        // count also decides whether a confirmation is shown at all.
        int checkedCount = 0;
        // 统计列表中选中的、未加入书架的电子书
        ArrayList fileInformationBeans = fileAdapter.getFileList();
        if (fileInformationBeans != null) {
            for (FileInformationBean infoBean : (ArrayList<FileInformationBean>) fileInformationBeans) {
                if (!(infoBean.getHasBeenImported()) && infoBean.isBlnIsTxt() && infoBean.isBlnIsChecked()) {
                    checkedCount++;
                }
            }
        }

        // With nothing eligible checked, only a toast is shown and no dialog opens.
        if (checkedCount == 0) {
            ToastUtil.show(UpLoadActivity.this, "没有选择要删除的书籍!", Toast.LENGTH_SHORT);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("删除确认");
            builder.setMessage("确定要删除图书吗？");
            builder.setPositiveButton("确定", new DeleteConfirmListener(checkedCount));
            builder.setNegativeButton("取消", new DeleteCancelListener());
            // The dialog returned by create() is discarded; show() builds and shows its own dialog
            // from the builder.
            builder.create();
            builder.show();
        }
    }

    /**
     * Runs removeBooks when the user confirms, passing along the count found in removeConfirm.
     */
    class DeleteConfirmListener implements DialogInterface.OnClickListener {

        /**
         * Count of checked ebooks at the time the dialog was built; removeBooks subtracts it in
         * its button label.
         */
        private int offSet = 0;

        public DeleteConfirmListener(int offSet) {
            this.offSet = offSet;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            removeBooks(offSet);
        }

    }

    /**
     * Needs no body, because AlertDialog buttons dismiss the dialog on their own.
     */
    class DeleteCancelListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated through skinContext rather than this activity's own inflater.
        setContentView(LayoutInflater.from(skinContext).inflate(R.layout.ac_upload, null));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below, so each visible period is reported with a start and
        // an end.
        ActivityStatistics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityStatistics.onPause(this);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // position indexes fileAdapter's current list, so rows and list must stay in step.
        File file = ((FileInformationBean) fileAdapter.getFileList().get(position)).getFile();
        if (file.isDirectory()) {
            // Opening a directory pushes it first, so previous() can pop back to the directory
            // shown before it.
            mFilePathStack.push(file.getPath());
            refreshFileList(file.getPath());
            fileAdapter.notifyDataSetChanged();
        }
        if (file.isDirectory()) {
            // The path label is what searchByKey scans from and what onClick compares with
            // STORAGE_FOLDER.
            txt_uploadPath.setText(file.getPath());
        }
        if (file.isFile()) {

            FileInformationBean fileInformationBean = (FileInformationBean) fileAdapter.getFileList().get(position);

            if (fileInformationBean != null && fileInformationBean.isBlnIsTxt()) {
                // The row's tag is cast to FileItemHolder to reach its checkbox directly.
                FileUploadAdapter.FileItemHolder viewHolder = (FileUploadAdapter.FileItemHolder) view.getTag();
                // An imported book opens in the reader at its saved position; any other ebook row
                // only toggles its check mark.
                if (fileInformationBean.getHasBeenImported()) {
                    CatelogInfo catelogInfo = BookCatelogUtil.getCatelog(this, file.getPath(), file.getPath());
                    if (catelogInfo != null) {
                        com.tormedex.activity.reader.ReaderUtils.openBook(UpLoadActivity.this, catelogInfo, catelogInfo.currentPos);
                    }
                } else {
                    // A row is checked only when its checkbox is visible and currently unchecked;
                    // every other case unchecks it, so a row with a hidden checkbox always ends up
                    // unchecked.
                    if (!viewHolder.checkBox.isChecked() && viewHolder.checkBox.getVisibility() == View.VISIBLE) {
                        viewHolder.checkBox.setChecked(true);
                        fileInformationBean.setBlnIsChecked(true);
                    } else {
                        viewHolder.checkBox.setChecked(false);
                        fileInformationBean.setBlnIsChecked(false);
                    }
                }

            }
        }

        // Runs for every click, including directory clicks, so labels and blnIsSelectAll match the
        // list now shown.
        setSelectNum();
    }

    /**
     * 根据搜索到的电子书信息，加入到的数据库操作
     */
    private void addToShelf() {
        // This first pass on the main thread marks each chosen row imported, hides its checkbox
        // and unchecks it before the worker starts, so a second tap cannot pick the same rows
        // again.
        final ArrayList infoCatlogBean = new ArrayList();
        if (fileAdapter != null && fileAdapter.getFileList() != null && fileAdapter.getFileList().size() > 0) {
            for (int i = 0; i < fileAdapter.getFileList().size(); i++) {
                if (((FileInformationBean) fileAdapter.getFileList().get(i)).isBlnIsTxt() && !((FileInformationBean) fileAdapter.getFileList().get(i)).getHasBeenImported()
                        && ((FileInformationBean) fileAdapter.getFileList().get(i)).isBlnIsChecked()) {
                    infoCatlogBean.add(fileAdapter.getFileList().get(i));
                    ((FileInformationBean) fileAdapter.getFileList().get(i)).setHasBeenImported(true);
                    ((FileInformationBean) fileAdapter.getFileList().get(i)).setBlnIsCheckBoxShow(false);
                    ((FileInformationBean) fileAdapter.getFileList().get(i)).setBlnIsChecked(false);
                }
            }
        }
        // An empty selection sends a message that the handler ignores, so the button does nothing
        // visible.
        if (infoCatlogBean.size() == 0) {
            Message message = Message.obtain();
            message.what = ADD_BOOK_SHELF_NOT_CHECK;
            handler.sendMessage(message);
        } else {
            // Catalog lookups and imports run on their own thread; infoCatlogBean is final so the
            // thread can capture it.
            new Thread() {
                public void run() {
                    boolean flag = true;
                    for (int i = 0; i < infoCatlogBean.size(); i++) {
                        File file = ((FileInformationBean) infoCatlogBean.get(i)).getFile();
                        // Files already in the catalog are skipped and clear the flag. With 3
                        // selected and 1 already present, 2 are imported and
                        // ALREADY_ADD_BOOK_TO_SHELF is sent.
                        if (BookCatelogUtil.findBookByPath(UpLoadActivity.this, file.getPath()) == null) {
                            BookCatelogUtil.importBook(UpLoadActivity.this, file);
                        } else {
                            flag = false;

                        }
                    }

                    Message message = Message.obtain();
                    if (flag) {
                        message.what = ADD_BOOK_TO_SHELF;
                        message.obj = infoCatlogBean.size();
                    } else {
                        message.what = ALREADY_ADD_BOOK_TO_SHELF;
                    }
                    handler.sendMessage(message);
                }
            }.start();
        }
    }

    /**
     * Resets the buttons for a fresh listing and orders searchResult so that non-ebook entries
     * come before ebooks.
     */
    final void widgetsRender() {

        {
            // All three actions start disabled and are re-enabled below only if at least one ebook
            // is listed.
            btn_uploadSelectall.setEnabled(false);
            button_uploadDeleteBook.setEnabled(false);
            btn_uploadAddBook.setEnabled(false);
            if (searchResult != null && searchResult.size() > 0) {
                for (int i = 0; i < searchResult.size(); i++) {
                    FileInformationBean b = (FileInformationBean) searchResult.get(i);
                    if (b != null && b.isBlnIsTxt()) {
                        // 列表中有电子书时才启用操作按钮
                        btn_uploadSelectall.setEnabled(true);
                        btn_uploadSelectall.setText("全选");

                        btn_uploadAddBook.setEnabled(true);
                        button_uploadDeleteBook.setEnabled(true);
                        UpLoadActivity.blnIsSelectAll = false;
                        break;
                    }
                }
                // The partition drops null entries and keeps each group's sorted order from
                // travelLocalPath.
                ArrayList resultText = new ArrayList();
                ArrayList resultElse = new ArrayList();
                for (int i = 0; i < searchResult.size(); i++) {
                    FileInformationBean b = (FileInformationBean) searchResult.get(i);
                    if (b != null) {
                        if (b.isBlnIsTxt()) {
                            resultText.add(b);
                        } else {
                            resultElse.add(b);
                        }
                    }

                }

                // The add count starts at zero for a new listing.
                btn_uploadAddBook.setText("加入书架(" + 0 + ")");

                // 文件夹排在电子书前面
                searchResult.clear();
                searchResult.addAll(resultElse);
                searchResult.addAll(resultText);
                fileAdapter.setFileList(searchResult);
                fileAdapter.notifyDataSetChanged();
                return;
            }
            // An empty listing leaves the buttons disabled and gives the adapter the empty list.
            fileAdapter.setFileList(searchResult);
            fileAdapter.notifyDataSetChanged();
            return;
        }
    }

    private void selectAll() {
        // Without a list there is nothing to toggle, and the labels are left as they are.
        if (fileAdapter.getFileList() == null) {
            return;
        }

        // Clearing unchecks every entry. Selecting checks only ebooks not yet imported.
        if (UpLoadActivity.blnIsSelectAll) {
            for (int i = 0; i < fileAdapter.getFileList().size(); i++) {
                ((FileInformationBean) fileAdapter.getFileList().get(i)).setBlnIsChecked(false);
            }
            UpLoadActivity.blnIsSelectAll = false;
        } else {
            for (int i = 0; i < fileAdapter.getFileList().size(); i++) {
                FileInformationBean fileInformationBean = (FileInformationBean) fileAdapter.getFileList().get(i);
                if (!fileInformationBean.getHasBeenImported() && fileInformationBean.isBlnIsTxt()) {
                    fileInformationBean.setBlnIsChecked(true);
                }

            }
            // setSelectNum below recomputes this flag, so selecting a list with no eligible ebooks
            // ends with it false again.
            UpLoadActivity.blnIsSelectAll = true;
        }

        fileAdapter.notifyDataSetChanged();
        setSelectNum();
    }

    /**
     * 搜索电子书的列表
     */
    private void searchByKey(final String[] key) {
        // Both tests mean the same thing; a scan needs at least one directory on the stack.
        if (mFilePathStack.isEmpty() || mFilePathStack.size() <= 0) {
            return;
        }
        isSearchMode = true;
        txtExplorerModel.setText("#");
        // searchResult is shared with travelLocalPath, so clearing it here drops the current
        // directory listing before the scan refills it.
        if (searchResult != null) {
            searchResult.clear();
        }
        // Cancelling the old task makes its filters and query stop adding, and its onPostExecute
        // skips showing its result.
        if (fileSearchAsyTask != null) {
            fileSearchAsyTask.cancel(true);
        }

        fileSearchAsyTask = new FileSearchAsyTask(key);
        // The scan root is the path shown in txt_uploadPath, which normally matches the stack top.
        fileSearchAsyTask.executeNew(new File[]{new File(getTxt_uploadPath())});
        // A fresh adapter is attached, so the list stays empty until the task's onPostExecute
        // supplies results.
        fileAdapter = new FileUploadAdapter(UpLoadActivity.this);
        lVi_uploadSearch.setAdapter(fileAdapter);
        if (uploadDialog != null) {
            uploadDialog = null;
        }
        // The dialog shows scan progress through SEARCHER_NUMS messages and is dismissed in
        // onPostExecute.
        uploadDialog = new UploadDialog(this, R.style.dalogtheme);
        uploadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        uploadDialog.show();
    }

    /**
     * 查找电子书的异步任务
     */
    class FileSearchAsyTask extends AsyncLoadTask<File, Void, ArrayList> {

        /**
         * Suffixes the directory-listing search matches in file names; the media query does not
         * use them.
         */
        private String[] key;

        public FileSearchAsyTask(String[] key) {
            super(UpLoadActivity.this, false, false);
            this.key = key;
        }

        @Override
        protected void onPreExecute() {
            // Buttons are enabled when the scan begins; widgetsRender is not called afterwards, so
            // they stay enabled.
            btn_uploadSelectall.setEnabled(true);
            button_uploadDeleteBook.setEnabled(true);
            btn_uploadAddBook.setEnabled(true);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ArrayList result) {

            // A cancelled scan leaves the list as it is, but the progress dialog is dismissed in
            // every case.
            if (!isCancelled()) {
                if (result != null && result.size() > 0) {
                    isSearchMode = true;

                    fileAdapter.setFileList(result);
                    fileAdapter.notifyDataSetChanged();
                }
            }
            uploadDialog.dismiss();
        }

        @Override
        protected ArrayList doInBackground(File... dirs) {

            // Above API 11, and unless the path contains "sdcard1", files are found through the
            // media store, matching the path as a substring. Otherwise only the direct children of
            // dirs[0] are checked.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && !getTxt_uploadPath().contains("sdcard1")) {
                searchFile(searchResult, getTxt_uploadPath());
            } else {
                searchFile(searchResult, dirs[0], key, getTxt_uploadPath());
            }

            // Set before the sort so the list is marked as scan output.
            sortByFileSize = true;
            ArrayList mResult;
            if (!isCancelled()) {
                Collections.sort(searchResult);
            }
            // A scan cancelled during the search or the sort returns null with searchResult
            // emptied, which onPostExecute treats as no result.
            if (isCancelled()) {
                searchResult.clear();
                mResult = null;
            } else {
                mResult = searchResult;
            }

            return mResult;
        }

    }

    private String getTxt_uploadPath() {
        // Returns an empty string when the label has no text, so callers never get null.
        return txt_uploadPath.getText() == null ? "" : txt_uploadPath.getText().toString();
    }

    /**
     * 遍历目录查找文件
     *
     * @param fileList 结果列表
     * @param dir      要查找的目录
     * @param key      文件名关键字
     * @param path     当前路径
     */
    final void searchFile(final List fileList, final File dir, final String[] key, final String path) {

        // The array returned by listFiles is discarded; the filter callback does the work by
        // appending to fileList. Only direct children of dir are visited, with no descent into
        // subdirectories.
        dir.listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                if (pathname.isHidden()) {
                    return false;
                }
                // Checked for each entry, so a cancelled scan stops adding beans for the remaining
                // children.
                if (fileSearchAsyTask.isCancelled()) {
                    return false;
                }

                // Passes directories and files whose names contain either key in lower or upper
                // case anywhere, so "a.txt.bak" passes here but fails the endsWith test below.
                if (!pathname.isHidden() && (pathname.isDirectory() || (pathname.isFile() && (pathname.getName().indexOf(key[0]) >= 0
                        || pathname.getName().indexOf(key[0].toUpperCase()) >= 0 || pathname.getName().indexOf(key[1]) >= 0
                        || pathname.getName().indexOf(key[1].toUpperCase()) >= 0)))) {

                    FileInformationBean infomationBean = new FileInformationBean();
                    // Only regular files get a bean filled and added here; a directory accepted by
                    // the test above produces no entry.
                    if (pathname.isFile()) {
                        infomationBean.setFileName(pathname.getName());
                        infomationBean.setFile(pathname);

                        // Only all-lowercase or all-uppercase suffixes match, so "Book.Txt" is not
                        // treated as an ebook.
                        if (!pathname.isHidden() && (pathname.getName().endsWith(SUPPORT_SUFFIX[0])
                                || pathname.getName().endsWith(SUPPORT_SUFFIX[0].toUpperCase())
                                || pathname.getName().endsWith(SUPPORT_SUFFIX[1])
                                || pathname.getName().endsWith(SUPPORT_SUFFIX[1].toUpperCase()))) {
                            infomationBean.setSize(pathname.length());
                            infomationBean.setBlnIsTxt(true);
                            infomationBean.setBlnIsCheckBoxShow(true);
                        } else {
                            infomationBean.setBlnIsTxt(false);
                            infomationBean.setBlnIsCheckBoxShow(false);
                        }

                        if (pathname.isDirectory()) {
                            infomationBean.setDir(true);
                        } else {
                            // Each file costs one catalog lookup; a hit hides its checkbox so it
                            // can only be opened, not selected.
                            if (BookCatelogUtil.findBookByPath(UpLoadActivity.this, pathname.getPath()) != null) {
                                infomationBean.setHasBeenImported(true);
                                infomationBean.setBlnIsCheckBoxShow(false);
                                infomationBean.setBlnIsChecked(false);
                            }
                            infomationBean.setDir(false);
                        }
                        //设置文件夹内的文件数
                        if (pathname.listFiles() != null) {
                            infomationBean.setFileNums(pathname.listFiles().length + "");
                        } else {
                            infomationBean.setFileNums("0");
                        }

                        // In this branch isDir is false, so only ebooks are added.
                        if (infomationBean.isBlnIsTxt() || infomationBean.isDir()) {
                            fileList.add(infomationBean);
                        }
                    }
                }

                // The return value does not matter because the returned array is never used.
                return true;
            }
        });

    }

    /**
     * 通过系统媒体库查找文件
     *
     * @param keyWord 路径关键字
     */
    private void searchFile(List list, String keyWord) {
        //调用系统的ContentProvider方法
        Uri fileUri = MediaStore.Files.getContentUri("external");
        //筛选掉隐藏目录

        String hide_path = ".ishugui/";
        // Dropping the last character leaves the hidden folder name without its slash, so any path
        // containing that name is skipped.
        hide_path = hide_path.substring(0, hide_path.length() - 1);

        //所要选取的文件字段
        String[] fileProjection = { MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.DATA,//绝对路径
                MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.SIZE,//文件大小
                MediaStore.Files.FileColumns.DATE_MODIFIED};
        //构建查询条件
        String selection = buildDocSelection(keyWord);
        //获得ContentResolver
        Cursor cursor = getBaseContext().getContentResolver().query(fileUri, fileProjection, selection, null, null);

        // Cancellation is checked once before iterating; the loop itself runs to the end of the
        // cursor.
        if (!fileSearchAsyTask.isCancelled()) {
            if (cursor != null) {
                //开始遍历所有符合要求的文件
                while (cursor.moveToNext()) {
                    // Column 2 is DATA because of its place in fileProjection.
                    String filePath = cursor.getString(2); //获取文件的绝对路径
                    if (!TextUtils.isEmpty(filePath) && !filePath.contains(hide_path)) {
                        File file = new File(filePath);
                        // File.length() returns 0 for both empty and missing files, so neither
                        // kind is listed; of the media types found, only .txt and .epub are ebooks.
                        String name = file.getName().toLowerCase();
                        if (file.length() != 0 && (name.endsWith(SUPPORT_SUFFIX[0]) || name.endsWith(SUPPORT_SUFFIX[1]))) {
                            FileInformationBean infomationBean = new FileInformationBean();
                            // Files already in the catalog are listed but shown without a checkbox
                            // and left unchecked.
                            if (BookCatelogUtil.findBookByPath(UpLoadActivity.this, file.getPath()) != null) {
                                infomationBean.setBlnIsCheckBoxShow(false);
                                infomationBean.setBlnIsChecked(false);
                                infomationBean.setHasBeenImported(true);
                            } else {
                                infomationBean.setBlnIsCheckBoxShow(true);
                            }
                            //设置文件名
                            infomationBean.setFileName(file.getName());
                            //设置当前节点文件
                            infomationBean.setFile(file);
                            infomationBean.setBlnIsTxt(true);
                            infomationBean.setDir(false);
                            //设置文件大小
                            infomationBean.setSize(file.length());
                            list.add(infomationBean);
                            // One message per added file, carrying the running size of
                            // searchResult, which is the same list as list in the only call.
                            Message message = Message.obtain();
                            message.what = SEARCHER_NUMS;
                            message.obj = searchResult.size();
                            handler.sendMessage(message);
                        }
                    }
                }
                // The cursor is closed on both branches, including when the scan was already
                // cancelled.
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 构造媒体库的查询条件
     *
     * @param path 路径关键字
     * @return 查询条件
     */
    private String buildDocSelection(String path) {
        //构造匹配的文件类型集合
        HashSet mimeTypes = new UpLoadActivity.MimeTypeSet();

        // Builds one "(mime_type=='x') OR " term per type; HashSet order varies but does not
        // change the OR result.
        StringBuilder selection = new StringBuilder();
        Iterator iterator = mimeTypes.iterator();
        while (iterator.hasNext()) {
            selection.append("(" + MediaStore.Files.FileColumns.MIME_TYPE + "=='" + iterator.next() + "') OR ");
        }

        // Cuts everything after the last ")", so "(a) OR (b) OR " becomes "(a) OR (b)".
        selection.delete(selection.lastIndexOf(")") + 1, selection.length());

        if (!TextUtils.isEmpty(path)) {
            // The OR chain is bracketed, so the path test applies to every MIME type. Single
            // quotes in the path are doubled so they cannot end the SQL string literal early, e.g.
            // "it's" becomes "it''s". The % on both sides makes this a substring match anywhere in
            // the absolute path.
            selection.insert(0, "(").append(") AND (" + MediaStore.Files.FileColumns.DATA + " like '%" + path.replace("'", "''") + "%')");
        }
        // With an empty path the result filters only by MIME type.
        return selection.toString();
    }

    /**
     * Twelve MIME types to query; several are not ebooks, and searchFile keeps only .txt and .epub
     * by file name.
     */
    @SuppressWarnings({ "rawtypes", "serial" }) static class MimeTypeSet extends HashSet {
        public MimeTypeSet() {
            add("application/zip");
            add("application/msword");
            add("application/vnd.ms-excel");
            add("application/vnd.ms-powerpoint");
            add("application/pdf");
            add("application/vnd.ms-htmlhelp");
            add("text/plain");
            add("application/epub+zip");
            add("application/vnd.debian.binary-package");

            add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
            add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
        }
    }

    /**
     * 刷新目录的文件列表
     */
    private boolean refreshFileList(String strPath) {

        // A non-null result is returned as is (false for a missing directory, true for an
        // unreadable one) and then nothing is redrawn. Only a completed listing (null) is
        // rendered.
        Boolean bln = travelLocalPath(strPath);
        if (bln != null) {
            return bln;
        }
        widgetsRender();
        return true;
    }

    /**
     * 返回上一级目录
     */
    private void previous() {

        // In scan mode the stack top is reloaded without popping, which returns to the directory
        // being browsed and ends scan mode.
        String path = "";
        if (isSearchMode) {
            path = (String) mFilePathStack.peek();
            txtExplorerModel.setText("文件夹");
        } else {
            if (!mFilePathStack.isEmpty() && mFilePathStack.size() > 0) {
                // A single entry is the bottom of the stack, so the user is told they are at the
                // top level.
                if (mFilePathStack.size() == 1) {
                    ToastUtil.show(UpLoadActivity.this, "已经到最上一级了!", Toast.LENGTH_SHORT);
                    return;
                }
                // With a stack of [A, A/B, A/B/C], this pops A/B/C and lists A/B.
                mFilePathStack.pop();
                path = (String) mFilePathStack.peek();
            }
        }
        // path stays empty only when the stack is empty outside scan mode, and then nothing
        // changes.
        if (!TextUtils.isEmpty(path)) {
            refreshFileList(path);
            txt_uploadPath.setText(path);
        }
    }

    /**
     * Fills searchResult with the visible directories and ebooks of rootPath and sorts it. It
     * returns false for a missing or non-directory path, true when the listing cannot be read, and
     * null after a normal listing.
     */
    Boolean travelLocalPath(final String rootPath) {
        sortByFileSize = false;
        Boolean result = null;
        File dir = new File(rootPath);
        if (!dir.exists() || !dir.isDirectory()) {
            result = false;
            return result;
        } else {
            // Scan mode ends and the old list is cleared only once rootPath proves to be a
            // directory.
            isSearchMode = false;
            searchResult.clear();
            File[] files = dir.listFiles();
            // listFiles gives null when the directory cannot be read; searchResult is already
            // empty then.
            if (files == null) {
                return result = true;
            }

            for (File file : files) {
                // 过滤隐藏目录的操作
                if (file.isHidden()) {
                    continue;
                }
                FileInformationBean infomationBean = new FileInformationBean();
                infomationBean.setFileName(file.getName());
                infomationBean.setFile(file);
                if (file.getName().endsWith(SUPPORT_SUFFIX[0]) || file.getName().endsWith(SUPPORT_SUFFIX[0].toUpperCase()) || file.getName()
                        .endsWith(SUPPORT_SUFFIX[1]) || file.getName().endsWith(SUPPORT_SUFFIX[1].toUpperCase())) {
                    // Size is recorded only for ebooks.
                    infomationBean.setSize(file.length());
                    infomationBean.setBlnIsTxt(true);
                    infomationBean.setBlnIsCheckBoxShow(true);
                } else {
                    infomationBean.setBlnIsTxt(false);
                    infomationBean.setBlnIsCheckBoxShow(false);
                }

                if (file.isDirectory()) {
                    infomationBean.setDir(true);
                } else {
                    // Each file costs one catalog lookup; imported books lose their checkbox and
                    // cannot be selected.
                    if (BookCatelogUtil.findBookByPath(UpLoadActivity.this, file.getPath()) != null) {
                        infomationBean.setHasBeenImported(true);
                        infomationBean.setBlnIsCheckBoxShow(false);
                        infomationBean.setBlnIsChecked(false);
                    }
                    infomationBean.setDir(false);
                }
                //设置文件夹内的文件数
                if (file.listFiles() != null) {
                    // For a directory this is its number of children, hidden ones included; files
                    // give null and so "0".
                    infomationBean.setFileNums(file.listFiles().length + "");
                } else {
                    infomationBean.setFileNums("0");
                }

                // 只保留电子书和文件夹
                if (infomationBean.isBlnIsTxt() || infomationBean.isDir()) {
                    searchResult.add(infomationBean);
                }
            }
            if (searchResult != null && searchResult.size() > 0) {
                // sortByFileSize is false at this point, since it was reset at the top.
                Collections.sort(searchResult);
            }
        }
        return result;
    }

    /**
     * Strips everything from the last dot, so "a.b.txt" gives "a.b" and ".txt" gives "". A name
     * without a dot, an empty string or null is returned unchanged.
     */
    public static String getFileNameNoEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }

}
