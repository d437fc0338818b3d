/*
 * Wraps the billing SDK for account use. Login runs the SDK's OSLOGIN action and, when the SDK
 * asks for a manual login, opens MoreLoginActivity with the same parameters and listener. Refresh
 * repeats that action silently and passes the raw result map on. Login state is read straight from
 * the SDK. Registration asks the server for a user id and stores it with its server url in the
 * settings.
 */
package com.tormedex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.dzpay.bean.Action;
import com.dzpay.bean.MsgResult;
import com.iss.view.common.ToastUtil;
import com.tormedex.bean.RegisterBean;
import com.tormedex.bean.RegisterParameter;
import com.tormedex.net.BookInfoRequester;
import com.tormedex.net.ServerUrls;
import com.tormedex.pay.Listener;
import com.tormedex.pay.Observer;
import com.tormedex.pay.mapping.UtilDzpay;
import com.tormedex.pay.ui.MoreLoginActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号: 登录、登录状态和余额刷新经计费SDK; 结果(用户id、余额、单位)在 map 里交给监听者, 在主线程上.
 */
public class AccountManager {
    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final AccountManager INSTANCE = new AccountManager();

    public interface LoginListener {
        void onLoginResult(Map map);
    }

    public interface CheckLoginListener {
        void onCheckLoginResult(boolean isLogin);
    }

    public interface RefreshListener {
        void onRefreshResult(Map map);
    }

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /** 一键登录; SDK 要用户自己登录(401)时打开登录页. 没登录上时提示原因. */
    public void login(final Activity activity, final LoginListener listener) {
        final Listener result = new Listener() {
            public void update(MsgResult msg) {
                // Any code other than 200 shows a toast, with the SDK's errdes appended when
                // present.
                if (msg.what != 200) {
                    Object desc = msg.map.get("errdes");
                    ToastUtil.show(activity, "登录失败" + (desc == null ? "" : "，" + desc), Toast.LENGTH_LONG);
                }
                // The listener gets the map for every outcome, failures included.
                listener.onLoginResult(msg.map);
            }
        };
        // Kept in a variable so the same parameters can be handed on to the manual login screen.
        final HashMap params = new HashMap();
        UtilDzpay.getDefault(activity).executeByCode(activity, params, Action.OSLOGIN.actionCode(), new Observer(activity, result, Action.OSLOGIN) {
            @Override
            public void handleMsg(MsgResult msg) {
                // A 401 while the activity is still alive opens the manual login screen; the
                // static listener field lets that screen deliver its result to the same login
                // result.
                if (msg.what == 401 && !activity.isFinishing()) {
                    MoreLoginActivity.listener = result;
                    activity.startActivity(new Intent(activity, MoreLoginActivity.class).putExtra("params", params)
                            .putExtra("action", Action.OSLOGIN.ordinal()).putExtra("login_type", 1));
                } else {
                    // Other codes take the Observer's default handling, which was given the same
                    // result listener.
                    super.handleMsg(msg);
                }
            }
        });
    }

    public void checkLogin(Activity activity, CheckLoginListener listener) {
        // Answers synchronously from the SDK's stored login state.
        listener.onCheckLoginResult(UtilDzpay.getDefault(activity).getHasLoginCm(activity));
    }

    /** 重新取账号信息(余额). */
    public void refresh(Activity activity, final RefreshListener listener) {
        // Uses the same login action with empty parameters; the map is passed on without checking
        // what, so failures reach the listener too.
        UtilDzpay.getDefault(activity).executeByCode(activity, new HashMap(), Action.OSLOGIN.actionCode(), new Observer(activity, new Listener() {
            public void update(MsgResult msg) {
                listener.onRefreshResult(msg.map);
            }
        }, Action.OSLOGIN));
    }

    /** 没有用户id时向服务器注册一个; 结果 "result": "success" 或 "fail". 在后台线程调用. */
    public Map<String, String> register(HashMap<String, String> params, Context context, boolean force) {
        Map<String, String> result = new HashMap<String, String>();
        // Starts as success, so an existing user id without force returns success with no request.
        result.put("result", "success");
        SettingsUtils settings = SettingsUtils.getInstance(context);
        if (force || TextUtils.isEmpty(settings.getUserId())) {
            try {
                RegisterParameter parameter = new RegisterParameter(context);
                parameter.params.putAll(params);
                RegisterBean bean = BookInfoRequester.getInstance(context).register(parameter);
                // Success needs status "0" and a non-empty user id; an empty basicUrl falls back
                // to the current server url.
                if ("0".equals(bean.getPublicBean().getStatus()) && !TextUtils.isEmpty(bean.getUserId())) {
                    settings.saveUserId(bean.getUserId(), TextUtils.isEmpty(bean.basicUrl) ? ServerUrls.getCurrentUrl() : bean.basicUrl);
                } else {
                    result.put("result", "fail");
                }
            } catch (Exception e) {
                LogUtil.printStackTrace(e);
                result.put("result", "fail");
            }
        }
        return result;
    }
}
