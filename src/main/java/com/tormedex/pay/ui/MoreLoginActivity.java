/*
 * Shows one of two login screens, chosen by the "login_type" extra: an account form with username
 * and password when it is 1, or a phone-number form otherwise. The caller's "params" map is read
 * in onCreate, changed in place and sent with each request through UtilDzpay.executeByCode.
 * Results come back through Observer instances built from the static listener and the action
 * decoded from the "action" extra. The account form can open RegisterActivity for a result and
 * then log in with the returned credentials. The back key reports a cancel (code 400) to the
 * listener and closes the screen.
 */
package com.tormedex.pay.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tormedex.AbsSkinActivity;
import com.tormedex.ak405780212.R;
import com.tormedex.pay.Listener;
import com.tormedex.pay.Observer;
import com.tormedex.pay.mapping.UtilDzpay;
import com.dzpay.bean.Action;
import com.dzpay.bean.MsgResult;
import com.iss.view.common.ToastUtil;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MoreLoginActivity extends AbsSkinActivity {
	private String TAG = "MoreLoginActivity";
	EditText input_name;
	EditText input_pwd;

	View btn_login;
	View btn_register;
	View btn_right;

	private String pageContent;
	private String url;

	/**
	 * Static, so it is shared by every instance and must be assigned from outside before results
	 * can reach a caller; onCreate also logs it when it is non-null.
	 */
	public static Listener listener;
	/**
	 * 1 selects the account layout and flow; any other value, including the default 0, selects the
	 * phone-number flow.
	 */
	private int loginType;
	CustomDialog mCustomDialog;

	UtilDzpay dzManager;
	Action action;
	/**
	 * Written to in place before each request (credentials, phone number, action), so values set
	 * by one tap are still present on the next.
	 */
	HashMap params;

	/**
	 * Picks the phone-field hint from the provider types of both SIM slots, and only in dual-SIM
	 * mode. Traces: types 2 and 3 ask for the mobile number; 0 and 3 ask for card 2; 0 and 0 keep
	 * the default; 3 and 3, or 2 and 2, ask for card 1.
	 */
	private String getPhoneNumTips() {
		String retStr = "请输入手机号码";
		UtilDzpay dzReadManager = UtilDzpay.getDefault(this);

		if (dzReadManager.isDualMode()) {
			String imsiDM1 = dzReadManager.getImsiDual(this, 0);
			String imsiDM2 = dzReadManager.getImsiDual(this, 1);
			int imsiDM1Type = dzReadManager.getProvidersName(imsiDM1);
			int imsiDM2Type = dzReadManager.getProvidersName(imsiDM2);
			if (imsiDM1Type != imsiDM2Type && (2 == imsiDM1Type || 2 == imsiDM2Type)) {
				retStr = "请输入您的移动号码";
			} else if (imsiDM1Type * imsiDM2Type == 0 && imsiDM1Type == 0) {
				if (imsiDM2Type != 0) {
					retStr = "请输入卡2手机号码";
				}
			} else {
				retStr = "请输入卡1手机号码";
			}
		}
		return retStr;
	}

	public long currentTime;
	public long lastClickTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		params = (HashMap) intent.getSerializableExtra("params");
		pageContent = (String) params.get("page_content");
		url = (String) params.get("url");
		// The extra holds an Action ordinal and defaults to 0 when it is absent.
		action = Action.getByOrdinal(intent.getIntExtra("action", 0));
		loginType = intent.getIntExtra("login_type", 0);
		if (listener != null) {
			UtilDzpay.getDefault(this).errorLogAdd(listener.toString(),
					TAG + ">", pageContent, url);
		}
		if (1 == loginType) {
			setContentView(R.layout.akpay_login_more_user);
		} else {
			setContentView(R.layout.akpay_login_more_phone_num);
		}
	}

	@Override
	public void initData() {
		setSwipeBackEnable(false);
	}

	@Override
	public void initView() {
		input_name = (EditText) findViewById(R.id.input_name);
		btn_login = findViewById(R.id.btn_login);
		btn_right = findViewById(R.id.btn_right);

		// Only account mode looks up input_pwd and btn_register, so both stay null in phone mode.
		if (1 == loginType) {
			AkpayUtilCommon.setTitleLayout(MoreLoginActivity.this, getResources().getString(R.string.akpay_go_login_user), null);
			input_pwd = (EditText) findViewById(R.id.input_pwd);
			btn_register = findViewById(R.id.btn_register);
			btn_right.setVisibility(View.VISIBLE);
		} else {
			AkpayUtilCommon.setTitleLayout(MoreLoginActivity.this, getResources().getString(R.string.akpay_go_login_phone), null);
			input_name.setHint(getPhoneNumTips());
			btn_right.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful returns are handled; registration then logs in automatically when both
		// uname and pwd came back non-empty.
		if (resultCode == RESULT_OK) {
			Bundle extras;
			if (data != null) {
				extras = data.getExtras();
			} else {
				extras = null;
			}
			switch (requestCode) {
			case RegisterActivity.REQ_CODE:
				// 注册成功后自动登录
				if (extras != null) {
					String uname = extras.getString("uname");
					String pwd = extras.getString("pwd");
					if (!TextUtils.isEmpty(uname) && !TextUtils.isEmpty(pwd)) {
						setUserAcc(uname, pwd);
						login(uname, pwd);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void setListener() {
		if (1 == loginType) {
			// One listener serves both the title's right button and the register button. It
			// forwards params and the original action ordinal so that registration reports to the
			// same flow.
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					//注册
					Intent intent = new Intent(MoreLoginActivity.this, RegisterActivity.class);
					intent.putExtra("params", params);
					intent.putExtra("action", getIntent().getIntExtra("action", 0));
					startActivityForResult(intent, RegisterActivity.REQ_CODE);
				}
			};
			if (btn_right != null) {
			btn_right.setOnClickListener(clickListener);
			}
			if (btn_register != null) {
			btn_register.setOnClickListener(clickListener);
			}
			
			btn_login.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String uname = input_name.getText().toString();
					String pwd = input_pwd.getText().toString();

					// An empty username is reported before the password is checked, so only one
					// toast is shown per tap.
					if (TextUtils.isEmpty(uname)) {
						ToastUtil.show(MoreLoginActivity.this, "用户名不为空", Toast.LENGTH_LONG);
					} else if (TextUtils.isEmpty(pwd)) {
						ToastUtil.show(MoreLoginActivity.this, "密码不为空", Toast.LENGTH_LONG);
					} else {
						setUserAcc(uname, pwd);
						login(uname, pwd);
					}

				}
			});
		} else {
			btn_login.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final String phoneNum = input_name.getText().toString();

					if (!TextUtils.isEmpty(phoneNum)) {
						// The caller's "action" value is saved as createOrderFrom before it is
						// overwritten below. This order must be kept, or the original value is
						// lost. A later tap finds the ONEKEY code written below and keeps the
						// saved value.
						String createOrderFrom = (String) params.get("action");
						if (!TextUtils.isEmpty(createOrderFrom) && !createOrderFrom.equals(String.valueOf(Action.ONEKEY.actionCode()))) {
							params.put("createOrderFrom", createOrderFrom);
						}
						params.put("phone_num", phoneNum);
						// page_content and url are cleared before the one-key request, so the
						// values read in onCreate are not sent on.
						params.put("page_content", "");
						params.put("url", "");
						params.put("action",
								String.valueOf(Action.ONEKEY.actionCode()));
						params.put("requestCode", String.valueOf(0));
						// The request is sent with the ONEKEY_DAY code while the "action" entry
						// says ONEKEY. The result goes to a plain Observer, so none of
						// LoginObserver's lock handling applies here.
						UtilDzpay.getDefault(MoreLoginActivity.this).executeByCode(MoreLoginActivity.this, params, Action.ONEKEY_DAY.actionCode(), new Observer(MoreLoginActivity.this, listener, action));
					} else {
						ToastUtil.show(MoreLoginActivity.this, getPhoneNumTips(), Toast.LENGTH_LONG);
					}
				}
			});
		}
	}

	/**
	 * Keeps the loading dialog in mCustomDialog so LoginObserver can dismiss it when any result
	 * arrives. It writes the credentials into params and then sends the ONEKEY request.
	 */
	final void login(String uname, String pwd) {
		mCustomDialog = CustomDialog.createLoadingDialog(MoreLoginActivity.this, null,false);
		mCustomDialog.show();
		params.put("cm.user.name", uname);
		params.put("cm.user.password", pwd);
		UtilDzpay.getDefault(this).executeByCode(this, params, Action.ONEKEY.actionCode(), new LoginObserver(this, listener, action));
	}

	/**
	 * Dismisses the loading dialog first. For a 401 whose error code contains "86" (for example
	 * "1086"), it calls lockAccount and keeps the screen open. Any other 401 is rewritten to 400,
	 * passed to the base handler, and the screen closes. All other codes are passed on unchanged,
	 * and the screen closes.
	 */
	public class LoginObserver extends Observer {

		public LoginObserver(Context context, Listener listener , Action action) 
		{
			super(context, listener, action);
		}

		@Override
		public void handleMsg(MsgResult msgResult) {
			int code = msgResult.what;
			if (mCustomDialog != null && mCustomDialog.isShowing()) {
				mCustomDialog.dismiss();
			}
			if (code == 401) {
				if (msgResult.errType.getErrCode() != null
						&& msgResult.errType.getErrCode().indexOf("86") != -1) {
					String phoneNum = (String) msgResult.map.get("phone_num");
					String pageContent = (String) msgResult.map.get("page_content");
					lockAccount(phoneNum, pageContent);
				} else {
					msgResult.what = 400;
					super.handleMsg(msgResult);
					finish();
				}

			} else {
				super.handleMsg(msgResult);
				finish();
			}
		}
	}

	/**
	 * 手机账号被锁
	 */
	private void lockAccount(final String phoneNum, final String pageContent) {
		ToastUtil.show(this, "您的账号已被锁定,正在给您自动解锁请稍后再试", Toast.LENGTH_LONG);
		// shutdown lets the task already submitted finish and lets the thread end afterwards.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {
			@Override
			public void run() {
			}
		});
		executor.shutdown();
	}

	/**
	 * Fills the form only when both values are non-empty. input_pwd exists only in account mode,
	 * and both callers run only in that mode.
	 */
	private void setUserAcc(String uname, String pwd) {
		if (!TextUtils.isEmpty(uname) && !TextUtils.isEmpty(pwd)) {
			input_name.setText(uname);
			input_pwd.setText(pwd);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Delivers a synthetic 400 with an OSLOGIN error code through LoginObserver, then
			// finishes. Returning true consumes the key, so the default back handling does not
			// also run.
			LoginObserver observer = new LoginObserver(this, listener, action);
			MsgResult msg = new MsgResult();
			msg.what = 400;
			msg.errType.setErrCode(Action.OSLOGIN.actionCode(), 2);
			msg.map.put("errdes", "未完成支付，订单已取消");
			observer.update(msg);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
}
