/*
 * Runs the home bookshelf screen. It shows the shelf books in a pull-to-refresh list with a
 * scrolling notice header, and on first data load it checks daily sign-in flags, registration or
 * app update, and free storage. LoadDataTask fills the adapter off the UI thread through
 * getShelfData, which drops local imports whose files are gone and carries the checked and
 * highlight flags over from the previous adapter list. A pull refresh sends the shelf book ids to
 * ShelfBookTask, which merges the server status into the stored books and reloads the shelf.
 * initNotiAndActivityData sorts server or cached notices into marquee text, dialogs or an inline
 * activity view, and a Timer posts to the shared handler to rotate the marquee. Manager mode, kept
 * in isManager and in the adapter's check flags, drives selection, sorting and deletion.
 */
package com.tormedex.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormedex.AppContext;
import com.tormedex.activity.BookDetailActivity;
import com.tormedex.activity.CenterDetailActivity;
import com.tormedex.activity.SpecialTopicActivity;
import com.tormedex.adapter.BookShelfAdapter;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.bean.HttpCacheInfo;
import com.tormedex.bean.RegisterBean;
import com.tormedex.bean.RegisterParameter;
import com.tormedex.bean.ShelfBookUpdateBean;
import com.tormedex.bean.ShelfNotificationBean;
import com.tormedex.bean.ShelfNotificationBean.ShelfNotification;
import com.tormedex.bean.UpdateAppBean;
import com.tormedex.download.DownloadManager2;
import com.tormedex.dialog.AddBookDialog;
import com.tormedex.dialog.BookShelfDetailDialog;
import com.tormedex.dialog.LackStorageDialog;
import com.tormedex.dialog.SearchBookDialog;
import com.tormedex.dialog.ShelfActivityDialog;
import com.tormedex.dialog.VersionUpdateDialog;
import com.tormedex.utils.ActivityStatistics;
import com.tormedex.utils.BookCatelogUtil;
import com.tormedex.utils.DeviceUtil;
import com.tormedex.utils.FileUtil;
import com.tormedex.utils.LogUtil;
import com.tormedex.utils.NetUtil;
import com.tormedex.utils.NotificationUtil;
import com.tormedex.utils.SettingsUtils;
import com.tormedex.utils.StorageUtil;
import com.tormedex.net.AsyncLoadTask;
import com.tormedex.net.BookInfoRequester;
import com.tormedex.net.ServerUrls;
import com.tormedex.pay.ui.CmRewardActivity;
import com.tormedex.service.BaseUrlUtil;
import com.tormedex.service.LocalPushService;
import com.tormedex.view.BookView;
import com.tormedex.view.ShelfActivityView;
import com.iss.app.IssActivity;
import com.iss.view.common.MarqueeTextView;
import com.iss.view.common.ToastUtil;
import com.iss.view.pulltorefresh.PullRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Most of the state is mutable fields shared between UI callbacks and AsyncLoadTask post-execute
 * callbacks, all of which run on the main thread. The marquee Timer is the exception: it only
 * posts messages, and the handler does the actual UI work.
 */
public class HomeShelfFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Prefix for debug log lines. onResume and onPause also pass the same text as the page name
     * for statistics.
     */
    private static final String TAG = "HomeShelfFragment: ";

    /**
     * The handler's message code for rotating the marquee to the next notice. The TimerTask built
     * in initNotiAndActivityData sends it every 4000 ms.
     */
    private static final int CHANGE_SHELF_MESSAGE = 1;
    /**
     * Sent with a 2000 ms delay by updateShelfBook when there is no network, so the pull-refresh
     * indicator still stops after about two seconds.
     */
    protected static final int PULLREFRESH = 7;

    private View view;


    public BookShelfAdapter homeShelfAdapter;
    public MarqueeTextView shelf_message;
    public LinearLayout linear_shelfBottom;
    /**
     * 切换栏
     */
    public Button button_bookCity;
    /**
     * 取消管理
     */
    public Button button_titleLeft, button_titleCancelMgr;

    /**
     * 书架管理有关
     */
    public View menu_red_dot;//红点
    public Button button_selectall, button_delete, button_cancle;
    /**
     * 删除布局上
     */
    public Button button_uploadDelete, button_uploadCancle;

    public View button_back;
    ImageView bookshelf_search_icon;

    private TextView textview_title;
    private TextView textview_title_red_dot;

    PullRefreshListView listview_shelf;
    RelativeLayout layout_root;

    private LackStorageDialog dialogLackStorageSpace;

    /**
     * 删除多本书
     */
    private DeleteBookDialog deleteBookDialog;
    private SortPopupwindow popuWindow;
    /**
     * Holds only the notices of type "1" and feeds the marquee. It is null until
     * initNotiAndActivityData receives a non-empty list, and an empty or null list leaves the
     * previous contents in place. The handler's rotation and the marquee click handler both read
     * it.
     */
    List shelfNotifiList;
    /**
     * 管理按钮选中状态
     */
    private boolean isManager = false;

    /**
     * The marquee rotation timer. A Timer cannot be rescheduled once cancelled, so
     * initNotiAndActivityData cancels it and makes a new one, and onDestroy cancels it so no
     * messages arrive after the fragment is gone.
     */
    private Timer timer = null;

    /**
     * The repeating task run by timer. It is replaced together with the timer because a cancelled
     * TimerTask cannot be scheduled again.
     */
    private TimerTask task = null;

    /**
     * The last type-"2" notice whose notice type is not "1", "7" or "8". It is shown through
     * ShelfActivityDialog only when initNotiAndActivityData runs with blnIsfoot true.
     */
    private ShelfNotification shelfActivity;

    /**
     * The last type-"2" notice with notice type "7" or "8", shown as an inline ShelfActivityView.
     * Unlike the other two notice fields, it is not cleared at the start of
     * initNotiAndActivityData, so it keeps its value from earlier calls.
     */
    private ShelfNotification shelfActivityNoDialog;

    /**
     * The last type-"2" notice with notice type "1", shown through BookShelfDetailDialog. It has
     * lower priority than shelfActivity when blnIsfoot is true.
     */
    private ShelfNotification shelfBookDetail;

    /**
     * Assigned in onCreate. ShelfBookTask checks it for null before reloading the shelf, and other
     * classes can reach the live fragment through it.
     */
    public static HomeShelfFragment mInstance;

    /**
     * Kept so that checkApp can cancel a previous registration run before starting a new one.
     */
    private RegisterAndAppUpdateTask registerAndCheckUpdateTask;
    private UpdateVersionTask updateVersionTask;

    private ShelfActivityDialog bookShelfActivity;

    private BookShelfDetailDialog bookShelfDetailActivity;

    /**
     * Time of the last onResume. onClick ignores every tap that arrives less than 1000 ms after
     * it.
     */
    private long timeResume = 0;

    private ShelfBookTask shelfBookTask;
    /**
     * The book-store tab index captured before a dialog or search screen is opened, so it can be
     * handed on after the stored tab is reset or changed.
     */
    int tempTableHost;
    SearchBookDialog dialogSearchBook;

    @Override
    public View initView(LayoutInflater inflater) {
        // The root is inflated without a parent, and the top title bar is hidden when the settings
        // say not to show it.
        view = inflater.inflate(R.layout.fr_home_shelf, null);

        if (!SettingsUtils.getInstance(activity).isShowTopTitle()) {
            view.findViewById(R.id.include_top_title_item).setVisibility(
                    View.GONE);
        }
        button_back = view.findViewById(R.id.btn_back);
        menu_red_dot = view.findViewById(R.id.menu_red_dot);
        button_titleLeft = (Button) view.findViewById(R.id.title_left);
        button_titleCancelMgr = (Button) view
                .findViewById(R.id.title_cancelmgr);
        // On this screen the left title button takes the place of the back button. onClick routes
        // it to openMainMenu.
        button_back.setVisibility(View.GONE);
        button_titleLeft.setVisibility(View.VISIBLE);

        bookshelf_search_icon = (ImageView) view.findViewById(R.id.bookshelf_search_icon);
        layout_root = (RelativeLayout) view.findViewById(R.id.layout_root);
        listview_shelf = (PullRefreshListView) view.findViewById(R.id.listview_shelf);
        // The marquee header and the footer are added before setAdapter. On Android releases
        // before 4.4, ListView only accepts header and footer views before an adapter is set.
        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View listview_noti_activity_header = li.inflate(R.layout.fr_marquee_notice, null);
        boolean hideSearchButton = SettingsUtils.getInstance(activity).isHideSearchIcon();
        if (hideSearchButton) {
            bookshelf_search_icon.setVisibility(View.GONE);
        }
        shelf_message = (MarqueeTextView) listview_noti_activity_header.findViewById(R.id.marqueeTextView_notice);
        listview_shelf.addHeaderView(listview_noti_activity_header);
        View listview_noti_activity_footer = li.inflate(R.layout.fr_homeshelf_foot, null);
        listview_shelf.addFooterView(listview_noti_activity_footer);
        homeShelfAdapter = new BookShelfAdapter(activity);
        listview_shelf.setAdapter(homeShelfAdapter);
        // A pull refresh calls updateShelfBook, which either starts ShelfBookTask or stops the
        // indicator itself when there is nothing to send or no network.
        listview_shelf.setListViewListener(new PullRefreshListView.ListViewListener() {
            @Override
            public void onRefresh() {
                updateShelfBook();
            }
        });

        listview_shelf.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops, the search icon slides back in. When a finger drag starts,
                // it slides out. Fling is ignored, so the icon stays hidden until the list is
                // idle. setFillAfter keeps the icon at the animation's end position.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    Animation anim = AnimationUtils.loadAnimation(activity, R.anim.push_right_in);
                    anim.setFillAfter(true);
                    bookshelf_search_icon.startAnimation(anim);

                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    Animation anim = AnimationUtils.loadAnimation(activity, R.anim.push_right_out);
                    anim.setFillAfter(true);
                    bookshelf_search_icon.startAnimation(anim);
                }
            }


            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });


        textview_title = (TextView) view.findViewById(R.id.title_text);
        textview_title_red_dot = (TextView) view.findViewById(R.id.title_red_dot);
        // Passes the title red-dot TextView to the adapter, with -1 as the first argument.
        homeShelfAdapter.setCountView(-1, textview_title_red_dot);
        button_selectall = (Button) view
                .findViewById(R.id.button_shelf_selectall);
        button_delete = (Button) view.findViewById(R.id.button_shelf_delete);
        button_cancle = (Button) view.findViewById(R.id.button_shelf_cancle);
        linear_shelfBottom = (LinearLayout) view
                .findViewById(R.id.linearLayout_shelf_bottom);

        // A positive bottom bar height from settings is added as bottom padding, so the manager
        // buttons sit above that bar. Zero or a negative value leaves the padding unchanged.
        int bottomBarHeight = SettingsUtils.getInstance(activity).getBottomBarHeight();
        if (bottomBarHeight > 0) {
            linear_shelfBottom.setPadding(0, 0, 0, bottomBarHeight);
        }
        button_bookCity = (Button) view.findViewById(R.id.title_right);

        textview_title.setVisibility(View.VISIBLE);
        button_bookCity.setVisibility(View.VISIBLE);
        button_bookCity.setText(R.string.book_city);
        // Before any live notice data exists, the cached response stored under key "119" is
        // parsed, so the marquee can show something at once. blnIsfoot is false here, so no
        // dialogs open from cached data. A parse error is only logged.
        if (AppContext.shelfNotificationBean == null) {
            HttpCacheInfo cacheInfo = BookCatelogUtil.getHttpCacheInfo(activity, "119");

            if (cacheInfo != null && !TextUtils.isEmpty(cacheInfo.response)) {
                ShelfNotificationBean shelfNotificationBean = new ShelfNotificationBean();
                try {
                    shelfNotificationBean = shelfNotificationBean.parseJSON(new JSONObject(cacheInfo.response));
                    // Checked again after parsing, in case live data was assigned in the meantime,
                    // so the same list is not applied twice.
                    if (AppContext.shelfNotificationBean == null) {//防止重复调用
                        initNotiAndActivityData(shelfNotificationBean.getShelfNotificationList(), false);
                    }
                } catch (Exception e) {
                    LogUtil.printStackTrace(e);
                }

            }
        }


        return view;
    }

    @Override
    public void initData() {

        // These run in this order each time data is initialised: red dots first, then network
        // registration or update, then the storage warning. AppContext.onShelfInit is called last.
        checkTodaySignAndLuckDraw();
        checkApp();
        checkAvailaBlockSize();
        AppContext.onShelfInit();
    }

    private void checkAvailaBlockSize() {
        // The threshold is 5 * 1024 * 1024 = 5,242,880 bytes. A single LackStorageDialog instance
        // is reused, so repeated checks show the same dialog instead of stacking new ones.
        if (!StorageUtil.hasFreeSpace(5 * 1024 * 1024L)) {
            if (dialogLackStorageSpace == null) {
                dialogLackStorageSpace = new LackStorageDialog(activity);
            }
            dialogLackStorageSpace.show();
        }

    }


    /**
     * This depends on HomeSlidMenuFragment.instance already being set, because it is dereferenced
     * without a null check. The menu red dot turns on if either daily flag has not been marked
     * yet.
     */
    private void checkTodaySignAndLuckDraw() {
        //在当前界面判断今天是否签到
        if (!SettingsUtils.getInstance(getActivity()).isMarkedToday("user.today.sign")) {
            //如果没有，显示红点
            HomeSlidMenuFragment.instance.setSignRedDot(true);
            menu_red_dot.setVisibility(View.VISIBLE);
        }
        if (!SettingsUtils.getInstance(getActivity()).isMarkedToday("user.today.luck.draw")) {
            HomeSlidMenuFragment.instance.setLuckDrawRedDot(true);
            menu_red_dot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Nothing happens without a network. With no stored user id, it registers first, and the
     * registration callback runs the update check itself. With a user id, the update check runs
     * only when auto-check is enabled. In both cases any earlier task of the same kind is
     * cancelled first, so at most one runs.
     */
    private void checkApp() {
        if (NetUtil.isNetworkAvailable(activity)) {
            String uid = SettingsUtils.getInstance(activity).getUserId();
            if (TextUtils.isEmpty(uid)) {//如果用户ID为空，则进行自动注册,如果注册失败则不请求升级
                if (registerAndCheckUpdateTask != null)
                    registerAndCheckUpdateTask.cancel(true);
                registerAndCheckUpdateTask = new RegisterAndAppUpdateTask(activity, false, false);
                registerAndCheckUpdateTask.executeNew(new RegisterParameter(activity));
            } else {
                //检查升级
                boolean isAutoCheckUpdate = SettingsUtils.getInstance(activity).isAutoCheckUpdate();
                if (isAutoCheckUpdate) {
                    if (updateVersionTask != null) {
                        updateVersionTask.cancel(true);
                    }
                    updateVersionTask = new UpdateVersionTask(activity, true, false);
                    // doInBackground reads only params[0], so this three-element array only passes
                    // a null argument to requestUpdate.
                    updateVersionTask.executeNew(new Void[]{null, null, null});
                    // The push service is started with type 3 only on the auto-update path, not
                    // after registration.
                    activity.startService(new Intent(activity, LocalPushService.class).putExtra("type", 3));
                }
            }
        }
    }

    /**
     * Returns true only for MEDIA_MOUNTED. A card mounted read-only, or any other state, counts as
     * absent, and the book store and sort decisions in onClick follow that.
     */
    public boolean isSDCardExist() {

        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {// 判断是否有内存卡
            return true;
        }
        return false;

    }

    /**
     * Asks the server for update information in the background. Any exception gives a null result,
     * and onPostExecute treats that as "no action".
     */
    public class UpdateVersionTask extends AsyncLoadTask<Void, Void, UpdateAppBean> {
        public UpdateVersionTask(Activity activity, boolean blnIsshowLoading, boolean blnIsdismissLoading) {
            super(activity, blnIsshowLoading, blnIsdismissLoading);
        }

        @Override
        protected UpdateAppBean doInBackground(Void... params) {
            UpdateAppBean httpResponse = null;
            try {
                httpResponse = BookInfoRequester.getInstance(activity).requestUpdate(params[0]);
            } catch (Exception e) {
                LogUtil.printStackTrace(e);
            }
            return httpResponse;
        }

        @Override
        protected void onPostExecute(UpdateAppBean updateappBean) {
            // A null bean, a missing public bean or an empty status skips all handling, but the
            // base class post-execute still runs.
            if (updateappBean == null || updateappBean.getPublicBean() == null || TextUtils.isEmpty(updateappBean.getPublicBean().getStatus())) {
                super.onPostExecute(updateappBean);
                return;
            }
            if ("0".equals(updateappBean.getPublicBean().getStatus())) {
                // The update branch runs only when existNewVersion reports "0". A status of "0" on
                // the public bean means the request succeeded.
                if ("0".equals(updateappBean.existNewVersion())) {
                    // The download target is a hidden folder under the SD card path, named after
                    // the last part of the update URL. For example, a URL ending in "/x.apk" is
                    // saved as "<sdcard>/.ishugui/x.apk".
                    String APK_NAME_DEFUALT = FileUtil.getFileName(updateappBean.getUpdateURL());
                    String APK_SAVE_PATH = StorageUtil.getSdcardPath() + "/.ishugui/" + APK_NAME_DEFUALT;
                    File apkFile = new File(APK_SAVE_PATH);
                    menu_red_dot.setVisibility(View.VISIBLE);//显示升级红点
                    // A forced update ("1") is throttled to once every 24 hours through
                    // timeToUpdate and setNextUpdateTime. When it is not yet due, the method
                    // returns early and also skips the activity red dot and award status handling
                    // below.
                    if ("1".equals(updateappBean.getMustUpdate())) {//强制更新
                        if (!timeToUpdate()) {
                            super.onPostExecute(updateappBean);
                            return;
                        }
                        setNextUpdateTime();
                        // The APK is downloaded silently only on Wi-Fi and only when no file
                        // exists at the target path yet. Otherwise the user gets the update
                        // dialog, which also covers an APK that was already downloaded.
                        if (NetUtil.isWifi(activity) && !FileUtil.isFileExist(APK_SAVE_PATH)
                                && apkFile.length() <= 0) {
                            downloadFile(updateappBean, APK_SAVE_PATH);
                        } else {
                            showDialogVersionUpdate(updateappBean);//显示确定与的弹框
                        }
                    } else if ("0".equals(updateappBean.getMustUpdate()) || "2".equals(updateappBean.getMustUpdate())
                            || "3".equals(updateappBean.getMustUpdate())) {
                        if (NetUtil.isWifi(activity) && !FileUtil.isFileExist(APK_SAVE_PATH)
                                && apkFile.length() <= 0) {
                            downloadFile(updateappBean, APK_SAVE_PATH);
                        } else {
                            showDialogVersionUpdate(updateappBean);//显示确定与的弹框
                        }
                    }
                }

                //必须两个条件同时满足才显示
                String aActivityLastModify = updateappBean.getActivityLastModify();
                if ("0".equals(updateappBean.getPublicBean().getStatus())
                        && !TextUtils.isEmpty(aActivityLastModify)) {
                    // The activity red dot appears only when the server's last-modify value
                    // differs from the stored one. The new value is then stored, so the dot
                    // appears once for each change.
                    if (!aActivityLastModify.equals(SettingsUtils.getInstance(
                            HomeShelfFragment.this.getActivity())
                            .getActivityLastModify())) {
                        menu_red_dot.setVisibility(View.VISIBLE);
                        HomeSlidMenuFragment.instance.setActivityRedDot(true);
                        SettingsUtils.getInstance(
                                HomeShelfFragment.this.getActivity())
                                .setActivityLastModify(aActivityLastModify);
                    }

                }
            }

            //保存surprise标记
            String awardStatus = updateappBean.getAwardStatus();
            // The award status is saved whenever the bean is non-null and the field is non-empty,
            // even when the status is not "0".
            if (!TextUtils.isEmpty(awardStatus)) {
                SettingsUtils.getInstance(HomeShelfFragment.this.getActivity()).putString("user.award.status", awardStatus);
            }
            super.onPostExecute(updateappBean);
        }

    }

    /**
     * The comparison is strict, and the stored default is 0, so the first check ever returns true.
     * After setNextUpdateTime, this returns false until 86,400,000 ms have passed.
     */
    private boolean timeToUpdate() {
        Long currentTime = System.currentTimeMillis();
        Long nextTimeToUpdate = SettingsUtils.getInstance(activity).getLong(
                "app.update.nexttime", 0L);
        if (currentTime > nextTimeToUpdate)
            return true;
        return false;
    }

    /**
     * 显示更新的对话框
     */
    final void showDialogVersionUpdate(UpdateAppBean updateappBean) {
        VersionUpdateDialog versionUpdateDialog = new VersionUpdateDialog(updateappBean, activity);
        versionUpdateDialog.show();
    }

    private void setNextUpdateTime() {
        // Schedules the next forced-update prompt for 24 * 60 * 60 * 1000 = 86,400,000 ms from
        // now.
        SettingsUtils.getInstance(activity).putLong("app.update.nexttime",
                System.currentTimeMillis() + 24 * 60 * 60 * 1000L);
    }

    /**
     * 后台下载升级文件
     */
    private void downloadFile(UpdateAppBean updateappBean, String APK_SAVE_PATH) {
        // Of the three listener callbacks, only completion does anything: it posts a download
        // notification for the saved file. The icon and receiver callbacks are left empty.
        DownloadManager2.getInstance().download(activity, true, updateappBean.getUpdateURL(), APK_SAVE_PATH, new DownloadManager2.DownLoadListener() {

            @Override
            public void updateICON(boolean blnIsComplete) {

            }

            @Override
            public void registerReceiver() {


            }

            @Override
            public void downLoadSuccess(String savePath) {
                DownloadManager2.showDownloadNotification(activity, savePath);

            }
        });
    }

    /**
     * Registers the device or user and then applies the same update-prompt rules as
     * UpdateVersionTask, but only when auto-check is enabled. The activity red dot and award
     * status are not handled here.
     */
    private class RegisterAndAppUpdateTask extends AsyncLoadTask<RegisterParameter, Void, RegisterBean> {
        public RegisterAndAppUpdateTask(Activity activity, boolean blnIsshowLoading, boolean blnIsdismissLoading) {
            super(activity, blnIsshowLoading, blnIsdismissLoading);
        }

        @Override
        protected RegisterBean doInBackground(RegisterParameter... infos) {
            RegisterBean httpResponse = null;
            try {
                httpResponse = BookInfoRequester.getInstance(activity).register(infos[0]);
            } catch (Exception e) {
                LogUtil.printStackTrace(e);
            }
            return httpResponse;

        }

        @Override
        protected void onPostExecute(RegisterBean httpResponse) {
            try {
                // When the response is unusable, a stored user id is saved again with the
                // response's basicUrl if there is one, or the default base URL otherwise. The
                // return still runs the finally block, so base post-execute always happens.
                if (httpResponse == null || httpResponse.getPublicBean() == null || TextUtils.isEmpty(httpResponse.getPublicBean().getStatus())) {
                    String uid = SettingsUtils.getInstance(activity).getUserId();
                    if (!TextUtils.isEmpty(uid)) {
                        String baseUrl;
                        if (httpResponse == null || TextUtils.isEmpty(httpResponse.basicUrl)) {
                            baseUrl = ServerUrls.getDefaultBaseUrl();
                        } else {
                            baseUrl = httpResponse.basicUrl;
                        }
                        SettingsUtils.getInstance(activity).saveUserId(uid, baseUrl);
                    }
                    return;
                } else if ("0".equals(httpResponse.getPublicBean().getStatus())) {
                    //保存版本号
                    if (!TextUtils.isEmpty(httpResponse.getRversion())) {
                        SettingsUtils.getInstance(activity).putString("version", httpResponse.getRversion());
                    }
                    String uid = SettingsUtils.getInstance(activity).getUserId();
                    String baseUrl;
                    // An empty basicUrl is replaced with the default, and the default is written
                    // back into the response object so later readers see it.
                    if (TextUtils.isEmpty(httpResponse.basicUrl)) {
                        baseUrl = ServerUrls.getDefaultBaseUrl();
                        httpResponse.basicUrl = baseUrl;
                    } else {
                        baseUrl = httpResponse.basicUrl;
                    }
                    //返回了自定义的用户id
                    if (!TextUtils.isEmpty(httpResponse.getUserId())) {
                        SettingsUtils.getInstance(activity)
                                .saveUserId(httpResponse.getUserId(), baseUrl);
                    } else if (!TextUtils.isEmpty(uid)) {
                        SettingsUtils.getInstance(activity).saveUserId(uid, baseUrl);
                    }

                    if (!TextUtils.isEmpty(httpResponse.getReloadNumM())) {
                        SettingsUtils.getInstance(activity).setReloadNumM(
                                httpResponse.getReloadNumM());
                    }
                    if (!TextUtils.isEmpty(httpResponse.getReloadNumS())) {
                        SettingsUtils.getInstance(activity).setReloadNumS(
                                httpResponse.getReloadNumS());
                    }
                    if (!TextUtils.isEmpty(httpResponse.getChannelFee())) {
                        SettingsUtils.getInstance(activity).setChannelFee(
                                httpResponse.getChannelFee());
                    }
                    // Remaining sum and price unit are saved together, and only when both are
                    // present.
                    if (!TextUtils.isEmpty(httpResponse.getRemainSum())
                            && !TextUtils
                            .isEmpty(httpResponse.getPirceUnit())) {
                        SettingsUtils.getInstance(activity).saveRemainSum(
                                httpResponse.getRemainSum(),
                                httpResponse.getPirceUnit());
                    }
                    if (!TextUtils.isEmpty(httpResponse.getLevelNo())) {
                        SettingsUtils.getInstance(activity).setLevelNo(
                                httpResponse.getLevelNo());
                    }
                    if (!TextUtils.isEmpty(httpResponse.getLevelName())) {
                        SettingsUtils.getInstance(activity).setLevelName(
                                httpResponse.getLevelName());
                    }
                    if (!TextUtils.isEmpty(httpResponse.phoneNum)) {
                        SettingsUtils.getInstance(activity).putString("user.bind.phone.num", httpResponse.phoneNum);
                    }
                    //更新用户数据
                    if (HomeSlidMenuFragment.instance != null) {
                        HomeSlidMenuFragment.instance.updateUserMessage();
                    }

                    boolean isAutoCheckUpdate = SettingsUtils.getInstance(activity).isAutoCheckUpdate();
                    if (isAutoCheckUpdate) {
                        //进行升级提示
                        if ("0".equals(httpResponse.existNewVersion())) {
                            menu_red_dot.setVisibility(View.VISIBLE);//显示升级红点

                            // An empty update URL ends the handling after the red dot is shown, so
                            // no dialog or download is attempted without a URL.
                            if (TextUtils.isEmpty(httpResponse
                                    .getUpdateURL()))
                                return;

                            String APK_NAME_DEFUALT = FileUtil
                                    .getFileName(httpResponse
                                            .getUpdateURL());
                            String APK_SAVE_PATH = StorageUtil
                                    .getSdcardPath()
                                    + "/.ishugui/"
                                    + APK_NAME_DEFUALT;
                            File apkFile = new File(APK_SAVE_PATH);
                            if ("1".equals(httpResponse.getMustUpdate())) {//强制更新
                                if (timeToUpdate()) {
                                    setNextUpdateTime();
                                    if (NetUtil.isWifi(activity) && !FileUtil.isFileExist(APK_SAVE_PATH)
                                            && apkFile.length() <= 0) {
                                        downloadFile(httpResponse, APK_SAVE_PATH);
                                    } else {
                                        showDialogVersionUpdate(httpResponse);//显示确定与的弹框
                                    }
                                }
                            } else if ("0".equals(httpResponse.getMustUpdate()) || "2".equals(httpResponse.getMustUpdate())
                                    || "3".equals(httpResponse.getMustUpdate())) {
                                if (NetUtil.isWifi(activity) && !FileUtil.isFileExist(APK_SAVE_PATH)
                                        && apkFile.length() <= 0) {
                                    downloadFile(httpResponse, APK_SAVE_PATH);
                                } else {
                                    showDialogVersionUpdate(httpResponse);//显示确定与的弹框
                                }
                            }

                        }
                    }

                }

            } catch (Exception e) {
                // Any exception during handling is reported to statistics instead of crashing. The
                // finally block then runs base post-execute.
                ActivityStatistics.reportError(activity, e);
            } finally {
                super.onPostExecute(httpResponse);
            }

        }

    }

    /**
     * Sorts the notices into slots. Type "1" goes to the marquee list. For type "2", notice type
     * "1" is the book-detail dialog, "7" or "8" is the inline view, and any other value is the
     * activity dialog. A later entry overwrites an earlier one in the same slot. The method is
     * synchronized because the constructor-time cache path and later callers can both reach it.
     */
    public synchronized void initNotiAndActivityData(List list, boolean blnIsfoot) {
        shelfBookDetail = null;
        shelfActivity = null;
        try {
            if (list != null && list.size() > 0) {

                shelfNotifiList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    ShelfNotification shelfNotification = (ShelfNotification) list
                            .get(i);
                    if (shelfNotification != null) {
                        if ("1".equals(shelfNotification.getType())) {
                            shelfNotifiList.add(shelfNotification);
                        } else if ("2".equals(shelfNotification.getType())) {
                            if ("1".equals(shelfNotification.getNoticeType())) {
                                shelfBookDetail = shelfNotification;
                            } else if ("7".equals(shelfNotification.getNoticeType()) || "8".equals(shelfNotification.getNoticeType())) {
                                shelfActivityNoDialog = shelfNotification;
                            } else {
                                shelfActivity = shelfNotification;
                            }
                        }

                    }
                }

            }

            // The old timer and task are cancelled before new ones are built. Otherwise two timers
            // would rotate the marquee at once.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (task != null) {
                task.cancel();
                task = null;
            }


            if (task == null) {
                task = new TimerTask() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = CHANGE_SHELF_MESSAGE;
                        handler.sendMessage(msg);
                    }
                };
            }

            // With two or more notices, rotation starts 10 ms later and repeats every 4000 ms.
            // With exactly one, that text is shown only if the marquee is still empty. With none,
            // nothing is scheduled. The new task is only used in the first case.
            if (shelfNotifiList != null && shelfNotifiList.size() >= 2) {
                if (timer == null)
                    timer = new Timer();
                if (timer != null && task != null) {
                    timer.schedule(task, 10, 4000);
                }
            } else if (shelfNotifiList != null && shelfNotifiList.size() == 1) {
                if (TextUtils.isEmpty(shelf_message.getText().toString())) {
                    shelf_message
                            .setText(""
                                    + ((ShelfNotification) shelfNotifiList
                                    .get(0)).getNoticeInfo());
                }
            }


            // Dialogs appear only when blnIsfoot is true. The activity dialog has priority over
            // the book-detail dialog. Each dialog is created once and not shown again while it is
            // already showing. The launch count is only logged.
            if (blnIsfoot) {
                int launchCount = SettingsUtils
                        .getInstance(activity).getLaunchCount();
                LogUtil.debug(TAG + "1--firstTime=" + (launchCount <= 1));
                if (shelfActivity != null && !TextUtils.isEmpty(shelfActivity.getNoticeType())) {
                    if (bookShelfActivity == null) {
                        bookShelfActivity = new ShelfActivityDialog(activity);
                    }

                    if (!bookShelfActivity.isShowing()) {
                        bookShelfActivity
                                .showNotification(shelfActivity);
                    }

                } else if (shelfBookDetail != null && "1".equals(shelfBookDetail.getNoticeType())) {

                    if (bookShelfDetailActivity == null) {
                        bookShelfDetailActivity = new BookShelfDetailDialog(activity);
                    }
                    if (!bookShelfDetailActivity.isShowing()) {
                        bookShelfDetailActivity.showNotification(shelfBookDetail);
                    }
                }
            }


            // The inline activity view appears at most once per day, and only when SettingsUtils
            // does not already record its image URL. The day is marked before the view is added,
            // so an error while adding it does not make it appear again that day.
            if (shelfActivityNoDialog != null && !TextUtils.isEmpty(shelfActivityNoDialog.getImageUrl())) {
                if (!SettingsUtils.getInstance(getActivity()).hasImageUrl(shelfActivityNoDialog.getImageUrl())) {
                    SettingsUtils ut = SettingsUtils.getInstance(getActivity());
                    if (!ut.isMarkedToday("user.today.show.activity.no.dialog")) {
                        ut.markToday("user.today.show.activity.no.dialog");
                        showActivityView();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while sorting notices or showing dialogs is logged and swallowed,
            // leaving the fields in whatever state they had reached.
            LogUtil.printStackTrace(e);
        }
    }

    /**
     * Adds the view full-width at the bottom of layout_root. It stays there until a type "7" or
     * "8" marquee click removes it, and only when it is still the last child.
     */
    private void showActivityView() {
        if (shelfActivityNoDialog != null) {
            ShelfActivityView shelfActivityView = new ShelfActivityView(getActivity());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            shelfActivityView.setLayoutParams(layoutParams);
            layout_root.addView(shelfActivityView);
            shelfActivityView.setData(shelfActivityNoDialog);
        }
    }

    /**
     * 添加书籍
     */
    public void addBookOnClick() {
        // The current book-store tab is read before being reset to 0, so the dialog still receives
        // the tab the user came from.
        AddBookDialog addBookDialog = new AddBookDialog(getActivity());
        addBookDialog.show();

        tempTableHost = getBookStoreTableHost();

        addBookDialog.setTableHost(tempTableHost);

        //重置到书架
        setBookStoreTableHost(getActivity(), 0);
    }

    /**
     * 加载数据
     *
     * @param sortType
     * @param flash
     */

    public void loadData(String sortType, boolean flash) {

        // With flash true, a finished load also starts a server update check through
        // updateShelfBook. freshenListView and the close-animation listener pass false to avoid
        // that second request.
        LoadDataTask loadDataTask = new LoadDataTask(activity, sortType, flash);
        loadDataTask.executeNew();

    }

    /**
     * Shows a loading indicator (true, false). Stale records are cleaned and the sorted shelf is
     * read in the background, and the adapter is updated on the main thread.
     */
    private class LoadDataTask extends AsyncLoadTask<Void, Void, List<BookInfo>> {
        private String flag;
        private boolean isUpdateBookShelf;

        public LoadDataTask(Activity activity, String flag, boolean isUpdateBookShelf) {
            super(activity, true, false);
            this.flag = flag;
            this.isUpdateBookShelf = isUpdateBookShelf;
        }

        @Override
        protected List<BookInfo> doInBackground(Void... params) {
            // Records of books no longer on the shelf are logged and deleted before the shelf is
            // read, so they cannot show up in the result.
            ArrayList<BookInfo> tempList = BookCatelogUtil.getBooksNotOnShelf(activity);
            if (tempList != null && tempList.size() > 0) {
                for (BookInfo info : tempList) {
                    LogUtil.info("图书:" + info.bookname + "作者:" + info.author + " 书籍id:" + info.bookid + "不在书架   ");
                }
                BookCatelogUtil.deleteBookRecords(activity, tempList);

            }
            return getShelfData(flag);
        }

        @Override
        protected void onPostExecute(List<BookInfo> list) {
            super.onPostExecute(list);
            homeShelfAdapter.setData(list);
            homeShelfAdapter.notifyDataSetChanged();
            // The server update runs only after the adapter holds data, because updateShelfBook
            // returns at once when the adapter's list is empty.
            if (isUpdateBookShelf) {
                HomeShelfFragment.this.updateShelfBook();
            }
        }
    }

    /**
     * sortType "0" gives shelf order, "1" sorts by time and "2" sorts by name. Any other value
     * gives null. sortType must be non-null because equals is called on it, and callers pass the
     * stored "books_sort" value with default "1".
     */
    private List getShelfData(String sortType) {
        List bookList = null;
        boolean refresh = false;
        if (sortType.equals("0")) {
            bookList = BookCatelogUtil.getShelfBooks(activity);
        } else if (sortType.equals("1")) {
            bookList = BookCatelogUtil.getBooksSortedBy(activity, "time");
        } else if (sortType.equals("2")) {
            bookList = BookCatelogUtil.getBooksByName(activity);
        }
        // 查看是否有本地导入的书被删除。
        if (bookList != null && bookList.size() > 0) {
            for (int i = 0; i < bookList.size(); i++) {
                BookInfo binfo = (BookInfo) bookList.get(i);
                if (binfo.bookfrom == 2) {
                    CatelogInfo cinfo = BookCatelogUtil.getCatelog(activity,
                            binfo.bookid, binfo.currentCatelogId);
                    if (cinfo != null && !TextUtils.isEmpty(cinfo.path)) {
                        File f = new File(cinfo.path);
                        if (!f.exists()) {
                            refresh = true;
                            BookCatelogUtil.deleteBook(activity, binfo);
                            BookCatelogUtil.deleteCatelogs(activity, binfo.bookid);
                        }
                    }
                }
            }
        }
        // 如果删除了书。
        if (refresh) {
            if (sortType.equals("0")) {
                bookList = BookCatelogUtil.getShelfBooks(activity);
            } else if (sortType.equals("1")) {
                bookList = BookCatelogUtil.getBooksSortedBy(activity, "time");
            } else if (sortType.equals("2")) {
                bookList = BookCatelogUtil.getBooksByName(activity);
            }
        }
        // The new list is matched to the adapter's current list by bookid, and the first match
        // copies its checked and highlight flags. For example, if book "42" was checked before a
        // reload, it is still checked afterwards, so manager-mode selections survive a refresh.
        if (bookList != null && bookList.size() > 0) {
            for (Object obj : bookList) {
                BookInfo book = (BookInfo) obj;
                if (homeShelfAdapter != null && homeShelfAdapter.getBookList() != null && homeShelfAdapter.getBookList().size() > 0) {
                    for (Object oldObj : homeShelfAdapter.getBookList()) {
                        BookInfo oldBook = (BookInfo) oldObj;
                        if (oldBook != null && book != null) {
                            if (book.bookid.equals(oldBook.bookid)) {
                                book.blnIsChecked = oldBook.blnIsChecked;
                                book.blnIsLightShow = oldBook.blnIsLightShow;
                                break;
                            }
                        }
                    }
                }
            }

        }

        return bookList;
    }

    /**
     * 更新书架的书籍
     */
    final void updateShelfBook() {

        // Without books in the adapter there is nothing to report, so this returns at once.
        if (homeShelfAdapter == null
                || homeShelfAdapter.getBookList() == null
                || homeShelfAdapter.getBookList().size() < 1)
            return;

        if (NetUtil.isNetworkAvailable(activity)) {
            // Builds a comma-separated list of ids. A book with isdefautbook 2 gets "-def", and a
            // book read before gets ":" and its last-read chapter id. For example, a default book
            // A, book B last read at chapter 17 and an unread book C give "A-def,B:17,C," before
            // the trailing comma is cut off.
            List booklist = BookCatelogUtil.getBookList(activity);
            String bookids = "";
            for (int i = 0; i < booklist.size(); i++) {
                BookInfo bookInfo = (BookInfo) booklist.get(i);
                if (bookInfo != null) {
                    String bookId = bookInfo.bookid;
                    bookids += bookId;
                    if (2 == bookInfo.isdefautbook) {
                        bookids += "-def";
                    }
                    if (1 == bookInfo.hasRead) {
                        try {
                            CatelogInfo catelogInfo = BookCatelogUtil.getLastReadCatelog(
                                    activity, bookId);
                            if (catelogInfo != null) {
                                bookids += ":" + catelogInfo.catelogid;
                            }
                        } catch (Exception e) {
                            LogUtil.printStackTrace(e);
                        }
                    }
                    bookids += ",";
                }
            }
            // With no ids, the refresh indicator is stopped at once. Otherwise ShelfBookTask stops
            // it when it finishes.
            if (!"".equals(bookids)) {
                String bids = bookids.substring(0, bookids.length() - 1);
                if (NetUtil.isNetworkAvailable(activity) && !TextUtils.isEmpty(bids)) {
                    // A pending request is cancelled before a new one starts, so results from an
                    // older request are not applied after a newer one.
                    if (shelfBookTask != null) {
                        shelfBookTask.cancel(true);
                    }
                    shelfBookTask = new ShelfBookTask(activity, false, false);
                    shelfBookTask.executeNew(bids);
                    return;
                }
            } else {//刷新完成
                listview_shelf.stopRefresh();
            }
        } else {
            // Offline, the indicator is stopped by the handler 2000 ms later instead of at once.
            handler.sendEmptyMessageDelayed(PULLREFRESH, 2000);
        }
    }

    /**
     * Fetches per-book status for the id string built in updateShelfBook and writes the changes
     * into the stored books. Whatever the result, the pull-refresh indicator is stopped at the end
     * of onPostExecute.
     */
    private class ShelfBookTask extends AsyncLoadTask<String, Void, ShelfBookUpdateBean> {
        public ShelfBookTask(Activity activity, boolean blnIsshowLoading, boolean blnIsdismissLoading) {
            super(activity, blnIsshowLoading, blnIsdismissLoading);
        }

        @Override
        protected ShelfBookUpdateBean doInBackground(String... datas) {
            ShelfBookUpdateBean httpResponse = null;
            try {
                httpResponse = BookInfoRequester.getInstance(activity).getShelfBookUpdate(datas[0]);
            } catch (Exception e) {
                LogUtil.printStackTrace(e);
            }
            return httpResponse;
        }

        @Override
        protected void onPostExecute(ShelfBookUpdateBean shelfBookUpdate) {

            if (shelfBookUpdate != null && shelfBookUpdate.getPublicBean() != null && !TextUtils.isEmpty(shelfBookUpdate.getPublicBean().getStatus())) {
                if ("0".equals(shelfBookUpdate.getPublicBean().getStatus())) {
                    List dataList = shelfBookUpdate
                            .getShelfBookStatusList();
                    String updateTip = "";
                    int updateNum = 0;
                    StringBuffer updateContent = new StringBuffer();
                    if (dataList != null && dataList.size() > 0) {
                        for (int i = 0; i < dataList.size(); i++) {
                            ShelfBookUpdateBean.ShelfBookStatus shelfBookStatus = (ShelfBookUpdateBean.ShelfBookStatus) dataList
                                    .get(i);
                            BookInfo bookInfo = BookCatelogUtil.getBookInfo(activity,
                                    shelfBookStatus.bookid);

                            if (bookInfo != null) {
                                // Books whose isUpdate is 3 are left unchanged by this sync.
                                if (bookInfo.isUpdate == 3) {
                                    continue;
                                }
                                // The server market status is used unless shouldKeepMarketStatus
                                // says to keep the local one. If the book moves from free to
                                // charged, payStatus and confirmStatus are both set to 1.
                                int status = shelfBookStatus.marketStatus;
                                if (BaseUrlUtil.shouldKeepMarketStatus(bookInfo.marketStatus)) {
                                    status = bookInfo.marketStatus;
                                }
                                boolean isLastCharge = BaseUrlUtil
                                        .isFreeStatus(bookInfo.marketStatus);// 书籍收费方式(更新前)
                                boolean isCurrentFree = BaseUrlUtil
                                        .isFreeStatus(status);// 书籍收费方式(更新后)
                                if (!isCurrentFree && isLastCharge) {// 由免费改成收费
                                    bookInfo.payStatus = 1;
                                    bookInfo.confirmStatus = 1;
                                }
                                bookInfo.marketStatus = status;
                                // marketId
                                if (!TextUtils.isEmpty(shelfBookStatus.marketId)) {
                                    bookInfo.marketId = shelfBookStatus.marketId;
                                }
                                // A newChapter of 0 marks the book as updated (isUpdate 2). The
                                // first updated name becomes the tip, the count goes up, and one
                                // line per book is added to the notification text. The newline is
                                // left off only when the entry is the last one in dataList.
                                if (shelfBookStatus.newChapter == 0) {// 更新
                                    bookInfo.isUpdate = 2;
                                    if (TextUtils.isEmpty(updateTip)) {
                                        updateTip = bookInfo.bookname;
                                    }
                                    updateNum++;
                                    if (i == dataList.size() - 1) {// 最后一个
                                        updateContent.append("《"
                                                + bookInfo.bookname
                                                + "》有更新");
                                    } else {
                                        updateContent.append("《"
                                                + bookInfo.bookname
                                                + "》有更新\n");
                                    }
                                }
                                BookCatelogUtil.updateBook(activity, bookInfo);// 更新免费方式
                            }
                        }
                        // Once the stored books are updated, the shelf is read again with the
                        // saved sort order, and the adapter is refreshed on the main thread.
                        if (mInstance != null) {
                            if (homeShelfAdapter != null) {
                                String sortType = SettingsUtils
                                        .getInstance(activity).getString(
                                                "books_sort",
                                                "1");
                                List bookList = getShelfData(sortType);
                                homeShelfAdapter.setData(bookList);
                                homeShelfAdapter.notifyDataSetChanged();
                            }
                        }
                        // The update notification is shown at most once per day and only when at
                        // least one book updated. For example, three updated books give a title
                        // with the number 3 and a summary naming the first updated book.
                        if (!SettingsUtils
                                .getInstance(activity).isMarkedToday("homeShelfUpdateNotification")
                                && updateNum != 0 && !TextUtils.isEmpty(updateContent.toString())) {
                            NotificationUtil
                                    .getInstance(activity)
                                    .showNotification(activity,
                                            "快看小说:" + updateNum + "本书籍有更新",
                                            "《" + updateTip + "》等书籍有更新",
                                            updateContent.toString());
                            SettingsUtils.getInstance(activity)
                                    .markToday("homeShelfUpdateNotification");
                        }
                    }

                    // The base URL and its limit are saved on every successful response, even when
                    // the status list is empty.
                    BaseUrlUtil.saveBaseUrl(activity, shelfBookUpdate.getBaseUrl(), shelfBookUpdate.getBaseurlLimit());
                }
            }
            //刷新列表
            listview_shelf.stopRefresh();
            super.onPostExecute(shelfBookUpdate);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stores the Activity in the inherited field that almost every call in this class uses,
        // including those made before initView.
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mInstance = this;
        // In the background, if the history-deleted flag is set, getBooksSortedBy is called with
        // an empty key and then the flag is cleared.
        new AsyncLoadTask<Void, Void, Void>(activity, false, false) {
            @Override
            protected Void doInBackground(Void... params) {
                if (SettingsUtils.getInstance(activity).getUserHistoryHasDeleted()) {
                    BookCatelogUtil.getBooksSortedBy(activity, "");
                    SettingsUtils.getInstance(activity).setUserHistoryHasDeleted(false);
                }
                return null;
            }
        }.executeNew();
        // Records whether external storage is mounted at creation time under "issdcard".
        SettingsUtils.getInstance(activity).putBoolean("issdcard",
                isSDCardExist());


        mInstance = this;
    }

    /**
     * Must run after initView, because it uses the buttons assigned there. The delete dialog's own
     * buttons are wired inside DeleteBookDialog.
     */
    @Override
    public void setListener() {

        button_selectall.setOnClickListener(this);
        button_delete.setOnClickListener(this);
        button_cancle.setOnClickListener(this);

        button_bookCity.setOnClickListener(this);
        button_titleLeft.setOnClickListener(this);
        button_titleCancelMgr.setOnClickListener(this);

        shelf_message.setOnClickListener(this);
        bookshelf_search_icon.setOnClickListener(this);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onClick(View view) {
        // Taps are ignored for 1000 ms after onResume. For example, with a resume at time t, a tap
        // at t + 600 ms does nothing and a tap at t + 1000 ms is handled.
        if (System.currentTimeMillis() - timeResume >= 1000) {// 双击
            if (view != null) {
                int id = view.getId();
                if (id == R.id.title_left) {
                    openMainMenu("");
                } else if (id == R.id.title_cancelmgr) {
                    closeManager();
                } else if (id == R.id.button_shelf_delete) {

                    // Delete needs books in the stored shelf and at least one checked book in the
                    // adapter. With none checked, a toast is shown instead of the confirmation
                    // dialog.
                    List shelfBooks = BookCatelogUtil.getShelfBooks(activity);
                    if (shelfBooks != null && shelfBooks.size() > 0) {
                        int checkedCount = 0;
                        for (Object obj : homeShelfAdapter
                                .getBookList()) {
                            BookInfo bookInfo = (BookInfo) obj;
                            if (bookInfo != null && bookInfo.bookid != null) {
                                if (bookInfo.blnIsChecked) {
                                    checkedCount++;
                                }
                            }
                        }
                        if (checkedCount == 0) {
                            ToastUtil.show(activity,
                                    "没有选择要删除的书!", 0);
                        } else {
                            deleteBookDialog = new DeleteBookDialog(activity,
                                    R.style.dalogtheme);
                            deleteBookDialog.show();
                        }
                    }
                    //取消按钮
                } else if (id == R.id.button_shelf_cancle) {
                    closeManager();
                    //全选按钮的点击事件
                } else if (id == R.id.button_shelf_selectall) {
                    selectAllBooks();
                    // 书城右上角
                } else if (id == R.id.title_right) {
                    // In manager mode the right title button opens the sort popup, placed below
                    // the title bar at the title height plus 35 px. Outside manager mode it opens
                    // the book store, but only when isSDCardExist returns true.
                    if (isManager) {
                        popuWindow = new SortPopupwindow(activity);
                        float topTitleHeight = activity.getResources().getDimension(R.dimen.common_top_title_height);
                        popuWindow.showAtLocation(button_bookCity,
                                Gravity.TOP | Gravity.RIGHT, 0,
                                (int) topTitleHeight + 35);
                    } else {
                        boolean blnIssdcard = isSDCardExist();
                        if (blnIssdcard) {//如果有sd卡 就走书城    如果没有则给出提示
                            openBookStore("");
                        } else {
                            ToastUtil.show(activity,
                                    "没有存储卡,请插入存储卡!", 0);
                        }
                    }


                } else if (id == R.id.marqueeTextView_notice) {
                    // The notice to open is found by matching its text to the marquee's current
                    // text. The loop does not stop after a match, so every notice with the same
                    // text is dispatched. Notice types "1", "2", "3" and "5" open book detail,
                    // special topic, a web page and the reward screen.
                    ActivityStatistics.onEvent(activity, "c002", "跑马灯",
                            1);
                    MarqueeTextView marqueeTextView = (MarqueeTextView) view;
                    if (shelfNotifiList != null && shelfNotifiList.size() > 0) {
                        for (int i = 0; i < shelfNotifiList.size(); i++) {
                            ShelfNotification shelfNotification = (ShelfNotification) shelfNotifiList
                                    .get(i);
                            if (shelfNotification != null) {
                                if (!TextUtils.isEmpty(shelfNotification.getNoticeInfo())) {
                                    if (marqueeTextView.getText().toString()
                                            .equals(shelfNotification.getNoticeInfo())) {
                                        // 跳转
                                        String type = shelfNotification.getNoticeType();
                                        if (!TextUtils.isEmpty(type)) {
                                            if (type.equals("1")) {
                                                String strId = shelfNotification.getStrId();
                                                Intent bookDetail = new Intent(
                                                        activity,
                                                        BookDetailActivity.class);
                                                bookDetail.putExtra("bookId",
                                                        strId);
                                                activity.startActivity(bookDetail);
                                                IssActivity.showActivity(activity);
                                            } else if (type.equals("2")) {
                                                String title = shelfNotification.getStrTitle();
                                                String strId = shelfNotification.getStrId();
                                                Intent specialTopic = new Intent(
                                                        activity,
                                                        SpecialTopicActivity.class);
                                                specialTopic.putExtra("id",
                                                        strId);
                                                specialTopic.putExtra("title",
                                                        title);
                                                activity.startActivity(specialTopic);
                                                IssActivity.showActivity(activity);
                                            } else if (type.equals("3")) {
                                                String url = shelfNotification.getUrl();
                                                String title = shelfNotification.getStrTitle();
                                                Intent centerDetail = new Intent(
                                                        activity,
                                                        CenterDetailActivity.class);
                                                centerDetail.putExtra("url",
                                                        url);
                                                centerDetail.putExtra(
                                                        "notiTitle", title);
                                                activity.startActivity(centerDetail);
                                                IssActivity.showActivity(activity);
                                            } else if (type.equals("5")) {
                                                Intent intent = new Intent(
                                                        activity, CmRewardActivity.class);
                                                intent.putExtra("tips",
                                                        shelfNotification.getStrTitle());
                                                intent.putExtra("desc", shelfNotification.getDesc());
                                                intent.putExtra("url",
                                                        shelfNotification.getUrl());
                                                activity.startActivity(intent);
                                                IssActivity.showActivity(activity);
                                            } else if (type.equals("6")) {
                                                // Type "6" needs a stored user id. It opens the web
                                                // page with the device phone number passed in the
                                                // "priMap" extra.
                                                String uId = SettingsUtils.getInstance(activity).getUserId();
                                                if (TextUtils.isEmpty(uId)) {
                                                    ToastUtil.show(activity, "您还没登录，请先登录", Toast.LENGTH_LONG);
                                                    return;
                                                }
                                                Intent centerDetail = new Intent(activity,
                                                        CenterDetailActivity.class);
                                                centerDetail.putExtra("notiTitle",
                                                        shelfNotification.getStrTitle());
                                                centerDetail.putExtra("url",
                                                        shelfNotification.getUrl());
                                                HashMap<String, Object> priMap = new HashMap<String, Object>();
                                                String phoneNum = DeviceUtil.getPhoneNumber(getActivity());
                                                priMap.put("phoneNum", phoneNum);
                                                centerDetail.putExtra("priMap",
                                                        priMap);
                                                activity.startActivity(centerDetail);
                                                IssActivity.showActivity(activity);
                                            } else if (type.equals("7") || type.equals("8")) {
                                                // Types "7" and "8" need a network and a user id.
                                                // Any inline activity view, if it is the last child
                                                // of the root, is removed before the page opens with
                                                // windowType "1".
                                                boolean netConnect = NetUtil.isNetworkAvailable(activity);
                                                if (!netConnect) {
                                                    ToastUtil.show(activity, "网络连接错误，请检查网络..", Toast.LENGTH_LONG);
                                                    return;
                                                }
                                                String userId = SettingsUtils.getInstance(activity).getUserId();

                                                if (TextUtils.isEmpty(userId)) {
                                                    ToastUtil.show(activity, "您还没登录，请先登录", Toast.LENGTH_LONG);
                                                    return;
                                                }

                                                View lastChild = layout_root.getChildAt(layout_root.getChildCount() - 1);
                                                if (lastChild instanceof ShelfActivityView) {
                                                    layout_root.removeView(lastChild);
                                                }
                                                Intent centerDetail = new Intent(activity,
                                                        CenterDetailActivity.class);
                                                centerDetail.putExtra("notiTitle",
                                                        shelfNotification.getStrTitle());
                                                centerDetail.putExtra("windowType", "1");
                                                centerDetail.putExtra("url",
                                                        shelfNotification.getUrl());
                                                HashMap<String, Object> priMap = new HashMap<String, Object>();
                                                String phoneNum = DeviceUtil.getPhoneNumber(getActivity());
                                                priMap.put("phoneNum", phoneNum);
                                                priMap.put("strId", shelfNotification.getStrId());
                                                centerDetail.putExtra("priMap",
                                                        priMap);
                                                activity.startActivity(centerDetail);
                                                IssActivity.showActivity(activity);
                                                ActivityStatistics.onPageShow(activity,
                                                        "c101");
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }

                    // 书架搜索
                } else if (id == R.id.bookshelf_search_icon) {
                    ActivityStatistics.onEvent(activity, "c002", "书架搜索",
                            1);
                    // The tab is captured before the animation starts. The icon is hidden when the
                    // slide-out ends, and the search opens 400 ms later. Tab 0 opens search as (0,
                    // 0), and any other tab as (tab, 1).
                    tempTableHost = getBookStoreTableHost();
                    bookshelf_search_icon.clearAnimation();
                    Animation anim = AnimationUtils.loadAnimation(activity, R.anim.push_right_out);
                    anim.setFillAfter(true);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation arg0) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {

                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            bookshelf_search_icon.setVisibility(View.GONE);
                        }
                    });
                    bookshelf_search_icon.startAnimation(anim);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (tempTableHost == 0) {
                                openBookStoreSearch(0, 0);
                            } else {
                                openBookStoreSearch(tempTableHost, 1);
                            }

                        }
                    }, 400);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * On Honeycomb or later, when a BookView is open, its close animation plays and the shelf
     * reloads when it ends. With sort "1", the visible row view tagged with the current book id is
     * used as the target when one is found, and otherwise the target is null. In all other cases
     * manager mode is closed.
     */
    @Override
    public void onResume() {
        MyCloseBookAnimEndListener closeBookAnimEndListener;
        boolean show = false;
        String sortType = SettingsUtils.getInstance(activity).getString(
                "books_sort",
                "1");


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && BookView.currentView != null) {
            closeBookAnimEndListener = new MyCloseBookAnimEndListener();

            if (sortType.equals("0")) {
                BookView.currentView.closeBookAnim(null,
                        closeBookAnimEndListener);
            } else if (sortType.equals("2")) {
                BookView.currentView.closeBookAnim(null,
                        closeBookAnimEndListener);
            } else if (sortType.equals("1")) {
                int count = listview_shelf.getChildCount();

                for (int i = 0; i < count; i++) {
                    View view = listview_shelf.getChildAt(i);
                    Object obj = view.getTag();
                    if (obj != null) {
                        BookShelfAdapter.BookRowHolder holder = (BookShelfAdapter.BookRowHolder) obj;
                        if (holder.items != null) {

                            for (int j = 0; j < holder.items.length; j++) {
                                BookView bookView = holder.items[j].bookView;
                                Object tag = bookView.getTag();
                                if (BookView.currentBook.bookid.equals(tag)) {
                                    BookView.currentView.closeBookAnim(
                                            holder.items[j].bookView,
                                            closeBookAnimEndListener);
                                    show = true;
                                    break;
                                }

                            }
                            if (show) {
                                break;
                            }

                        }
                    }
                }

                if (!show) {
                    BookView.currentView.closeBookAnim(null,
                            closeBookAnimEndListener);
                }

            }

        } else {

            closeManager();

        }
        // Set on every resume so the tap guard in onClick counts from here.
        timeResume = System.currentTimeMillis();


        super.onResume();

        // Page statistics start here and end in onPause with the same page name.
        ActivityStatistics.onPageStart(activity, "HomeShelfFragment: ");

    }


    @Override
    public void onPause() {

        super.onPause();

        ActivityStatistics.onPageEnd(activity, "HomeShelfFragment: ");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Stopping the timer here means no rotation messages are posted after the fragment is
            // destroyed.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (task != null) {
                task.cancel();
                task = null;
            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        }
    }

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that builds the
     * fragment. The TimerTask, which runs on the Timer's own thread, relies on this to get marquee
     * updates onto the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case PULLREFRESH://下拉刷新
                    listview_shelf.stopRefresh();
                    break;
                // 轮播通知消息
                case CHANGE_SHELF_MESSAGE:
                    // Rotation finds the current text in the list and shows the next non-null
                    // notice after it, wrapping to index 0 after the last one. For [A, B, C]: A
                    // goes to B, and C goes to A. An empty marquee shows the first notice, and a
                    // text that is not in the list leaves the marquee unchanged.
                    if (shelfNotifiList != null && shelfNotifiList.size() >= 2) {
                        String prestr = shelf_message.getText().toString();
                        if (!TextUtils.isEmpty(prestr)) {
                            for (int i = 0; i < shelfNotifiList.size(); i++) {
                                ShelfNotification shelfNotification = (ShelfNotification) shelfNotifiList.get(i);
                                if (shelfNotification != null && !TextUtils.isEmpty(shelfNotification.getNoticeInfo())) {
                                    if (prestr.equals(shelfNotification.getNoticeInfo())) {
                                        if (i == shelfNotifiList.size() - 1) {
                                            ShelfNotification shelfNotification2 = (ShelfNotification) shelfNotifiList.get(0);
                                            if (shelfNotification2 != null) {
                                                shelf_message.setText("" + shelfNotification2.getNoticeInfo());
                                            }
                                        } else if (i < shelfNotifiList.size() - 1) {
                                            ShelfNotification shelfNotification3;
                                            for (int j = i + 1; j < shelfNotifiList.size(); j++) {
                                                shelfNotification3 = (ShelfNotification) shelfNotifiList.get(j);
                                                if (shelfNotification3 != null) {
                                                    shelf_message.setText("" + shelfNotification3.getNoticeInfo());
                                                    break;
                                                }

                                            }

                                        }
                                        break;
                                    }
                                }
                            }
                        } else {
                            ShelfNotification shelfNotification2 = (ShelfNotification) shelfNotifiList.get(0);
                            if (shelfNotification2 != null) {
                                shelf_message.setText("" + shelfNotification2.getNoticeInfo());
                            }

                        }

                    }
                    break;


                default:
                    break;
            }
        }
    };

    @Override
    public void onShow() {
        // Each time the screen is shown, the shelf reloads with flash true, so a server update
        // check follows the load.
        String sortType = SettingsUtils.getInstance(activity).getString(
                "books_sort",
                "1");

        loadData(sortType, true);
        ActivityStatistics.onPageShow(getActivity(), "c001");


    }

    public boolean isOpenManager() {
        return isManager;
    }

    /**
     * 打开广告页
     */
    public void showAdvertOnClick() {
        Intent cd = new Intent(getActivity(), CenterDetailActivity.class);
        cd.putExtra("url", ServerUrls.getAdvertUrl());
        getActivity().startActivity(cd);
    }

    /**
     * 打开管理
     */
    public void openManager() {
        // The right title button becomes the sort entry. The select-all and delete buttons are
        // coloured normally only when the stored shelf has books, and grey otherwise.
        manage(true);
        button_bookCity.setText("排序");

        List bookList = BookCatelogUtil.getShelfBooks(activity);

        if (bookList != null && bookList.size() > 0) {
            button_selectall.setTextColor(Color.WHITE);
            button_delete.setTextColor(getResources().getColor(R.color.app_color_red));
        } else {
            button_selectall.setTextColor(Color.GRAY);
            button_delete.setTextColor(Color.GRAY);
        }
    }

    /**
     * 打开书架管理界面
     */
    private void manage(boolean blnIsmanage) {
        // Redraws the rows under the new mode and shows or hides the bottom bar. The delete label
        // is set to 1 on entry and 0 on exit. slidMenuOpenManager and the long-click path then
        // replace it with their own count.
        isManager = blnIsmanage;
        if (homeShelfAdapter != null) {
            homeShelfAdapter.notifyDataSetChanged();
        }
        linear_shelfBottom.setVisibility(blnIsmanage ? View.VISIBLE
                : View.GONE);

        // 重置选中个数
        if (blnIsmanage) {
            button_delete.setText("删除(" + 1 + ")");
        } else {
            button_delete.setText("删除(" + 0 + ")");
        }

    }

    /**
     * 书架对象：侧滑菜单
     */
    public void slidMenuOpenManager() {
        openManager();

        // Opening from the side menu selects nothing, so the label that openManager set to 1 is
        // reset to 0 here.
        button_delete.setText("删除(" + 0 + ")");

        button_bookCity.setText("排序");
    }

    /**
     * 全选
     */
    public void selectAllBooks() {
        String sortType = SettingsUtils.getInstance(activity).getString(
                "books_sort",
                "1");

        // The list is reloaded and then toggled. If every book is already checked, all are
        // unchecked and the button reads "全选". Otherwise all are checked and it reads "取消全选". The
        // delete count then comes from the adapter, for example 0 after unchecking all.
        List bookList = getShelfData(sortType);
        if (bookList != null && bookList.size() > 0) {
            homeShelfAdapter.setData(bookList);

            boolean blnIsAllChecked = homeShelfAdapter.isAllChecked();
            setSelectAllControlView(blnIsAllChecked);
            homeShelfAdapter.setAllChecked(!blnIsAllChecked);

        }
        int checkCount = homeShelfAdapter.getCheckedCount();
        button_delete.setText("删除" + "(" + checkCount + ")");
    }

    public void bookManageSelectOnClick(BookInfo bookInfo) {
        dynamicOperationCheckBox(bookInfo);
    }

    public void bookOnLongClick(BookInfo bookInfo) {
        // A long press enters manager mode, clears every selection, marks the pressed book, and
        // then lets dynamicOperationCheckBox update the count and labels.
        openManager();
        homeShelfAdapter.setAllChecked(false);
        bookInfo.blnIsChecked = true;
        dynamicOperationCheckBox(bookInfo);
    }

    /**
     * 选中设置>>动态操作判断框
     *
     * @param lightBookInfo
     */
    private void dynamicOperationCheckBox(BookInfo lightBookInfo) {
        // updateCheckState returns whether every book is checked, so its value is inverted for
        // setSelectAllControlView. When all are checked, the button offers to cancel all.
        boolean blnIsAllChecked = homeShelfAdapter.updateCheckState(lightBookInfo);
        //更新选中个是数>>动态显示选中书籍的个数
        int checkCount = homeShelfAdapter.getCheckedCount();
        button_delete.setText("删除(" + checkCount + ")");

        setSelectAllControlView(!blnIsAllChecked);
        homeShelfAdapter.notifyDataSetChanged();
    }

    /**
     * 设置是否被选中
     *
     * @param isAllChecked
     */
    public void setSelectAllControlView(boolean isAllChecked) {
        // true means not everything is selected, so the button offers "全选". false means everything
        // is selected, so it offers "取消全选".
        if (isAllChecked) {
            button_selectall.setText("全选");
        } else {
            button_selectall.setText("取消全选");
            button_selectall.setText("取消全选");
        }
    }

    /**
     * 侧滑关闭管理
     */
    public void closeManager() {
        // Selections are cleared before leaving manager mode, so no checked flags remain when the
        // list is used normally.
        homeShelfAdapter.setAllChecked(false);
        button_bookCity.setText(R.string.book_city);
        manage(false);
    }

    public void freshenListView() {
        String sortType = SettingsUtils.getInstance(activity).getString("books_sort", "1");
        // Reloads without a server update. With the time sort, the list jumps to the top, where
        // the newest book appears.
        loadData(sortType, false);
        if ("1".equals(sortType)) {
            listview_shelf.setSelection(0);
        }
    }

    /**
     * 删除确认对话框
     */
    class DeleteBookDialog extends Dialog {
        /**
         * The constructor assigns the fragment's button_uploadDelete and button_uploadCancle.
         * Confirm deletes the checked books and then dismisses, and cancel only dismisses.
         */
        public DeleteBookDialog(Context context, int theme) {
            super(context, theme);
            this.setContentView(R.layout.dialog_delete_book);
            button_uploadDelete = (Button) findViewById(R.id.button_upload_delete);
            button_uploadCancle = (Button) findViewById(R.id.button_upload_cancle);
            button_uploadDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteBooks();
                    dismiss();
                }
            });
            button_uploadCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

        @Override
        public void dismiss() {
            super.dismiss();
        }

    }

    /**
     * 删除选中的书籍
     */
    final void deleteBooks() {
        // Checked books with non-empty ids are removed from the saved reading record, the book
        // tables and the book records. Their text files are deleted on a separate thread. The
        // success toast appears whenever the adapter list is non-null, and the shelf then reloads
        // with the saved sort.
        List<BookInfo> removeBookList = new ArrayList<>();
        int num = 0;
        List<BookInfo> bookList = homeShelfAdapter.getBookList();
        if (bookList != null) {
            for (BookInfo bookInfo : bookList) {
                if (bookInfo == null) {
                    continue;
                }
                if (TextUtils.isEmpty(bookInfo.bookid)) {
                    continue;
                }
                if (bookInfo.blnIsChecked) {
                    LogUtil.info("准备删除书籍名称:"
                            + bookInfo.bookname);
                    removeBookList.add(bookInfo);
                    SettingsUtils.getInstance(getActivity()).removeBookRecord(
                            bookInfo.bookid);
                }
            }
            BookCatelogUtil.deleteBooks(activity, removeBookList);
            BookCatelogUtil.deleteBookRecords(activity, removeBookList);
            num = 1;
            // File deletion runs off the UI thread, so the shelf can reload at once. The thread
            // reads the finished removal list, which is not changed after this point.
            new Thread() {
                public void run() {
                    for (BookInfo bookInfo : removeBookList) {
                        if (bookInfo == null) {
                            continue;
                        }
                        deleteBookFromLocal(bookInfo.bookid + ".txt");// 本地文件删除
                    }
                }
            }.start();
        } else {
            num = 0;
            ToastUtil.show(activity, "书架书籍不能为空！", Toast.LENGTH_SHORT);
        }
        if (num != 0) {
            ToastUtil.show(activity, "删除书籍成功！", Toast.LENGTH_SHORT);
        }
        //刷新书架
        String sortType = SettingsUtils.getInstance(activity).getString(
                "books_sort",
                "1");
        List bookInfos = getShelfData(sortType);
        homeShelfAdapter.setData(bookInfos);
        homeShelfAdapter.notifyDataSetChanged();


    }

    /**
     * 单一删除文件
     *
     * @param fileName
     */
    final void deleteBookFromLocal(String fileName) {
        // The path is the external storage directory, then "/.ishugui/books/", then the file name.
        // For example, book id "42" maps to "<external>/.ishugui/books/42.txt".
        StringBuffer sb = new StringBuffer();
        sb.append(Environment.getExternalStorageDirectory());
        sb.append("/.ishugui/books/");
        sb.append(fileName);
        String f = sb.toString();
        File file = new File(f);
        FileUtil.delete(file.getAbsolutePath());

    }

    /**
     * 排序popowindow
     */
    class SortPopupwindow extends PopupWindow {
        /**
         * The popup offers time ("1") and name ("2"). Each choice is saved as "books_sort" and the
         * shelf reloads with flash true. There is no option for "0".
         */
        private View vTime, vBookName;
        View view;

        public SortPopupwindow(Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.popuwindow_shelf, null);

            vTime = view.findViewById(R.id.vTime);
            vBookName = view.findViewById(R.id.vBookname);

            vTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsUtils.getInstance(activity).putString("books_sort",
                            "1");
                    // 更新书架视图
                    loadData("1", true);
                    // 关闭窗口
                    SortPopupwindow.this.dismiss();
                }
            });


            vBookName.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingsUtils.getInstance(activity).putString("books_sort",
                            "2");
                    loadData("2", true);
                    SortPopupwindow.this.dismiss();
                }
            });

            setContentView(view);
            setWidth(context.getResources().getDimensionPixelSize(R.dimen.upload_pop_width));
            setHeight(context.getResources().getDimensionPixelSize(R.dimen.sort_pop_height));
            // Focusable, with a non-null transparent background, so the PopupWindow closes on
            // outside touches and the back key.
            setFocusable(true);
            setBackgroundDrawable(activity.getResources().getDrawable(
                    android.R.color.transparent));
            // A tap released above the top of pop_layout closes the popup. The listener always
            // returns true, so the touch goes no further.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int height = view.findViewById(R.id.pop_layout)
                            .getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });
        }
    }

    public void disappearRedDot() {
        // Hides only the menu red dot on this screen. The side menu's own dots are left as they
        // are.
        menu_red_dot.setVisibility(View.GONE);
    }

    /**
     * Runs when a book's close animation ends and reloads the shelf with the saved sort, without a
     * server update.
     */
    private class MyCloseBookAnimEndListener implements
            BookView.CloseBookAnimEndListener {
        @Override
        public void onCloseBookAnimEnd() {
            String sortType = SettingsUtils.getInstance(activity).getString(
                    "books_sort",
                    "1");

            loadData(sortType, false);
        }

    }


}
