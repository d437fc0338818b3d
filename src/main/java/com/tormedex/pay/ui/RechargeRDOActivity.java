/*
 * Runs an RDO recharge in three requests through UtilDzpay. toRecharge starts the order from any
 * context and opens this screen with the result map. pullSmsVerify requests an SMS code and stores
 * the returned sessionId in params, and toCommit sends the code to finish the recharge. The
 * outcome is held in the static resultErrorType/resultErrorDesc pair and broadcast by
 * onBackPressed when the screen closes; the pair is then reset to -1. A CountDownTimer keeps the
 * get-code button disabled while the user waits and is cancelled in onDestroy.
 */
package com.tormedex.pay.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tormedex.AbsTransparencyLoadActivity;
import com.tormedex.ak405780212.R;
import com.tormedex.pay.Listener;
import com.tormedex.pay.Observer;
import com.tormedex.pay.mapping.UtilDzpay;
import com.dzpay.bean.Action;
import com.dzpay.bean.MsgResult;
import com.iss.view.common.ToastUtil;

import java.io.File;
import java.util.HashMap;

public class RechargeRDOActivity extends AbsTransparencyLoadActivity {
	public static Observer observer;
	Context context;
	EditText edittext_phonenum;
	EditText edittext_identy;
	Button button_ensurePay;
	private Button button_identy;
	private HashMap params;

	/**
	 * -1 means no result has been recorded; onBackPressed then broadcasts code 2 instead.
	 */
	static int resultErrorType = -1;
	static String resultErrorDesc = null;
	
	/**短信验证定时器*/  
	CountDownTimer timer =null;

	/**
	 * 充值结果
	 * 
	 * @param resultErrorType
	 * @param resultErrorDesc
	 */
	static void setPayResult(int resultErrorType, String resultErrorDesc) {
		// Static, so the value outlives the instance until onBackPressed broadcasts it and resets
		// it.
		RechargeRDOActivity.resultErrorType = resultErrorType;
		RechargeRDOActivity.resultErrorDesc = resultErrorDesc;
	}

	/**
	 * 禁用短信验证码(时间单位:毫秒)
	 * 
	 */
	private void disableSmsVerifyButton(final TextView posView, final long posMillis) {
		// Any running countdown is cancelled first, so only one timer ever updates the button.
		if(timer!=null) {
			timer.cancel();
		}
		// Below one second the button is re-enabled at once; the failure path in pullSmsVerify
		// passes 0 to do exactly that.
		if(posMillis<1000) {
			posView.setEnabled(true);
			posView.setText(R.string.recharge_get_verification_code);
			return ; 
		}
		posView.setEnabled(false);
		// Whole seconds are shown, so 15000 ms gives a "(15)" suffix.
		posView.setText(getString(R.string.recharge_get_verification_code) + "(" + posMillis / 1000 + ")");
		
		timer = new CountDownTimer(posMillis, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				long leftCount = millisUntilFinished/1000 ;
				// A tick with one second or less left keeps the previous label, for example "(2)",
				// until onFinish restores the plain text.
				if(leftCount > 1) {
					posView.setEnabled(false);
					posView.setText(getString(R.string.recharge_get_verification_code) + "(" + leftCount + ")");
				} 
				
			}

			@Override
			public void onFinish() {
				posView.setEnabled(true);
				posView.setText(R.string.recharge_get_verification_code);
			}
		};
		timer.start();
	}

	/**
	 * 发起RDO充值
	 */
	public static boolean toRecharge(Context context, HashMap params) {
		// Returns false for null inputs or a missing url; the url case also broadcasts code 13.
		// True only means the request was handed to executeByCode, and the outcome arrives through
		// the listener.
		if(context == null || params == null) {
			return false; 
		}
		String ensureAddr = (String) params.get("url");
		if (TextUtils.isEmpty(ensureAddr)) {
			AkpayConstants.rdoSendBroadcast(context, 13, "缺少订购地址");
			return false;
		}
		params.put("rdo_pic_save_address", Environment.getExternalStorageDirectory() + File.separator + ".ishugui/");
		UtilDzpay dzReadManager = UtilDzpay.getDefault(context);
		dzReadManager.executeByCode(context, params, Action.RECHARGE_RDO.actionCode(), new Observer(context, new Listener() {
			
			@Override
			public void update(MsgResult msgResult) {
				// Opens this screen on every result, whatever its code, with a copy of the result
				// map. FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an
				// Activity.
				context.startActivity(new Intent(context, RechargeRDOActivity.class).putExtra("params", new HashMap(msgResult.map)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		}, Action.RECHARGE_RDO));
		return true;
	}

	final void pullSmsVerify() {
		String phoneNum = edittext_phonenum.getText().toString();
		// 直接弹出输入框
		if (TextUtils.isEmpty(phoneNum)) {
			ToastUtil.show(context, "请输入手机号码", Toast.LENGTH_LONG);
			return;
		}
		// Pay stays disabled until a sessionId arrives. The old code is cleared from both the
		// field and params, so a stale code cannot be committed with a new session.
		button_ensurePay.setEnabled(false);
		disableSmsVerifyButton(button_identy, 15000);
		edittext_identy.setText("");
		params.put("phone_num", phoneNum);
		params.remove("rdo_sms_code");
		UtilDzpay dzReadManager = UtilDzpay.getDefault(context);

		dzReadManager.executeByCode(context, params, Action.RECHARGE_RDO_GET_SMSVERIFI.actionCode(), new Observer(context, new Listener() {
			@Override
			public void update(MsgResult msgResult) {
				int error_code = msgResult.what;
				// A 200 without a sessionId counts as a parameter error and closes the screen. Any
				// other code resets the countdown, re-enables Pay and also closes the screen with
				// that error recorded.
				if (error_code == 200) {
					String sessionId = (String) msgResult.map.get("sessionId");
					if (TextUtils.isEmpty(sessionId)) {
						RechargeRDOActivity.setPayResult(AkpayConstants.RDO_ACTIVITY_RESULT_PARAMEXCEPTION, "缺少sessionId");
						dissMissDialog();
						onBackPressed();
					} else {
						params.put("sessionId", sessionId);
						button_ensurePay.setEnabled(true);
					}
				} else {
					button_ensurePay.setEnabled(true);
					if (timer != null) {
						timer.cancel();
					}
					disableSmsVerifyButton(button_identy, 0);
					ToastUtil.show(context, "验证码获取失败", Toast.LENGTH_LONG);
					RechargeRDOActivity.setPayResult(AkpayConstants.RDO_ACTIVITY_RESULT_PARAMEXCEPTION, msgResult.errType.toString());
					dissMissDialog();
					onBackPressed();
				}

			}
		}, Action.RECHARGE_RDO_GET_SMSVERIFI));

	}

	/**
	 * Checks the phone number, then the SMS code. It shows the loading dialog and disables Pay so
	 * a second tap cannot send the commit twice while the first is pending.
	 */
	final void toCommit() {
		String phoneNum = edittext_phonenum.getText().toString();
		// 直接弹出输入框
		if (TextUtils.isEmpty(phoneNum)) {
			ToastUtil.show(context, "请输入手机号码", Toast.LENGTH_LONG);
			return;
		}

		String smsCode = edittext_identy.getText().toString();
		if (TextUtils.isEmpty(smsCode)) {
			ToastUtil.show(context, "请输短信验证码", Toast.LENGTH_LONG);
			return;
		}
		this.showDialog("正在充值，请稍后");
		button_ensurePay.setEnabled(false); 
		params.put("rdo_sms_code", smsCode);
		params.put("phone_num", phoneNum);
		params.put("rdo_pic_save_address", Environment.getExternalStorageDirectory() + File.separator + ".ishugui/");
		UtilDzpay dzReadManager = UtilDzpay.getDefault(context);
		dzReadManager.executeByCode(context, params, Action.RECHARGE_RDO_ENSURE_COMMIT.actionCode(), new Observer(context, new Listener() {
			@Override
			public void update(MsgResult msgResult) {
				int error_code = msgResult.what;

				if (error_code == 200) {
					RechargeRDOActivity.setPayResult(AkpayConstants.RDO_ACTIVITY_RESULT_SUCCESS, null);
					// The dialog must be dismissed before onBackPressed; otherwise that call would
					// only close the dialog and the result would not be broadcast.
					dissMissDialog();
					onBackPressed();
				} else {
					button_ensurePay.setEnabled(true);
					RechargeRDOActivity.setPayResult(AkpayConstants.RDO_ACTIVITY_RESULT_PARAMEXCEPTION, "充值失败，请稍后重试");
					ToastUtil.show(context, "充值失败，请稍后重试", Toast.LENGTH_LONG);
					dissMissDialog();
					onBackPressed();
				}

			}
		}, Action.RECHARGE_RDO_ENSURE_COMMIT));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The application context is used for toasts and requests, so callbacks do not keep a
		// reference to this Activity.
		this.context = this.getApplicationContext();

		// 接收bundle参数
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			params = (HashMap) bundle.getSerializable("params");
		}

		// 初始化视图
		setContentView(R.layout.akpay_recharge_rdo);
	}

    @Override
    protected void initData() {
		setSwipeBackEnable(false);
        // Uses edittext_phonenum as found in initView. An empty field is filled from UtilDzpay's
        // stored number. The SMS code is requested automatically only when a number is known.
        String phoneNum = edittext_phonenum.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            phoneNum = UtilDzpay.getDefault(context).getPhoneNum(context);
            if (!TextUtils.isEmpty(phoneNum)) {
                edittext_phonenum.setText(phoneNum);
            }
        }

        if (!TextUtils.isEmpty(phoneNum)) {
        	// 拉取短信验证码
        	pullSmsVerify();
        }
        
    }

	@Override
	protected void initView() {
		AkpayUtilCommon.setTitleLayout(RechargeRDOActivity.this, "RDO充值", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
        edittext_phonenum = (EditText) findViewById(R.id.edittext_phonenum);
		edittext_identy = (EditText) findViewById(R.id.edittext_identy);
		button_identy = (Button) findViewById(R.id.button_identy);
		button_ensurePay = (Button) findViewById(R.id.button_ensurePay);
	}

	@Override
	public void onBackPressed() {
		// A back press while the loading dialog is showing only closes the dialog. Otherwise it
		// broadcasts the recorded result and resets it, or broadcasts code 2 when none was
		// recorded, and then closes.
		if (dialogLoading.isShowing()) {
			dissMissDialog();
		} else {
			if (resultErrorType >= 0) {
				AkpayConstants.rdoSendBroadcast(RechargeRDOActivity.this, resultErrorType, resultErrorDesc);
				RechargeRDOActivity.setPayResult(-1, null);
			} else {
				AkpayConstants.rdoSendBroadcast(RechargeRDOActivity.this, 2, null);
			}
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelled so the countdown no longer updates the button after the screen is destroyed.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void setListener() {
		button_identy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pullSmsVerify();

			}
		});
		button_ensurePay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toCommit();
			}
		});
	}
}
