/*
 * Shows a reader's personal center: a header with login state, user id, grade, number, balance,
 * read-time progress and avatar, and a menu whose rows open recharge, record, settings, dialer,
 * help, web pages and a book list. initView binds the views and hides recharge-related rows from
 * stored settings, and setListener wires the rows to one MyClickListener. onResume and onShow
 * redraw the header from SettingsUtils through initLayout. Login and refresh results from
 * AccountManager go through setUserInfo, which saves balance and user id, and then initSumRemain
 * redraws the balance. Avatar picking returns with request code 160 or 161 and goes through
 * cropRawPhoto, which starts a crop screen with code 162; that result reloads the avatar from
 * AppContext.headImagePath.
 */
package com.tormedex.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tormedex.AppContext;
import com.tormedex.activity.CenterDetailActivity;
import com.tormedex.activity.HelpActivity;
import com.tormedex.activity.MyBookActivity;
import com.tormedex.activity.PayRecordActivity;
import com.tormedex.activity.RechargeRecordActivity;
import com.tormedex.activity.SetActivity;
import com.tormedex.activity.reader.ReaderUtils;
import com.tormedex.ak405780212.R;
import com.tormedex.crop.CropImageActivity;
import com.tormedex.dialog.HeadImageDialog;
import com.tormedex.utils.ActivityStatistics;
import com.tormedex.utils.AccountManager;
import com.tormedex.utils.LogUtil;
import com.tormedex.utils.DeviceUtil;
import com.tormedex.utils.StorageUtil;
import com.tormedex.utils.ImageUtils;
import com.tormedex.utils.SettingsUtils;
import com.tormedex.net.ServerUrls;
import com.tormedex.pay.Observer;
import com.tormedex.pay.mapping.UtilDzpay;
import com.tormedex.recharge.ui.RechargeListActivity;
import com.tormedex.view.CircleImageView;
import com.tormedex.view.ComLeftMenuItemViewHorizontalWithLine;
import com.dzpay.recharge.bean.RechargeMsgResult;
import com.iss.app.IssActivity;
import com.iss.view.common.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * 个人中心
 */
public class BookstorePersonalCenterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Name of the photo file that request code 161 reads from the root of external storage.
     */
    private static final String IMAGE_FILE_NAME = "temp_head_image.jpg";
    private static int output_X = 480;
    private static int output_Y = 480;
    /** 充值 */
    private ComLeftMenuItemViewHorizontalWithLine person_center_recharge;
    /** 充值记录 */
    private ComLeftMenuItemViewHorizontalWithLine person_center_recharge_record;
    /** 消费记录 */
    private ComLeftMenuItemViewHorizontalWithLine person_center_consumption_records;
    /** 系统设置 */
    private ComLeftMenuItemViewHorizontalWithLine person_center_setting;
    /** 联系客服 */
    private ComLeftMenuItemViewHorizontalWithLine person_center_call;
    /** 帮助中心 */
    private ComLeftMenuItemViewHorizontalWithLine person_center_help; // 帮助中心
    /** 每天签到 */
    private ComLeftMenuItemViewHorizontalWithLine person_center_sign;
    /** 奖品中心 */
    private ComLeftMenuItemViewHorizontalWithLine person_center_prize_center;
    /** 每天抽奖 */
    private ComLeftMenuItemViewHorizontalWithLine person_center_luck_draw;
    /** 我的收藏 */
    private ComLeftMenuItemViewHorizontalWithLine person_center_mybook;
    private View rootView;
    private CircleImageView iv_icon;

    private LinearLayout linearlayout_user_grade;

    private TextView tv_login_status;
    private TextView tv_login_tips;

    /** 用户登录，显示用户id信息 */
    TextView textview_person_center_user_id;
    private TextView person_center_top_user_grade_textview;
    private TextView person_center_top_user_no_textview;

    private Button button_person_center_login;

    private Button button_right;

    private TextView textview_sum_remain;

    ImageView imageview_person_center_refresh;

    private MyClickListener myClickListener;

    /** 图动画 */
    Animation rotateAnim;

    private Observer observer;

    /**
     * Recharge way read from settings in initView; only the value 2 keeps the recharge and
     * recharge-record rows visible.
     */
    private int payWay;

    /** 头像选择 */
    HeadImageDialog dialog;
    /** 阅读时长 */
    private ProgressBar person_center_read_time_progressbar;
    private TextView person_center_read_time_textview;
    private LinearLayout person_center_prize_linearlayout;

    /**
     * DZPAY充值
     */
    private void dzRechargePay() {

        Intent intent = new Intent(activity, RechargeListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("sourceWhere", "");
        // The callback goes into a static field of RechargeListActivity rather than into the
        // intent, so it must be assigned before the activity starts. On success the header and
        // balance are redrawn; failure and cancel leave the page unchanged.
        RechargeListActivity.listener = new RechargeListActivity.ChargeListener() {

            @Override
            public void onSuccess() {
                initLayout();
                initSumRemain();
            }

            @Override
            public void onFailed() {

            }

            @Override
            public void onCancel() {

            }

        };
        activity.startActivity(intent);


    }

    /**
     * 初始化头像
     */
    private void initIcon() {

        // The cropped avatar file wins when it exists. If it exists but cannot be decoded, the
        // current image stays as it is and no default icon is set.
        File file = new File(AppContext.headImagePath);

        if (file.exists()) {
            Bitmap image = BitmapFactory.decodeFile(AppContext.headImagePath);
            if (image != null) {
                iv_icon.setImageBitmap(image);
            }
        } else {
            SettingsUtils setting = SettingsUtils.getInstance(activity);
            String userId = setting.getUserId();
            if (!TextUtils.isEmpty(userId)) {

                // With no avatar file, the default icon is picked by the parity of the last
                // character's code. For example, id "10007" ends in '7' (code 55, odd), giving
                // icon_2, and "10008" ends in '8' (code 56, even), giving icon_1.
                char c = userId.charAt(userId.length() - 1);

                // A char is never negative, so c % 2 is always 0 or 1 and the default branch never
                // runs.
                switch (c % 2) {
                    case 0:
                        iv_icon.setImageResource(R.drawable.icon_1);
                        break;
                    case 1:
                        iv_icon.setImageResource(R.drawable.icon_2);
                        break;

                    default:
                        break;
                }
            }
        }
    }


    /**
     * 初始化页面用户中心页面
     */
    /* package */ final synchronized void initLayout() {
        // Does nothing unless the fragment is resumed, so calls from callbacks that arrive while
        // the page is paused are dropped. onShow redraws when the page returns.
        if (!isResumed()) {
            return;
        }

        // 设置红点信息（签到、幸运抽奖）
        SettingsUtils setting = SettingsUtils.getInstance(activity);
        // A red dot stays on sign-in and lucky draw until the matching key is marked today. The
        // click handlers for those rows set the mark.
        if (null != person_center_sign) {
            boolean isFlagSet = setting.isMarkedToday("user.today.sign");
            person_center_sign.setRedDotVisibility(!isFlagSet);
        }
        if (null != person_center_luck_draw) {
            boolean isFlagSet = setting.isMarkedToday("user.today.luck.draw");
            person_center_luck_draw.setRedDotVisibility(!isFlagSet);
        }

        String userId = setting.getUserId();
        // The login flag decides between the login button and the status label. The stored user id
        // separately decides the refresh icon and the whole user block.
        boolean hasLoginCm = UtilDzpay.getDefault(activity).getHasLoginCm(activity);

        if (hasLoginCm) {
            tv_login_tips.setText("长时间不登录账号可能过期，需要重新登录");
            button_person_center_login.setVisibility(View.GONE);
            tv_login_status.setVisibility(View.VISIBLE);
        } else {
            tv_login_tips.setText("登录开启等级加速，签到抽奖特权");
            tv_login_status.setVisibility(View.GONE);
            button_person_center_login.setVisibility(View.VISIBLE);
        }
        // The refresh icon is hidden only when both are absent: not logged in and no user id
        // stored.
        if (!hasLoginCm && TextUtils.isEmpty(userId)) {
            imageview_person_center_refresh.setVisibility(View.GONE);
        } else {
            imageview_person_center_refresh.setVisibility(View.VISIBLE);
        }
        // Without a user id, the prize block, grade, balance and id text are all hidden. The
        // avatar is not reloaded here.
        if (TextUtils.isEmpty(userId)) {
            person_center_prize_linearlayout.setVisibility(View.GONE);
            linearlayout_user_grade.setVisibility(View.GONE);
            textview_sum_remain.setVisibility(View.GONE);
            textview_person_center_user_id.setVisibility(View.GONE);
        } else {
            person_center_prize_linearlayout.setVisibility(View.VISIBLE);
            linearlayout_user_grade.setVisibility(View.VISIBLE);
            String s = "" + setting.getUserId();
            textview_person_center_user_id.setVisibility(View.VISIBLE);
            textview_person_center_user_id.setText(s);
            // 延迟刷新用户ID显示
            textview_person_center_user_id.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SettingsUtils setting = SettingsUtils.getInstance(activity);
                    String s = "" + setting.getUserId();
                    textview_person_center_user_id.setVisibility(View.VISIBLE);
                    textview_person_center_user_id.setText(s);
                }
            }, 500);

            person_center_top_user_grade_textview.setText(setting.getUserGrade());
            String userNo = setting.getUserNo();
            if (TextUtils.isEmpty(userNo)) {
                person_center_top_user_no_textview.setVisibility(View.GONE);
            } else {
                person_center_top_user_no_textview.setVisibility(View.VISIBLE);
                person_center_top_user_no_textview.setText(userNo);
            }

            ActivityStatistics.onPageShow(getActivity(), "");

            // Read time is in milliseconds and wraps every two hours (7,200,000 ms). For example,
            // 7,900,000 ms becomes 700,000 ms, which shows as 00:11:40.
            long readTime = setting.getReadTime();
            long frequency = 1000 * 60 * 60 * 2;
            readTime = readTime % frequency;

            // Subtracting the default zone's raw offset cancels the formatter's local-zone shift,
            // so the elapsed milliseconds print as a clock time starting at 00:00:00.
            String readTimeText = new SimpleDateFormat("HH:mm:ss")
                    .format(new Date(readTime - TimeZone.getDefault().getRawOffset()));
            person_center_read_time_textview.setText(readTimeText);
            // The bar counts seconds against the maximum of 7200 set in initView and has a floor
            // of 10 s. For example, 3,000 ms still shows text 00:00:03, because the text was set
            // before the clamp, but the bar is set to 10.
            long minReadTime = 1000 * 10;

            if (readTime < minReadTime) {
                readTime = minReadTime;
            }
            person_center_read_time_progressbar.setProgress((int) (readTime / 1000));

            // The avatar is reloaded only on this branch, where a user id exists.
            initIcon();
        }
    }

    /**
     * 显示金额
     */
    /* package */ final void initSumRemain() {

        // The balance shows only when pay records are enabled and a user id is stored. Any
        // exception is logged and swallowed, so a failure leaves the text view as it was.
        try {
            boolean isShowPayRecord = ReaderUtils.getIsShowPayRecord(getActivity());
            String userId = SettingsUtils.getInstance(activity).getUserId();
            if (isShowPayRecord && !TextUtils.isEmpty(userId)) {
                String sumRemainFee = "";
                String unit = SettingsUtils.getInstance(getActivity()).getPriceUnit();
                String price = SettingsUtils.getInstance(getActivity()).getRemainSum();
                // If either the unit or the price is missing, both are replaced, so the text
                // becomes "----" with no number.
                if (TextUtils.isEmpty(unit) || TextUtils.isEmpty(price)) {
                    unit = "----";
                    price = "";
                }

                if (payWay == 2) {
                    sumRemainFee = new StringBuilder(sumRemainFee).append(unit).append(price).toString();
                } else {
                    sumRemainFee = new StringBuilder(sumRemainFee).append(unit).append(price).toString();
                }

                // Colors only the unit prefix. With unit "----" and an empty price, the span
                // covers 0 to 4, which is the whole text; with unit "ab" and price "120", it
                // covers only "ab" in "ab120".
                SpannableString ss = new SpannableString(sumRemainFee);
                int start = "".length();
                int end = ("" + unit).length();
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bookstoretop_Author_fontcolor)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                textview_sum_remain.setText(ss);
                textview_sum_remain.setVisibility(View.VISIBLE);
            } else {
                textview_sum_remain.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }


    /**
     * Receives row clicks from the menu items by view id. Every branch except dial and my books
     * logs a statistics event before starting its screen.
     */
    private class MyClickListener implements HomeSlidMenuFragment.OnMyClickListener {
        @Override
        public void onClick(int id) {
            if (id == R.id.person_center_recharge) {
                ActivityStatistics.onEvent(activity, "", "", 1);
                // 充值
                dzRechargePay();
            } else if (id == R.id.person_center_recharge_record) {
                ActivityStatistics.onEvent(activity, "", "", 1);
                // 充值记录
                Intent intent = new Intent(activity, RechargeRecordActivity.class);
                getActivity().startActivity(intent);
                IssActivity.showActivity(activity);
            } else if (id == R.id.person_center_consumption_records) {
                ActivityStatistics.onEvent(activity, "", "", 1);
                // 消费记录
                Intent intent = new Intent(activity, PayRecordActivity.class);
                getActivity().startActivity(intent);
                IssActivity.showActivity(activity);
            } else if (id == R.id.person_center_setting) {
                ActivityStatistics.onEvent(activity, "", "", 1);
                // 系统设置
                Intent intent = new Intent(activity, SetActivity.class);
                startActivity(intent);
                IssActivity.showActivity(activity);
            } else if (id == R.id.person_center_call) {
                // 联系客服
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL opens the dialer with the number from the string resource filled in
                // and does not place the call.
                intent.setData(Uri.parse("tel:" + getString(R.string.service_phone)));
                startActivity(intent);
            } else if (id == R.id.person_center_help) {
                ActivityStatistics.onEvent(activity, "", "", 1);
                // 帮助
                Intent intent = new Intent(activity, HelpActivity.class);
                startActivity(intent);
                IssActivity.showActivity(activity);
            } else if (id == R.id.person_center_sign) {
                ActivityStatistics.onEvent(activity, "", "", 1);
                // 签到
                Intent intent = new Intent(getActivity(), CenterDetailActivity.class);
                String signUrl = ServerUrls.getSignUrl();
                intent.putExtra("url", signUrl);
                intent.putExtra("notiTitle", "签到");

                // The device phone number goes into a plain HashMap, which is Serializable, so it
                // can travel in the intent as the "priMap" extra. The lucky draw branch sends the
                // same map.
                HashMap map = new HashMap();
                String phoneNum = DeviceUtil.getPhoneNumber(getActivity());
                map.put("phoneNum", phoneNum);
                intent.putExtra("priMap", map);

                startActivity(intent);

                // Marking today makes later initLayout calls keep the sign-in dot hidden.
                person_center_sign.setRedDotVisibility(false);
                SettingsUtils.getInstance(getActivity()).markToday("user.today.sign");
            } else if (id == R.id.person_center_prize_center) {
                ActivityStatistics.onEvent(activity, "", "", 1);
                Intent intent = new Intent(getActivity(), CenterDetailActivity.class);
                intent.putExtra("url", ServerUrls.getAwardCenterUrl());
                intent.putExtra("notiTitle", "奖品中心");

                startActivity(intent);

                // Marking today and resetting "user.award.status" to "0" stops initData from
                // lighting the prize dot again, since it needs the status to be "1" and the day to
                // be unmarked.
                SettingsUtils.getInstance(getActivity()).markToday("user.today.award.center");
                SettingsUtils.getInstance(getActivity()).putString("user.award.status", "0");
                person_center_prize_center.setRedDotVisibility(false);
            } else if (id == R.id.person_center_luck_draw) {
                ActivityStatistics.onEvent(activity, "", "", 1);
                // 抽奖
                Intent intent = new Intent(getActivity(), CenterDetailActivity.class);
                intent.putExtra("url", ServerUrls.getLuckDrawUrl());
                intent.putExtra("notiTitle", "抽奖");

                HashMap map = new HashMap();
                String phoneNum = DeviceUtil.getPhoneNumber(getActivity());
                map.put("phoneNum", phoneNum);
                intent.putExtra("priMap", map);

                startActivity(intent);

                person_center_luck_draw.setRedDotVisibility(false);
                SettingsUtils.getInstance(getActivity()).markToday("user.today.luck.draw");
            } else if (id == R.id.person_center_mybook) {
                // 我的藏书
                Intent intent = new Intent(getActivity(), MyBookActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * 设置用户信息
     * @param map
     */
    final void setUserInfo(Map map) {
        // A null map changes nothing. The balance is saved only when both unit and sum are
        // present, so a partial result keeps the stored values.
        if (map != null) {
            SettingsUtils setting = SettingsUtils.getInstance(activity.getApplicationContext());
            String unit = (String) map.get("price_unit");
            String remainSum = (String) map.get("remain_sum");

            if (!TextUtils.isEmpty(unit) && !TextUtils.isEmpty(remainSum)) {
                setting.saveRemainSum(remainSum, unit);
            }
            // A user id is saved from the map only when none is stored yet, so this method never
            // replaces an existing id.
            String userId2 = setting.getUserId();
            if (TextUtils.isEmpty(userId2)) {
                String userId = (String) map.get(RechargeMsgResult.USER_ID);
                if (!TextUtils.isEmpty(userId)) {
                    setting.saveUserId(userId, ServerUrls.getUserInfoUrl());
                }
            }

        }
    }

    // 缩放图片后跳转到裁剪页面
    public void cropRawPhoto(String uri) {

        // Returns quietly when the path is null or the file does not exist, and no crop screen
        // opens.
        if (uri == null) {
            return;
        }

        File file = new File(uri);
        if (!file.exists()) {
            return;
        }

        // Creates the avatar's directory first, so both the scaled copy and the crop output can be
        // written next to the avatar path.
        File headImageFile = new File(AppContext.headImagePath).getParentFile();

        if (!headImageFile.exists()) {
            headImageFile.mkdirs();
        }
        // Loads the picked image bounded by 480 by 800 before cropping. If loading fails and the
        // bitmap is null, the crop screen below gets the original path.
        Bitmap bitmap = ImageUtils.loadScaledBitmap(uri, 480, 800);
        // 缩小的副本存在头像旁, 不覆盖用户的原图
        String scaled = AppContext.headImagePath + ".raw";
        ImageUtils.saveBitmap(bitmap, scaled);
        /**
         * 打开裁剪页面
         */
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra("crop", "true");
        intent.putExtra("from", bitmap != null ? scaled : uri);
        intent.putExtra("output", AppContext.headImagePath);
        (getParentFragment() != null ? getParentFragment() : this).startActivityForResult(intent, 162);

    }

    @Override
    protected void initData() {

        // setListener registers this instance on every menu row, so it must exist before
        // setListener runs.
        myClickListener = new MyClickListener();

        // The prize-center dot lights only when the stored award status is "1" and the prize
        // center has not been opened today.
        String status = SettingsUtils.getInstance(getActivity()).getString("user.award.status");
        if ("1".equals(status)) {
            boolean isFlagSet = SettingsUtils.getInstance(getActivity()).isMarkedToday("user.today.award.center");
            if (!isFlagSet) {
                person_center_prize_center.setRedDotVisibility(true);
            }
        }

    }

    @Override
    protected View initView(LayoutInflater inflater) {

        // Inflated without a parent. The returned root is what the fragment shows.
        rootView = inflater.inflate(R.layout.person_center_activity, null);


        person_center_recharge = (ComLeftMenuItemViewHorizontalWithLine) rootView.findViewById(R.id.person_center_recharge);
        person_center_recharge_record = (ComLeftMenuItemViewHorizontalWithLine) rootView.findViewById(R.id.person_center_recharge_record);
        person_center_consumption_records = (ComLeftMenuItemViewHorizontalWithLine) rootView.findViewById(R.id.person_center_consumption_records);
        person_center_setting = (ComLeftMenuItemViewHorizontalWithLine) rootView.findViewById(R.id.person_center_setting);
        person_center_call = (ComLeftMenuItemViewHorizontalWithLine) rootView.findViewById(R.id.person_center_call);
        person_center_help = (ComLeftMenuItemViewHorizontalWithLine) rootView.findViewById(R.id.person_center_help); // 帮助中心
        person_center_sign = (ComLeftMenuItemViewHorizontalWithLine) rootView.findViewById(R.id.person_center_sign);
        person_center_luck_draw = (ComLeftMenuItemViewHorizontalWithLine) rootView.findViewById(R.id.person_center_luck_draw);
        person_center_prize_center = (ComLeftMenuItemViewHorizontalWithLine) rootView.findViewById(R.id.person_center_prize_center);

        person_center_mybook = (ComLeftMenuItemViewHorizontalWithLine) rootView.findViewById(R.id.person_center_mybook);

        iv_icon = (CircleImageView) rootView.findViewById(R.id.icon_person_center_fragment);

        button_person_center_login = (Button) rootView.findViewById(R.id.button_person_center_login);

        tv_login_status = (TextView) rootView.findViewById(R.id.tv_login_status);
        tv_login_tips = (TextView) rootView.findViewById(R.id.tv_login_tips);

        textview_person_center_user_id = (TextView) rootView.findViewById(R.id.textview_person_center_user_id);
        linearlayout_user_grade = (LinearLayout) rootView.findViewById(R.id.linearlayout_user_grade);

        person_center_prize_linearlayout = (LinearLayout) rootView.findViewById(R.id.person_center_prize_linearlayout);

        textview_sum_remain = (TextView) rootView.findViewById(R.id.textview_sum_remain);
        person_center_read_time_progressbar = (ProgressBar) rootView.findViewById(R.id.person_center_read_time_progressbar);
        // 7200 seconds is two hours, the same period initLayout wraps read time into, so the bar
        // fills just before it wraps.
        person_center_read_time_progressbar.setMax(60 * 120);
        person_center_read_time_textview = (TextView) rootView.findViewById(R.id.person_center_read_time_textview);
        person_center_top_user_grade_textview = (TextView) rootView.findViewById(R.id.person_center_top_user_grade_textview);
        person_center_top_user_no_textview = (TextView) rootView.findViewById(R.id.person_center_top_user_no_textview);

        imageview_person_center_refresh = (ImageView) rootView.findViewById(R.id.imageview_person_center_refresh);
        // The refresh icon and avatar use this fragment's onClick. The login button and grade
        // block are wired in setListener.
        imageview_person_center_refresh.setOnClickListener(this);

        iv_icon.setOnClickListener(this);

        initLayout();

        // Recharge and recharge record show only when the recharge way is 2. Balance and
        // consumption records are hidden when pay records are off.
        payWay = SettingsUtils.getInstance(getActivity()).getRechargeWay();
        if (payWay != 2) {
            person_center_recharge.setVisibility(View.GONE);
        }

        boolean isShowPayRecord = ReaderUtils.getIsShowPayRecord(getActivity());
        if (!isShowPayRecord) {
            textview_sum_remain.setVisibility(View.GONE);
            person_center_consumption_records.setVisibility(View.GONE);
        }

        int isRechargeRecord = SettingsUtils.getInstance(getActivity()).getRechargeWay();
        if (isRechargeRecord != 2) {
            person_center_recharge_record.setVisibility(View.GONE);
        }

        // The first visible row among recharge, consumption records and recharge record loses its
        // divider. For example, with recharge way 1 and pay records on, only consumption records
        // is visible, so it loses the divider. If none is visible, the hidden recharge row takes
        // the change.
        ComLeftMenuItemViewHorizontalWithLine tempView = person_center_recharge;
        if (person_center_recharge.getVisibility() == View.VISIBLE) {
            tempView = person_center_recharge;
        } else if (person_center_consumption_records.getVisibility() == View.VISIBLE) {
            tempView = person_center_consumption_records;
        } else if (person_center_recharge_record.getVisibility() == View.VISIBLE) {
            tempView = person_center_recharge_record;
        }
        tempView.setDrawDivider(false);
        tempView.invalidate();

        // When all three rows are hidden, the section's divider and container are hidden as well.
        if (payWay != 2 && !isShowPayRecord && isRechargeRecord != 2) {
            rootView.findViewById(R.id.divider_for_recharge).setVisibility(View.GONE);
            rootView.findViewById(R.id.view_for_recharge).setVisibility(View.GONE);
        }

        // Draws the avatar even when initLayout returned early because the fragment was not
        // resumed.
        initIcon();

        return rootView;
    }


    /**
     * 裁剪后切换头像
     * @param data
     */
    private void setImageToHeadView(Intent data) {
        // Ignores the intent and reloads from the file that the crop screen was told to write as
        // its output.
        initIcon();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled results are ignored completely, including the call to super, which runs only
        // for results that are not cancelled.
        if (resultCode != activity.RESULT_CANCELED) {

            switch (requestCode) {
                case 160:

                    // Gallery pick: the content URI is resolved to a file path through the
                    // MediaStore DATA column, taken from the first row.
                    Uri uri = data.getData();

                    String[] proj = new String[]{MediaStore.Images.Media.DATA};
                    Cursor actualimagecursor = activity.managedQuery(uri, proj, null, null, null);
                    int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    actualimagecursor.moveToFirst();
                    String filePathStr = actualimagecursor.getString(actual_image_column_index);

                    cropRawPhoto(filePathStr);

                    break;
                case 161:
                    // Camera pick: the photo is read back from the fixed file name at the external
                    // storage root, but only when the SD card is available.
                    if (StorageUtil.isSdcardAvailable()) {
                        cropRawPhoto(Environment.getExternalStorageDirectory() + "/" + IMAGE_FILE_NAME);
                    } else {
                        ToastUtil.show(getActivity(), "SD卡不可用，无法获取照片", Toast.LENGTH_LONG);
                    }

                    break;
                case 162:
                    // 取得裁剪后的图片
                    if (data != null) {
                        setImageToHeadView(data);
                    }
                    break;
                default:
                    break;

            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Starts a login and, separately, a login check. A negative check redraws so the
        // logged-out state shows, while a login result saves the user info first and then redraws.
        if (id == R.id.button_person_center_login) {
            ActivityStatistics.onEvent(activity, "", "", 1);
            AccountManager.getInstance().login(activity, new AccountManager.LoginListener() {
                @Override
                public void onLoginResult(Map map) {
                    setUserInfo(map);
                    // 更新页面
                    initLayout();
                    initSumRemain();
                }
            });
            AccountManager.getInstance().checkLogin(activity, new AccountManager.CheckLoginListener() {
                @Override
                public void onCheckLoginResult(boolean isLogin) {
                    if (!isLogin) {
                        initLayout();
                    }
                }
            });
        } else if (id == R.id.imageview_person_center_refresh) {
            ActivityStatistics.onEvent(activity, "", "", 1);
            // The icon spins at a steady rate until the refresh result arrives. onShow also clears
            // a leftover spin when the page comes back.
            rotateAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_rotate_360);
            LinearInterpolator lin = new LinearInterpolator();
            rotateAnim.setInterpolator(lin);
            imageview_person_center_refresh.startAnimation(rotateAnim);
            AccountManager.getInstance().refresh(activity, new AccountManager.RefreshListener() {
                @Override
                public void onRefreshResult(Map map) {
                    if (rotateAnim != null) {
                        imageview_person_center_refresh.clearAnimation();
                        rotateAnim.cancel();
                    }
                    // A refresh only saves user info and redraws the balance; the rest of the
                    // header is not redrawn here.
                    setUserInfo(map);
                    initSumRemain();
                }
            });
        } else if (id == R.id.linearlayout_user_grade) {
            Intent intent = new Intent(getActivity(), CenterDetailActivity.class);
            intent.putExtra("url", ServerUrls.getUserCenterUrl());
            intent.putExtra("notiTitle", "用户中心");
            startActivity(intent);
        } else if (id == R.id.title_right) {
            openBookShelf("");
        } else if (id == R.id.icon_person_center_fragment) {
            ActivityStatistics.onEvent(activity, "", "", 1);
            // The dialog is built once, with the parent fragment as the host that gets the picker
            // results. onShow dismisses it and drops it, so the next tap builds a new one.
            if (dialog == null) {
                dialog = new HeadImageDialog(getActivity(), getParentFragment());
            }
            dialog.show();
        }
    }

    @Override
    public void onResume() {
        // Redraws through onShow before handing over to the base class's onResume.
        onShow();
        super.onResume();
    }

    @Override
    public void onShow() {
        // Stops a refresh spin left over from before the page was hidden, so the icon does not
        // keep rotating.
        if (rotateAnim != null) {
            imageview_person_center_refresh.clearAnimation();
            rotateAnim = null;
        }
        initLayout();
        String userId = SettingsUtils.getInstance(activity).getUserId();
        // With no stored user id, showing the page starts a login by itself and redraws the header
        // and balance when it returns.
        if (TextUtils.isEmpty(userId)) {
            AccountManager.getInstance().login(activity, new AccountManager.LoginListener() {
                @Override
                public void onLoginResult(Map map) {
                    setUserInfo(map);
                    // 更新页面
                    initLayout();
                    initSumRemain();
                }
            });
        }
        ActivityStatistics.onPageShow(getActivity(), "");
        // Closes any avatar dialog still open and drops it.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    protected void setListener() {
        // Only the login button and grade block use this fragment's onClick here. The menu rows
        // all share one MyClickListener, so initData must already have created it.
        button_person_center_login.setOnClickListener(this);
        linearlayout_user_grade.setOnClickListener(this);
        person_center_recharge.setOnMyClickListener(myClickListener);
        person_center_recharge_record.setOnMyClickListener(myClickListener);
        person_center_consumption_records.setOnMyClickListener(myClickListener);
        person_center_setting.setOnMyClickListener(myClickListener);
        person_center_call.setOnMyClickListener(myClickListener);
        person_center_help.setOnMyClickListener(myClickListener);
        person_center_sign.setOnMyClickListener(myClickListener);
        person_center_prize_center.setOnMyClickListener(myClickListener);
        person_center_luck_draw.setOnMyClickListener(myClickListener);
        person_center_mybook.setOnMyClickListener(myClickListener);
    }

}
