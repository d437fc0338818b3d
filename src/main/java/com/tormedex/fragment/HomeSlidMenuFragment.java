/*
 * Builds the slide-out left menu of the main screen and routes each menu tap to a screen, a shelf
 * action, a reader-mode switch or the exit dialog. Night mode is drawn as a tinted, untouchable
 * view added to the host window; `mIsAddedView`, `mWindowManager` and `mNightView` track it so at
 * most one overlay is attached, and `onResume` re-syncs it with the global night flag. Red dots on
 * sign-in, lucky draw and activity items are cleared when opened, and the day is stored so later
 * resumes keep them hidden. `onAttach` must set `activity` before any handler or lifecycle method
 * here runs.
 */
package com.tormedex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormedex.AppContext;
import com.tormedex.AppGlobal;
import com.tormedex.activity.CenterActivity;
import com.tormedex.activity.CenterDetailActivity;
import com.tormedex.activity.HelpActivity;
import com.tormedex.activity.MainActivity;
import com.tormedex.activity.MyBookActivity;
import com.tormedex.activity.SetActivity;
import com.tormedex.activity.SpecialOfferBookActivity;
import com.tormedex.activity.UpLoadActivity;
import com.tormedex.ak405780212.R;
import com.tormedex.dialog.ExitDialog;
import com.tormedex.utils.ActivityStatistics;
import com.tormedex.utils.DeviceUtil;
import com.tormedex.utils.SettingsUtils;
import com.tormedex.net.ServerUrls;
import com.tormedex.view.CircleImageView;
import com.tormedex.view.ComLeftMenuItemViewHorizontalWithLine;
import com.tormedex.view.ComLeftMenuItemViewVertical;
import com.iss.app.IssActivity;
import com.iss.view.common.ToastUtil;

import java.io.File;
import java.util.HashMap;

/**
 * slid 主界面的 侧滑菜单
 */
public class HomeSlidMenuFragment extends BaseFragment {

    /**
     * Set to this fragment in `initData`, so it holds whichever menu instance last ran `initData`.
     */
    public static HomeSlidMenuFragment instance;
    /**
     * Assigned in `onAttach` by casting the host, so a host that is not a `MainActivity` throws
     * `ClassCastException` there; it supplies the window manager, the shelf fragment and menu
     * toggling.
     */
    MainActivity activity;
    TextView texview_user_id;
    private View viewRoot;
    private CircleImageView imageView_icon_menu_left;
    private ComLeftMenuItemViewVertical relative_sign;
    private ComLeftMenuItemViewVertical relative_luck_draw;
    private ComLeftMenuItemViewHorizontalWithLine relative_manager;
    private LinearLayout relative_set;
    private ComLeftMenuItemViewHorizontalWithLine relative_help;
    private ComLeftMenuItemViewHorizontalWithLine relative_mybook;
    private LinearLayout relative_reader_mode;
    private ComLeftMenuItemViewHorizontalWithLine relative_upload;
    private ComLeftMenuItemViewHorizontalWithLine relative_activity;
    private ComLeftMenuItemViewHorizontalWithLine relative_exit;
    private ComLeftMenuItemViewHorizontalWithLine relative_today_free;
    private ImageView imageview_reader_mode;
    private TextView textview_reader_mode;
    private Button btn_person_center;
    private LinearLayout linearlayout_left_menu_head;
    /**
     * 背景是否添加
     */
    private boolean mIsAddedView;
    /**
     * Both are non-null only while the night overlay is attached; `changeToDay` nulls them so the
     * next `changeToNight` builds a fresh view and fetches the window manager again.
     */
    private WindowManager mWindowManager = null;
    private View mNightView = null;
    private WindowManager.LayoutParams mNightViewParam;
    private boolean isExsistUpdate;

    /**
     * Does nothing unless an overlay is attached, so repeated calls (from `onResume` and then
     * `onDestroy`) are harmless; `removeViewImmediate` detaches the view before returning.
     */
    private void changeToDay() {
        if (mIsAddedView && null != mNightView) {
            mWindowManager.removeViewImmediate(mNightView);
            mWindowManager = null;
            mNightView = null;
            mIsAddedView = false;
        }
    }

    /**
     * Adds a full-window tinted view on top of the host window; not focusable and not touchable,
     * so touches and key input still reach the menu and content beneath it. The flag guard stops
     * repeated resumes from stacking overlays.
     */
    private void changeToNight() {
        if (!mIsAddedView) {
            mNightViewParam = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSPARENT);
            // The translucent status and navigation flags are read by reflection through
            // `DeviceUtil` rather than referenced directly.
            Integer flag_translucent_status = (Integer) DeviceUtil.getStaticField(WindowManager.LayoutParams.class, "FLAG_TRANSLUCENT_STATUS");
            Integer flag_translucent_navigation = (Integer) DeviceUtil.getStaticField(WindowManager.LayoutParams.class, "FLAG_TRANSLUCENT_NAVIGATION");
            try {
                // If either lookup gives null, unboxing throws `NullPointerException`; the catch
                // then leaves the flags passed to the constructor in place.
                mNightViewParam.flags = flag_translucent_status | flag_translucent_navigation | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            } catch (Exception e) {
                e.printStackTrace();
            }
            mNightViewParam.gravity = Gravity.TOP;

            mWindowManager = activity.getWindowManager();

            mNightView = new View(activity);
            mNightView.setBackgroundResource(R.color.night_float_color);
            mWindowManager.addView(mNightView, mNightViewParam);
            mIsAddedView = true;
        }
    }

    /**
     * The argument is the current mode, not the target: false switches to night (stores reader
     * mode 1, adds the overlay), true switches to day (stores 0, removes it). The icon and label
     * then show the mode the next tap would switch to, matching `initView` and `onResume`.
     */
    final void changeViewMode(boolean aIsNightMode) {
        if (!aIsNightMode) {
            imageview_reader_mode.setBackgroundResource(R.drawable.ab_shelf_leftmenu_readmode_day);
            textview_reader_mode.setText("白天");
            SettingsUtils.getInstance(activity).setReaderMode(1);
            changeToNight();
        } else {
            imageview_reader_mode.setBackgroundResource(R.drawable.ab_shelf_leftmenu_readmode_night);
            textview_reader_mode.setText("夜间");
            SettingsUtils.getInstance(activity).setReaderMode(0);
            changeToDay();
        }
    }

    @Override
    protected void initData() {
        // Publishes this fragment through the static `instance` field.
        instance = this;
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        // The inflated tree is kept across calls, so a second `initView` rebinds the same views
        // instead of inflating a new menu.
        if (viewRoot == null) {
            viewRoot = inflater.inflate(R.layout.menu_left_list1, null);
        }
        linearlayout_left_menu_head = (LinearLayout) viewRoot.findViewById(R.id.linearlayout_left_menu_head);
        imageView_icon_menu_left = (CircleImageView) viewRoot.findViewById(R.id.imageView_icon_menu_left);
        relative_sign = (ComLeftMenuItemViewVertical) viewRoot.findViewById(R.id.relative_sign);
        relative_luck_draw = (ComLeftMenuItemViewVertical) viewRoot.findViewById(R.id.relative_luck_draw);
        relative_manager = (ComLeftMenuItemViewHorizontalWithLine) viewRoot.findViewById(R.id.relative_manager);
        relative_upload = (ComLeftMenuItemViewHorizontalWithLine) viewRoot.findViewById(R.id.relative_upload);
        relative_set = (LinearLayout) viewRoot.findViewById(R.id.relative_set);
        relative_help = (ComLeftMenuItemViewHorizontalWithLine) viewRoot.findViewById(R.id.relative_help);
        relative_mybook = (ComLeftMenuItemViewHorizontalWithLine) viewRoot.findViewById(R.id.relative_mybook);
        relative_activity = (ComLeftMenuItemViewHorizontalWithLine) viewRoot.findViewById(R.id.relative_activity);
        relative_exit = (ComLeftMenuItemViewHorizontalWithLine) viewRoot.findViewById(R.id.relative_exit);
        relative_today_free = (ComLeftMenuItemViewHorizontalWithLine) viewRoot.findViewById(R.id.relative_today_free);
        relative_reader_mode = (LinearLayout) viewRoot.findViewById(R.id.relative_reader_mode);
        texview_user_id = (TextView) viewRoot.findViewById(R.id.texview_user_id);
        btn_person_center = (Button) viewRoot.findViewById(R.id.btn_person_center);

        imageview_reader_mode = (ImageView) viewRoot.findViewById(R.id.imageview_reader_mode);
        textview_reader_mode = (TextView) viewRoot.findViewById(R.id.textview_reader_mode);

        // Labels name the opposite mode: in day mode the button reads 夜间, in night mode 白天.
        if (!AppGlobal.isNightMode()) {
            imageview_reader_mode.setBackgroundResource(R.drawable.ab_shelf_leftmenu_readmode_night);
            textview_reader_mode.setText("夜间");
        } else {
            imageview_reader_mode.setBackgroundResource(R.drawable.ab_shelf_leftmenu_readmode_day);
            textview_reader_mode.setText("白天");
        }
        // From API 19 the status bar can be translucent, so the header is padded down by the
        // status bar height to keep it clear of the bar.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            int statusBarHeight = DeviceUtil.getStatusBarHeight(getActivity());
            linearlayout_left_menu_head.setPadding(0, statusBarHeight, 0, 0);
        }
        return viewRoot;
    }

    /**
     * 打开和关闭书架的管理
     */
    public void mgrClick() {
        // Flips the shelf manager mode: if the shelf is already managing, this closes it;
        // otherwise it opens it.
        toManageShelf(!activity.getShelfFragment().isOpenManager());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MainActivity) activity;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the statistics page started in `onResume`; the two calls share the page name.
        ActivityStatistics.onPageEnd(activity, "HomeSlidMenuFragment");
    }

    @Override
    public void onDestroy() {
        // The overlay goes with the window; onResume adds it again while night mode is on.
        changeToDay();
        super.onDestroy();
    }

    @Override
    public void onResume() {

        // Re-applies the overlay on every resume because `onDestroy` removes it and the mode may
        // have changed while the menu was hidden.
        if (!AppGlobal.isNightMode()) {
            changeToDay();
        } else {
            changeToNight();
        }
        super.onResume();
        initIcon();
        updateUserMessage();

        ActivityStatistics.onPageStart(activity, "HomeSlidMenuFragment");

        // Refreshes the mode button in case night mode was switched elsewhere.
        if (!AppGlobal.isNightMode()) {
            imageview_reader_mode.setBackgroundResource(R.drawable.ab_shelf_leftmenu_readmode_night);
            textview_reader_mode.setText("夜间");
        } else {
            imageview_reader_mode.setBackgroundResource(R.drawable.ab_shelf_leftmenu_readmode_day);
            textview_reader_mode.setText("白天");
        }

        SettingsUtils settings = SettingsUtils.getInstance(getActivity());
        //初始化签到，抽奖红点
        if (settings.isMarkedToday("user.today.sign")) {
            setSignRedDot(false);
            disappearMenuRedDot();
        }
        if (settings.isMarkedToday("user.today.luck.draw")) {
            setLuckDrawRedDot(false);
            disappearMenuRedDot();
        }
    }

    @Override
    public void onShow() {
        ActivityStatistics.onPageShow(getActivity(), "c201");
    }

    /**
     * Used by the activity-centre branch; other code can also call it to show the dot.
     */
    public void setActivityRedDot(boolean isShow) {
        relative_activity.setRedDotVisibility(isShow);
    }

    @Override
    protected void setListener() {
        //监听器
        relative_mybook.setOnMyClickListener(new MyClickListener());
        relative_upload.setOnMyClickListener(new MyClickListener());
        relative_manager.setOnMyClickListener(new MyClickListener());
        relative_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the menu before opening settings.
                toggle();
                Intent intent = new Intent(activity, SetActivity.class);
                startActivity(intent);
                IssActivity.showActivity(activity);
                ActivityStatistics.onEvent(getActivity(), "c201", "系统设置", 1);
            }
        });
        relative_sign.setOnMyClickListener(new MyClickListener());
        relative_luck_draw.setOnMyClickListener(new MyClickListener());
        relative_today_free.setOnMyClickListener(new MyClickListener());
        relative_help.setOnMyClickListener(new MyClickListener());
        relative_activity.setOnMyClickListener(new MyClickListener());
        relative_exit.setOnMyClickListener(new MyClickListener());
        relative_reader_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The button is disabled for 800 ms so a quick double tap cannot add and remove
                // the overlay in one go.
                v.setEnabled(false);//不可被点击
                if (!AppGlobal.isNightMode()) {
                    //切换到夜间
                    changeViewMode(false);
                } else {
                    //切换到白天
                    changeViewMode(true);
                }
                // Closes the menu after switching so the new mode is seen on the main screen.
                HomeSlidMenuFragment.this.toggle();
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);//可被点击
                    }
                }, 800);
            }
        });
        imageView_icon_menu_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The avatar and the person-centre button open the same screen; only the
                // statistics label differs.
                Intent intent = new Intent(getActivity(), CenterActivity.class);
                startActivity(intent);
                IssActivity.showActivity(getActivity());
                ActivityStatistics.onEvent(getActivity(), "c201", "头像", 1);

            }
        });
        btn_person_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转个人页
                Intent intent = new Intent(getActivity(), CenterActivity.class);
                startActivity(intent);
                IssActivity.showActivity(getActivity());
                ActivityStatistics.onEvent(getActivity(), "c201", "个人中心", 1);
            }
        });
    }

    public void setLuckDrawRedDot(boolean isShow) {
        relative_luck_draw.setRedDotVisibility(isShow);
    }

    public void setSignRedDot(boolean isShow) {
        relative_sign.setRedDotVisibility(isShow);
    }

    /**
     * 根据用户是否登录来显示
     */
    public void updateUserMessage() {
        // An empty stored user id means logged out.
        if (TextUtils.isEmpty(SettingsUtils.getInstance(activity).getUserId())) {
            texview_user_id.setText("未登录");
        } else {
            btn_person_center.setText("个人中心");
            // Shows the id with a K prefix; for id 1024 the text is 用户：K1024.
            String text = "用户：K" + SettingsUtils.getInstance(activity).getUserId();
            texview_user_id.setText(text);
            texview_user_id.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 500);
        }
    }

    private void initIcon() {
        // A saved avatar file wins; if it cannot be decoded the current image is left unchanged.
        File fileIcon = new File(AppContext.iconPath);
        if (fileIcon.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(AppContext.iconPath);
            if (bitmap != null) {
                imageView_icon_menu_left.setImageBitmap(bitmap);
            }
        } else {
            String userId = SettingsUtils.getInstance(activity).getUserId().trim();
            if (!"".equals(userId)) {
                // Without a saved file the default avatar is picked by id parity: id 1024 gives 0
                // and `icon_1`, id 1025 gives 1 and `icon_2`. A negative odd id gives -1, hits
                // `default` and leaves the image unchanged.
                switch (Integer.parseInt(userId) % 2) {
                    case 0:
                        imageView_icon_menu_left.setImageResource(R.drawable.icon_1);
                        break;
                    case 1:
                        imageView_icon_menu_left.setImageResource(R.drawable.icon_2);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * @param open true 开启管理模式
     */
    final void toManageShelf(boolean open) {
        // Tells the host's shelf fragment to enter or leave manager mode; true opens it, false
        // closes it.
        HomeShelfFragment shelfFragment = activity.getShelfFragment();
        if (open) {
            shelfFragment.slidMenuOpenManager();
        } else {
            shelfFragment.closeManager();
        }
    }

    private void toggle() {
        activity.toggle();
    }

    /**
     * 活动、签到、抽奖都没有红点时，隐藏菜单红点
     */
    private void disappearMenuRedDot() {
        // The menu-level dot on the host is hidden only when all three item dots are off; any item
        // still showing one keeps it.
        if (!relative_activity.getRedDotVisibility() && !relative_sign.getRedDotVisibility() && !relative_luck_draw.getRedDotVisibility()) {
            activity.disappearRedDot();
        }
    }


    /**
     * Menu item views report taps as the tapped view's id, so one handler can serve them all.
     */
    public interface OnMyClickListener {
        void onClick(int viewId);
    }

    /**
     * One shared handler: each branch either builds an intent or acts directly, and a built intent
     * is started once at the end.
     */
    private class MyClickListener implements OnMyClickListener {

        @Override
        public void onClick(int viewId) {
            Intent intent = null;
            if (viewId == R.id.relative_sign) {
                ActivityStatistics.onEvent(getActivity(), "c202", "签到", 1);

                // Sign-in and lucky draw need a logged-in user; otherwise a toast is shown and the
                // method returns before any statistics transition or red-dot change.
                if (TextUtils.isEmpty(SettingsUtils.getInstance(activity).getUserId())) {
                    ToastUtil.show(activity, "您还没登录，请先登录", Toast.LENGTH_LONG);
                    return;
                }
                intent = new Intent(getActivity(), CenterDetailActivity.class);
                intent.putExtra("url", ServerUrls.getSignUrl());
                intent.putExtra("notiTitle", "签到");
                // The device phone number is sent to the web page in a map under `priMap`.
                HashMap<String, String> priMap = new HashMap<>();
                String phoneNumber = DeviceUtil.getPhoneNumber(getActivity());
                priMap.put("phoneNum", phoneNumber);
                intent.putExtra("priMap", priMap);

                // The dot is cleared and today is recorded as soon as the page is opened, before
                // it is seen, so `onResume` keeps the dot hidden for the rest of the day.
                setSignRedDot(false);
                SettingsUtils.getInstance(getActivity()).markToday("user.today.sign");
                disappearMenuRedDot();

            } else if (viewId == R.id.relative_luck_draw) {
                ActivityStatistics.onEvent(getActivity(), "c202", "抽奖", 1);

                if (TextUtils.isEmpty(SettingsUtils.getInstance(activity).getUserId())) {
                    ToastUtil.show(activity, "您还没登录，请先登录", Toast.LENGTH_LONG);
                    return;
                }
                intent = new Intent(getActivity(), CenterDetailActivity.class);
                intent.putExtra("url", ServerUrls.getLuckDrawUrl());
                intent.putExtra("notiTitle", "抽奖");
                HashMap<String, String> priMap = new HashMap<>();
                String phoneNumber = DeviceUtil.getPhoneNumber(getActivity());
                priMap.put("phoneNum", phoneNumber);
                intent.putExtra("priMap", priMap);

                setLuckDrawRedDot(false);
                SettingsUtils.getInstance(getActivity()).markToday("user.today.luck.draw");
                disappearMenuRedDot();

            } else if (viewId == R.id.relative_manager) {
                ActivityStatistics.onEvent(getActivity(), "c202", "管理书架", 1);

                // No intent is built here; manager mode is flipped and then the menu is closed so
                // the shelf is visible.
                mgrClick();
                toggle(); // 关闭slid 自定义菜单栏
            } else if (viewId == R.id.relative_today_free) {
                ActivityStatistics.onEvent(getActivity(), "c202", "今日免费", 1);
                intent = new Intent(activity, SpecialOfferBookActivity.class);
            } else if (viewId == R.id.relative_upload) {
                // Upload and my-books open their screens without a statistics event.
                intent = new Intent(activity, UpLoadActivity.class);
            } else if (viewId == R.id.relative_mybook) {
                intent = new Intent(activity, MyBookActivity.class);
            } else if (viewId == R.id.relative_help) {
                //新手指导
                ActivityStatistics.onEvent(getActivity(), "c202", "新手帮助", 1);
                intent = new Intent(activity, HelpActivity.class);
                // Leaves shelf manager mode before opening help.
                toManageShelf(false);
            } else if (viewId == R.id.relative_activity) {
                ActivityStatistics.onEvent(getActivity(), "c202", "活动中心", 1);

                //活动中心
                intent = new Intent(activity, CenterActivity.class);
                toManageShelf(false);
                setActivityRedDot(false);
                // Opening the activity centre clears its dot and may hide the menu-level dot.
                disappearMenuRedDot();
            } else if (viewId == R.id.relative_exit) {
                // Exit builds no intent; it only shows the exit confirmation dialog.
                ActivityStatistics.onEvent(getActivity(), "c202", "退出", 1);
                // 退出程序
                new ExitDialog(activity).show();
            }
            if (intent != null) {
                startActivity(intent);
            }
            // Runs for every branch that reaches the end, including manager and exit, which start
            // no activity; only the login-gate returns skip it.
            IssActivity.showActivity(activity);

        }
    }
}
