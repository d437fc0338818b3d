/*
 * Collects a username, password and image verification code and registers the account through
 * UtilDzpay. The image is downloaded to the path stored in params under "file_path" and decoded
 * into the ImageView. It is fetched when data initialises, when the image is tapped, and after any
 * failed commit. A commit that returns an authcode opens ShenfuActivity and returns the
 * credentials as RESULT_OK with "uname" and "pwd" extras, which MoreLoginActivity uses to log in.
 * The back button reports a cancel (code 400) to the static listener and closes the screen.
 */
package com.tormedex.pay.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.tormedex.AbsSkinActivity;
import com.tormedex.AppContext;
import com.tormedex.ak405780212.R;
import com.tormedex.pay.Listener;
import com.tormedex.pay.Observer;
import com.tormedex.pay.mapping.UtilDzpay;
import com.tormedex.utils.FileUtil;
import com.dzpay.bean.Action;
import com.dzpay.bean.MsgResult;
import com.iss.view.common.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;

public class RegisterActivity extends AbsSkinActivity {
	/**
	 * Passed by MoreLoginActivity to startActivityForResult and matched again in its
	 * onActivityResult.
	 */
	public static final int REQ_CODE = 4145;
	EditText edittext_username;
	EditText edittext_password;
	EditText edittext_verrynum;
	ImageView imageview_verry_num;

	private View btn_onekey_register;
	private View btn_back;
	private Observer observer;
	private UtilDzpay dzReadManager;

	HashMap params;
	private Action actionFrom;

	public static Listener listener;
	public static Observer observerContext;

	/**
	 * Loads from the same path it sent with the request, and only when the response code is 200.
	 */
	final void getNewVerifyImg() {
		final String fileSaveName = AppContext.getTempFilePath();
		params.put("file_path", fileSaveName);

		dzReadManager.executeByCode(this, params, Action.USER_NAME_REGIST_GET_VERIFY.actionCode(), new Observer(getActivity(), listener, actionFrom) {

			@Override
			public void handleMsg(MsgResult msg) {
				int error_code = msg.what;
				if (error_code == 200) {
					refresh(fileSaveName, imageview_verry_num);
				} else {
					ToastUtil.show(RegisterActivity.this, "验证码重新获取失败", Toast.LENGTH_LONG);
				}
			}

		});
	}

	final void registerCommit() {
		showDialog();

		final String username = edittext_username.getText().toString();
		final String password = edittext_password.getText().toString();
		final String verifyNum = edittext_verrynum.getText().toString();

		params.put("uname", username);
		params.put("passwd", password);
		params.put("verifyNum", verifyNum);

		// A 200 response with authcode moves on to ShenfuActivity and closes this screen. A 200
		// response without authcode only dismisses the dialog. Any other code fetches a new
		// verification image and shows errdes, or a connection error when errdes is
		// missing.
		dzReadManager.executeByCode(this, params, Action.USER_NAME_REGIST_COMMIT.actionCode(), new Observer(getActivity(), listener, actionFrom) {

			@Override
			public void handleMsg(MsgResult msg) {
				int error_code = msg.what;
				// Dismissed before branching, so every response code closes the dialog.
				dissMissDialog();
				Object authcode = null;
				switch (error_code) {
				case 200:
					authcode = msg.map.get("authcode");
					if (authcode != null) {
						// The flag and the authcode are added to params before params is passed on
						// to ShenfuActivity.
						params.put("#useReceiver#", "true");
						params.put("authcode",authcode);
							UserAccountYunInfor userAccount = new UserAccountYunInfor() ;
							userAccount.uname = username ;
							userAccount.pwd = password ;
							userAccount.verifyNum = authcode.toString() ;
							// verifyNum here is the typed image code written to params earlier in
							// registerCommit. Empty input gives ACCOUNT_ACTION_RDO, and "1234"
							// gives ACCOUNT_ACTION_SDOPEN.
							if(TextUtils.isEmpty((String) params.get("verifyNum"))) {
								//没有获取到验证码的就默认为rdo 
								userAccount.accountAction = UserAccountYunInfor.ACCOUNT_ACTION_RDO ;
							} else {
								userAccount.accountAction = UserAccountYunInfor.ACCOUNT_ACTION_SDOPEN ;
							}
						Intent intent = new Intent(RegisterActivity.this, ShenfuActivity.class);
						intent.putExtra("params", params);
						intent.putExtra("action", Action.UNIRECHARGE_IDENTY.ordinal());
						intent.putExtra("requestCode", AkpayConstants.REQ_UNIRECHARGE_IDENTY);
						intent.putExtra("userAccount",userAccount) ;
						Listener listener2 = new Listener() {
							public void update(MsgResult msg) {
							}
						};
						goByIntent(intent, listener2);
						// Set before finish so the caller's onActivityResult receives the
						// credentials.
						setResult(RESULT_OK, new Intent().putExtra("uname", username).putExtra("pwd", password));
						finish();
					}
					break;
				default:
					// A new image is requested because the code just typed is tied to the image
					// that was shown.
					getNewVerifyImg();
					Object desc = msg.map.get("errdes");
					ToastUtil.show(RegisterActivity.this, desc != null ? desc.toString() : getString(R.string.akpay_error_connect), Toast.LENGTH_LONG);
					break;
				}
			}

		});
	}

	final void refresh(String posImgPath, ImageView posImageview) {
		File file = new File(posImgPath);
		// When the file is absent the previous image stays and a toast is shown.
		if (file.exists()) {
			// 以RGB_565解码以节省内存
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			FileInputStream fis;
			try {
				fis = new FileInputStream(file);
				Bitmap img = BitmapFactory.decodeStream(fis, null, opts);
				// The stream is closed right after decoding, before the bitmap is placed in the
				// view.
				FileUtil.closeQuietly(fis);
				posImageview.setImageBitmap(img);
			} catch (FileNotFoundException e) {
			}
		} else {
			ToastUtil.show(RegisterActivity.this, "确认图片存在？", Toast.LENGTH_LONG);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dzReadManager = UtilDzpay.getDefault(this);
		Intent intent = getIntent();
		params = (HashMap) intent.getSerializableExtra("params");
		// Defaults to an empty map so the puts made later never hit null.
		if (params == null) {
			params = new HashMap();
		}
		// The extra holds an Action ordinal and defaults to 0.
		actionFrom = Action.getByOrdinal(intent.getIntExtra("action", 0));

		setContentView(R.layout.akpay_register);
	}

	@Override
	protected void initData() {
		setSwipeBackEnable(false);
		btn_back.setVisibility(View.VISIBLE);
		getNewVerifyImg();
	}

	@Override
	protected void initView() {
		AkpayUtilCommon.setTitleLayout(RegisterActivity.this, "用户注册", null);
		edittext_username = (EditText) findViewById(R.id.edittext_username);
		edittext_password = (EditText) findViewById(R.id.edittext_password);
		edittext_verrynum = (EditText) findViewById(R.id.edittext_verrynum);
		imageview_verry_num = (ImageView) findViewById(R.id.imageview_verry_num);
		btn_onekey_register = findViewById(R.id.btn_onekey_register);
		btn_back = findViewById(R.id.btn_back);
	}

	@Override
	protected void setListener() {
		btn_onekey_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				registerCommit();
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports a synthetic 400 with an OSLOGIN error code and then finishes without
				// setResult. The caller therefore receives RESULT_CANCELED and does not log in.
				Observer observer = new Observer(RegisterActivity.this, listener, actionFrom);
				MsgResult msg = new MsgResult();
				msg.what = 400;
				msg.errType.setErrCode(Action.OSLOGIN.actionCode(), 2);
				msg.map.put("errdes", "注册已取消");
				observer.update(msg);
				finish();
			}
		});
		imageview_verry_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getNewVerifyImg();
			}
		});
	}
}
