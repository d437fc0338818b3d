/*
 * Base home-screen activity built on a sliding menu, with HomeSlidMenuFragment as the left menu
 * and BookstoreFragment as the right secondary menu. Like AbsLoadActivity it creates a loading
 * dialog and binds PerpareDataService in onCreate, unbinding in onDestroy. Dialog and toast
 * requests are posted to the UI thread. A chapter stored with toLoadChapter is what
 * doDissMissDialog detaches from the service's listeners, and getSkinContext resolves which
 * context supplies skin resources.
 */
package com.tormedex;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.tormedex.activity.reader.ReaderUtils;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.dialog.LoadingDialog;
import com.tormedex.fragment.BookstoreFragment;
import com.tormedex.fragment.HomeSlidMenuFragment;
import com.tormedex.utils.BookCatelogUtil;
import com.tormedex.utils.LogUtil;
import com.tormedex.net.NetLogUtils;
import com.tormedex.service.PerpareDataService;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class MainSlideActivity extends SlidingFragmentActivity {

    private SlidingMenu slidingMenu;
    public HomeSlidMenuFragment leftHomeFrag;
    public BookstoreFragment rightHomeFrag;

    public Context skinContext;
    private CatelogInfo toLoadChapter;
    public PerpareDataService mService;
    LoadingDialog dialogLoading;

    private ServiceConnection mConnection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //left Slide Menu-------------------------------------------
        setBehindContentView(R.layout.fr_slide_menu_left_frame);
        leftHomeFrag = new HomeSlidMenuFragment();
        // The fragment replaces whatever is in menu_frame, so recreating the activity does not
        // stack a second menu fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, leftHomeFrag).commit();
        slidingMenu = getSlidingMenu();
        slidingMenu.setShadowWidthRes(R.dimen.dimen_home_slide_menu_shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shelf_shape_home_slide_menu_shadow);
        slidingMenu.setBehindOffsetRes(R.dimen.dimen_slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);
        // Above the content the menu can be dragged open only from the margin, while behind it the
        // whole screen accepts drags.
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        slidingMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_FULLSCREEN);

        //right Slide Menu------------------------------------------
        slidingMenu.setSecondaryMenu(R.layout.fr_slide_menu_right_frame);
        rightHomeFrag = new BookstoreFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fr_slid_menu_right_frame, rightHomeFrag).commit();
        slidingMenu.setSecondaryShadowDrawable(R.drawable.shelf_shape_home_slide_right_menu_shadow);
        // The display width in pixels is passed as the right menu's behind width.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        slidingMenu.setRightBehindWidthRes(metrics.widthPixels);

        // The application context is the default skin source, the same one getSkinContext falls
        // back to.
        skinContext = getApplicationContext();

        slidingMenu.setOnClosedListener(new SlidingMenuClosedListener(this));

        dialogLoading = new LoadingDialog(this);
        dialogLoading.setOnCancelListener(new MainLoadingCancelListener(this));

        mConnection = new MainServiceConnection(this);
        bindService(new Intent(this, PerpareDataService.class), mConnection, BIND_AUTO_CREATE);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    public HomeSlidMenuFragment getLeftHomeFrag() {
        return leftHomeFrag;
    }

    @Override
    public void onResume() {
        NetLogUtils.log("==> " + getClass().getSimpleName());
        super.onResume();
        // Re-sends the current page to the show-page listener on every resume, but only when a
        // page index is set (0 or more) and a listener exists.
        if (slidingMenu != null) {
            int currentItem = slidingMenu.getCurrentItem();
            if (currentItem >= 0) {
                if (slidingMenu.getOnShowPageListener() != null) {
                    slidingMenu.getOnShowPageListener().onShowPageOrCloasePage(currentItem);
                }
            }
        }

        // Posted after the listener call, so it runs on a later pass of the UI thread.
        runOnUiThread(new RefreshOnResumeRunnable(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        NetLogUtils.log(" <--" + getClass().getSimpleName());
    }

    public String getCurrentThemePackageName() {
        return "com.tormedex.ak405780212.green";
    }

    /**
     * 判断系统中是否存在皮肤包
     */
    public boolean isSkinInstalled(String pkgName) {
        // Scans every installed package and stops at the first exact name match; flags 0 request
        // no extra package details.
        List<PackageInfo> pinfo = getPackageManager().getInstalledPackages(0);
        boolean isInstalled = false;
        for (int i = 0; i < pinfo.size(); i++) {
            PackageInfo pi = pinfo.get(i);
            if (pkgName.equals(pi.packageName)) {
                isInstalled = true;
                break;
            }
        }
        return isInstalled;
    }

    /**
     * 取得插件的上下文
     */
    public Context getSkinContext(String pkgName) {
        // 取得指定skin包的上下文
        Context context = null;
        // theme0 selects this app's own resources; any other name tries to load that package's
        // context and falls back to the application context when it is not installed, so a missing
        // skin looks like the built-in one.
        if (pkgName.equals("theme0")) {

            // 使用宿主应用内置资源
            context = getApplicationContext();
        } else {
            // 判断插件是否存在
            try {
                context = createPackageContext(pkgName,
                        Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                context = getApplicationContext();
            }
        }
        return context;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void setTableHost(int tabName) {
        // Passes an empty string as the second argument to switchTableHost.
        rightHomeFrag.switchTableHost(tabName, "");
    }

    /**
     * Same checks as AbsLoadActivity.intoReader, but the reader always opens at offset 0.
     */
    public void intoReader(CatelogInfo info) {
        if (info == null) {
            ToastMsg(getResources().getString(R.string.preload_load_fail));
            return;
        }
        if (BookCatelogUtil.getBookInfo(getApplicationContext(), info.bookid) == null) {
            ToastMsg(getResources().getString(R.string.preload_load_fail));
            return;
        }
        if (TextUtils.isEmpty(info.path)) {
            ToastMsg(getResources().getString(R.string.preload_loading));
            return;
        } else {
            ReaderUtils.openBook(this, info, 0L);
        }
    }

    public void toLoadChapter(CatelogInfo info) {
        this.toLoadChapter = info;
    }

    /**
     * Clears the service's listener list stored under this chapter's key. There is no exception
     * handling here, so mService must be bound whenever toLoadChapter is set; a missing key or an
     * empty list leaves nothing to clear.
     */
    public void doDissMissDialog() {
        if (toLoadChapter != null) {
            ArrayList ls = (ArrayList) mService.getChapterListeners().get(toLoadChapter.getKey());
            if (ls != null && ls.size() > 0) {
                ls.clear();
            }
        }
    }

    public void dissMissDialog() {
        runOnUiThread(new DismissSlideDialogRunnable(this));
    }

    public void showDialog() {
        runOnUiThread(new ShowEmptyDialogRunnable(this));
    }

    /**
     * Posting keeps the toast on the UI thread even when called from a worker thread; empty text
     * shows nothing.
     */
    public void ToastMsg(final String text) {
        if (!TextUtils.isEmpty(text)) {
            runOnUiThread(new ShowToastRunnable(this, text));
        }
    }


    public int getTableHost() {
        return rightHomeFrag.getCurrentTableHost();
    }

    /**
     * Type 2 opens the right menu, type 3 calls showSecondaryMenu(false), and any other value
     * falls back to the base toggle.
     */
    public void toggle(int type) {
        if (type == 2) {
            slidingMenu.showSecondaryMenu();
        } else if (type == 3) {
            slidingMenu.showSecondaryMenu(false);
        } else {
            super.toggle();
        }
    }

    /**
     * 关闭slidingMenu
     */
    protected void closeSlidingMenu() {
        // Toggles only when a menu is showing, so this never opens one.
        if (slidingMenu.isMenuShowing()) {
            this.toggle();
        }
    }

    /**
     * 判断右滑是否可激活右侧滑动菜单
     */
    @Override
    public boolean menuCanDrugRight() {
        // Defaults to true. Only when the right menu shows does rightHomeFrag decide; otherwise
        // the current tab is only logged.
        boolean canDrug = true;
        if (slidingMenu != null && slidingMenu.isSecondaryMenuShowing()) {
            canDrug = rightHomeFrag.menuCanDrugRight();
        } else {
            LogUtil.debug("getTableHost:" + getTableHost());
        }
        return canDrug;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field means later code that checks it sees no dialog.
        dialogLoading = null;
        if (mConnection != null) {
            unbindService(mConnection);
        }
    }

    public void onFinishService() {

    }
}
