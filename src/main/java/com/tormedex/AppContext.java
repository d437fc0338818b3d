package com.tormedex;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tormedex.bean.ShelfNotificationBean;
import com.tormedex.fragment.HomeShelfFragment;
import com.tormedex.net.BookInfoRequester;
import com.tormedex.utils.FileUtil;
import com.tormedex.utils.LogUtil;
import com.tormedex.utils.NetUtil;

import java.io.File;

/**
 * The application: global state and the one-time set-up of the image loader.
 */
public class AppContext extends Application {
    public FileUtil fileUtil;
    /** The user's avatar: the crop writes it, the personal centre and the left menu show it. */
    public static String headImagePath;
    public static String iconPath;
    /** A pay message to show once in a dialog instead of a toast. */
    public static String payDialogMessage;
    /** Unpaid-chapter limit for China Mobile; 0 = the default. */
    public static int cmccUnpayLimit;
    public static boolean payMask;
    /** Whether the order screen previews the chapter's text. */
    public static boolean isShowPreContent = true;
    /** The shelf notices fetched this run. */
    public static ShelfNotificationBean shelfNotificationBean;

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set first: onShelfInit and getTempFilePath read it.
        AppGlobal.appContext = this;
        fileUtil = new FileUtil();
        // Both paths name the same file in the app's private files directory.
        headImagePath = iconPath = new File(getFilesDir(), "head_image.jpg").getAbsolutePath();
        // The image loader must be initialised once before any displayImage call.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /** Lets the screen's content run under a translucent status bar. */
    public static void setupWindow(Activity activity, Window window) {
        // FLAG_TRANSLUCENT_STATUS exists from KitKat (API 19) on; on older systems the window is
        // left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Once the shelf is up, fetches the shelf notices ("119") once a run and hands them to the shelf,
     * which shows the marquee and the notice pop-ups.
     */
    public static void onShelfInit() {
        // The bean stays null until a fetch succeeds, so a failed or empty fetch is tried again on
        // the next call. Offline, no request is made.
        if (shelfNotificationBean != null || !NetUtil.isNetworkAvailable(AppGlobal.appContext)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ShelfNotificationBean bean = BookInfoRequester.getInstance(AppGlobal.appContext).getShelfNotification();
                    // A bean without a list counts as a failure and is not kept.
                    if (bean == null || bean.getShelfNotificationList() == null) {
                        return;
                    }
                    shelfNotificationBean = bean;
                    // The fragment's views may be touched only on the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The shelf may be gone or detached by the time the result arrives.
                            // The notices are kept in shelfNotificationBean either way.
                            if (HomeShelfFragment.mInstance != null && HomeShelfFragment.mInstance.isAdded()) {
                                HomeShelfFragment.mInstance.initNotiAndActivityData(bean.getShelfNotificationList(), true);
                            }
                        }
                    });
                } catch (Exception e) {
                    // An error is only logged and leaves shelfNotificationBean null, so a later
                    // call retries.
                    LogUtil.exception(e);
                }
            }
        }).start();
    }

    /** A scratch file the pay SDK writes to (the register screen's captcha image). */
    public static String getTempFilePath() {
        return new File(AppGlobal.appContext.getCacheDir(), "temp_image").getAbsolutePath();
    }
}
