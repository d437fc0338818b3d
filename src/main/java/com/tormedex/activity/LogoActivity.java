/*
 * Runs the launch screen: it may first ask for consent, reads an incoming URI to decide which book
 * to open, shows a cached timed cover image and refreshes it from the server, then forwards to
 * WelcomeActivity, MainActivity or GuideActivity. Startup work is wrapped in runGxb, which holds
 * it in gxbRunList while the gxb-pending setting is true and runs it at once otherwise. The
 * consent dialog clears that setting and drains the queue. The SP_LOGO_TIME keys and the cover
 * file path are shared between logoCoverSet, which reads them, and LogoPictureTask, which writes
 * them after a download.
 */
package com.tormedex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormedex.AbsLoadActivity;
import com.tormedex.AppContext;
import com.tormedex.AppGlobal;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.bean.GeXinResBeanInfo;
import com.tormedex.bean.LogoPictureBean;
import com.tormedex.download.DownloadManager2;
import com.tormedex.utils.ActivityStatistics;
import com.tormedex.utils.AppUtils;
import com.tormedex.utils.LogUtil;
import com.tormedex.utils.BookCatelogUtil;
import com.tormedex.utils.DeviceUtil;
import com.tormedex.utils.FileUtil;
import com.tormedex.utils.NetUtil;
import com.tormedex.utils.StorageUtil;
import com.tormedex.utils.SettingsUtils;
import com.tormedex.utils.StartupUtil;
import com.tormedex.utils.HtmlUtil;
import com.tormedex.net.AsyncLoadTask;
import com.tormedex.net.BookInfoRequester;
import com.tormedex.net.ServerUrls;
import com.tormedex.notice.NetErrorNotice;
import com.tormedex.pay.mapping.UtilDzpay;
import com.tormedex.service.BaseUrlUtil;
import com.tormedex.service.LocalPushService;
import com.tormedex.service.ShelfSyncUtil;
import com.iss.net.exception.RequestException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class LogoActivity extends AbsLoadActivity {
    /**
     * onActivityResult only checks this request code to set needExit, so the next onResume returns
     * a result and finishes instead of routing.
     */
    private static final int REQ_READER_SMART = 1011;
    /**
     * Start and end of the cover's display window, in epoch milliseconds, compared with
     * System.currentTimeMillis; they are written only after a successful cover download.
     */
    private static final String SP_LOGO_TIME_START = "sp.logo.time.start";
    private static final String SP_LOGO_TIME_END = "sp.logo.time.end";
    /**
     * Static views are assigned in onCreate and initView and cleared in onDestroy only when the
     * destroyed instance is still mInstance.
     */
    private static TextView copyRight;
    private static ImageView imgView_imgLogo;

    /**
     * app启动初始化完成
     */
    private static final String IS_APP_INITIALIZED = "isAppInitialized";

    /**
     * Set in onCreate, read by finishThisActivity, and reset to null in onDestroy only if no newer
     * instance replaced it.
     */
    public static LogoActivity mInstance;

    /**
     * The go fields are filled by initByUri and forwarded by putGoExtras. goWhere is set to 1 for
     * a local file, 2 for a reader target and 3 for book detail, and stays -1 when no URI matched.
     */
    String goBookId = null;// 打开book
    String goChapterId = null;// 打开的章节id
    long goChapterPos = -1L;// 定位到的章节位置
    int goWhere = -1;
    boolean goWithoutShelf = false;// 不经过书架直接打开
    /**
     * Taken from the callFrom query parameter of an openbook URI; the value "lstore" also sets
     * goWithoutShelf. It is forwarded in both the result and WelcomeActivity intents.
     */
    private String callFrom = null;
    /**
     * Once true, onResume returns a result and finishes rather than parsing the URI and routing.
     */
    private boolean needExit = false;
    private FileUtil mFileUtils;
    private CheckBox checkBox;
    private View dialogView;
    private AlertDialog dialog;
    /**
     * Lazily created by runGxb while consent is pending, and swapped to null and run once by
     * runGxbList.
     */
    List gxbRunList = null;

    /**
     * Kept so that a later logoCoverSet cancels the earlier request before starting a new one.
     */
    private LogoPictureTask logoPictureTask;

    public LogoActivity() {
    }

    /**
     * Builds a non-cancelable dialog. The exit button sets the exit flag and finishes without ever
     * running the queued work. The continue button clears the pending flag, recomputes
     * is.book.init off the UI thread, and only then drains the queue on the UI thread. That order
     * means the routing runnable queued by onResume reads the updated flag.
     */
    private AlertDialog createDialog() {
        dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.app_name) + "需要使用以下权限")
                .setMessage("读取您的位置信息\n" + "发送短信用于完成登录\n" + "访问移动网络用于如进行必要的联网检查\n" + "非WIFI状态下消耗您部分流量，流量费用将由运营商进行收取").setView(dialogView)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        SettingsUtils.getInstance(LogoActivity.this).setExitFlag(true);
                        finish();
                    }
                }).setNegativeButton("同意并继续", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        SettingsUtils.getInstance(LogoActivity.this).setGxbPending(false);
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    // For these two channel codes, is.book.init becomes true, so
                                    // onFinishService skips initBooks and onResume never chooses
                                    // WelcomeActivity.
                                    if ((DeviceUtil.getChannelCode(LogoActivity.this)).equals("K999999") || (DeviceUtil.getChannelCode(LogoActivity.this)).equals("K101027")) {
                                        SettingsUtils.getInstance(LogoActivity.this).putBoolean("is.book.init", true);
                                    } else {
                                        // A non-numeric version string throws and is caught below,
                                        // which leaves is.book.init unchanged. Above version 20,
                                        // true is written only when storage permission is granted
                                        // and allowed.savefile is false; every other branch writes
                                        // false. For example, granted permission with
                                        // allowed.savefile true gives false whatever bookInit was.
                                        int sdkVersion = Integer.parseInt(DeviceUtil.getOsVersion());
                                        if (sdkVersion > 20) {
                                            boolean bookInit = SettingsUtils.getInstance(LogoActivity.this).getBoolean("is.book.init");
                                            boolean allowSaveFile = SettingsUtils.getInstance(LogoActivity.this).getBoolean("allowed.savefile");
                                            boolean storageAllowed = SettingsUtils.getInstance(LogoActivity.this).hasStoragePermission();
                                            if (!storageAllowed) {
                                                SettingsUtils.getInstance(LogoActivity.this).putBoolean("is.book.init", false);
                                            } else if (!allowSaveFile) {
                                                SettingsUtils.getInstance(LogoActivity.this).putBoolean("is.book.init", true);
                                            } else if ((!bookInit) && (allowSaveFile)) {
                                                SettingsUtils.getInstance(LogoActivity.this).putBoolean("is.book.init", false);
                                            } else {
                                                SettingsUtils.getInstance(LogoActivity.this).putBoolean("is.book.init", false);
                                            }
                                        } else {
                                            SettingsUtils.getInstance(LogoActivity.this).putBoolean("is.book.init", false);
                                        }
                                    }
                                } catch (Exception e) {
                                    LogUtil.exception(e);
                                }
                                // Placed after the try/catch, so the queue is drained even when
                                // the flag computation fails.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        runGxbList();
                                    }
                                });
                            }
                        }).start();
                        // Dismissed at once; the queued work runs later, when the background
                        // thread posts back.
                        dialog.dismiss();
                    }
                }).setCancelable(false).create();
        return dialog;
    }

    /**
     * Does nothing when no instance is registered or it is already finishing.
     */
    public static void finishThisActivity() {
        if ((mInstance != null) && (!mInstance.isFinishing())) {
            mInstance.finish();
        }
    }

    /**
     * Cuts at the last dot: "novel.txt" gives "novel", "a.b.txt" gives "a.b", and ".txt" gives "".
     * A name without a dot, as well as null or empty input, is returned unchanged.
     */
    public static String getFileNameNoEx(String fileName) {
        if ((fileName != null) && (fileName.length() > 0)) {
            int index = fileName.lastIndexOf('.');
            if ((index > -1) && (index < fileName.length())) {
                fileName = fileName.substring(0, index);
            }
        }
        return fileName;
    }

    /**
     * The file name depends on the channel code. logoCoverSet, getLogoImage and the download
     * callback must all build the same path from these two methods, because onSuccess compares
     * against it.
     */
    private String getLogoName() {
        return "" + DeviceUtil.getChannelCode(this) + ".cover";
    }

    private String getLogoPath() {
        return StorageUtil.getSdcardPath() + "/.ishugui/cover/";
    }

    /**
     * Only the two listed channels can see the dialog. It shows when the saved checkbox state
     * (default true) is unchecked, or when a previous launch left consent pending, for example
     * after the exit button. The pending flag is written before the dialog appears, so every later
     * runGxb call in this launch queues its work.
     */
    private void gxbShowTips() {
        String channel = DeviceUtil.getChannelCode(this);
        boolean isChecked = SettingsUtils.getInstance(this).getBoolean("gxbIsCheck", true);
        boolean isPending = SettingsUtils.getInstance(this).isGxbPending();
        boolean showTips;
        if (("K999999".equals(channel)) || ("K101027".equals(channel))) {
            if ((isChecked) && (!isPending)) {
                showTips = false;
            } else {
                showTips = true;
            }
        } else {
            showTips = false;
        }
        SettingsUtils.getInstance(this).setGxbPending(showTips);
        if (showTips) {
            // The checkbox state is saved on each toggle, even if the user then exits, and it
            // decides whether the dialog shows on the next launch.
            dialogView = LayoutInflater.from(this).inflate(R.layout.a_dialog_messagenomore, null);
            checkBox = ((CheckBox) this.dialogView.findViewById(R.id.check));
            checkBox.setChecked(isChecked);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean checked) {
                    SettingsUtils.getInstance(LogoActivity.this).putBoolean("gxbIsCheck", checked);
                }
            });
            createDialog().show();
        }
    }

    private void initByUri(Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                try {
                    String scheme = uri.getScheme();
                    String host = uri.getHost();
                    String uriString = uri.toString();
                    String path = uri.getPath();
                    String encodedPath = uri.getEncodedPath();
                    // Reset on each call so that a URI without callFrom=lstore does not keep an
                    // earlier true value.
                    goWithoutShelf = false;
                    if ("books".equals(scheme) && !TextUtils.isEmpty(host)) {
                        goBookId = host;
                        goWhere = 2;
                    } else if ("openbook".equals(scheme) && !TextUtils.isEmpty(host)) {
                        callFrom = uri.getQueryParameter("callFrom");
                        goBookId = uri.getQueryParameter("bookId");
                        goChapterId = uri.getQueryParameter("chapterId");
                        if (!TextUtils.isEmpty(goChapterId)) {
                            String pos = uri.getQueryParameter("pos");
                            try {
                                // A missing or non-numeric pos parses to -1, the same as when no
                                // chapter is given.
                                goChapterPos = Long.parseLong(pos);
                            } catch (Exception e) {
                                goChapterPos = -1L;
                            }
                        } else {
                            goChapterPos = -1L;
                        }
                        if ("lstore".equalsIgnoreCase(callFrom)) {
                            goWithoutShelf = true;
                        }
                        if ("action.reader".equalsIgnoreCase(host)) {
                            goWhere = 2;
                        } else if ("action.bookdetail".equalsIgnoreCase(host)) {
                            goWhere = 3;
                        } else {
                            goWhere = 2;
                        }
                    } else {
                        File file = new File(uriString);
                        File pathFile = new File(path);
                        if (!file.exists()) {
                            if (pathFile.exists()) {
                                file = pathFile;
                            } else {
                                file = new File(encodedPath);
                            }
                        }
                        if ((file != null) && (file.exists())) {
                            String bookPath = file.getPath();
                            BookInfo bookInfo = BookCatelogUtil.getBookInfo(this, bookPath);
                            // An unknown file becomes a new shelf entry keyed by its path, with a
                            // single catalog entry whose id and path are also that path. onResume
                            // can later look it up by goBookId.
                            if (bookInfo == null) {
                                BookInfo newBook = new BookInfo();
                                newBook.bookid = bookPath;
                                newBook.time = (System.currentTimeMillis() + "");
                                newBook.bookfrom = 2;
                                newBook.bookname = getFileNameNoEx(file.getName());
                                newBook.coverurl = "drawable://2130837508";
                                newBook.format = 2;
                                newBook.isdefautbook = 1;
                                newBook.isAddBook = 2;
                                newBook.currentCatelogId = bookPath;
                                BookCatelogUtil.addBookInfo(this, newBook);
                                CatelogInfo catelogInfo = new CatelogInfo(bookPath, bookPath);
                                catelogInfo.path = bookPath;
                                catelogInfo.catelogname = "";
                                catelogInfo.isdownload = "0";
                                BookCatelogUtil.addCatelog(this, catelogInfo);
                            }
                            // Set whether the book was just added or already existed.
                            goBookId = bookPath;
                            goWhere = 1;
                        }
                    }
                } catch (Exception e) {
                    LogUtil.exception(e);
                }
            }
        }
    }

    /**
     * Shows the cached cover only when now lies strictly inside the saved window and storage is
     * available. The -1 defaults make now < -1 false, so nothing shows before the first download.
     * With a network, it also refreshes the cover, starts the client-id upload thread, and may
     * start LocalPushService. initData reaches it through runGxb, so it waits for consent.
     */
    final void logoCoverSet() {
        long startTime = SettingsUtils.getInstance(this).getLong(SP_LOGO_TIME_START, -1L);
        long endTime = SettingsUtils.getInstance(this).getLong(SP_LOGO_TIME_END, -1L);
        long now = System.currentTimeMillis();
        if ((now > startTime) && (now < endTime) && (StorageUtil.isSdcardAvailable())) {
            String logoPath = getLogoPath() + getLogoName();

            File f = new File(logoPath);
            if (f.exists()) {
                Bitmap bmp = BitmapFactory.decodeFile(f.getAbsolutePath());
                if (bmp != null) {
                    imgView_imgLogo.setImageBitmap(bmp);
                    // The click action comes from JSON saved with the last download. It needs a
                    // non-empty "type" and passes that with the whole object to
                    // ActionNodeUtil.doAction. Malformed JSON only prints a stack trace and leaves
                    // the image without a click handler.
                    String actionString = SettingsUtils.getInstance(this).getString("sp.logo.action");
                    if (!TextUtils.isEmpty(actionString)) {
                        JSONObject object = null;
                        try {
                            object = new JSONObject(actionString);
                            final String type = object.optString("type");
                            if (!TextUtils.isEmpty(type)) {
                                final JSONObject finalObject = object;
                                imgView_imgLogo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ActionNodeUtil.doAction(LogoActivity.this, type, finalObject, null);
                                    }
                                });
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        }
        if (NetUtil.isNetworkAvailable(this)) {
            // Only one logo request is kept in flight.
            if (this.logoPictureTask != null) {
                this.logoPictureTask.cancel(true);
            }
            this.logoPictureTask = new LogoPictureTask(this, false, false);
            this.logoPictureTask.executeNew(new Void[0]);
            // The thread checks the upload flag and id itself and returns early when there is
            // nothing to upload.
            new ThreadCheckGeXinCid(this).start();
            // 存有个推id而尚未上传成功时, 由 LocalPushService 注册并上传
            if (!TextUtils.isEmpty(SettingsUtils.getInstance(this).getString("gexin.client.id"))
                    && !"ok".equals(SettingsUtils.getInstance(this).getString("gexin.client.id.upflag"))) {
                startService(new Intent(this, LocalPushService.class).putExtra("type", 0));
            }
        }
    }

    /**
     * Null is ignored. While consent is pending, the runnable is appended in call order; otherwise
     * it runs synchronously on the calling thread.
     */
    private void runGxb(Runnable runnable) {
        if (runnable != null) {
            if (SettingsUtils.getInstance(this).isGxbPending()) {
                if (gxbRunList == null) {
                    gxbRunList = new ArrayList();
                }
                gxbRunList.add(runnable);
            } else {
                runnable.run();
            }
        }
    }

    /** 用户同意后执行等待中的工作. */
    private void runGxbList() {
        // The field is cleared before running, so each queued runnable runs at most once even if
        // the list is drained again.
        List list = gxbRunList;
        gxbRunList = null;
        if (list != null) {
            for (Object runnable : list) {
                ((Runnable) runnable).run();
            }
        }
    }

    /**
     * Creates the .ishugui directory and marker file. Without a mounted sdcard, logoCoverSet is
     * never scheduled, so no cover request or client-id upload starts from here.
     */
    protected void initData() {
        mFileUtils = ((AppContext) getApplicationContext()).fileUtil;
        if (StorageUtil.isSdcardAvailable()) {
            mFileUtils.createDir(".ishugui/");
            mFileUtils.createFile(".ishugui/empty.system");
            runGxb(new Runnable() {
                public void run() {
                    logoCoverSet();
                }
            });
        }
    }

    /**
     * Stores into the static field that logoCoverSet and the download callback read.
     */
    protected void initView() {
        imgView_imgLogo = (ImageView) findViewById(R.id.imageview_imgLogo);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQ_READER_SMART == requestCode) {
            needExit = true;
        }
    }

    /**
     * Empty on purpose in effect: the back key does nothing on this screen.
     */
    public void onBackPressed() {
    }

    /**
     * gxbShowTips runs before any runGxb call here, so the pending flag is settled first. A
     * non-"sys" skin is applied on a background thread, bracketed by two statistics events.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String skinName = SettingsUtils.getInstance(getApplicationContext()).getSkinName();
        if (!"sys".equals(skinName)) {
            new Thread(new Runnable() {
                public void run() {
                    ActivityStatistics.onEvent(LogoActivity.this, "load_logo_start");
                    AppUtils.applySkin(LogoActivity.this, skinName);
                    ActivityStatistics.onEvent(LogoActivity.this, "load_logo_end");
                }
            }).start();
        }
        HtmlUtil.init(this);
        SettingsUtils.getInstance(this).setExitFlag(false);
        AppGlobal.initDebugMode();
        SettingsUtils.getInstance(this).setAppLaunched(true);
        SettingsUtils.getInstance(this).setLogoShown(true);
        LogUtil.e("Android Project BuildConfig.DEBUG = false");
        gxbShowTips();
        BaseUrlUtil.setMode(0);
        StartupUtil.init(this);
        String channel = DeviceUtil.getChannelCode(this);
        if (!TextUtils.isEmpty(channel)) {
            // True when the channel equals "K101227" or is any substring of it; such channels get
            // is.book.init reset to false.
            if ("K101227".indexOf(channel) >= 0) {
                SettingsUtils.getInstance(this).putBoolean("is.book.init", false);
            }
        }
        mInstance = this;
        // Inflated through skinContext so that the layout uses the skin resources.
        setContentView(LayoutInflater.from(skinContext).inflate(R.layout.ac_logo, null));
        copyRight = (TextView) findViewById(R.id.copyright);
        copyRight.setText("Copyright(©) 2016 " + HtmlUtil.getCompanyName(this) + " | V" + com.tormedex.utils.VersionUtil.getVersionName(this));

        // The repeat-login check is deferred until consent. runOnUiThread runs at once when the
        // queue is drained on the UI thread, and posts otherwise.
        runGxb(new Runnable() {
            public void run() {
                if (SettingsUtils.getInstance(LogoActivity.this).isRepeatLogin()) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showRepeatLoginActivity();
                        }
                    });
                }
            }
        });
    }

    /**
     * Uses mService from the base class. Books are initialised only while is.book.init is false.
     * With a network, it schedules caniusepay=1 and calls checkPay; shelf sync runs in every case.
     * An exception logs and skips the remaining steps.
     */
    public void onFinishService() {
        super.onFinishService();
        try {
            Context appContext = getApplicationContext();
            if (!SettingsUtils.getInstance(this).getBoolean("is.book.init")) {
                mService.initBooks();
            }
            if (NetUtil.isNetworkAvailable(this)) {
                // A missing config value falls back to 12000 ms, so caniusepay becomes "1" about
                // 12 seconds after the service finishes.
                Long delay = UtilDzpay.getDefault(appContext).confGetLong(appContext, "contants_value_ex", "delay_chackpay_loading");
                if (delay == null) {
                    delay = Long.valueOf(12000L);
                }
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            SettingsUtils.getInstance(LogoActivity.this).putString("caniusepay", "1");
                        } catch (Exception e) {
                            LogUtil.exception(e);
                        }
                    }
                }, delay.longValue());
                mService.checkPay();
            }
            mService.syncBooks(null, false, ShelfSyncUtil.createListener(mService));
        } catch (Exception e) {
            LogUtil.exception(e);
        }
    }

    protected void onPause() {
        super.onPause();
        ActivityStatistics.onPause(this);
    }

    /**
     * The identity check keeps an older instance being destroyed from clearing the statics of a
     * newer one.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (mInstance == this) {
            mInstance = null;
            copyRight = null;
            imgView_imgLogo = null;
        }
    }

    /**
     * In the needExit branch, the result carries callFrom and, for a known goBookId, bookId plus
     * the saved chapter and position when that catalog entry is available. Otherwise the URI is
     * parsed first, so the queued routing sees the go fields. Routing goes to WelcomeActivity when
     * data needs initialising and is.book.init is false, to MainActivity when isAppInitialized is
     * set, and otherwise to GuideActivity.
     */
    public void onResume() {
        super.onResume();
        if (needExit) {
            Intent intent = new Intent();
            if (!TextUtils.isEmpty(callFrom)) {
                intent.putExtra("callFrom", callFrom);
            }
            if (!TextUtils.isEmpty(goBookId)) {
                BookInfo bookInfo = BookCatelogUtil.getBookInfo(this, goBookId);
                if (bookInfo != null) {
                    CatelogInfo catelogInfo = BookCatelogUtil.getCatelog(this, bookInfo.bookid, bookInfo.currentCatelogId);
                    if ((catelogInfo != null) && (catelogInfo.isAvailable())) {
                        intent.putExtra("ChapterId", bookInfo.currentCatelogId);
                        intent.putExtra("pos", catelogInfo.currentPos);
                    }
                    // bookId is added only when the book exists on the shelf, while the chapter
                    // extras also need an available catalog entry.
                    intent.putExtra("bookId", goBookId);
                }
            }
            setResult(RESULT_OK, intent);
            finish();
        } else {

            initByUri(getIntent());
            runGxb(new Runnable() {
                public void run() {
                    if ((BookCatelogUtil.needInitData(LogoActivity.this)) && (!SettingsUtils.getInstance(LogoActivity.this).getBoolean("is.book.init"))) {
                        Intent nextIntent = new Intent(LogoActivity.this,
                                WelcomeActivity.class);
                        if (!TextUtils.isEmpty(callFrom)) {
                            nextIntent.putExtra("callFrom", callFrom);
                        }
                        putGoExtras(nextIntent);
                        startActivity(nextIntent);
                        finish();
                    } else if (SettingsUtils.getInstance(LogoActivity.this).getBoolean(IS_APP_INITIALIZED)) {
                        Intent nextIntent = new Intent(LogoActivity.this,
                                MainActivity.class);
                        putGoExtras(nextIntent);
                        startActivity(nextIntent);
                        finish();
                    } else {
                        Intent nextIntent = new Intent(LogoActivity.this,
                                GuideActivity.class);
                        putGoExtras(nextIntent);
                        startActivity(nextIntent);
                        finish();
                    }
                }
            });
        }
        ActivityStatistics.onResume(this);
    }

    protected void setListener() {
    }

    /**
     * All five extras are added together, and only when goBookId is non-empty; otherwise the next
     * activity receives none of them.
     */
    private void putGoExtras(Intent nextIntent) {
        if (!TextUtils.isEmpty(goBookId)) {
            nextIntent.putExtra("goBookId", goBookId);
            nextIntent.putExtra("goWithoutShelf", goWithoutShelf);
            nextIntent.putExtra("goWhere", goWhere);
            nextIntent.putExtra("goChapterId", goChapterId);
            nextIntent.putExtra("goChapterPos", goChapterPos);
        }
    }

    /**
     * Requests logo and server settings in the background, then applies them and may download a
     * new cover. The Object-typed overloads just forward the raw AsyncTask signatures to the typed
     * methods.
     */
    class LogoPictureTask
            extends AsyncLoadTask {
        public LogoPictureTask(Activity activity, boolean showDialog, boolean cancelable) {
            super(activity, showDialog, cancelable);
        }

        /**
         * Downloads only when the window or the file has changed, now is inside the new window,
         * and storage is writable. The window and action are saved only on success, so a failed
         * download is retried on the next launch. The stored action applies from the next
         * logoCoverSet; the listener set here runs TaskUtil.OnceWebTask.
         */
        private void getLogoImage(final long beginTime, final long endTime, String url, final String action) {
            long savedStart = SettingsUtils.getInstance(LogoActivity.this).getLong(SP_LOGO_TIME_START, -1L);
            long savedEnd = SettingsUtils.getInstance(LogoActivity.this).getLong(SP_LOGO_TIME_END, -1L);
            String logoPath = getLogoPath() + getLogoName();
            File logoFile = new File(logoPath);
            // For example, if the server returns the saved begin and end and the file exists,
            // nothing is downloaded.
            if  ((beginTime != savedStart) || (endTime != savedEnd) || (!logoFile.exists())) {
                long now = System.currentTimeMillis();
                if ((now > beginTime) && (now < endTime)) {
                    if (!StorageUtil.isSdcardWritable()) {
                        return;
                    }
                    // The old cover is deleted before downloading, so a failed download leaves no
                    // cover until a later success.
                    if (FileUtil.isFileExist(logoPath)) {
                        FileUtil.delete(logoPath);
                    }
                    DownloadManager2.getInstance().download(LogoActivity.this, false, url, logoPath, new DownloadManager2.RequestCallback() {
                        public void onFailure() {
                        }

                        public void onSuccess(final String filePath) {
                            SettingsUtils.getInstance(activity).putLong(SP_LOGO_TIME_START, beginTime);
                            SettingsUtils.getInstance(activity).putLong(SP_LOGO_TIME_END, endTime);
                            SettingsUtils.getInstance(activity).putString("sp.logo.action", action);
                            LogoActivity.this.mHandler.post(new Runnable() {
                                public void run() {
                                    try {
                                        // Skips the update if the activity is finishing or the
                                        // finished file is not at the current cover path.
                                        if ((activity.isFinishing()) || (!(getLogoPath() + getLogoName()).equals(filePath))) {
                                            return;
                                        }
                                        Bitmap bmp = BitmapFactory.decodeFile(filePath);
                                        if (bmp != null) {
                                            imgView_imgLogo.setImageBitmap(bmp);
                                            imgView_imgLogo.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View view) {
                                                    new TaskUtil.OnceWebTask(activity).execute();
                                                }
                                            });
                                        }
                                        return;
                                    } catch (Exception e) {
                                        LogUtil.exception(e);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }

        /**
         * Returns null on any failure; a RequestException also shows the network error notice.
         * onPostExecute ignores a null result.
         */
        protected LogoPictureBean doInBackground(Void... params) {
            try {
                return BookInfoRequester.getInstance(LogoActivity.this).getLogoPicture(LogoActivity.this);
            } catch (RequestException requestException) {
                NetErrorNotice.show(LogoActivity.this);
                LogUtil.exception(requestException);
            } catch (JSONException jsonException) {
                LogUtil.exception(jsonException);
            } catch (Exception e) {
                LogUtil.exception(e);
            }
            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doInBackground((Void[]) params);
        }

        protected void onPostExecute(LogoPictureBean logoPictureBean) {
            // Applies the result only when status is exactly "0".
            if ((logoPictureBean != null) && (logoPictureBean.publicBean != null) && (!TextUtils.isEmpty(logoPictureBean.publicBean.getStatus())) && ("0".equals(logoPictureBean.publicBean.getStatus()))) {
                try {
                    SettingsUtils settings = SettingsUtils.getInstance(activity);
                    String serverIp = logoPictureBean.severIp;
                    if (serverIp != null) {
                        settings.putString("available_ip", serverIp);
                        ServerUrls.setServerIp(activity, serverIp);
                    }
                    LogUtil.debug("103接口返回内容,支付方式:appPayWay=%s", new Object[]{"" + logoPictureBean.appPayWay});
                    settings.setAppPayWay(logoPictureBean.appPayWay);
                    // The returned user id is stored only when none is saved yet.
                    if (TextUtils.isEmpty(settings.getUserId())) {
                        settings.saveUserId(logoPictureBean.userId, ServerUrls.getCurrentUrl());
                    }
                    // Begin and end must parse as long milliseconds. A NumberFormatException is
                    // logged, but the server IP, pay way and user id written above stay saved.
                    if ((!TextUtils.isEmpty(logoPictureBean.beginTime)) && (!TextUtils.isEmpty(logoPictureBean.endTime)) && (!TextUtils.isEmpty(logoPictureBean.url))) {
                        getLogoImage(Long.parseLong(logoPictureBean.beginTime), Long.parseLong(logoPictureBean.endTime), logoPictureBean.url, logoPictureBean.action);
                    }
                } catch (NumberFormatException e) {
                    LogUtil.exception(e);
                }
            }
            super.onPostExecute(logoPictureBean);
        }

        @Override
        protected void onPostExecute(Object result) {
            onPostExecute((LogoPictureBean) result);
        }
    }

    final int HDL_WHAT_MAIN = 1;
    final int HDL_WHAT_GUIDE = 2;
    protected static final int MESSAGE_LOGO_PICTURE = 1;

    /**
     * Created on the thread that builds the activity and used by onFinishService and the download
     * callback for posted runnables. handleMessage acts only on HDL_WHAT_GUIDE, setting caniusepay
     * to "1".
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HDL_WHAT_GUIDE:
                    SettingsUtils.getInstance(LogoActivity.this).putString("caniusepay", "1");
                    break;
            }
        }
    };

    /**
     * Uploads the stored client id only when gexin.client.id.upflag is "ready" and the id is
     * non-empty. Status "0" or "5016" marks the flag "ok" and stops.
     */
    private class ThreadCheckGeXinCid extends Thread {
        Context mContext = null;

        public ThreadCheckGeXinCid(Context context) {
            if (context != null) {
                mContext = context.getApplicationContext();
            }
        }

        public void run() {
            try {
                String gexinFLag = SettingsUtils.getInstance(mContext).getString("gexin.client.id.upflag");
                if (!"ready".equals(gexinFLag)) {
                    return;
                }

                String gexinCid = SettingsUtils.getInstance(mContext).getString("gexin.client.id");
                if (TextUtils.isEmpty(gexinCid)) {
                    return;
                }
                GeXinResBeanInfo coreBeanInfo;
                String statusCode;
                // At most three attempts. A null response or a missing status counts as "unKnown"
                // and leads to a retry.
                for (int i = 0; i < 3; i++) {
                    coreBeanInfo = BookInfoRequester.getInstance(mContext).uploadGeXinClientId(gexinCid);
                    try {
                        statusCode = coreBeanInfo.getPublicBean().getStatus();
                    } catch (Exception e) {
                        LogUtil.exception(e);
                        statusCode = "unKnown";
                    }
                    LogUtil.debug("GexinSdkDemo: Got ClientID::" + gexinCid + " status=" + statusCode);
                    if ("0".equals(statusCode) || "5016".equals(statusCode)) {
                        SettingsUtils.getInstance(mContext).putString("gexin.client.id.upflag", "ok");
                        break;
                    }
                    try {
                        // Waits 600000 ms, 10 minutes, after each failed attempt, including the
                        // third, so a fully failing run lasts about 30 minutes.
                        Thread.sleep(10 * 60 * 1000);
                    } catch (InterruptedException e) {
                        LogUtil.exception(e);
                    }
                }

            } catch (Exception e) {
                LogUtil.exception(e);
            }
            super.run();
        }
    }
}
