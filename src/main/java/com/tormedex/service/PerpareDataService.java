/*
 * An Android bound service that finds, downloads, buys and records book chapters, and reports
 * errors from those steps. Callers reach it through LocalBinder or the static instance. A chapter
 * request stores ChapterLoadListener objects in chapterListeners under the chapter's key, and
 * loadingTasks holds task info under the same key, so repeated requests join or are refused
 * instead of starting again. Purchases build a parameter map and pass it to the payment SDK
 * through an Observer that wraps a result callback; results go through saveChapterPayResult into
 * the catalogue store. onCreate builds threadPool and the maps, so it must run before any other
 * method uses them.
 */
package com.tormedex.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import com.tormedex.AppContext;
import com.tormedex.AppGlobal;
import com.tormedex.activity.reader.ReaderUtils;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.bean.LoadWholeORChaptersTaskInfo;
import com.tormedex.download.FileDownloader;
import com.tormedex.net.BookInfoRequester;
import com.tormedex.net.NetLogUtils;
import com.tormedex.net.ServerUrls;
import com.tormedex.pay.Listener;
import com.tormedex.pay.Observer;
import com.tormedex.pay.mapping.UtilDzpay;
import com.tormedex.recharge.RechargeObserver;
import com.tormedex.utils.ActivityStackManager;
import com.tormedex.utils.ActivityStatistics;
import com.tormedex.utils.BookCatelogUtil;
import com.tormedex.utils.ChapterParser;
import com.tormedex.utils.DeviceUtil;
import com.tormedex.utils.FileUtil;
import com.tormedex.utils.LogUtil;
import com.tormedex.utils.NetUtil;
import com.tormedex.utils.PayInitUtil;
import com.tormedex.utils.SettingsUtils;
import com.tormedex.utils.SvnUtil;
import com.tormedex.utils.TextUtil;
import com.tormedex.utils.TimeUtil;
import com.tormedex.utils.VersionUtil;
import com.dzpay.bean.Action;
import com.dzpay.recharge.api.UtilRecharge;
import com.dzpay.recharge.bean.RechargeAction;
import com.dzpay.recharge.bean.RechargeMsgResult;
import com.iss.net.http.NetException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务，处理书籍相关数据准备
 *
 */
public class PerpareDataService extends Service {
    /**
     * Binder接口.
     */
    public Binder binder;
    /**
     * 线程池.
     */
    ExecutorService threadPool;
    /**
     * 正在加载列表.
     */
    HashMap loadingTasks;
    /**
     * 章节监听器.
     */
    HashMap chapterListeners;
    HashMap extraMap;
    /**
     * 单独任务的线程池.
     */
    final ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    ArrayList pendingList;
    int pendingCount = 0;
    /**
     * 书籍下载目录.
     */
    public final String bookDownloadDir = Environment.getExternalStorageDirectory() + File.separator + ".ishugui/books/";
    /**
     * 预加载中的下载路径.
     */
    ConcurrentHashMap preloadingPaths;
    public final int maxRetryCount = 5;
    /**
     * Set in onCreate. ChapterLoadListener's final methods call back into the service through this
     * field, so they only work once the service has been created.
     */
    public static PerpareDataService instance;
    /**
     * 错误上报线程池.
     */
    static ExecutorService errorReportExecutor = Executors.newFixedThreadPool(2);
    /**
     * Built during field initialisation, before onCreate runs. loadWholeBook and
     * loadChapterWithListener hand it to their tasks, and loadWholeBook reports a duplicate
     * request through it.
     */
    public DownloadListener downloadListener = new DefaultDownloadListener(this);

    /**
     * 章节加载监听器.
     */
    public static class ChapterLoadListener {
        /**
         * 跳转到书架.
         */
        public static final int GO_BOOKSHELF = 1;
        /**
         * 跳转到阅读器.
         */
        public static final int GO_READER = 2;
        /**
         * Set only by the Activity constructor. getActivityFor reads it when a payment needs an
         * Activity.
         */
        public Activity mActivity;
        /**
         * Compared with 1 and 2 by getLevel1Listeners and getLevel2Listeners. getListeners
         * notifies level-2 listeners when there are any, and level-1 listeners only otherwise.
         */
        public int mLevel;

        /**
         * Set only by the service constructor, so it is null when the Activity constructor is
         * used.
         */
        public PerpareDataService mPrepareDataService;

        /**
         * ChapterLoadListener.
         *
         * @param level    level
         * @param activity activity
         */
        public ChapterLoadListener(int level, Activity activity) {
            // mPrepareDataService stays null on this path.
            mLevel = level;
            mActivity = activity;
        }

        /**
         * mActivity stays null on this path, so getActivityFor can return null when this listener
         * is the last one in the preferred level.
         */
        public ChapterLoadListener(int level, PerpareDataService perpareDataService) {
            mLevel = level;
            mPrepareDataService = perpareDataService;
        }

        /**
         * onLoadFail.
         *
         * @param cause cause
         * @param retry retry
         **/
        public void onLoadFail(String cause, boolean retry) {
        }

        /**
         * 加载章节目录成功
         *
         * @param loadInfo loadInfo
         **/
        public void onFinishForLoadChapters(CatelogInfo loadInfo) {
        }

        /**
         * 成功加载到内容后的回调函数.
         **/
        public void onFinish() {
        }

        /**
         * Called by requestChapter when this listener joins a request that is already in flight
         * for the same chapter key.
         */
        public void onStart() {
        }

        /**
         * The dialog hooks below are no-ops here; dispatchDialogEvent calls them on every listener
         * of a chapter.
         */
        public void doShowDialog() {

        }

        /**
         * Receives status_change_msg from dispatchDialogEvent when no positive timer value came
         * with it.
         */
        public void doShowDialog(CharSequence str) {

        }


        /**
         * Called for dialog event type 2.
         */
        public void doDissMissDialog() {

        }


        /**
         * Receives the parsed status_change_timer when it is greater than zero, together with the
         * message.
         */
        public void doShowDialog(int shineAble, CharSequence str) {

        }

        /**
         * Final, so every subclass goes through this path. The retry flag passed to onLoadFail
         * comes from isPayErrorCode on the result map. Afterwards the whole listener list for the
         * chapter key is dropped, so the next request for that chapter registers afresh.
         */
        public final void doLoadFail(String cause, CatelogInfo info, Map result) {
            String bookId = null;
            if (info != null) {
                bookId = info.bookid;
            }
            // bookId is null when info is null. isPayErrorCode passes it to ReaderUtils.readMask
            // only after a four-character err_code has parsed.
            onLoadFail(cause, isPayErrorCode(instance, bookId, result));

            instance.removeChapterListeners(info);
        }

        /**
         * The callback receives info, but the listener entry is removed under loadInfo's key. The
         * two arguments can refer to different chapters.
         */
        public final void doFinishForLoadChapters(CatelogInfo loadInfo, CatelogInfo info) {
            onFinishForLoadChapters(info);
            instance.removeChapterListeners(loadInfo);
        }

        /**
         * Notifies this listener first, then removes every listener registered for the chapter
         * key.
         */
        public final void doFinish(CatelogInfo info) {
            onFinish();
            instance.removeChapterListeners(info);
        }
    }




    /**
     * Returns null unless bookid, payUrl and catelogid are all non-empty; each caller turns null
     * into the generic message for code 0. The fifth argument only sets isPreloading: true gives
     * "0" and false gives "1". Callers pass their isPayed or isPriceChargedOnce flag here.
     */
    private HashMap buildPayParams(Activity act, CatelogInfo loadingInfo, int loadSuccessState
            , int orderType, boolean isForeground, String descFrom) {
        HashMap params = null;
        if (loadingInfo != null && !TextUtils.isEmpty(loadingInfo.bookid)
                && !TextUtils.isEmpty(loadingInfo.payUrl)
                && !TextUtils.isEmpty(loadingInfo.catelogid)) {
            params = new HashMap();
            if (!TextUtils.isEmpty(loadingInfo.isNewPayUrl)) {
                params.put("isNewPayUrl", loadingInfo.isNewPayUrl);
            }
            String payUrl = loadingInfo.payUrl;
            //如果newUrl为空或者为-1需要取payUrl的老业务，如果为新的url则执行PayUrl的新业务
            if (!"-1".equals(loadingInfo.newUrl) && !TextUtils.isEmpty(loadingInfo.newUrl)) {
                payUrl = loadingInfo.newUrl;
            }

            //如果有老业务则拿到CM以及V再拼上vt = 9
            if (!TextUtils.isEmpty(payUrl) && payUrl.indexOf("vt=2") > 0) {
                String cm = UtilDzpay.getDefault(act).confGet(act, "contants_value_ex", "default_cm");
                if (TextUtils.isEmpty(cm)) {
                    cm = "M3020049";
                }
                payUrl = TextUtil.replaceParam(payUrl, "vt", "9");
                payUrl = TextUtil.replaceParam(payUrl, "cm", cm);
            }
            params.put("url", payUrl);
            // When the SDK allows it for this book, the next chapter's nextPayUrl is sent. The
            // previous chapter's prePayUrl is used only when there is no next chapter or its URL
            // is empty.
            if (UtilDzpay.getDefault(getApplicationContext()).isUseNeighbour(loadingInfo.bookid)) {
                CatelogInfo neighbourChapter = BookCatelogUtil.getNextCatelog(getApplicationContext(), loadingInfo.bookid, loadingInfo.catelogid);
                if (neighbourChapter != null && !TextUtils.isEmpty(neighbourChapter.nextPayUrl)) {
                    params.put("neighbourChapterUrl", neighbourChapter.nextPayUrl);
                } else {
                    neighbourChapter = BookCatelogUtil.getPreCatelog(getApplicationContext(), loadingInfo.bookid, loadingInfo.catelogid);
                    if (neighbourChapter != null && !TextUtils.isEmpty(neighbourChapter.prePayUrl)) {
                        params.put("neighbourChapterUrl", neighbourChapter.prePayUrl);
                    }
                }
            }
            // BookInfo maps the caller's loadSuccessState (2, 3 or a book confirmStatus in this
            // file) to the order state sent to the SDK.
            params.put("order_state", String.valueOf(BookInfo.getLimitConfirmStatus(loadSuccessState)));
            params.put("book_id", loadingInfo.bookid);
            params.put("chapter_id", loadingInfo.catelogid);
            // Only batch orders add a count. orderType 20 gives order_count "20"; the value 1 used
            // by the other callers leaves the key out.
            if (orderType > 1) {
                params.put("order_count", String.valueOf(orderType));
            }
            // Tells the payment side whether the request came from a preload. It is derived from
            // the fifth argument, not from the UI state.
            params.put("isPreloading", isForeground ? "0" : "1");
            params.put("desc_from", descFrom);
            params.put("pay_mask", AppContext.payMask ? "1" : "0");

            // 网络地址
            params.put("serviceUrl", ServerUrls.getServiceUrl());

            // 维护本地版本号
            params.put("apiVersion", VersionUtil.getVersionName(PerpareDataService.this));

            // 维护用户ID
            SettingsUtils settingsUtils = SettingsUtils.getInstance(PerpareDataService.this);
            // The same SettingsUtils instance also supplies reqChannelFee below.
            params.put("userId", settingsUtils.getUserId());

            // 维护渠道号
            params.put("channelCode", DeviceUtil.getChannelCode(PerpareDataService.this));

            params.put("url_base", ServerUrls.getUrlBase());

            //渠道计费方式
            params.put("reqChannelFee", settingsUtils.getChannelFee());

            //阅读器支持的计费方式
            params.put("reqRechargeSupport", "2");

            //维护客户端ID
            params.put("req.app.code", DeviceUtil.getAppCode());

            //版本名称
            params.put("req.version.name",VersionUtil.getVersionName(PerpareDataService.this));
        }
        return params;
    }

    /**
     * 构建充值参数.
     * @param context context
     * @param descFrom descFrom
     * @param channelFee channelFee
     * @param channelCode channelCode
     * @return HashMap
     * */
    public static HashMap buildRechargeParams(Context context, String descFrom, String channelFee, String channelCode) {
        // Returns null only when context is null. rechargeForChapters treats that as the generic
        // code 0 failure.
        HashMap rechargeMap = null;
        if (context != null) {
            Context appContext = context.getApplicationContext();
            rechargeMap = new HashMap();
            rechargeMap.put("desc_from", descFrom);
            rechargeMap.put("serviceUrl", ServerUrls.getServiceUrl());
            rechargeMap.put("apiVersion", VersionUtil.getVersionName(appContext));
            rechargeMap.put("rCode", String.valueOf(VersionUtil.getVersionCode(appContext)));
            rechargeMap.put(RechargeMsgResult.USER_ID, SettingsUtils.getInstance(appContext).getUserId());
            rechargeMap.put(RechargeMsgResult.CHANNEL_CODE, DeviceUtil.getChannelCode(appContext));
            // RECHARGE_WAY and RECHARGE_MONEY_ID are added only when non-empty, so
            // rechargeForChapters, which passes null for both, never sends them.
            if (!TextUtils.isEmpty(channelCode)) {
                rechargeMap.put(RechargeMsgResult.RECHARGE_WAY, channelCode);
            }
            if (!TextUtils.isEmpty(channelFee)) {
                rechargeMap.put(RechargeMsgResult.RECHARGE_MONEY_ID, channelFee);
            }
            rechargeMap.put(RechargeMsgResult.PHONE_NUM, SettingsUtils.getInstance(appContext).getString("user.bind.phone.num"));
            rechargeMap.put(RechargeMsgResult.CHANNEL_FEE, SettingsUtils.getInstance(appContext).getChannelFee());
            rechargeMap.put(RechargeMsgResult.APP_CODE, DeviceUtil.getAppCode());
            rechargeMap.put(RechargeMsgResult.MODEL, DeviceUtil.getModel());
            rechargeMap.put(RechargeMsgResult.IMSI, DeviceUtil.getImsi(appContext));
            rechargeMap.put(RechargeMsgResult.IMEI, DeviceUtil.getImei(appContext));
            // Screen size is sent as width x height, for example "720x1280".
            rechargeMap.put(RechargeMsgResult.SCREEN, DeviceUtil.getScreenWidth(appContext)
                    + "x" + DeviceUtil.getScreenHeight(appContext));
            rechargeMap.put(RechargeMsgResult.OS, DeviceUtil.getOsVersion());
            rechargeMap.put(RechargeMsgResult.PNAME, DeviceUtil.getPackageName(appContext));
            // client_agent
            SvnUtil svnUtil = SvnUtil.getInstance(appContext);
            // The client agent is sent only when a revision string exists, prefixed with
            // "svnVer_".
            if (svnUtil != null && !TextUtils.isEmpty(svnUtil.getSvnVersion())) {
                rechargeMap.put(RechargeMsgResult.CLIENT_AGENT, "svnVer_" + svnUtil.getSvnVersion());
            }
        }
        return rechargeMap;
    }

    /**
     * Type 1 shows a dialog on every listener, type 2 dismisses it, and any other type does
     * nothing. A null list is ignored for both types.
     */
    void dispatchDialogEvent(int type, Map loadSuccessMessage, ArrayList mChapterListeners) {
        switch (type) {
            case 1:// 显示dialog
                if (mChapterListeners != null) {
                    String toast = null;
                    int shineAble = -1;
                    if (loadSuccessMessage != null) {
                        toast = (String) loadSuccessMessage.get("status_change_msg");
                        String shineTmp = (String) loadSuccessMessage.get("status_change_timer");
                        if (!TextUtils.isEmpty(shineTmp)) {
                            // shineAble stays -1 when the timer value is missing or empty.
                            shineAble = Integer.parseInt(shineTmp);
                        }
                    }

                    if (!TextUtils.isEmpty(toast)) {
                        // A positive timer picks the timed overload. "3" with message "m" calls
                        // doShowDialog(3, "m"); "0" or a missing timer calls doShowDialog("m"); an
                        // empty message calls doShowDialog() with no arguments.
                        if (shineAble > 0) {
                            for (ChapterLoadListener cll : ((ArrayList<ChapterLoadListener>) mChapterListeners)) {
                                cll.doShowDialog(shineAble, toast);
                            }
                        } else {
                            for (ChapterLoadListener cll : ((ArrayList<ChapterLoadListener>) mChapterListeners)) {
                                cll.doShowDialog(toast);
                            }
                        }
                    } else {
                        for (ChapterLoadListener cll : ((ArrayList<ChapterLoadListener>) mChapterListeners)) {
                            cll.doShowDialog();
                        }
                    }
                }
                break;
            case 2:
                if (mChapterListeners != null) {
                    for (ChapterLoadListener cll : ((ArrayList<ChapterLoadListener>) mChapterListeners)) {
                        cll.doDissMissDialog();
                    }

                }
        }
    }

    /**
     * The class lock is held only while the thread is started. The status update itself runs in
     * PayStatusTask on a new thread, and a null message map starts nothing.
     */
    public static synchronized void updatePayStatus(Context context, CatelogInfo loadSuccessInfo
            , Map loadSuccessMessage, int payInfoType, String url) {
        if (loadSuccessMessage != null) {
            Context appContext = context.getApplicationContext();
            new Thread(new PayStatusTask(loadSuccessMessage, loadSuccessInfo, appContext, payInfoType, url)).start();
        }
    }

    /**
     * Nothing is sent when errType is empty or there is no network. Otherwise the report is queued
     * on errorReportExecutor.
     */
    public static void reportErrorLog(Context context
            , String errType, String error, String bookId, String... chapterIds) {
        if (!TextUtils.isEmpty(errType) && NetUtil.isNetworkAvailable(context)) {
            Map params = new HashMap();
            if (!TextUtils.isEmpty(bookId)) {
                BookInfo bookInfo = BookCatelogUtil.getBookInfo(context, bookId);
                if (bookInfo != null) {
                    // Book fields are added only when the book exists locally. payWay is appended
                    // to the error text before errorDes is stored, so errorDes carries it too.
                    error += ",payWay=" + bookInfo.payWay;
                    params.put("bookId", bookId);
                    params.put("infoFee", bookInfo.price);
                }
            }
            if (chapterIds != null && chapterIds.length > 0) {
                String catelogId = "";
                // The ids are joined with commas and no trailing comma: "c1","c2" gives "c1,c2".
                // chaptersNumber counts every argument given.
                for (String id : chapterIds) {
                    catelogId += TextUtils.isEmpty(catelogId) ? id : "," + id;
                }
                params.put("chapterId", catelogId);
                params.put("chaptersNumber", "" + chapterIds.length);
            }
            params.put("errorCode", errType);
            params.put("errorDes", error);
            params.put("recordTime", TimeUtil.getCurrentTime());
            // The version, app name, APN and HTML status are appended after errorDes was stored,
            // so only description carries them.
            error += "-v=" + VersionUtil.getVersionName(context) + "-name=" + AppGlobal.getAppName(context)
                    + "-apn=" + NetUtil.getApnName(context) + "-htmlStatus=" + NetLogUtils.getHtmlStatus();
            params.put("description", error);
            params.put("channelId", DeviceUtil.getChannelCode(context));
            params.put("isTobepaid", "");
            params.put("installHour", SettingsUtils.getInstance(context).getInstallHour());
            params.put("brand", DeviceUtil.getBrand());
            // The static pool is recreated if it was ever cleared, which keeps execute from
            // failing on null.
            if (errorReportExecutor == null) {
                errorReportExecutor = Executors.newFixedThreadPool(2);
            }
            errorReportExecutor.execute(new ErrorReportTask(params, context));

        }
    }

    /**
     * Stores a purchase result and tells the callback. A null chapter, or any exception thrown
     * while saving, ends in onFail with the generic message for code 0.
     */
    void handlePayResult(CatelogInfo loadingInfo, PayCallback callback, Map payResult, String payUrl, boolean isPayed, boolean isPriceChargedOnce) {
        try {
            if (loadingInfo == null) {
                if (callback != null) {
                    callback.onFail(null, getErrorMessage(Integer.valueOf(0)));
                }
            } else {
                saveChapterPayResult(loadingInfo.bookid, loadingInfo.catelogid, payResult, payUrl, isPayed, isPriceChargedOnce, loadingInfo.isNewPayUrl);
                if (callback != null) {
                    // PayCallbackAdapter subclasses receive setAfterNum instead of onSuccess, with
                    // the count of chapters the result covers.
                    if (callback instanceof PayCallbackAdapter) {
                        int numToHandle = 1;
                        try {
                            // afterNum defaults to 1 when the key is missing, non-numeric or not a
                            // String. For example, "5" gives 5.
                            numToHandle = Integer.parseInt((String) payResult.get("afterNum"));
                        } catch (Exception e) {
                        }
                        ((PayCallbackAdapter) callback).setAfterNum(numToHandle);
                    } else {
                        callback.onSuccess();
                    }
                }
            }
        } catch (Exception ex) {
            if (callback != null) {
                callback.onFail(null, getErrorMessage(Integer.valueOf(0)));
            }
        }
    }

    /**
     * Runs one download for a list of chapters. On any exception, each chapter is marked not
     * downloaded ("1") in both download flags. The caller's DownloadCallback gets the failure if
     * there is one; otherwise every preferred listener of each chapter is told, except for
     * preloads, which are only reported.
     */
    private void downloadChapterFiles(String requestUrl, File folder, Context context, ArrayList chapterList, DownloadCallback downloadCallback, long fileSize, String fireFrom, String requestId, ChapterOrderRequest orderRequest) {
        try {
            long startTime = System.currentTimeMillis();
            NetLogUtils.log("download start");
            // The callback keeps the chapter list, start time and request data so the download
            // result can be matched back to these chapters.
            FileDownloadCallback callback = new FileDownloadCallback(PerpareDataService.this, chapterList, startTime, requestUrl, folder, requestId, downloadCallback, orderRequest, fireFrom, fileSize);
            FileDownloader downloader = new FileDownloader(fileSize, PerpareDataService.this, folder, requestId, callback);
            downloader.download();
        } catch (Exception e) {
            // 下载异常时，将章节标记为未下载
            for (CatelogInfo info : (ArrayList<CatelogInfo>) chapterList) {
                // A fresh CatelogInfo carrying only the key and flags, so the update writes just
                // these fields.
                CatelogInfo failInfo = new CatelogInfo(info.bookid, info.catelogid);
                failInfo.isdownload = "1";
                failInfo.preIsdownload = "1";
                BookCatelogUtil.updateCatelog(getApplicationContext(), failInfo);
            }
            if (downloadCallback != null) {
                downloadCallback.onFail("下载失败,请稍后再试!");
            } else {
                // Preload failures do not reach the chapter's listeners.
                if (!"PreloadChapters".equals(fireFrom)) {
                    for (CatelogInfo info : (ArrayList<CatelogInfo>) chapterList) {
                        // 发送章节加载失败消息
                        ArrayList listeners = getListeners(info);
                        if (listeners != null) {
                            for (ChapterLoadListener cl : ((ArrayList<ChapterLoadListener>) listeners)) {
                                cl.doLoadFail("下载失败,请稍后再试!", info, null);
                            }
                        }
                    }
                }
            }

            /*
             * 报错说明：下载出现异常
             */
            reportDownloadError(requestId + "---下载中出现异常---" + LogUtil.getStackTrace(e)
                    , chapterList
                    , "--服务器传递的文件尺寸:" + fileSize + "--来源:" + fireFrom);
        } finally {
            // Releases the duplicate guard that downloadChapterList takes for preloads, once
            // download() has returned or thrown, so a later preload of the same URL can run.
            preloadingPaths.remove(requestUrl);// 总是从预加载路径列表中移除
        }
    }

    /**
     * Writes a payment result into the catalogue store. When payWay is 2, only the balance is
     * stored. Otherwise, unless isNewPayUrl is "0", the chapter text is saved to disk and the
     * neighbour URLs and extInfo are recorded. When isPayed is true, price and order fields are
     * stored and a preload may start.
     */
    private void saveChapterPayResult(String bookId, String catelogId, Map payResult, String payUrl
            , boolean isPayed, boolean isPriceChargedOnce, String isNewPayUrl) {
        // Decides whether the order-page URL is reported. It also supplies the ",1" or ",0" suffix
        // on cmOrderRelationShip.
        boolean shouldReportUrl = "1".equals(payResult.get("exist_cm_order_page"));
        BookInfo bookInfo = BookCatelogUtil.getBookInfo(getApplicationContext(), bookId);
        if (isPayed) {
            BaseUrlUtil.updateCmUrl(getApplicationContext(), bookInfo, shouldReportUrl);
        }
        String content = (String) payResult.get("chapter_content");
        // Nothing below runs when the chapter is not in the local catalogue.
        CatelogInfo info = BookCatelogUtil.getCatelog(PerpareDataService.this, bookId, catelogId);
        if (info != null) {
            // Starts from an object holding only the key, so updateCatelog writes only the fields
            // set below.
            CatelogInfo updateInfo = new CatelogInfo(info.bookid, info.catelogid);
            // For payWay 2 only the returned balance and its unit are saved, and only when both
            // are non-empty.
            if (2 == bookInfo.payWay) {
                // 如果计费模式为用户自有计费，则仅记录新余额
                String price_unit = (String) payResult.get("price_unit");
                String remain_sum = (String) payResult.get("remain_sum");
                if (!TextUtils.isEmpty(price_unit) && !TextUtils.isEmpty(remain_sum)) {
                    SettingsUtils.getInstance(getApplicationContext()).saveRemainSum(remain_sum, price_unit);
                }
            } else {
                // Content is written unless isNewPayUrl is exactly "0"; null or any other value
                // still saves it.
                if (!"0".equals(isNewPayUrl) && !TextUtils.isEmpty(content)) {
                    // Chapter files live at bookDownloadDir/<bookId>/<catelogId>.kf, for example
                    // ".../books/b1/c7.kf". installBook uses the same layout.
                    String urlPath = bookDownloadDir + bookId + "/" + catelogId + ".kf";
                    File file = new File(urlPath);
                    boolean saved;
                    if (!file.exists()) {
                        // The log shows at most the first 20 characters of the content.
                        LogUtil.debug("PerpareDataService: 本地文件不存在--章节名称:" + info.catelogname + "--文件内容的前一百个数据:" + content.substring(0, Math.min(20, content.length())));
                        saved = FileUtil.writeFile(content, urlPath);
                    } else {
                        // For an existing file, FileUtil.needOverwrite compares its first line
                        // with the chapter name to decide whether to rewrite it. saved is set to
                        // true either way, so the path and download flag are still recorded.
                        String first = FileUtil.readFirstLine(file);
                        boolean needOverwrite = FileUtil.needOverwrite(info.catelogname, first);
                        LogUtil.debug("PerpareDataService: 本地文件已经存在--章节名称:" + info.catelogname + "--文件内容第一行数据:" + first + "---是否需要覆盖:" + needOverwrite);
                        if (needOverwrite) {
                            FileUtil.writeFile(content, urlPath);
                        }
                        saved = true;
                    }
                    if (saved) {
                        // dlTime keeps the time of the first download; a later save does not reset
                        // it.
                        if (TextUtils.isEmpty(info.dlTime)) {
                            updateInfo.dlTime = TimeUtil.getCurrentTime();
                        }
                        updateInfo.isdownload = "0";
                        updateInfo.path = urlPath;
                    }
                    // 补充catelogfrom写入(如果获取到的catelogfrom为空，就给出默认值：1)
                    if (TextUtils.isEmpty(info.catelogfrom)) {
                        updateInfo.catelogfrom = "1";
                    }
                }
                // 保存上下章地址
                String nextCacheUrl = (String) payResult.get("nextChapterUrl");
                if (!TextUtils.isEmpty(nextCacheUrl)) {
                    updateInfo.nextPayUrl = nextCacheUrl;
                }
                String preCacheUrl = (String) payResult.get("preChapterUrl");
                if (!TextUtils.isEmpty(preCacheUrl)) {
                    updateInfo.prePayUrl = preCacheUrl;
                }
                // extInfo is "(order)url=<payUrl>" when order_button is "1", and "url=<payUrl>"
                // otherwise.
                String orderChapter = "1".equals(payResult.get("order_button")) ? "(order)" : "";
                updateInfo.extInfo = orderChapter + "url=" + payUrl;
            }
            if (isPayed) {
                updateInfo.isalreadypay = "0"; // 更新章节的支付状态
                String consumePrice = (String) payResult.get("consumePrice");
                // When the price is charged once for the whole book, the consumed price is not
                // copied onto the chapter row; it goes to the last catalogue entry below instead.
                if (!isPriceChargedOnce) {
                    updateInfo.cmConsumePrice = consumePrice;
                }
                updateInfo.cmMarketPrice = (String) payResult.get("marketPrice");
                updateInfo.cmIsVip = (String) payResult.get("isvip");
                // Built as orderRelationShip plus ",1" or ",0". For example, "x" with
                // shouldReportUrl true gives "x,1"; a missing value gives "null,0".
                updateInfo.cmOrderRelationShip = (String) payResult.get("orderRelationShip") + "," + (shouldReportUrl ? "1" : "0");
                updateInfo.cmBookAttribute = (String) payResult.get("bookAttribute");
                updateInfo.payTime = TimeUtil.getCurrentTime();
                // The book's stored price follows the latest non-empty consumePrice.
                if (!TextUtils.isEmpty(consumePrice)) {
                    // 更新书籍支付状态
                    BookInfo bookInfoTemp = new BookInfo();
                    bookInfoTemp.bookid = bookInfo.bookid;
                    bookInfoTemp.price = consumePrice;
                    BookCatelogUtil.updateBook(getApplicationContext(), bookInfoTemp);
                }
                // Charged once: the chapter row is saved, then the book's last catalogue entry is
                // also marked paid with the full price fields.
                if (isPriceChargedOnce) {
                    BookCatelogUtil.updateCatelog(getApplicationContext(), updateInfo);
                    // Preloading after payment runs only for payWay 1 and for chapters whose
                    // stored catelogfrom is "1".
                    if (bookInfo.payWay == 1 && TextUtils.equals(info.catelogfrom, "1")) {
                        threadPool.execute(new ChapterPreloadTask(PerpareDataService.this, info));
                    }
                    CatelogInfo payedInfo = BookCatelogUtil.getLastCatelog(getApplicationContext(), bookId);
                    CatelogInfo cci = new CatelogInfo(payedInfo.bookid, payedInfo.catelogid);
                    cci.isalreadypay = "0";
                    cci.cmMarketPrice = (String) payResult.get("marketPrice");
                    cci.cmConsumePrice = (String) payResult.get("consumePrice");
                    cci.cmIsVip = (String) payResult.get("isvip");
                    cci.cmOrderRelationShip = (String) payResult.get("orderRelationShip")
                            + "," + (shouldReportUrl ? "1" : "0");
                    cci.cmBookAttribute = (String) payResult.get("bookAttribute");
                    cci.payTime = TimeUtil.getCurrentTime();
                    // The statistics event fires only when that entry was not already paid.
                    // parsePercent scales the market price, so "1.5" becomes 150.
                    if (!"0".equals(payedInfo.isalreadypay)) {
                        ActivityStatistics.onEvent(getApplicationContext(), "info_fee100", null
                                , parsePercent(cci.cmMarketPrice));
                    }
                    BookCatelogUtil.updateCatelog(getApplicationContext(), cci);
                } else {
                    // 如果不是扣费一次，则按章节支付
                    BookCatelogUtil.updateCatelog(getApplicationContext(), updateInfo);
                    if (bookInfo.payWay == 1 && TextUtils.equals(info.catelogfrom, "1")) {
                        threadPool.execute(new ChapterPreloadTask(PerpareDataService.this, info));
                    }
                    // Same first-payment rule, checked on this chapter's own earlier isalreadypay
                    // value.
                    if (!"0".equals(info.isalreadypay)) {
                        ActivityStatistics.onEvent(getApplicationContext(), "info_fee100", null
                                , parsePercent(updateInfo.cmMarketPrice));
                    }
                }
            } else {
                // A result that was not paid for still saves the file, URL and extInfo fields
                // gathered above.
                BookCatelogUtil.updateCatelog(getApplicationContext(), updateInfo);
            }
        }
    }

    /**
     * 判断返回码是否属于支付失败(errCode 4位)
     *
     * @param appContext      Context
     * @param bookId          书籍id
     * @param buyResult       支付结果
     * @return boolean
     */
    public static boolean isPayErrorCode(Context appContext, String bookId, Map buyResult) {
        // 0 means no retry; 1 and 2 both make the method return true.
        int retryType = 0;
        if (buyResult != null) {
            String errCode = (String) buyResult.get("err_code");
            // Only four-character codes are read. Any other length, a missing code or a null map
            // returns false.
            if (errCode != null && 4 == errCode.length()) {
                try {
                    // The first character is the service code and the last two are the result
                    // code; the second character is not read. For example, "1002" gives service 1
                    // and result 2.
                    int serviceCode = Integer.valueOf(errCode.substring(0, 1));
                    int resultCode = Integer.valueOf(errCode.substring(2));
                    // Service 1 retries on results 0 to 3. "1002" therefore returns true and
                    // "1005" returns false.
                    if (1 == serviceCode) {
                        switch (resultCode) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                retryType = 2;
                                break;
                            default:
                                retryType = 0;
                                break;
                        }
                        // In mask reading mode the page is not refreshed, so the answer is forced
                        // to false.
                        if (ReaderUtils.readMask(appContext, bookId)) {
                            // 如果当前是遮罩阅读,则不要刷新页面
                            retryType = 0;
                        }
                    } else {
                        // For other service codes, results 1, 2, 4, 78, 84, 95 and 98 mean no
                        // retry, and every other result means retry. "2078" returns false; "2050"
                        // returns true.
                        switch (resultCode) {
                            case 1:
                            case 2:
                            case 4:
                            case 78:
                            case 84:
                            case 95:
                            case 98:
                                retryType = 0;
                                break;
                            default:
                                retryType = 1;
                                break;
                        }
                        if (ReaderUtils.readMask(appContext, bookId)) {
                            retryType = 0;
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
        return retryType != 0;
    }

    /**
     * 处理下载的文件.
     **/
    boolean processDownloadedFiles(String bookUrl, long fileSize, String dlPath, String bookId, ArrayList fileNames, DownloadCallback downloadCallback, ArrayList chapterList, long resultLen, ChapterOrderRequest orderRequest) {
        // Processes the files of one finished download. It returns true when at least one file was
        // larger than 10 bytes and was recorded as downloaded. Files of 10 bytes or less are
        // marked for upload, reported once at the end, and may start a purchase for the chapter.
        List infoList = new ArrayList(); // 保存下载内容为空的章节，以便直接上传到服务端

        // Clears the pre-download flag on every requested chapter before the file results are
        // read.
        for (CatelogInfo kf : (ArrayList<CatelogInfo>) chapterList) {
            CatelogInfo info = new CatelogInfo(kf.bookid, kf.catelogid);
            info.preIsdownload = "0";
            BookCatelogUtil.updateCatelog(getApplicationContext(), info);
        }
        // 对文件下载进行解释:下载成功的更新标志位
        boolean needPay = false;
        for (int i = 0; i < fileNames.size(); i++) {
            String fileName = (String) fileNames.get(i);
            String path = dlPath + "/" + fileName;
            long downLen = FileUtil.getFileSize(path);
            // The chapter id is the file name before its first dot, so "c7.kf" becomes "c7".
            CatelogInfo info = new CatelogInfo(bookId, fileName.split("\\.")[0]);
            if (downLen > 10) { // 设置为10,避免返回空文件的问题
                info.path = path;
                info.isdownload = "0";
                CatelogInfo temp = BookCatelogUtil.getCatelog(getApplicationContext(), bookId, info.catelogid);
                if (temp != null && TextUtils.isEmpty(temp.dlTime)) {
                    info.dlTime = TimeUtil.getCurrentTime();
                }
                BookCatelogUtil.updateCatelog(getApplicationContext(), info);
                needPay = true;
            } else { // 下载文件大小为空的情况
                info.bookid = bookId; // 设置bookid
                info.catelogid = ((String) fileNames.get(i)).split("\\.")[0]; // 设置catelogid
                info.isdownload = "1"; // 将下载标志位设置为1，以便于上传到服务器
                info.catelogfrom = "1";
                infoList.add(info);
                BookCatelogUtil.updateCatelog(getApplicationContext(), info);

                BookInfo bookInfo = BookCatelogUtil.getBookInfo(getApplicationContext(), bookId);
                CatelogInfo catelogInfo = BookCatelogUtil.getCatelog(getApplicationContext(), bookId, ((String) fileNames.get(i)).split("\\.")[0]);
                // A purchase starts only for chapters whose stored isNewPayUrl is "1".
                if (catelogInfo != null && !TextUtils.isEmpty(catelogInfo.isNewPayUrl) && "1".equals(catelogInfo.isNewPayUrl)) {
                    String sessionId = PayPrefUtil.getSessionId(this);
                    // Pays directly when the book's limit-confirm status is 2 and bookstatus is 1,
                    // or when the chapter is already marked paid ("0"). Otherwise it goes through
                    // payForChapter with the book's confirmStatus.
                    if ((bookInfo.getLimitConfirmStatus() == 2 && bookInfo.bookstatus == 1)
                            || catelogInfo.isalreadypay.equals("0")) {
                        paySingleChapter(getActivityFor(info), catelogInfo, false, sessionId, new AutoPayCallback(this, chapterList, downloadCallback, catelogInfo));
                    } else {
                        //进入确认模式。
                        payForChapter(getActivityFor(info), catelogInfo, bookInfo.confirmStatus, false, sessionId, bookInfo, orderRequest, new ManualPayCallback(this, chapterList, downloadCallback, catelogInfo, sessionId));
                    }
                }
            }
        }
        // All empty chapters from this download go into one report.
        if (infoList.size() > 0) {
            reportDownloadError(bookUrl, infoList
                    , "章节内容为空!" + "-----下载文件大小:" + fileSize + "--网络文件大小:" + resultLen);
        }
        return needPay;
    }

    /**
     * 获取有效的依赖监听器(level=1).
     **/
    private ArrayList getLevel1Listeners(ArrayList chapterListeners) {
        ArrayList list = new ArrayList();
        if (chapterListeners != null) {
            for (ChapterLoadListener cl : (ArrayList<ChapterLoadListener>) chapterListeners) {
                if (cl.mLevel == 1) {
                    list.add(cl);
                }
            }
        }
        return list;
    }

    /**
     * 获取有效的依赖监听器(level=2).
     **/
    private ArrayList getLevel2Listeners(ArrayList chapterListeners) {
        ArrayList list = new ArrayList();
        if (chapterListeners != null) {
            for (ChapterLoadListener cl : (ArrayList<ChapterLoadListener>) chapterListeners) {
                if (cl.mLevel == 2) {
                    list.add(cl);
                }
            }
        }
        return list;
    }

    /**
     * Looks up the listener list under "bookid_catelogid", for example "b1_c7", or "_" for a null
     * chapter. Returns null when nothing is registered; preferLevel2Listeners turns that into an
     * empty list.
     */
    private ArrayList getListenersFor(CatelogInfo info) {
        String key = "";
        if (info != null) {
            key = info.bookid + "_" + info.catelogid;
        } else {
            key = "_";
        }
        return (ArrayList) getChapterListeners().get(key);
    }

    /**
     * Multiplies by 100 and truncates to an int, so "1.5" gives 150. Null, blank or unparseable
     * input gives 0; parse errors are logged.
     */
    int parsePercent(String value) {
        int rate = 0;
        if (value != null && value.trim().length() > 0) {
            try {
                float f = Float.valueOf(value.trim());
                rate = (int) (f * 100);
            } catch (Exception e) {
                LogUtil.printException(e);
            }
        }
        return rate;
    }

    /**
     * Returns the Activity of the last listener in the preferred level, and null when there are
     * none. The loop keeps overwriting activity, so only the final listener counts.
     */
    public Activity getActivityFor(CatelogInfo info) {
        Activity activity = null;
        ArrayList mChapterListeners = getListeners(info);
        for (ChapterLoadListener cll : ((ArrayList<ChapterLoadListener>) mChapterListeners)) {
            activity = cll.mActivity;
        }
        return activity;
    }

    /**
     * 从异常码中获取出错信息.
     **/
    public String getErrorMessage(Integer errCode) {
        // 根据不同的代码显示出错信息
        String err = "";
        switch (errCode) {
            case 407:
                err = this.getString(R.string.preload_sdcard_notexist);
                break;
            case 408:
                err = this.getString(R.string.book_down_shelf);
                break;
            case 501:
                err = this.getString(R.string.net_work_notcool);
                break;
            case 502:
                err = this.getString(R.string.net_work_notuse);
                break;
            case 510:
                err = this.getString(R.string.download_chapter_error);
                break;
            default:
                err = this.getString(R.string.preload_load_fail);
                break;
        }
        return err;
    }

    public ArrayList parseChapterFile(File f, String encryptCode) throws Exception {
        return ChapterParser.parse(f, encryptCode);
    }

    /**
     * 优先返回第二层依赖监听器，没有时返回第一层.
     **/
    public ArrayList preferLevel2Listeners(ArrayList chapterListeners) {
        ArrayList list = getLevel2Listeners(chapterListeners);
        if (list.size() == 0) {
            list = getLevel1Listeners(chapterListeners);
        }
        return list;
    }

    /**
     * 等待唤醒.
     **/
    public void waitForSignal() {
        synchronized (this) {
            try {
                this.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * preloadForActivity.
     *
     * @param activity activity
     */
    public void preloadForActivity(Activity activity) {
        // 批量预加载
        new Thread(new PreloadActivityTask(PerpareDataService.this, activity
                , PayPrefUtil.getPreloadConfig(PerpareDataService.this))).start();
    }

    /**
     * purchaseChapter
     * @param activity activity
     * @param bookInfo bookInfo
     * @param catelogInfo catelogInfo
     * @param desc desc
     * @param orderRequest orderRequest
     * @param callback callback
     * */
    public void purchaseChapter(Activity activity
            , BookInfo bookInfo, CatelogInfo catelogInfo, String desc, ChapterOrderRequest orderRequest, Listener callback) {
        Map result = new HashMap();
        // 更新章节url
        try {
            // The fetched chapter list is merged into the local catalogue so the pay URL used
            // below is current.
            BaseUrlUtil.updateCatelogList(activity, bookInfo, catelogInfo, 1,
                    BookInfoRequester.getInstance(activity).getBookCatelog(bookInfo, bookInfo.marketId,
                            catelogInfo.catelogid, "1", "", "").getChapterInfoList());
        } catch (NetException e) {
            LogUtil.printException(e);
            if (callback != null) {
                result.put("msg", "服务端联网失败");
                callback.onFail(result);
            }
            return; // 此时无法获取有效的url请求
        } catch (JSONException e) {
            LogUtil.printException(e);
            if (callback != null) {
                result.put("msg", "服务端下行数据失败");
                callback.onFail(result);
            }
            return; // 此时无法获取有效的url请求
        } catch (Exception e) {
            LogUtil.printException(e);
            if (callback != null) {
                result.put("msg", "服务端下行数据失败");
                callback.onFail(result);
            }
            return; // 此时无法获取有效的url请求

        }
        // 更新本章节的支付地址
        BaseUrlUtil.updateChapterPayUrl(activity, bookInfo, catelogInfo); //调用订购。
        // Orders with loadSuccessState 3 and isPayed true. PurchaseCallback gets the same result
        // map, to report back to the caller's Listener.
        payForChapter(activity, catelogInfo, 3, true, desc, bookInfo, orderRequest, new PurchaseCallback(this, callback, result));
    }

    /**
     * 二十章节下载.
     **/
    protected void payForTwentyChapters(Activity activity, CatelogInfo loadingInfo,
                                        int loadSuccessState, int orderType, boolean isPriceChargedOnce, String descFrom, PayCallback callback) {
        // orderType is passed as the order count, so 20 becomes order_count "20".
        HashMap params = buildPayParams(activity, loadingInfo, loadSuccessState, orderType, isPriceChargedOnce, descFrom);
        // A null map gives the generic message for code 0; a missing network gives the 502
        // message. No SDK call is made in either case.
        if (params == null || !NetUtil.isNetworkAvailable(this)) {
            if (callback != null) {
                callback.onFail(null, params == null ? getErrorMessage(Integer.valueOf(0)) : getErrorMessage(Integer.valueOf(502)));
            }
            return;
        }
        try {
            String payUrl = (String) params.get("url"); // 获取购买url
            // 初始化支付
            PayInitUtil.init(this);
            UtilDzpay dzpay = UtilDzpay.getDefault(this);
            // The Observer ties the SDK result to TwentyChaptersPayCallback for this chapter and
            // its pay URL.
            Observer observer = new Observer(this, new TwentyChaptersPayCallback(PerpareDataService.this, loadingInfo, callback, payUrl, descFrom), Action.TWEENTYCHAPTERS);
            dzpay.executeByCode(this, params, Action.TWEENTYCHAPTERS.actionCode(), observer);
        } catch (Exception ex) {
            LogUtil.printException(ex);
            callback.onFail(null, getErrorMessage(Integer.valueOf(0)));
        }
    }

    /**
     * 方法支持批量下载和单章节下载.
     **/
    protected void payForBookOrChapter(Activity activity, CatelogInfo loadingInfo,
                                       int loadSuccessState, boolean isPayed, String descFrom, BookInfo bookInfo, ChapterOrderRequest orderRequest, PayCallback callback) {
        if (bookInfo.payWay == 2) {
            // 自有计费
            rechargeForChapters(activity, loadingInfo, loadSuccessState, isPayed, descFrom, orderRequest, callback);
        } else {
            HashMap params = buildPayParams(activity, loadingInfo, loadSuccessState, 1, isPayed, descFrom);
            if (params == null || !NetUtil.isNetworkAvailable(this)) {
                if (callback != null) {
                    callback.onFail(null, params == null ? getErrorMessage(Integer.valueOf(0)) : getErrorMessage(Integer.valueOf(502)));
                }
                return;
            }
            try {
                // The order request's listeners travel with the callback so the payment outcome
                // can reach them.
                ArrayList listeners = orderRequest != null ? orderRequest.listeners : null;
                String payUrl = (String) params.get("url"); // 获取购买url
                // 初始化支付
                PayInitUtil.init(this);
                UtilDzpay dzpay = UtilDzpay.getDefault(this);
                Observer observer = new Observer(this, new SingleBookPayCallback(PerpareDataService.this
                        , listeners, loadingInfo, callback, payUrl, descFrom), Action.SINGLEBOOK);
                dzpay.executeByCode(this, params, Action.SINGLEBOOK.actionCode(), observer);
            } catch (Exception ex) {
                LogUtil.printException(ex);
                callback.onFail(null, getErrorMessage(Integer.valueOf(0)));
            }
        }
    }

    /**
     * 十章节下载.
     **/
    protected void payForTenChapters(Activity activity, CatelogInfo loadingInfo,
                                     int loadSuccessState, boolean isPriceChargedOnce, String descFrom, PayCallback callback) {
        HashMap params = buildPayParams(activity, loadingInfo, loadSuccessState, 1, isPriceChargedOnce, descFrom);
        if (params == null || !NetUtil.isNetworkAvailable(this)) {
            if (callback != null) {
                callback.onFail(null, params == null ? getErrorMessage(Integer.valueOf(0)) : getErrorMessage(Integer.valueOf(502)));
            }
            return;
        }
        try {
            String payUrl = (String) params.get("url"); // 获取购买url
            // 初始化支付
            PayInitUtil.init(this);
            UtilDzpay dzpay = UtilDzpay.getDefault(this);
            Observer observer = new Observer(this, new TenChaptersPayCallback(PerpareDataService.this, loadingInfo, callback, payUrl, descFrom), Action.TENCHAPTERS);
            dzpay.executeByCode(this, params, Action.TENCHAPTERS.actionCode(), observer);
        } catch (Exception ex) {
            LogUtil.printException(ex);
            callback.onFail(null, getErrorMessage(Integer.valueOf(0)));
        }
    }

    /**
     * The recharge route for payWay 2. The map from buildRechargeParams is extended with the book,
     * chapter, read action and book statuses, then sent to UtilRecharge with RechargeAction.PAY. A
     * missing network fails with the 502 message.
     */
    protected void rechargeForChapters(Activity activity, CatelogInfo loadingInfo,
                                       int loadSuccessState, boolean isForeground, String descFrom, ChapterOrderRequest orderRequest, PayCallback callback) {
        HashMap rechargeMap = buildRechargeParams(activity, descFrom, null, null);
        if (rechargeMap == null) {
            if (callback != null) {
                callback.onFail(null, getErrorMessage(Integer.valueOf(0)));
            }
            return;
        }
        // The book's last catalogue entry is sent as chapter_last_id, or "" when there is none.
        CatelogInfo currentChapterInfo = BookCatelogUtil.getLastCatelog(activity, loadingInfo.bookid);
        rechargeMap.put("bookId", loadingInfo.bookid);
        rechargeMap.put("chapterId", loadingInfo.catelogid);
        rechargeMap.put("chapter_position", "0");
        if (orderRequest != null) {
            rechargeMap.put("read_action", orderRequest.readAction);
            if (orderRequest.bookInfo != null) {
                rechargeMap.put("book_status", "" + orderRequest.bookInfo.bookstatus);
                rechargeMap.put("market_status", "" + orderRequest.bookInfo.marketStatus);
            }
        }
        rechargeMap.put("chapter_last_id", currentChapterInfo == null ? "" : currentChapterInfo.catelogid); // 用户当前的最后一章
        // order_background is the inverse of the fifth argument, so true sends "false".
        rechargeMap.put("order_background", String.valueOf(!isForeground));
        rechargeMap.put("order_state", String.valueOf(BookInfo.getLimitConfirmStatus(loadSuccessState)));
        ArrayList listeners = orderRequest != null ? orderRequest.listeners : null;
        try {
            if (NetUtil.isNetworkAvailable(this)) {
                // 初始化支付
                PayInitUtil.init(this);
                UtilRecharge dzpay = UtilRecharge.getDefault();
                RechargeObserver observer = new RechargeObserver(activity, new RechargePayCallback(PerpareDataService.this, listeners, loadingInfo, callback, descFrom), RechargeAction.PAY);
                dzpay.execute(this, rechargeMap, RechargeAction.PAY.ordinal(), observer);
            } else {
                if (callback != null) {
                    callback.onFail(null, getErrorMessage(Integer.valueOf(502)));
                }
            }
        } catch (Exception e) {
            LogUtil.printException(e);
            if (callback != null) {
                callback.onFail(null, getErrorMessage(Integer.valueOf(0)));
            }
        }
    }

    /**
     * 单章下载.
     **/
    protected void paySingleChapter(Activity activity, CatelogInfo loadingInfo, boolean isPriceChargedOnce, String descFrom, PayCallback callback) {
        HashMap params = buildPayParams(activity, loadingInfo, 2, 1, isPriceChargedOnce, descFrom);
        if (params == null || !NetUtil.isNetworkAvailable(this)) {
            if (callback != null) {
                callback.onFail(null, params == null ? getErrorMessage(Integer.valueOf(0)) : getErrorMessage(Integer.valueOf(502)));
            }
            return;
        }
        try {
            String payUrl = (String) params.get("url"); // 获取购买url
            Action action = Action.SINGLECHAPTER;
            BookInfo bookInfo = BookCatelogUtil.getBookInfo(activity, loadingInfo.bookid);
            if (bookInfo != null) {
                switch (bookInfo.bookstatus) {
                    case 1:// 整本类型
                        action = Action.SINGLEBOOK;
                        break;
                }
            }

            // 初始化支付
            PayInitUtil.init(this);
            UtilDzpay dzpay = UtilDzpay.getDefault(this);
            Observer observer = new Observer(this, new SmartChapterPayCallback(PerpareDataService.this, loadingInfo, callback, payUrl, descFrom), action);
            dzpay.executeByCode(this, params, action.actionCode(), observer);
        } catch (Exception ex) {
            LogUtil.printException(ex);
            if (callback != null) {
                callback.onFail(null, getErrorMessage(Integer.valueOf(0)));
            }
        }
    }

    /**
     * 整本加载.
     */
    public void loadWholeBook(BookInfo currentBook, CatelogInfo currentInfo) {
        if (!loadingTasks.containsKey(currentInfo.getKey())) {
            LoadWholeORChaptersTaskInfo taskInfo = new LoadWholeORChaptersTaskInfo(currentBook, currentInfo);
            loadingTasks.put(currentInfo.getKey(), taskInfo);
            threadPool.execute(new LoadWholeBookTask(PerpareDataService.this, currentBook, currentInfo, taskInfo,
                    downloadListener));
        } else {
            LoadWholeORChaptersTaskInfo taskInfo = (LoadWholeORChaptersTaskInfo) loadingTasks.get(currentInfo.getKey());
            downloadListener.onDloadError("亲,已经再为您努力加载中,请稍后...", taskInfo);
        }
    }

    /**
     * 章节显示逻辑.
     **/
    public synchronized void loadChapterWithListener(BookInfo currentBook, CatelogInfo currentInfo, int loadSuccess,
                                        boolean atoumatic, boolean orderType, ChapterOrderRequest orderRequest, ChapterLoadListener loadListener) {
        if (!chapterListeners.containsKey(currentInfo.getKey())) {
            // A whole book (bookstatus 1) with a task already running fails at once, and the
            // listener is not registered.
            if (currentBook.bookstatus == 1 && loadingTasks.containsKey(currentInfo.getKey())) {
                // 如果是书籍在加载中，不处理章节加载
                loadListener.doLoadFail("书籍正在努力为您加载中,请稍后...", currentInfo, null);
            } else {
                // 状态1:只需要添加到章节任务的监听器中,以便运行结束时能够通知
                if (loadingTasks.containsKey(currentInfo.getKey())) {
                    LoadWholeORChaptersTaskInfo taskInfo = (LoadWholeORChaptersTaskInfo) loadingTasks
                            .get(currentInfo.getKey());
                    ArrayList list = new ArrayList();
                    list.add(loadListener);
                    chapterListeners.put(currentInfo.getKey(), list);
                    threadPool.execute(new ChapterLoadTask(PerpareDataService.this, currentBook,
                            currentInfo, loadSuccess, orderType, taskInfo, orderRequest, downloadListener));
                } else {
                    // 状态2:需要添加章节任务到任务列表中
                    LoadWholeORChaptersTaskInfo taskInfo = new LoadWholeORChaptersTaskInfo(currentBook, currentInfo);
                    loadingTasks.put(currentInfo.getKey(), taskInfo);
                    ArrayList list = new ArrayList();
                    list.add(loadListener);
                    chapterListeners.put(currentInfo.getKey(), list);
                    threadPool.execute(new ChapterLoadTask(PerpareDataService.this, currentBook,
                            currentInfo, loadSuccess, orderType, taskInfo, orderRequest, downloadListener));
                }
            }
        } else {
            ArrayList listeners = (ArrayList) chapterListeners.get(currentInfo.getKey());
            listeners.add(loadListener);
        }
    }

    /**
     * 后台加载章节，仅在没有其他任务时执行.
     **/
    public void loadChapterInBackground(BookInfo currentBook, CatelogInfo currentInfo,
                                        Activity activity) {
        if (!hasRunningTasks()) {
            // 只接受第一个加载请求
            threadPool.execute(new LoadInBackgroundTask(PerpareDataService.this, currentBook,
                    currentInfo, activity));
        }
    }

    /**
     * 章节显示逻辑.
     **/
    public synchronized void requestChapter(BookInfo currentBook, CatelogInfo currentInfo,
                               ChapterOrderRequest orderRequest, ChapterLoadListener loadListener) {
        NetLogUtils.log("load start, bookId=" + (currentBook != null ? currentBook.bookid : "empty")
                + " chapterId=" + (currentInfo != null ? currentInfo.catelogid : "empty")
                + " chapterName=" + (currentInfo != null ? currentInfo.catelogname : "empty"));
        // Dereferences currentInfo before any null check. The log line above tolerates a null
        // value only inside its text.
        if (!chapterListeners.containsKey(currentInfo.getKey())) {
            ArrayList list = new ArrayList();
            list.add(loadListener);
            chapterListeners.put(currentInfo.getKey(), list);
            // If the pool rejects the task, the exception is ignored and the listener list stays
            // in the map.
            try {
                threadPool.execute(new ChapterRequestTask(PerpareDataService.this, currentBook, currentInfo, orderRequest));
            } catch (RuntimeException e) {
                // 线程池拒绝任务时忽略
            }
        } else {
            loadListener.onStart();
            ArrayList listeners = (ArrayList) chapterListeners.get(currentInfo.getKey());
            // The key can exist with a null value; that listener fails at once, and doLoadFail
            // then removes the key.
            if (listeners == null) {
                loadListener.doLoadFail("", currentInfo, null);
            } else {
                listeners.add(loadListener);
            }
        }
    }

    /**
     * 取消章节加载: 任务标记为取消(状态5), 监听器移除.
     */
    public void cancelChapterLoad(CatelogInfo info) {
        LoadWholeORChaptersTaskInfo taskInfo = (LoadWholeORChaptersTaskInfo) loadingTasks.get(info.getKey());
        if (taskInfo != null) {
            taskInfo.setmState(5);
        }
        removeChapterListeners(info);
    }

    /**
     * 安装内置书籍(assets/dz_data/books/*.json: 书籍信息及前几章正文), 然后记下 is.book.init 并广播.
     */
    public void initBooks() {
        threadPool.execute(new Runnable() {
            public void run() {
                try {
                    for (String name : getAssets().list("dz_data/books")) {
                        installBook(new JSONObject(readAsset("dz_data/books/" + name)));
                    }
                } catch (Exception e) {
                    LogUtil.printException(e);
                }
                SettingsUtils.getInstance(PerpareDataService.this).putBoolean("is.book.init", true);
                sendBroadcast(new Intent("is.book.init"));
            }
        });
    }

    /**
     * Reads a whole asset into memory and decodes it as UTF-8. The stream is closed even when
     * reading fails.
     */
    private String readAsset(String name) throws IOException {
        InputStream in = getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Stops when read returns 0 or -1.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * bookid, chapters, and each chapter's catelogid and text are required; a missing one throws
     * JSONException. bookstatus defaults to 2 and payWay to 1.
     */
    private void installBook(JSONObject b) throws JSONException {
        BookInfo book = new BookInfo();
        book.bookid = b.getString("bookid");
        book.bookname = b.optString("bookname");
        book.author = b.optString("author");
        book.coverurl = b.optString("coverurl");
        book.bookstatus = b.optInt("bookstatus", 2);
        book.payWay = b.optInt("payWay", 1);
        book.bookfrom = 1;
        book.isdefautbook = 2;
        book.isAddBook = 2;
        book.time = String.valueOf(System.currentTimeMillis());
        JSONArray chapters = b.getJSONArray("chapters");
        for (int i = 0; i < chapters.length(); i++) {
            JSONObject c = chapters.getJSONObject(i);
            CatelogInfo info = new CatelogInfo(book.bookid, c.getString("catelogid"));
            info.catelogname = c.optString("catelogname");
            // The same .kf path layout as chapters saved after payment.
            info.path = bookDownloadDir + book.bookid + "/" + info.catelogid + ".kf";
            info.ispay = "1";
            // A chapter counts as downloaded ("0") only when its text file was written.
            info.isdownload = FileUtil.writeFile(c.getString("text"), info.path) ? "0" : "1";
            BookCatelogUtil.addCatelog(this, info);
            // The book opens at its first bundled chapter.
            if (i == 0) {
                book.currentCatelogId = info.catelogid;
            }
        }
        // The book record is added after all of its chapters.
        BookCatelogUtil.addBookInfo(this, book);
    }

    /**
     * 进入应用时的补订(计费配置 enter_app_check_pay 打开时): 书架上的网络书籍逐本检查.
     */
    public void checkPay() {
        if (!ReaderUtils.getIsEnterAppCheckPay(this)) {
            return;
        }
        threadPool.execute(new Runnable() {
            public void run() {
                // The resumed Activity is read once and used for every book in the loop.
                Activity activity = ActivityStackManager.getInstance().getResumedActivity();
                for (BookInfo book : BookCatelogUtil.getShelfBooks(PerpareDataService.this)) {
                    if (book.bookfrom != 2) {
                        checkPayChapter(book, "checkPay", activity, new ChapterOrderRequest("3", book));
                    }
                }
            }
        });
    }

    /**
     * 同步书籍目录: 从服务端取章节列表并入库(books 为 null 时取书架上的网络书籍, onlyUpdated 时只取有更新的),
     * 完成后通知 listener.onFinishForLoadChapters.
     */
    public void syncBooks(final List books, final boolean onlyUpdated, final ChapterLoadListener listener) {
        threadPool.execute(new Runnable() {
            public void run() {
                List list = books != null ? books : BookCatelogUtil.getShelfBooks(PerpareDataService.this);
                CatelogInfo last = null;
                for (Object o : list) {
                    BookInfo book = (BookInfo) o;
                    // Skipped: books with bookfrom 2, books whose isUpdate is not 2 when
                    // onlyUpdated is true, and every book once the network is down. The network is
                    // checked for each book.
                    if (book.bookfrom == 2 || (onlyUpdated && book.isUpdate != 2)
                            || !NetUtil.isNetworkAvailable(PerpareDataService.this)) {
                        continue;
                    }
                    try {
                        // last ends up as the last catalogue entry of the final book processed. It
                        // stays null if no book was processed, and that value reaches the
                        // listener.
                        last = BookCatelogUtil.getLastCatelog(PerpareDataService.this, book.bookid);
                        BaseUrlUtil.updateCatelogList(PerpareDataService.this, book, last, 1, BookInfoRequester.getInstance(PerpareDataService.this)
                                .getBookCatelog(book, book.marketId, last == null ? "" : last.catelogid, "1", "", "").getChapterInfoList());
                    } catch (Exception e) {
                        LogUtil.printException(e);
                    }
                }
                // The listener is called on the pool thread, not the main thread.
                if (listener != null) {
                    listener.onFinishForLoadChapters(last);
                }
            }
        });
    }

    /**
     * Checks a book for chapters still to be ordered, only when online. The whole-book check and
     * the chapter-book check are independent; since bookstatus is either 1 or 2 here, at most one
     * of them runs.
     */
    public void checkPayChapter(BookInfo currentBook, String descFrom, Activity activuty, ChapterOrderRequest orderRequest) {
        if (currentBook != null && NetUtil.isNetworkAvailable(this)) {
            LogUtil.info("(check)checkPayChapter chapterId=" + currentBook.currentCatelogId + ", marketStatus=" + currentBook.marketStatus);
            // Whole-book orders need bookstatus 1, payStatus 1, a market status that is not
            // limited and payWay 1, plus a chapter from getPayCatelog.
            if (currentBook.bookstatus == 1 && currentBook.payStatus == 1 && !BaseUrlUtil.isMarketLimited(currentBook.marketStatus)) {
                if (currentBook.payWay == 1) {
                    CatelogInfo info = BookCatelogUtil.getPayCatelog(activuty, currentBook.bookid);
                    if (info != null) {
                        payForBookOrChapter(activuty, info, 3, true, descFrom, currentBook, orderRequest, new CheckPayCallback(this, info, descFrom));
                    }
                }
            }
            if (currentBook.bookstatus == 2) {
                if (currentBook.getLimitConfirmStatus() != 1) {
                    // Chapter-book checks go to singleExecutor, so they run one at a time in
                    // submission order.
                    singleExecutor.execute(new CheckPayTask(this, currentBook, activuty, descFrom, orderRequest));
                }
            }
        }
    }

    /**
     * 下载单个章节.
     **/
    public void downloadChapter(CatelogInfo info, boolean isForeground, String fireFrom) {
        if (info != null) {
            ArrayList list = new ArrayList();
            list.add(info);
            startFetchingChapters(list, isForeground, fireFrom);
        }
    }

    /**
     * Only the map entry is removed; the task itself is not told.
     */
    public void removeTask(LoadWholeORChaptersTaskInfo info) {
        loadingTasks.remove(info.getKey());
    }

    /**
     * 下载单章.
     **/
    public void downloadSingleChapter(String requestUrl, CatelogInfo loadingInfo, DownloadCallback callback, long fileSize, String fireFrom, ChapterOrderRequest orderRequest) {
        ArrayList loadingInfoList = new ArrayList();
        loadingInfoList.add(loadingInfo);
        downloadChapterList(requestUrl, loadingInfoList, callback, fileSize, fireFrom, orderRequest);
    }

    /**
     * 批量下载章节.
     **/
    public void downloadChapterList(String requestUrl, ArrayList chapterList, DownloadCallback downloadCallback, long fileSize, String fireFrom, ChapterOrderRequest orderRequest) {
        /*
         * 报错说明：通过url下载远程文件，参数为空
         */
        if (requestUrl == null || TextUtils.isEmpty(requestUrl.trim())) {
            reportDownloadError(requestUrl, chapterList, "path为空!");
            if (downloadCallback != null) {
                downloadCallback.onFail(getErrorMessage(Integer.valueOf(510)));
            } else {
                for (CatelogInfo info : (ArrayList<CatelogInfo>) chapterList) {
                    // 发送章节加载失败消息
                    ArrayList listeners = getListeners(info);
                    if (listeners != null) {
                        for (ChapterLoadListener cl : ((ArrayList<ChapterLoadListener>) listeners)) {
                            cl.doLoadFail(getResources().getString(R.string.request_data_failed), info, null);
                        }
                    }
                }
            }
            return;
        }

        /*
         * 报错说明：SD卡不存在而无法下载
         */
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = new File(bookDownloadDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Each attempt gets a fresh UUID in its timeCode parameter, so two downloads of the
            // same URL have different request ids.
            String requestId = TextUtil.replaceParam(requestUrl, "timeCode", UUID.randomUUID().toString()); // 保持参数唯一性
            if ("PreloadChapters".equals(fireFrom)) {
                // 预加载通过路径判断是否重复下载
                if (preloadingPaths.putIfAbsent(requestUrl, "") == null) {
                    downloadChapterFiles(requestUrl, dir, getApplicationContext(), chapterList, downloadCallback, fileSize, fireFrom, requestId, orderRequest);
                }
            } else {
                // 其他下载，不做重复下载的处理
                downloadChapterFiles(requestUrl, dir, getApplicationContext(), chapterList, downloadCallback, fileSize, fireFrom, requestId, orderRequest);
            }
        } else {
            // 无SD卡即为无法下载,并直接返回
            if (downloadCallback != null) {
                downloadCallback.onFail(getErrorMessage(Integer.valueOf(407)));
            } else {
                for (CatelogInfo info : (ArrayList<CatelogInfo>) chapterList) {
                    // 发送章节加载失败消息
                    ArrayList currentListeners = getListeners(info);
                    if (currentListeners != null) {
                        for (ChapterLoadListener cl : ((ArrayList<ChapterLoadListener>) currentListeners)) {
                            cl.doLoadFail(getErrorMessage(Integer.valueOf(407)), info, null);
                        }
                    }
                }
            }

            /*
             * 报错说明：SD卡不存在而无法下载
             */
            reportDownloadError(requestUrl, chapterList, "无SD卡," + "服务器下载失败!");
        }
    }

    /**
     * Needs a non-empty list and a network. Ids are joined with a trailing comma, so "c1","c2"
     * gives "c1,c2,". The book is taken from the first entry only, and the report is queued on
     * threadPool with fixed error code 911.
     */
    public void reportDownloadError(String requestUrl, List infoList, String errorMsg) {
        if (infoList != null && infoList.size() > 0 && NetUtil.isNetworkAvailable(this)) {
            StringBuilder catelogBuilder = new StringBuilder();
            for (int i = 0; i < infoList.size(); i++) {
                catelogBuilder.append(((CatelogInfo) infoList.get(i)).catelogid).append(",");
            }
            BookInfo bookInfo = null;
            if (infoList.get(0) != null && !TextUtils.isEmpty(((CatelogInfo) infoList.get(0)).bookid)) {
                bookInfo = BookCatelogUtil.getBookInfo(this, ((CatelogInfo) infoList.get(0)).bookid);
            }

            Map params = new HashMap();
            if (bookInfo != null) {
                // The book's billing type is appended as 自有 for payWay 2 and as 基地 otherwise.
                errorMsg += ",下载书籍:" + (bookInfo.payWay == 2 ? "自有" : "基地");
                params.put("bookId", bookInfo.bookid);
                params.put("infoFee", bookInfo.price);
            } else {
                params.put("bookId", "");
                params.put("infoFee", "");
            }
            params.put("chapterId", catelogBuilder.toString());
            params.put("errorCode", "911");
            params.put("errorDes", requestUrl);
            params.put("recordTime", TimeUtil.getCurrentTime());
            params.put("chaptersNumber", infoList.size() + "");
            errorMsg += "-v=" + VersionUtil.getVersionName(this) + "-name=" + AppGlobal.getAppName(this) + "-apn="
                    + NetUtil.getApnName(this) + "-htmlStatus=" + NetLogUtils.getHtmlStatus();
            params.put("description", errorMsg);
            params.put("channelId", DeviceUtil.getChannelCode(this));
            params.put("isTobepaid", "");
            params.put("installHour", SettingsUtils.getInstance(this).getInstallHour());
            params.put("brand", DeviceUtil.getBrand());

            threadPool.execute(new ErrorReportSendTask(PerpareDataService.this, params, PerpareDataService.this));
        }
    }

    /**
     * 开启线程下载章节.
     *
     * @param chapterInfos chapterInfos
     * @param isForeground isForeground
     * @param fireFrom     fireFrom
     */
    public void startFetchingChapters(List chapterInfos, boolean isForeground, String fireFrom) {
        new Thread(new StartFetchTask(PerpareDataService.this, chapterInfos, isForeground, fireFrom)).start();
    }

    /**
     * Same per-file rules as processDownloadedFiles: a file over 10 bytes is recorded as
     * downloaded and makes the result true. Empty files are not marked or reported here; they only
     * start a purchase when isNewPayUrl is "1", using SilentPayCallback or ConfirmPayCallback.
     */
    public boolean scanDownloadedChapters(String rootPath, String bookId, ArrayList downloaded, ChapterOrderRequest orderRequest) {
        boolean needPay = false;
        for (int i = 0; i < downloaded.size(); i++) {
            String path = rootPath + "/" + downloaded.get(i);
            long downLen = FileUtil.getFileSize(path);
            CatelogInfo info = new CatelogInfo(bookId, ((String) downloaded.get(i)).split("\\.")[0]);
            if (downLen > 10) { // 设置为10,避免返回空文件的问题
                info.path = path;
                info.isdownload = "0";
                CatelogInfo temp = BookCatelogUtil.getCatelog(getApplicationContext(), bookId, info.catelogid);
                if (temp != null && TextUtils.isEmpty(temp.dlTime)) {
                    info.dlTime = TimeUtil.getCurrentTime();
                }
                BookCatelogUtil.updateCatelog(getApplicationContext(), info);
                needPay = true;
            } else {
                BookInfo bookInfo = BookCatelogUtil.getBookInfo(getApplicationContext(), bookId);
                CatelogInfo catelogInfo = BookCatelogUtil.getCatelog(getApplicationContext(), bookId, ((String) downloaded.get(i)).split("\\.")[0]);
                if (catelogInfo != null && !TextUtils.isEmpty(catelogInfo.isNewPayUrl) && "1".equals(catelogInfo.isNewPayUrl)) {
                    String sessionId = PayPrefUtil.getSessionId(this);
                    if ((bookInfo.getLimitConfirmStatus() == 2 && bookInfo.bookstatus == 1)
                            || catelogInfo.isalreadypay.equals("0")) {
                        // 预下载后，直接调用充值，不管充值的命令是否成功
                        paySingleChapter(getActivityFor(info), catelogInfo, false, sessionId, new SilentPayCallback(PerpareDataService.this));
                    } else { //进入确认模式。
                        payForChapter(getActivityFor(info), catelogInfo, bookInfo.confirmStatus, false, sessionId, bookInfo, orderRequest, new ConfirmPayCallback(PerpareDataService.this, catelogInfo, sessionId));
                    }
                }

            }
        }

        return needPay;
    }

    /**
     * 章节实体的监听器.
     *
     * @param catelogInfo catelogInfo
     * @return ArrayList
     */
    public synchronized ArrayList getListeners(CatelogInfo catelogInfo) {
        return preferLevel2Listeners(getListenersFor(catelogInfo));
    }

    /**
     * notify signal.
     */
    public void notifySignal() {
        // Wakes one thread blocked in waitForSignal on this service. It has no effect when no
        // thread is waiting.
        synchronized (this) {
            this.notify();
        }
    }

    /**
     * 方法支持批量下载和单章节下载
     */
    protected void payForChapter(Activity activity, CatelogInfo loadingInfo, int loadSuccessState, boolean isPayed,
                                 String descFrom, BookInfo bookInfo, ChapterOrderRequest orderRequest, PayCallback callback) {
        if (bookInfo.payWay == 2) {
            // 自有计费
            rechargeForChapters(activity, loadingInfo, loadSuccessState, isPayed, descFrom, orderRequest, callback);
        } else {
            HashMap params = buildPayParams(activity, loadingInfo, loadSuccessState, 1, isPayed, descFrom);
            if (params == null || !NetUtil.isNetworkAvailable(this)) {
                if (callback != null) {
                    callback.onFail(null, params == null ? getErrorMessage(Integer.valueOf(0)) : getErrorMessage(Integer.valueOf(502)));
                }
                return;
            }
            try {
                ArrayList listeners = orderRequest != null ? orderRequest.listeners : null;
                String payUrl = (String) params.get("url"); // 获取购买url
                // 初始化支付
                PayInitUtil.init(this);
                UtilDzpay dzpay = UtilDzpay.getDefault(this);
                Observer observer = new Observer(this, new ChapterPayCallback(PerpareDataService.this, listeners, loadingInfo, callback, payUrl, descFrom), Action.SINGLECHAPTER);
                dzpay.executeByCode(this, params, Action.SINGLECHAPTER.actionCode(), observer);
            } catch (Exception ex) {
                LogUtil.printException(ex);
                if (callback != null) {
                    callback.onFail(null, getErrorMessage(Integer.valueOf(0)));
                }
            }
        }
    }

    public void startCheckThread() {
        // Runs a ChapterPreloadTask built from the service alone on a new thread, unlike the
        // chapter-specific ones queued after payment.
        new Thread(new ChapterPreloadTask(PerpareDataService.this)).start();
    }

    /**
     * Removes every listener for the chapter key at once, not just one.
     */
    public synchronized void removeChapterListeners(CatelogInfo info) {
        chapterListeners.remove(info.getKey());
    }

    /**
     * 定时任务,看看任务队列里面是否有新的任务.
     **/
    public void scheduleTask() {
        // Passes 3000L as the check interval to StartCheckTask on its own thread.
        new Thread(new StartCheckTask(PerpareDataService.this, 3000L)).start();
    }

    /**
     * Returns the task info objects, not the keys, in a new list, so callers can iterate it while
     * the map changes.
     */
    public List getLoadingTasks() {
        List loadingNames = new ArrayList();
        for (Object o : loadingTasks.keySet()) {
            loadingNames.add(loadingTasks.get(o));
        }
        return loadingNames;
    }

    /**
     * Every task is marked cancelled (state 5), then removed. Keys are collected first because
     * removing them while iterating keySet would throw ConcurrentModificationException.
     */
    public void stopAllTasks() {
        List keys = new ArrayList();
        for (Object o : loadingTasks.keySet()) {
            LoadWholeORChaptersTaskInfo task = (LoadWholeORChaptersTaskInfo) loadingTasks.get(o);
            task.setmState(5);// 取消任务
            keys.add(o);
        }

        // 移除已经结束任务
        if (keys.size() > 0) {
            for (Object key : keys) {
                loadingTasks.remove(key);
            }
        }
    }

    /**
     * Only sets a flag on each task; whether progress is hidden depends on the task reading that
     * flag.
     */
    public void hideAllProgress() {
        Set<String> keys = loadingTasks.keySet();
        for (String key : keys) {
            LoadWholeORChaptersTaskInfo info = (LoadWholeORChaptersTaskInfo) loadingTasks
                    .get(key);
            info.setHideProgress(true);
        }
    }

    /**
     * True exactly when loadingTasks holds at least one entry.
     */
    public boolean hasRunningTasks() {
        return loadingTasks.keySet().iterator().hasNext();
    }

    /**
     * Returns the live map, so callers that change it should hold the service lock as the
     * synchronized methods here do.
     */
    public HashMap getChapterListeners() {
        return chapterListeners;
    }

    public HashMap getExtraMap() {
        return extraMap;
    }

    /**
     * LocalBinder.
     *
     */
    public class LocalBinder extends Binder {
        /**
         * 获得本地服务.
         *
         * @return PerpareDataService
         */
        public PerpareDataService getService() {
            // Gives bound clients direct access to this service object in the same process.
            return PerpareDataService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the binder created in onCreate.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        binder = new LocalBinder();

        // Six worker threads serve every pooled task in this service: chapter loads, requests,
        // preloads, installs, syncs and error reports.
        threadPool = Executors.newFixedThreadPool(6);
        if (chapterListeners == null) {
            chapterListeners = new HashMap();
        }
        if (loadingTasks == null) {
            loadingTasks = new HashMap();
        }
        if (extraMap == null) {
            extraMap = new HashMap();
        }
        if (pendingList == null) {
            pendingList = new ArrayList();
        }
        if (preloadingPaths == null) {
            preloadingPaths = new ConcurrentHashMap();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * 加载监听器.
     */
    public interface DownloadListener {
        /**
         * onDloadError.
         *
         * @param cause    cause
         * @param taskInfo taskInfo
         **/
        void onDloadError(final String cause, LoadWholeORChaptersTaskInfo taskInfo);

        /**
         * onDloadPublicLoadFail.
         *
         * @param cause    cause
         * @param taskInfo taskInfo
         **/
        void onDloadPublicLoadFail(final String cause, LoadWholeORChaptersTaskInfo taskInfo);

        /**
         * onDloadStart.
         **/
        void onDloadStart();

        /**
         * onDloadFinished.
         *
         * @param task task
         **/
        void onDloadFinished(LoadWholeORChaptersTaskInfo task);

        /**
         * onDloadPublicProgress.
         *
         * @param task task
         */
        void onDloadPublicProgress(LoadWholeORChaptersTaskInfo task);
    }

    /**
     * 下载回调.
     */
    public interface DownloadCallback {
        /**
         * onSuccess.
         **/
        void onSuccess();

        /**
         * onFail.
         *
         * @param error error
         */
        void onFail(String error);
    }

    /**
     * Result callback for every payment method here. onFail receives the result map (null from
     * this class) and a user-facing message.
     */
    interface PayCallback {
        /**
         * onSuccess.
         **/
        void onSuccess();

        /**
         * onFail.
         *
         * @param info    info
         * @param message message
         */
        void onFail(Map info, String message);
    }

    /**
     * A no-op base class. handlePayResult treats its subclasses specially, calling setAfterNum
     * instead of onSuccess.
     */
    static class PayCallbackAdapter implements PayCallback {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFail(Map info, String message) {
        }

        /**
         * Receives the afterNum count from handlePayResult; it defaults to 1.
         */
        public void setAfterNum(int afterNum) {
        }
    }
}
