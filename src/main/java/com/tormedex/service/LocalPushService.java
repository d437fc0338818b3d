/*
 * Runs short background jobs chosen by the integer "type" extra of each start intent: 0 registers
 * the account and uploads the stored client id, 1 sends the last-read chapter of each read book
 * and shows the notification the server returns, 2 reports a shortened upload result, and 3 checks
 * for a newer app version and fetches its APK. Cases 0, 1 and 3 run on AsyncTasks that call
 * stopSelf from onPostExecute or, for a fresh download, from UpdateDownloadListener. That listener
 * reaches the service through the UpdateCheckTask that created it and sends progress and
 * completion as broadcasts on one action.
 */
package com.tormedex.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.bean.GeXinResBeanInfo;
import com.tormedex.bean.UpdateAppBean;
import com.tormedex.download.DownloadManager2;
import com.tormedex.utils.AccountManager;
import com.tormedex.utils.BookCatelogUtil;
import com.tormedex.utils.FileUtil;
import com.tormedex.utils.LogUtil;
import com.tormedex.utils.NotificationUtil;
import com.tormedex.utils.ReportUtil;
import com.tormedex.utils.SettingsUtils;
import com.tormedex.utils.StorageUtil;
import com.tormedex.net.BookInfoRequester;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 推送本地服务
 */
public class LocalPushService extends Service {
    
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service works only through startService and cannot be bound.
        return null;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Holds the service lock only while reading the intent and starting a task; the work
        // itself runs later on worker threads, outside the lock.
        synchronized (this) {
            if (intent != null) {
                // 99 is the default when the extra is missing; it matches no case, so such an
                // intent starts nothing.
                int type = intent.getIntExtra("type", 99);
                switch (type) {
                    case 0:
                        ClientIdUploadTask task = new ClientIdUploadTask(LocalPushService.this);
                        // From Honeycomb on, execute() queues tasks on one serial executor, so the
                        // thread pool lets this task run alongside the others; older versions have
                        // no executeOnExecutor.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            task.execute();
                        }
                        break;
                    case 1:
                        ReadRecordUploadTask readRecordUploadTask = new ReadRecordUploadTask();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            readRecordUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            readRecordUploadTask.execute();
                        }
                        break;
                    case 2:
                        String upResult = intent.getStringExtra("upResult");
                        if (TextUtils.isEmpty(upResult) == false) {
                            // Long results keep their first 290 characters plus four dots, so a
                            // 500-character result is sent as 294 characters.
                            if (upResult.length() > 300) {
                                upResult = upResult.substring(0, 290) + "....";
                            }
                            // Sent directly under code "201" with a ReportCallback built on this
                            // service, without starting a task.
                            ReportUtil.report(this, "201", upResult, new ReportCallback(this));
                        }
                        break;
                    case 3:
                        UpdateCheckTask updateCheckTask = new UpdateCheckTask(LocalPushService.this, intent);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            updateCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            updateCheckTask.execute();
                        }
                        break;
                }
            }
        }
        // START_REDELIVER_INTENT makes the system restart the service with the last intent if the
        // process is killed before stopSelf, so an unfinished job can run again.
        return START_REDELIVER_INTENT;
    }
    
    /**
     * Compares canonical paths, which resolve ".." and symbolic links, so a name like "../x.apk"
     * is rejected. The separator is appended so that with base "/a/b" the prefix is "/a/b/":
     * "/a/bc/x" fails, "/a/b/x.apk" passes, and the length check rejects "/a/b/" itself. Throws
     * IOException if a path cannot be resolved.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.startsWith(prefix) && path.length() > prefix.length();
    }
    
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the TRIM_MEMORY_RUNNING_LOW level stops the service, even while a task is running;
        // that task's own stopSelf call later still happens.
        switch (level) {
            case TRIM_MEMORY_RUNNING_LOW:
                stopSelf();
                break;
        }
    }
    
    /**
     * Asks the server whether a newer version exists and then either announces an APK already on
     * storage or starts its download. The start intent is kept so onPostExecute can read its
     * showDownloadProgress extra, and getService lets UpdateDownloadListener broadcast from and
     * stop the enclosing service.
     */
    public class UpdateCheckTask extends AsyncTask<Void, Void, UpdateAppBean> {
        
        
        private Context context;
        
        private Intent intent;
        
        public UpdateCheckTask(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }
        
        LocalPushService getService() {
            return LocalPushService.this;
        }
        
        
        @Override
        protected UpdateAppBean doInBackground(Void... params) {
            UpdateAppBean resultBean = null;
            try {
                // Any exception leaves the result null, which onPostExecute treats as no update
                // and stops the service.
                resultBean = BookInfoRequester.getInstance(context).requestUpdate(null);
            } catch (Exception e) {
                LogUtil.printStackTrace(e);
            }
            return resultBean;
        }
        
        @Override
        protected void onPostExecute(UpdateAppBean updateAppBean) {
            super.onPostExecute(updateAppBean);
            if (updateAppBean != null && updateAppBean.getPublicBean() != null
                    && !TextUtils.isEmpty(updateAppBean.getPublicBean().getStatus())) {
                // Both the status and existNewVersion must be "0" to continue; any other value
                // stops the service.
                if ("0".equals(updateAppBean.getPublicBean().getStatus()) && "0".equals(updateAppBean.existNewVersion())) {
                    try {
                        // Appending "" turns a null versionName into the string "null", so the
                        // equals call below cannot throw.
                        String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + "";
                        String updateVersion = updateAppBean.getUpdateVersion();
                        // 版本不一样
                        if (version.equals(updateVersion) == false) {
                            String updateURL = updateAppBean.getUpdateURL();
                            boolean showDownloadProgress = intent.getBooleanExtra("showDownloadProgress", false);
                            String fileName = FileUtil.getFileName(updateURL);
                            // The APK is stored in a hidden folder on external storage under the
                            // name FileUtil.getFileName derives from the update URL.
                            String folder = StorageUtil.getSdcardPath() + "/.ishugui/";
                            String apkPath = folder + fileName;
                            File apkFile = new File(apkPath);
                            // A name that resolves outside the folder, for example one containing
                            // "..", ends the job with no download.
                            if (!isInsideFolder(new File(folder), apkFile)) {
                                LocalPushService.this.stopSelf();
                                return;
                            }
                            // A non-empty file at the path counts as already downloaded; a
                            // zero-length file is downloaded again.
                            if (FileUtil.isFileExist(apkPath) && apkFile.length() > 0) {
                                Intent downloadProgressIntent = new Intent("com.tormedex.ak405780212.service.update.progress");
                                // Type 0 with notifyId 102 announces an APK already present;
                                // UpdateDownloadListener uses type 2 with 102 for a fresh
                                // download, and types 1 and 3 with notifyId 101 for progress.
                                downloadProgressIntent.putExtra("type", 0);
                                downloadProgressIntent.putExtra("showDownloadProgress", showDownloadProgress);
                                downloadProgressIntent.putExtra("updateURL", updateURL);
                                downloadProgressIntent.putExtra("notifyId", 102);
                                sendBroadcast(downloadProgressIntent);
                                LocalPushService.this.stopSelf();
                            } else {
                                //没下载过apk文件，进行下载操作
                                DownloadManager2.getInstance().download(LocalPushService.this, true,
                                        updateURL, apkPath, new UpdateDownloadListener(this, showDownloadProgress, updateURL));
                            }
                        } else {
                            LocalPushService.this.stopSelf();
                        }
                    } catch (Exception e) {
                        // Catches a failed package lookup or an IOException from isInsideFolder;
                        // either one stops the service.
                        LogUtil.printStackTrace(e);
                        LocalPushService.this.stopSelf();
                    }
                } else {
                    LocalPushService.this.stopSelf();
                }
            } else {
                LocalPushService.this.stopSelf();
            }
        }
    }
    
    /**
     * 上传阅读记录并显示推送通知
     */
    private class ReadRecordUploadTask extends AsyncTask<Void, Void, String> {
        
        
        /**
         * Joins "bookId-catelogId," entries for books whose hasRead is 1 and whose last read
         * chapter has an id; books 12 and 34 at chapters 5 and 7 give "12-5,34-7," with a trailing
         * comma. With no such books an empty string is sent.
         */
        @Override
        protected String doInBackground(Void... params) {
            StringBuilder sb = new StringBuilder();
            
            List<BookInfo> list = BookCatelogUtil.getBookList(LocalPushService.this);
            BookInfoRequester mainRequest = BookInfoRequester.getInstance(LocalPushService.this);
            
            String entry = "";
            
            for (int i = 0; i < list.size(); i++) {
                BookInfo info = list.get(i);
                
                if (info != null) {
                    String bookId = info.bookid;
                    
                    if (1 != info.hasRead) {
                        continue;
                    }
                    
                    CatelogInfo catelogInfo;
                    try {
                        // A failure reading one book's catalog skips only that book.
                        catelogInfo = BookCatelogUtil.getLastReadCatelog(LocalPushService.this, bookId);
                    } catch (Exception e) {
                        LogUtil.printStackTrace(e);
                        continue;
                    }
                    if (catelogInfo != null && TextUtils.isEmpty(catelogInfo.catelogid) == false) {
                        entry = bookId + "-" + catelogInfo.catelogid;
                        sb.append(entry).append(",");
                    }
                }
            }
            
            String result = "";
            
            try {
                // If the request throws, the result stays empty, the JSONObject constructor in
                // onPostExecute throws, and no notification is shown.
                result = mainRequest.requestPushNotice(sb.toString());
            } catch (Exception e) {
                LogUtil.printStackTrace(e);
            }
            
            return result;
        }
        
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Text that cannot be parsed as JSON goes straight to the catch and shows nothing.
                JSONObject jsonBody = new JSONObject(result);
                JSONObject priJsonBody = jsonBody.optJSONObject("pri");
                
                // A response that parses but has no "pri" object still shows a fixed default
                // notification with action 0 and bell type 3.
                if (priJsonBody != null) {
                    // Missing keys fall back to 0 from optInt and to an empty string from
                    // optString.
                    int action = priJsonBody.optInt("action");
                    int bellType = priJsonBody.optInt("bellType");
                    String id = priJsonBody.optString("id");
                    String title = priJsonBody.optString("title");
                    String noticeTips = priJsonBody.optString("noticeTips");
                    String activityLink = priJsonBody.optString("activityLink");
                    
                    NotificationUtil.getInstance(LocalPushService.this).showNotification(LocalPushService.this, id, title, noticeTips, activityLink, action, bellType);
                    
                } else {
                    NotificationUtil.getInstance(LocalPushService.this).showNotification(LocalPushService.this, "", "快来看看我吧，好想你哦！", "备好免费、限免、特价好书等你来！", "", 0, 3);
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Placed after the try so the service stops whether or not a notification was shown.
            LocalPushService.this.stopSelf();
        }
    }
    
    /**
     * Registers the account, uploads the client id stored under "gexin.client.id", and reports the
     * outcome through PerpareDataService.updatePayStatus. All the work runs in doInBackground,
     * which can block for minutes.
     */
    public class ClientIdUploadTask extends AsyncTask<Void, Void, Void> {
        
        
        private Context context;
        
        public ClientIdUploadTask(Context context) {
            this.context = context;
        }
        
        
        @Override
        protected Void doInBackground(Void... params) {
            // Stays "unKnown" unless an upload response is read; the finally block uses it to
            // choose code 912 or 913.
            String status = "unKnown";
            StringBuffer reportTimesSb = new StringBuffer();
            HashMap<String, String> reportMap = new HashMap<String, String>();
            reportTimesSb.append("-");
            try {
                String regId = SettingsUtils.getInstance(context).getString("gexin.client.id");
                HashMap<String, String> regParams = new HashMap<String, String>();
                
                // Up to three register attempts, ending early on a "success" result; failures are
                // only logged, and each exception overwrites err_stack.
                for (int i = 0; i < 3; i++) {
                    //尝试先注册一遍
                    try {
                        String firstResult = AccountManager.getInstance().register(regParams, context, false).get("result");
                        if ("success".equals(firstResult)) {
                            break;
                        }
                    } catch (Exception e) {
                        LogUtil.printStackTrace(e);
                        StringWriter sw = new StringWriter();
                        e.printStackTrace(new PrintWriter(sw, true));
                        reportMap.put("err_stack", "注册失败异常:" + sw.toString());
                    }
                }
                
                //再注册一次，记录注册结果
                String regResult = AccountManager.getInstance().register(regParams, context, false).get("result");
                // A further register call sets the step text to "-regFail" or "-regSuccess"; if it
                // throws, the outer catch records err_stack and the upload is skipped.
                if (!"success".equals(regResult)) {
                    reportTimesSb.append("regFail");
                } else {
                    reportTimesSb.append("regSuccess");
                }
                // Up to two uploads. Status "0" or "5016" counts as accepted, saves upflag "ok"
                // and ends the loop; any other or empty status sleeps 5*60*1000 = 300000 ms, so
                // two failures hold this worker for ten minutes.
                for (int i = 0; i < 2; i++) {
                    //进行两次上传操作
                    GeXinResBeanInfo geXinResBeanInfo = BookInfoRequester.getInstance(context).uploadGeXinClientId(regId);
                    status = "unKnown";
                    try {
                        // A null response or public bean throws here and leaves status "unKnown".
                        status = geXinResBeanInfo.getPublicBean().getStatus();
                    } catch (Exception e) {
                        LogUtil.printStackTrace(e);
                    }
                    LogUtil.debug("GexinSdkDemo: " + "Got ClientID:" + regId + " status=" + status);
                    if (TextUtils.isEmpty(status) || (!"0".equals(status) && !"5016".equals(status))) {
                        //5分钟后在重传
                        try {
                            Thread.sleep(5 * 60 * 1000);
                        } catch (InterruptedException e) {
                            LogUtil.printStackTrace(e);
                        }
                    } else {
                        SettingsUtils.getInstance(context).putString("gexin.client.id.upflag", "ok");
                        break;
                    }
                }
            } catch (Exception e) {
                LogUtil.printStackTrace(e);
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw, true));
                reportMap.put("err_stack", "上传cid报错:" + sw.toString());
            } finally {
                // Runs even after an exception, so updatePayStatus is always called; a successful
                // register and upload gives errdes "-step:-regSuccess-cid:0" and err_code 912.
                reportMap.put("errdes", "-step:" + reportTimesSb.toString() + "-cid:" + status);
                // Uses the same acceptance test as the upload loop, so an empty or "unKnown"
                // status reports code 913.
                if (TextUtils.isEmpty(status) || (!"0".equals(status) && !"5016".equals(status))) {
                    reportMap.put("err_code", "913");
                    PerpareDataService.updatePayStatus(context, null, reportMap, 0, "上传cid失败");
                } else {
                    reportMap.put("err_code", "912");
                    PerpareDataService.updatePayStatus(context, null, reportMap, 0, "上传cid成功");
                }
            }
            
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread only after all of doInBackground, including any sleeps, has
            // finished.
            LocalPushService.this.stopSelf();
        }
    }
}
