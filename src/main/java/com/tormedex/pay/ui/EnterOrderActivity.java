/*
 * Shows the confirmation screen for a chapter order and then starts or cancels the payment. The
 * caller passes a params map and an action ordinal in the intent. From these, initData fills in
 * the tips, the optional auto-order switch and a short preview of the chapter, and hides the
 * preview when none can be read. Confirming stores the auto-order choice, shows a loading dialog
 * and hands params to UtilDzpay with an OrderObserver; that observer's result dismisses the dialog
 * and usually finishes the screen. Back builds a cancel result for an OrderObserver. While a
 * preview is shown, scrolling fades the title bar in over it.
 */
package com.tormedex.pay.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormedex.AbsSkinActivity;
import com.tormedex.AppContext;
import com.tormedex.AppGlobal;
import com.tormedex.activity.reader.ReaderUtils;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.config.AutoOrderConfig;
import com.tormedex.pay.Listener;
import com.tormedex.pay.Observer;
import com.tormedex.pay.mapping.UtilDzpay;
import com.tormedex.service.BaseUrlUtil;
import com.tormedex.utils.BookCatelogUtil;
import com.tormedex.utils.DensityUtil;
import com.tormedex.utils.DeviceUtil;
import com.tormedex.utils.FileUtil;
import com.tormedex.utils.HtmlUtil;
import com.tormedex.utils.LogUtil;
import com.tormedex.utils.SettingsUtils;
import com.tormedex.view.ComScrollView;
import com.tormedex.view.OnScrollViewListener;
import com.dzpay.bean.Action;
import com.dzpay.bean.MsgResult;
import com.iss.view.common.ToastUtil;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EnterOrderActivity extends AbsSkinActivity implements View.OnClickListener, OnScrollViewListener {
    /**
     * Static, so every instance of this screen shares it; each OrderObserver built here receives
     * it, and initData logs through it only when it is non-null.
     */
    public static Listener listener;
    public long currentTime;
    /**
     * 自动订购
     */
    View linear_auto_order;
    Handler mHandler = new Handler();
    private RelativeLayout ll_enterorder;
    private Action action;
    private TextView txt_warn_bodys;
    private TextView txt_warn;
    private TextView order_enter_title_left;
    private TextView order_enter_title_right;
    private Button btn_enter_order;
    private Button btn_back;
    private HashMap params;
    private CustomDialog mCustomDialog;
    private LinearLayout ll_enterorder_title, ll_enterwarn, ll_reminder;
    private TextView order_entertips_phone;
    private TextView order_entertips_qq;
    private TextView textview_source_tips;
    private TextView textview_enter_order_tips3;
    private ComScrollView order_enter_scroll;

    private String bookid;
    private String chapterid;
    private TextView precontent_title;
    private TextView preContent_View;
    private LinearLayout ll_precontent;
    /**
     * Read from ReaderUtils in initData; when true, the content auto-scrolls at start, a different
     * loading dialog is used, and payment results are handled through mHandler after handleDeley
     * ms.
     */
    private boolean isShowEnterOrderTips = false;
    long handleDeley = 0L;
    CheckBox auto_order_sw;

    /**
     * Runs after initData, because it checks whether the preview was hidden. Only in that case do
     * the warning and reminder blocks get black backgrounds, replacing the rounded drawables that
     * hidePerComtentView gave them.
     */
    private void changeToNight() {
        ll_enterorder.setBackgroundColor(0xff000000);

        precontent_title.setTextColor(getResources().getColor(R.color.enterorder_nightcolor));
        preContent_View.setTextColor(getResources().getColor(R.color.enterorder_nightcolor));

        btn_enter_order.setBackgroundColor(0xff888888);
        btn_enter_order.setTextColor(getResources().getColor(R.color.enterorder_btn_nightcolor));
        txt_warn.setTextColor(getResources().getColor(R.color.enterorder_nightcolor));
        txt_warn_bodys.setTextColor(getResources().getColor(R.color.enterorder_nightcolor));
        order_enter_title_right.setTextColor(getResources().getColor(R.color.enterorder_nightcolor));
        order_enter_title_left.setTextColor(getResources().getColor(R.color.enterorder_nightcolor));
        ll_enterorder_title.setBackgroundColor(getResources().getColor(R.color.day_title_night_bg));
        if (ll_precontent.getVisibility() == View.GONE) {
            ll_enterwarn.setBackgroundColor(0xff000000);
            ll_reminder.setBackgroundColor(0xff000000);
        }
    }

    /**
     * Called with every payment result. The loading dialog is dismissed first so it cannot outlive
     * the screen. Any result code other than 402 or 403 then closes the activity, while those two
     * codes leave it open so the user can act again.
     */
    final void handleMyMsg(MsgResult msg) {
        if (mCustomDialog != null && mCustomDialog.isShowing()) {
            mCustomDialog.dismiss();
        }
        if (msg.what != 402 && msg.what != 403) {
            finish();
        }

    }

    /**
     * The fallback layout when no preview can be shown. It reveals the title bar that initView
     * hid, restores the day background and rounded block backgrounds, and puts a 65dp top margin
     * on the warning block so it sits below the now visible title.
     */
    private void hidePerComtentView() {
        ll_precontent.setVisibility(View.GONE);
        ll_enterorder_title.setVisibility(View.VISIBLE);
        ll_enterorder.setBackgroundColor(getResources().getColor(R.color.day_main_bg));
        ll_enterorder.postInvalidate();
        ll_enterwarn.setBackgroundDrawable(getResources().getDrawable(R.drawable.com_content_corners_bg));
        ll_reminder.setBackgroundDrawable(getResources().getDrawable(R.drawable.com_content_corners_bg));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, (int) DensityUtil.dip2px(EnterOrderActivity.this, 65),
                0, 0);
        ll_enterwarn.setLayoutParams(layoutParams);

    }

    /**
     * Deletes every non-digit character; for example "Tel: 400-12" gives "40012". Text with no
     * digits gives an empty string.
     */
    private String matcherNum(String input) {
        String regEx = "[^0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(input);
        return m.replaceAll("").trim();
    }

    /**
     * Maps the reader style index 0 to 8 to a background colour or drawable, so the screen matches
     * the reader. Any other value leaves the current background as it is.
     */
    public void applyStyle(int style) {
        switch (style) {
            case 0:
                ll_enterorder.setBackgroundColor(0xffcce8cf);
                break;
            case 1:
                ll_enterorder.setBackgroundResource(R.drawable.readset_reader_bg_1);
                break;
            case 2:
                ll_enterorder.setBackgroundColor(0xff747474);
                break;
            case 3:
                ll_enterorder.setBackgroundColor(0xff032051);
                break;
            case 4:
                ll_enterorder.setBackgroundColor(0xff4b3e25);
                break;
            case 5:
                ll_enterorder.setBackgroundColor(0xfff6f4f3);
                break;
            case 6:
                ll_enterorder.setBackgroundColor(0xffedb3f8);
                break;
            case 7:
                ll_enterorder.setBackgroundColor(0xfffbc2e6);
                break;
            case 8:
                ll_enterorder.setBackgroundColor(0xffffe3de);

                break;
            default:
                break;
        }
        ll_enterorder.postInvalidate();
        System.gc();
    }

    @Override
    public void changeToNightMode() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so these calls come first in
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.akpay_dialog_order_enter);
        // setContentView has run initView and initData. Night colours come last because
        // changeToNight reads the preview visibility that initData decides.
        if (AppGlobal.isNightMode()) {
            changeToNight();
        }
    }

    @Override
    protected void initView() {
        btn_enter_order = (Button) findViewById(R.id.btn_enter_order);
        txt_warn_bodys = (TextView) findViewById(R.id.txt_warn_bodys);
        txt_warn = (TextView) findViewById(R.id.txt_warn);
        textview_source_tips = (TextView) findViewById(R.id.textview_source_tips);
        textview_enter_order_tips3 = (TextView) findViewById(R.id.textview_enter_order_tips3);
        btn_enter_order.setOnClickListener(this);
        linear_auto_order = findViewById(R.id.linear_auto_order);
        auto_order_sw = (CheckBox) findViewById(R.id.auto_order_sw);
        ll_enterorder = (RelativeLayout) findViewById(R.id.ll_enterorder);
        ll_enterorder_title = (LinearLayout) findViewById(R.id.ll_enterorder_title);
        if (Build.VERSION.SDK_INT >= 19) {
            ll_enterorder_title.setPadding(0, DeviceUtil.getStatusBarHeight(this),
                    0, 0);
        }
        ll_enterorder_title.setVisibility(View.GONE);
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        applyStyle(SettingsUtils.getInstance(this).getReaderStyle());
        order_entertips_phone = (TextView) findViewById(R.id.order_entertips_phone);
        order_entertips_phone.setOnClickListener(this);
        order_entertips_phone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        order_entertips_qq = (TextView) findViewById(R.id.order_entertips_qq);
        order_entertips_qq.setOnClickListener(this);
        order_entertips_qq.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        order_enter_scroll = (ComScrollView) findViewById(R.id.order_enter_scroll);
        order_enter_scroll.setOnScrollViewListener(this);
        order_enter_title_right = (TextView) findViewById(R.id.order_enter_title_right);
        order_enter_title_left = (TextView) findViewById(R.id.order_enter_title_left);
        precontent_title = (TextView) findViewById(R.id.precontent_title);
        preContent_View = (TextView) findViewById(R.id.precontent_textview);
        ll_precontent = (LinearLayout) findViewById(R.id.ll_precontent);
        ll_enterwarn = (LinearLayout) findViewById(R.id.ll_enterwarn);
        ll_reminder = (LinearLayout) findViewById(R.id.ll_reminder);

    }

    @Override
    public void initData() {
        setSwipeBackEnable(false);
        txt_warn.setText(HtmlUtil.fromHtml(this, txt_warn.getText().toString()));
        Intent intent = getIntent();
        // params must be present in the intent. Every later read, and the puts in
        // requestEnterOrder, use this same map.
        params = (HashMap) intent.getSerializableExtra("params");

        String msg = (String) params.get("page_content");
        String url = (String) params.get("url");
        String isNewPayUrl = (String) params.get("isNewPayUrl");
        bookid = (String) params.get("book_id");
        chapterid = (String) params.get("chapter_id");
        int actionTag = intent.getIntExtra("action", 0);
        action = Action.getByOrdinal(actionTag);

        UtilDzpay utilDzpay = UtilDzpay.getDefault(this);
        String tips = (String) params.get("tips");
        // Tips built by the caller win. Otherwise UtilDzpay builds them from the page content, the
        // action and the order count.
        if (TextUtils.isEmpty(tips)) {
            int orderCount = 1;
            try {
                // A missing or non-numeric order_count throws here and is swallowed, so the count
                // stays 1.
                orderCount = Integer.valueOf((String) params.get("order_count"));
            } catch (Exception e) {

            }
            tips = utilDzpay.parseOrderTips(this, action.ordinal(), msg, isNewPayUrl, orderCount);
        }
        txt_warn_bodys.setText(tips);

        if (listener != null) {
            UtilDzpay.getDefault(this).errorLogAdd(listener.toString(), "EnterOrderActivity>", msg, url);
        }

        setSpinnerText();

        isShowEnterOrderTips = ReaderUtils.getIsEnterOrderTips(this);
        if (isShowEnterOrderTips) {
            // For 3 seconds the timer ticks every 10ms and scrolls 1dp per tick until scrollY
            // reaches 50dp, then cancels itself, so about 50 ticks are enough. Each scroll also
            // reaches onScrollChanged, so the title bar fades in as the content moves.
            new CountDownTimer(3 * 1000, 10) {

                public void onTick(long millisUntilFinished) {
                    if (order_enter_scroll != null) {
                        if (order_enter_scroll.getScrollY() < DensityUtil.dip2px(EnterOrderActivity.this, 50)) {
                            order_enter_scroll.scrollBy(0, (int) DensityUtil.dip2px(EnterOrderActivity.this, 1));
                        } else {
                            this.cancel();
                        }
                    }
                }

                public void onFinish() {
                }
            }.start();
        }


        // The auto-order row is shown only when AutoOrderConfig allows it; its CheckBox is read
        // again in requestEnterOrder.
        linear_auto_order.setVisibility(AutoOrderConfig.isShowAutoOrder(this) ? View.VISIBLE : View.GONE);
        setPreContentAndTopTitle();
    }

    /**
     * An empty bookid aborts the screen with a cancel result and a toast. Otherwise it sets the
     * book and chapter names in the title bar and tries to show a preview; any path that does not
     * reach the return, including an exception, falls through to hidePerComtentView.
     */
    private void setPreContentAndTopTitle() {

        if (!TextUtils.isEmpty(bookid)) {
            try {
                BookInfo bookInfo = BookCatelogUtil.getBookInfo(this, bookid);
                if (bookInfo != null) {
                    order_enter_title_right.setText(bookInfo.bookname);
                }

                CatelogInfo catelogInfo = BookCatelogUtil.getCatelog(this, bookid, chapterid);
                if (catelogInfo != null && AppContext.isShowPreContent) {
                    order_enter_title_left.setText(catelogInfo.catelogname);
                    if (!TextUtils.isEmpty(catelogInfo.path)) {
                        String precontent = FileUtil.readFileText(catelogInfo.path).trim();
                        // Text of 10 characters or fewer is not worth a preview. Longer text is
                        // cut to its first 110 characters, the first line becomes the title, and
                        // the rest becomes the body.
                        if (precontent.length() > 10) {

                            if (precontent.length() >= 111) {
                                precontent = precontent.substring(0, 110);
                            }
                            String[] split = precontent.split("\n");
                            String titleStr = split[0];
                            // This replace removes every occurrence of the title string. If the
                            // text has no newline, the title is the whole text and the body is
                            // left empty.
                            String textStr = precontent.replace(titleStr, "");

                            precontent_title.setText(titleStr);
                            // The two ideographic spaces indent the first line of the body, and
                            // the trailing ellipsis marks that the text is cut.
                            preContent_View.setText("\u3000\u3000" + textStr.trim() + "……");
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            hidePerComtentView();
        } else {
            onBackPressed();
            ToastUtil.show(this, "获取图书信息失败", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Styles the source and tips texts by character offsets. Each offset is the length of a
     * literal prefix that must match the start of the string resource. For example tag1 is 7
     * characters and tag2 is 15, so the first size and colour spans cover characters 7 to 15. If a
     * resource is shorter, setSpan throws; the exception is logged and the texts keep their layout
     * content.
     */
    private void setSpinnerText() {
        try {
            String userSuggestion = getResources().getString(R.string.user_sug);
            SpannableString msp = new SpannableString(userSuggestion);
            String tag1 = "图书内容来自 ";
            String tag2 = "图书内容来自 中国移动手机阅读";
            String tag3 = "图书内容来自 中国移动手机阅读，次日可能收到 ";
            String tag4 = "图书内容来自 中国移动手机阅读，次日可能收到 10086";
            String tag5 = "图书内容来自 中国移动手机阅读，次日可能收到 10086 的消费提醒短信，详细记录请在";
            String tag6 = "图书内容来自 中国移动手机阅读，次日可能收到 10086 的消费提醒短信，详细记录请在【菜单-个人中心-消费记录】";
            String tag7 = "图书内容来自 中国移动手机阅读，次日可能收到 10086 的消费提醒短信" + "，详细记录请在【菜单-个人中心-消费记录】查询";
            msp.setSpan(new AbsoluteSizeSpan(16, true), tag1.length(), tag2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new AbsoluteSizeSpan(16, true), tag3.length(), tag4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new AbsoluteSizeSpan(16, true), tag5.length(), tag6.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.day_text)), tag1.length(), tag2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.day_text)), tag3.length(), tag4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.day_text)), tag5.length(), tag6.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // When pay records are hidden, the source text view is removed and the tail of its
            // text after the reminder sentence is coloured transparent.
            if (!ReaderUtils.getIsShowPayRecord(this)) {
                textview_source_tips.setVisibility(View.GONE);
                ForegroundColorSpan colorHide = new ForegroundColorSpan(getResources().getColor(R.color.transparent));
                msp.setSpan(colorHide, "图书内容来自 中国移动手机阅读，次日可能收到 10086 的消费提醒短信".length(), tag7.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textview_source_tips.setText(msp);

            String tips3 = getResources().getString(R.string.enter_order_tips3);
            SpannableString msp3 = new SpannableString(tips3);

            msp3.setSpan(new UnderlineSpan(),
                    "3.图书和计费来自中国移动的手机阅读，您次日可能收到10086的消费提醒，如未收到短信提醒，可以查看".length(), "3.图书和计费来自中国移动的手机阅读，您次日可能收到10086的消费提醒，如未收到短信提醒，可以查看菜单-个人中心-消费记录".length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.day_text)),
                    "3.图书和计费来自中国移动的手机阅读，您次日可能收到10086的消费提醒，如未收到短信提醒，可以查看".length(), "3.图书和计费来自中国移动的手机阅读，您次日可能收到10086的消费提醒，如未收到短信提醒，可以查看菜单-个人中心-消费记录".length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // With pay records shown, the menu path in tips item 3 is underlined and coloured.
            // Otherwise a fixed wording replaces the resource text.
            if (ReaderUtils.getIsShowPayRecord(this)) {
                textview_enter_order_tips3.setText(msp3);
            } else {
                textview_enter_order_tips3.setText("3.书和计费由中国移动提供，用话费账户进行付费，部分用户每天花费的费用可能会收到10086以中国移动和阅读业务的温馨提示，若有异议，请联系客服。");
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Time of the last accepted confirm tap, used by requestEnterOrder to ignore repeats.
     */
    public long lastClickTime = 0;

    private void requestEnterOrder() {
        currentTime = System.currentTimeMillis();
        // A tap counts only when more than 1000ms have passed since the last accepted one. Taps at
        // 0, 800 and 1200ms start orders at 0 and 1200 only, and a tap at exactly 1000ms would be
        // ignored.
        if ((currentTime - lastClickTime) > 1000) {
            lastClickTime = currentTime;

            BookInfo bookInfo = new BookInfo();
            bookInfo.bookid = bookid;
            // The switch state is saved on the book before payment starts: payRemind 2 when
            // auto-order is checked, 1 otherwise.
            bookInfo.payRemind = auto_order_sw.isChecked() ? 2 : 1;
            BookCatelogUtil.updateBook(this, bookInfo);

            if (isShowEnterOrderTips) {
                mCustomDialog = CustomDialog.createEnterOrderLoadingDialog(this, getString(R.string.dialog_isLoading), false);
            } else {
                mCustomDialog = CustomDialog.createLoadingDialog(this, getString(R.string.dialog_isLoading), false);
            }
            mCustomDialog.show();

            // These three order flags are added to the caller's params before the whole map goes
            // to executeByCode.
            params.put("order_state", "2");
            params.put("pay_times", "1");
            params.put("order_button", "1");

            UtilDzpay utilDzpay = UtilDzpay.getDefault(this);
            // The payment result comes back through OrderObserver.handleMsg, which dismisses the
            // loading dialog shown above.
            utilDzpay.executeByCode(this, params, action.actionCode(),
                    new OrderObserver(this, listener, action));

            BaseUrlUtil.reportOrder(this, bookid);
        }
    }

    /**
     * Reports an unfinished payment before leaving: result code 400 with error code actionCode +
     * 20, carrying the caller's err_record_tag. It is passed to update on a fresh OrderObserver,
     * the same type that receives real results. This also runs when setPreContentAndTopTitle finds
     * no bookid.
     */
    @Override
    public void onBackPressed() {
        MsgResult msg = new MsgResult();
        msg.what = 400;
        msg.errType.setErrCode(action.actionCode() + 20, 2);
        msg.map.put("errdes", "未完成支付，订单已取消");
        msg.map.put("err_record_tag", params.get("err_record_tag"));
        OrderObserver orderObserver = new OrderObserver(this, listener, action);
        orderObserver.update(msg);
        super.onBackPressed();
    }

    /**
     * Inner class so it can reach the dialog, isShowEnterOrderTips and mHandler of the activity
     * that made it.
     */
    public class OrderObserver extends Observer {

        public OrderObserver(Context context, Listener listener, Action action) {
            super(context, listener, action);
        }

        @Override
        public void handleMsg(final MsgResult msg) {
            super.handleMsg(msg);
            // With the auto-scroll tips on, handling is posted to the main handler after
            // handleDeley ms instead of running inside this call.
            if (isShowEnterOrderTips) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handleMyMsg(msg);
                    }
                }, handleDeley);
            } else {
                handleMyMsg(msg);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_enter_order:
                requestEnterOrder();
                break;
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.order_entertips_phone:
                // Dials the digits taken from the shown phone text directly with ACTION_CALL,
                // instead of opening the dialer.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + matcherNum(order_entertips_phone.getText().toString())));
                startActivity(intent);
                break;
            case R.id.order_entertips_qq:

                ClipboardManager copy = (ClipboardManager) EnterOrderActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);// 获取剪切板实例
                // The guard stops the copy and toast on devices below API 11.
                if (Build.VERSION.SDK_INT >= 11) {
                    copy.setText(matcherNum(order_entertips_qq.getText().toString()));// 赋值
                    ToastUtil.show(EnterOrderActivity.this, "QQ号码已经复制到剪切板", Toast.LENGTH_SHORT);
                }

                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a pending loading dialog from outliving the destroyed activity.
        if (mCustomDialog != null && mCustomDialog.isShowing()) {
            mCustomDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public void onScrollChanged(ComScrollView scrollView, int x, int y, int oldx, int oldy) {
        // The scroll view calls this both for user scrolls and for the timer's scrollBy in
        // initData.
        scrollHeaderTo(y);
    }

    /**
     * Alpha is (y - max/3) / max, clamped to 0..1, and the title is visible once y passes max/2.
     * With max = 36px, alpha is 0 up to y = 12 and 1 from y = 48, and the title shows from y = 19.
     * setAlpha needs API 11, so older releases skip all of this. Without the preview the title
     * stays shown, as hidePerComtentView left it.
     */
    private void scrollHeaderTo(int y) {
        if (Build.VERSION.SDK_INT >= 11 && ll_precontent.getVisibility() != View.GONE) {
            float persent = 1;
            // A negative offset is treated like the same positive distance.
            y = Math.abs(y);
            float maxHeight = DensityUtil.dip2px(getApplicationContext(), 18);
            persent = (y - maxHeight / 3) / maxHeight;
            if (persent < 0) {
                persent = 0;
            }
            if (persent > 1) {
                persent = 1;
            }
            if (y > maxHeight / 2) {
                ll_enterorder_title.setVisibility(View.VISIBLE);
            } else {
                ll_enterorder_title.setVisibility(View.INVISIBLE);
            }

            LogUtil.debug("scrollHeaderTo:  " + y + ", persent=" + persent);
            ll_enterorder_title.setAlpha(persent);
        }
    }
}
