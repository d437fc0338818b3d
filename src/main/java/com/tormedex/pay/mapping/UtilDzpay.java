package com.tormedex.pay.mapping;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.dzpay.bean.Action;
import com.dzpay.bean.MsgResult;
import com.tormedex.pay.Observer;
import com.tormedex.utils.LogUtil;

import java.util.HashMap;

/**
 * 计费SDK(dzpay)的入口. 计费SDK由替身代替(com.dzpay.bean.MsgResult.answer): 订购、登录、充值、注册都
 * 答复未成功; 没有下发的计费配置, 配置读取都返回默认值.
 */
public class UtilDzpay {
    private static final UtilDzpay DEFAULT = new UtilDzpay();

    public static UtilDzpay getDefault(Context context) {
        return DEFAULT;
    }

    /**
     * 运行一个计费动作, 结果交给 observer(在主线程上).
     */
    public void executeByCode(Context context, HashMap params, int actionCode, Observer observer) {
        MsgResult result = new MsgResult().answer(actionCode, params);
        if (observer != null) {
            observer.update(result);
        }
    }

    /**
     * 配置不存在时下载配置; 替身没有配置可下载.
     */
    public void confCheckElseDown(Context context, long timeout) {
    }

    public String confGet(Context context, String section, String key) {
        return null;
    }

    public Long confGetLong(Context context, String section, String key) {
        return null;
    }

    public Integer confGetInt(Context context, String section, String key) {
        return null;
    }

    public boolean confGetBoolean(Context context, String section, String key) {
        return false;
    }

    public boolean isUseNeighbour(String bookId) {
        return false;
    }

    /**
     * 是否已登录移动账号.
     */
    public boolean getHasLoginCm(Context context) {
        return false;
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
            String text = Html.fromHtml(pageContent).toString().trim();
            if (text.length() > 0) {
                return text;
            }
        }
        if (Action.getByOrdinal(actionOrdinal) == Action.SINGLEBOOK) {
            return "订购本书全部章节";
        }
        return orderCount > 1 ? "订购后续" + orderCount + "章" : "订购本章";
    }

    public void errorLogAdd(String tag, String where, String pageContent, String url) {
        LogUtil.debug("dzpay " + tag + " " + where + " url=" + url + " content=" + pageContent);
    }
}
