/*
 * Runs billing actions and keeps the billing configuration and a login flag in shared preferences.
 * executeByCode maps a numeric code to an Action; an order may first detour through
 * EnterOrderActivity, whose static listener hands the confirmed result back to the caller's
 * observer, while every other case gets its result from MsgResult.answer directly.
 * confCheckElseDown fills "dzpay_conf" once from the conf.properties classpath resource, and the
 * confGet methods read it by "section/key". A login action answered with what 200 sets the "login"
 * flag that getHasLoginCm reads.
 */
package com.tormedex.pay.mapping;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;

import com.dzpay.bean.Action;
import com.dzpay.bean.MsgResult;
import com.tormedex.pay.Listener;
import com.tormedex.pay.Observer;
import com.tormedex.pay.ui.EnterOrderActivity;
import com.tormedex.utils.LogUtil;

import java.io.InputStream;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Properties;

/**
 * 计费SDK(dzpay)的入口. 计费SDK由替身代替(com.dzpay.bean.MsgResult.answer): 订购、充值、注册都答复未成功,
 * 静默登录答复未登录; 替身的计费配置随替身提供(com/dzpay/conf.properties).
 */
public class UtilDzpay {
    /**
     * The same instance is returned for every context; the context argument of getDefault is
     * ignored.
     */
    private static final UtilDzpay DEFAULT = new UtilDzpay();
    private static final EnumSet<Action> ORDERS = EnumSet.of(Action.SINGLECHAPTER, Action.SINGLEBOOK, Action.TENCHAPTERS, Action.TWEENTYCHAPTERS);
    private static final EnumSet<Action> LOGINS = EnumSet.of(Action.ONEKEY, Action.ONEKEY_DAY, Action.OSLOGIN);

    public static UtilDzpay getDefault(Context context) {
        return DEFAULT;
    }

    /**
     * 运行一个计费动作, 结果交给 observer(在主线程上).
     */
    public void executeByCode(Context context, HashMap params, int actionCode, final Observer observer) {
        // No break: if several actions share a code, the last in declaration order wins; an
        // unknown code leaves action null, which ORDERS.contains rejects.
        Action action = null;
        for (Action a : Action.values()) {
            if (a.actionCode() == actionCode) {
                action = a;
            }
        }
        // 前台订购在配置要求时先到订购确认页, 确认后(order_button)再运行, 结果经确认页交回.
        if (ORDERS.contains(action) && params != null && !params.containsKey("order_button") && !"1".equals(params.get("isPreloading"))
                && confGetBoolean(context, "contants_value", "show_enter_order")) {
            // The static listener is overwritten by each new order, so only the latest order's
            // observer receives the page's result.
            EnterOrderActivity.listener = new Listener() {
                public void update(MsgResult msg) {
                    if (observer != null) {
                        observer.update(msg);
                    }
                }
            };
            // The action travels as its ordinal; NEW_TASK lets a non-activity context start the
            // page.
            context.startActivity(new Intent(context, EnterOrderActivity.class).putExtra("params", params)
                    .putExtra("action", action.ordinal()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        // Reached for non-orders, for orders already confirmed (order_button present), for
        // preloading, or when show_enter_order is not "true".
        MsgResult result = new MsgResult().answer(actionCode, params);
        if (result.what == 200 && LOGINS.contains(action)) {
            // commit writes synchronously, so getHasLoginCm sees the flag as soon as the observer
            // is told.
            context.getSharedPreferences("dzpay_account", Context.MODE_PRIVATE).edit().putBoolean("login", true).commit();
        }
        if (observer != null) {
            observer.update(result);
        }
    }

    /**
     * 配置不存在时取配置: 替身把随它提供的配置存进 "dzpay_conf".
     */
    public void confCheckElseDown(Context context, long timeout) {
        SharedPreferences conf = context.getSharedPreferences("dzpay_conf", Context.MODE_PRIVATE);
        // Any stored entry counts as present, so the resource is read at most once per install
        // unless the preferences are cleared; timeout is not used.
        if (!conf.getAll().isEmpty()) {
            return;
        }
        Properties values = new Properties();
        try (InputStream in = UtilDzpay.class.getResourceAsStream("/com/dzpay/conf.properties")) {
            values.load(in);
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
            // Nothing is written on failure, so the next call tries the resource again.
            return;
        }
        SharedPreferences.Editor editor = conf.edit();
        // Keys are stored as written in the properties file, so they must already be "section/key"
        // for confGet to find them.
        for (String key : values.stringPropertyNames()) {
            editor.putString(key, values.getProperty(key));
        }
        editor.commit();
    }

    /** 下载的配置存在 "dzpay_conf" 里(键为 节/名); 没有的项为 null. */
    public String confGet(Context context, String section, String key) {
        return context.getSharedPreferences("dzpay_conf", Context.MODE_PRIVATE).getString(section + "/" + key, null);
    }

    public Long confGetLong(Context context, String section, String key) {
        String value = confGet(context, section, key);
        // A missing entry gives null; a non-numeric one throws NumberFormatException (likewise in
        // confGetInt).
        return value == null ? null : Long.valueOf(value);
    }

    public Integer confGetInt(Context context, String section, String key) {
        String value = confGet(context, section, key);
        return value == null ? null : Integer.valueOf(value);
    }

    public boolean confGetBoolean(Context context, String section, String key) {
        // Only "true", in any case, gives true; a missing entry gives false.
        return Boolean.parseBoolean(confGet(context, section, key));
    }

    public boolean isUseNeighbour(String bookId) {
        return false;
    }

    /**
     * 是否已登录移动账号.
     */
    public boolean getHasLoginCm(Context context) {
        // Set only by executeByCode after a successful login action; false until then.
        return context.getSharedPreferences("dzpay_account", Context.MODE_PRIVATE).getBoolean("login", false);
    }

    /**
     * 计费SDK识别出的手机号.
     */
    public String getPhoneNum(Context context) {
        return null;
    }

    public boolean isDualMode() {
        return false;
    }

    public String getImsiDual(Context context, int slot) {
        return null;
    }

    /**
     * 0 无, 1 联通, 2 移动, 3 电信.
     */
    public int getProvidersName(String imsi) {
        // Returns 0 for a null or empty value and for any prefix not listed.
        if (TextUtils.isEmpty(imsi)) {
            return 0;
        }
        if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
            return 2;
        }
        if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
            return 1;
        }
        if (imsi.startsWith("46003") || imsi.startsWith("46005") || imsi.startsWith("46011")) {
            return 3;
        }
        return 0;
    }

    /**
     * 订购提示: 订购页的文字, 没有时按订购类型给出.
     */
    public String parseOrderTips(Context context, int actionOrdinal, String pageContent, String isNewPayUrl, int orderCount) {
        if (!TextUtils.isEmpty(pageContent)) {
            // The page content is treated as HTML and reduced to its text; markup that leaves only
            // whitespace falls through to the defaults.
            String text = Html.fromHtml(pageContent).toString().trim();
            if (text.length() > 0) {
                return text;
            }
        }
        if (Action.getByOrdinal(actionOrdinal) == Action.SINGLEBOOK) {
            return "订购本书全部章节";
        }
        // For example orderCount 3 gives "订购后续3章", while 1 or less gives "订购本章".
        return orderCount > 1 ? "订购后续" + orderCount + "章" : "订购本章";
    }

    public void errorLogAdd(String tag, String where, String pageContent, String url) {
        // Only logs the values; nothing is stored or sent.
        LogUtil.debug("dzpay " + tag + " " + where + " url=" + url + " content=" + pageContent);
    }
}
