/*
 * Hosts the five bookstore tabs in a tab host. Each tab uses the same index in the label, icon and
 * fragment-class arrays, and the label doubles as the tab tag. Child pages are created by the tab
 * host, so this fragment looks them up by tag in holdChildren after every tab change and
 * null-checks each reference before use. Tab changes call the matching page's onShow, and the
 * featured page releases its web view memory whenever another tab is selected. The static
 * timeResume is stamped on resume and read by the category page to ignore clicks that come too
 * soon after it.
 */
package com.tormedex.fragment;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.TabFragmentHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.tormedex.ak405780212.R;
import com.tormedex.utils.ActivityStatistics;
import com.tormedex.utils.LogUtil;
import com.tormedex.pay.mapping.UtilDzpay;
import com.jeremyfeinstein.slidingmenu.lib.MenuDragChecker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 书城页面
 *
 */
public class BookstoreFragment extends BaseFragment implements MenuDragChecker {

    BookstoreFeaturedFragment featuredFragment;
    BookstoreClassifyFragment cassifyFragment;
    BookstoreTopFragment1 topFragment1;
    BookstorePersonalCenterFragment personalCenterFragment;
    BookstoreSearchFragment searchFragment;
    /**
     * Milliseconds of the last onResume here; BookstoreClassifyFragment compares it with the
     * current time to ignore clicks in the first second.
     */
    public static long timeResume = 0;
    /** The search page's long-press hint shows once. */
    public static boolean isBookstoreToastClick = true;
    /**
     * Must stay the same length and order as fragmentArray and txt_Array, since initView indexes
     * all three with one counter.
     */
    private int[] intImageViewArray = new int[]{R.drawable.store_com_bt_featured, R.drawable.store_com_selector_category,
            R.drawable.store_com_selector_bt_top, R.drawable.store_com_selector_person_center,
            R.drawable.store_com_selector_bt_search};
    private Class[] fragmentArray = new Class[]{BookstoreFeaturedFragment.class,
            BookstoreClassifyFragment.class, BookstoreTopFragment1.class, BookstorePersonalCenterFragment.class,
            BookstoreSearchFragment.class};
    /**
     * These labels are also the tab tags used by holdChildren, showChild and menuCanDrugRight, so
     * renaming one means changing the string comparisons too.
     */
    private String[] txt_Array = new String[]{"精选", "分类", "排行", "我的", "搜索"};
    private Intent intent;

    private TabFragmentHost frg_tabHost;

    @Override
    protected void initData() {
    }

    @SuppressLint("NewApi")
    @Override
    protected View initView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.ac_bookstore_main, null);
        frg_tabHost = (TabFragmentHost) v.findViewById(android.R.id.tabhost);
        frg_tabHost.setup(activity, getChildFragmentManager(), android.R.id.tabcontent);

        intent = activity.getIntent();
        // An intent extra set to true opens the fifth tab, at index 4, instead of the first.
        boolean addSearch = intent.getBooleanExtra("setSearchTab", false);
        for (int i = 0; i < txt_Array.length; i++) {
            String txt = txt_Array[i];
            View view = LinearLayout.inflate(getActivity(), R.layout.table_item, null);// 初始化table界面按钮
            // 界面按钮中图片的设置
            ImageView imageView = (ImageView) view.findViewById(R.id.tab_item_image);
            // 界面按钮中文字的设置
            TextView textView = (TextView) view.findViewById(R.id.tab_item_textview);
            textView.setText(txt);
            imageView.setImageResource(intImageViewArray[i]);
            // A width of 0 with weight 1 makes the five tab buttons share the bar width equally.
            view.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            TabHost.TabSpec tab = frg_tabHost.newTabSpec(txt).setIndicator(view);
            frg_tabHost.addTab(tab, fragmentArray[i], null);
        }

        // 设置当前tap的位置
        if (addSearch) {

            frg_tabHost.setCurrentTab(4);

        } else {
            frg_tabHost.setCurrentTab(0);
        }
        UtilDzpay.getDefault(activity).confCheckElseDown(activity, 5000);
        return v;
    }

    @Override
    public boolean menuCanDrugRight() {
        // Only the first tab can block a right drag, and only when its page exists; every other
        // case allows the drag.
        if (frg_tabHost != null && "精选".equals(frg_tabHost.getCurrentTabTag()) && featuredFragment != null) {
            return featuredFragment.menuCanDrugRight();
        }
        return true;
    }

    /**
     * hideKeyboard 隐藏键盘
     */
    private void hideKeyboard(Activity activity, View searchContent) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding uses the given view's window token, so searchContent must be attached to a window
        // for the keyboard to close.
        imm.hideSoftInputFromWindow(searchContent.getWindowToken(), 0);
    }

    /**
     * 隐藏搜索框的软键盘
     */
    public void myFinish(Activity activity, AutoCompleteTextView searchContent) {
        hideKeyboard(activity, searchContent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only to the personal-center page, and only if holdChildren has
        // already found it.
        if (personalCenterFragment != null) {
            personalCenterFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 切换到指定的页面
     *
     * @param tapIndex 0:精选 1:分类 2:排行 3:我的 4:搜索
     * @param keyValue 当前为搜索页面时，表示搜索值
     */
    public void switchTableHost(int tapIndex, String keyValue) {
        // Index 4 is the search tab: after switching to it, a non-empty key is searched there.
        frg_tabHost.setCurrentTab(tapIndex);
        // searchFragment is whatever holdChildren last found, so the search runs only if the
        // search page has already been created.
        if (tapIndex == 4 && searchFragment != null && keyValue != null && !"".equals(keyValue)) {
            searchFragment.searchBook(keyValue);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityStatistics.onPause(activity);
    }

    @Override
    public void onResume() {
        // Stamped before the base onResume so the category page's one-second click guard counts
        // from this moment.
        timeResume = System.currentTimeMillis();
        super.onResume();
        ActivityStatistics.onResume(activity);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onShow() {
        ActivityStatistics.onEvent(getActivity(), "c301");
        // Re-notifies whichever child tab is current, so re-showing the bookstore also refreshes
        // the visible page.
        showChild(frg_tabHost.getCurrentTabTag());
    }

    @SuppressWarnings("deprecation")
    final void showChild(String tag) {
        LogUtil.e("showBookstoreChild(" + tag + ")");

        // Each branch is skipped while its page does not exist yet; for example, a tag equal to
        // the third label calls topFragment1.onShow and then, because the tag is not the first
        // label, frees the featured page's web view.
        if ("精选".equals(tag)) {
            if (featuredFragment != null) {
                featuredFragment.onShow();
            }
        } else if ("排行".equals(tag)) {
            if (topFragment1 != null) {
                topFragment1.onShow();
            }
        } else if ("分类".equals(tag)) {
            if (cassifyFragment != null) {
                cassifyFragment.onShow();
            }
        } else if ("搜索".equals(tag)) {
            if (searchFragment != null) {
                searchFragment.onShow();
            }
        } else if ("我的".equals(tag)) {
            if (personalCenterFragment != null) {
                personalCenterFragment.onShow();
            }
        }
        if (!"精选".equals(tag)) {
            if (featuredFragment != null) {
                featuredFragment.freeWebviewMemory(); // 释放精选Fragment webview占用的内存
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void setListener() {
        frg_tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Refreshes all five page references on each tab change, because the tab host may
                // have created a page for the newly selected tab.
                holdChildren();
            }
        });

        frg_tabHost.setMyTableHostChangedListener(new MyTableHostChangedListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void afterChanged(String currentTabTag, int realIndex) {
                // Returning to the first tab reinitialises its sharing state before showChild
                // notifies it.
                if ("精选".equals(currentTabTag)) {
                    if (featuredFragment != null) {
                        featuredFragment.initShareAfterTabChanged();
                    }
                }
                showChild(currentTabTag);
            }
        });

    }

    /** Takes the tab pages the tab host has made so far (each is tagged with its tab's label). */
    final void holdChildren() {
        // A page the tab host has not yet created is not found, so its field becomes null.
        android.support.v4.app.FragmentManager fm = getChildFragmentManager();
        featuredFragment = (BookstoreFeaturedFragment) fm.findFragmentByTag(txt_Array[0]);
        cassifyFragment = (BookstoreClassifyFragment) fm.findFragmentByTag(txt_Array[1]);
        topFragment1 = (BookstoreTopFragment1) fm.findFragmentByTag(txt_Array[2]);
        personalCenterFragment = (BookstorePersonalCenterFragment) fm.findFragmentByTag(txt_Array[3]);
        searchFragment = (BookstoreSearchFragment) fm.findFragmentByTag(txt_Array[4]);
    }

    public BookstoreSearchFragment getSearchFragment() {
        return searchFragment;
    }

    public int getCurrentTableHost() {
        return frg_tabHost.getCurrentTab();
    }

    public void hintChannelView() {
        if (featuredFragment != null) {
            featuredFragment.hintChannelView();
        }
    }

    /**
     * 通过反射调用ActionBar的setActionBarViewCollapsable
     */
    public static void setActionBarViewCollapsable(ActionBar actionBar,
                                                   boolean collapsable) {
        // Looks the method up by name and boolean parameter at runtime; any missing class or
        // method, or an access or call error, is logged and swallowed, so on platforms without the
        // method the call does nothing.
        Method method;
        try {
            Class<?> clazz = Class.forName("android.app.ActionBar");
            try {
                method = clazz.getMethod("setActionBarViewCollapsable",
                        boolean.class);
                try {
                    method.invoke(actionBar, collapsable);
                } catch (IllegalArgumentException e) {
                    LogUtil.printStackTrace(e);
                } catch (IllegalAccessException e) {
                    LogUtil.printStackTrace(e);
                } catch (InvocationTargetException e) {
                    LogUtil.printStackTrace(e);
                }
            } catch (SecurityException e) {
                LogUtil.printStackTrace(e);
            } catch (NoSuchMethodException e) {
                LogUtil.printStackTrace(e);
            }
        } catch (ClassNotFoundException e) {
            LogUtil.printStackTrace(e);
        }
    }

}
