/*
 * Builds the reader settings panel: font-size step buttons, four page styles, four page-turn
 * animations and four screen-off timeouts. initData reads stored string codes from SettingsUtils
 * ("keys" for style, "key" for animation, "key1" for screen-off) and checks the matching radio
 * button. onClick writes the same codes back and applies the change through ReaderActivity.
 * Font-size steps run on a new thread and post the label update back to the view's thread.
 */
package com.tormedex.activity.reader;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormedex.ak405780212.R;
import com.tormedex.utils.SettingsUtils;

public class ReaderSettingView extends RelativeLayout implements View.OnClickListener {

	ReaderActivity mContext;

	private View rootView;

	private ImageButton bt_setting1_b1;

	private ImageButton bt_setting1_b2;

	TextView tv_setting1_font;

	private RadioButton bt_setting1_c1;
	private RadioButton bt_setting1_c2;
	private RadioButton bt_setting1_c3;
	private RadioButton bt_setting1_c4;

	private RadioButton bt_setting1_im1;
	private RadioButton bt_setting1_im2;
	private RadioButton bt_setting1_im3;
	private RadioButton bt_setting1_im4;
	private RadioButton bt_setting1_5m;
	private RadioButton bt_setting1_10m;
	private RadioButton bt_setting1_15m;
	private RadioButton bt_setting1_xitong;
	RelativeLayout mRelativeLayout;

	/**
	 * initView must run first, since initData and setListener use the views it looks up.
	 */
	public ReaderSettingView(ReaderActivity context, RelativeLayout layout) {
		super(context);
		mContext = context;
		mRelativeLayout = layout;
		initView(context);
		initData();
		setListener();
	}

	/**
	 * Converts dp to pixels, rounding to nearest: 16 dp at density 3.0 gives 48 + 0.5 = 48.5, cast
	 * to 48.
	 */
	private int dp2px(Context context, float dipVal) {
		return (int) (dipVal * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Clamps the stored index into FONT_SIZES, then steps down one unless it is already 0,
	 * applying and saving the new index, and returns the index now in effect. For example, stored
	 * 3 becomes 2 and FONT_SIZES[2] is applied in pixels; stored 0 or -1 returns 0 with no change.
	 */
	final int setTextSizeDec() {
		int fontSizeIndex = SettingsUtils.getInstance(mContext).getFontSizeIndex();
		if (fontSizeIndex < 0) {
			fontSizeIndex = 0;
		} else {
			if (fontSizeIndex > SettingsUtils.FONT_SIZES.length - 1) {
				fontSizeIndex = SettingsUtils.FONT_SIZES.length - 1;
			}
		}
		// Index 0 is the lowest slot, so nothing is applied or saved there.
		if (fontSizeIndex > 0) {
			mContext.applyFontSize(dp2px(ReaderSettingView.this.mContext, SettingsUtils.FONT_SIZES[fontSizeIndex - 1]));
			SettingsUtils.getInstance(mContext).setFontSizeIndex(fontSizeIndex - 1);
			return fontSizeIndex - 1;
		}
		return fontSizeIndex;

	}

	/**
	 * Stepping-up counterpart of setTextSizeDec: an index already at or above the last slot
	 * returns FONT_SIZES.length - 1 without applying anything.
	 */
	final int setTextSizePlus() {
		int bookFontSizeIndex = SettingsUtils.getInstance(mContext).getFontSizeIndex();
		if (bookFontSizeIndex < 0) {
			bookFontSizeIndex = 0;
		} else {
			if (bookFontSizeIndex > SettingsUtils.FONT_SIZES.length - 1) {
				bookFontSizeIndex = SettingsUtils.FONT_SIZES.length - 1;
			}
		}
		// Stepping only while below the last slot keeps FONT_SIZES[index + 1] in range; with five
		// sizes, index 4 stays 4.
		if (bookFontSizeIndex < SettingsUtils.FONT_SIZES.length - 1) {
			mContext.applyFontSize(dp2px(ReaderSettingView.this.mContext, SettingsUtils.FONT_SIZES[bookFontSizeIndex + 1]));
			SettingsUtils.getInstance(mContext).setFontSizeIndex(bookFontSizeIndex + 1);
			bookFontSizeIndex = bookFontSizeIndex + 1;
		} else {
			bookFontSizeIndex = SettingsUtils.FONT_SIZES.length - 1;
		}

		return bookFontSizeIndex;
	}

	/**
	 * initData
	 */
	protected void initData() {
		// The label shows the index plus one, so index 0 reads as size 1.
		int bookFontSizeIndex = SettingsUtils.getInstance(mContext).getFontSizeIndex();
		bookFontSizeIndex = bookFontSizeIndex+1;
		tv_setting1_font.setText("字号：" + bookFontSizeIndex);
		String styleCode = SettingsUtils.getInstance(mContext).getString("keys", "");
		// An empty style code checks c3, the button whose click stores "2". A non-empty code other
		// than "5", "1", "2" or "3" leaves every style button unchecked.
		if (!TextUtils.isEmpty(styleCode)) {
			if (styleCode.equals("5")) {
				bt_setting1_c1.setChecked(true);
			} else if (styleCode.equals("1")) {
				bt_setting1_c2.setChecked(true);
			} else if (styleCode.equals("2")) {
				bt_setting1_c3.setChecked(true);
			} else if (styleCode.equals("3")) {
				bt_setting1_c4.setChecked(true);
			}
		} else {
			bt_setting1_c3.setChecked(true);
		}

		String animCode = SettingsUtils.getInstance(mContext).getString("key", "");
		// Animation codes "0"–"3" map to im1–im4; an empty code checks im2.
		if (!TextUtils.isEmpty(animCode)) {
			if (animCode.equals("0")) {
				bt_setting1_im1.setChecked(true);
			} else if (animCode.equals("1")) {
				bt_setting1_im2.setChecked(true);
			} else if (animCode.equals("2")) {
				bt_setting1_im3.setChecked(true);
			} else if (animCode.equals("3")) {
				bt_setting1_im4.setChecked(true);
			}
		} else {
			bt_setting1_im2.setChecked(true);
		}

		String screenOffCode = SettingsUtils.getInstance(mContext).getString("key1", "");
		// Screen-off codes "0"–"3" map to 5m, 10m, 15m and xitong; an empty code checks xitong.
		if (!TextUtils.isEmpty(screenOffCode)) {
			if (screenOffCode.equals("0")) {
				bt_setting1_5m.setChecked(true);
			} else if (screenOffCode.equals("1")) {
				bt_setting1_10m.setChecked(true);
			} else if (screenOffCode.equals("2")) {
				bt_setting1_15m.setChecked(true);
			} else if (screenOffCode.equals("3")) {
				bt_setting1_xitong.setChecked(true);
			}
		} else {
			bt_setting1_xitong.setChecked(true);
		}
	}

	/**
	 * Inflates a_dialog_setting without a parent and adds it as this view's child, so every lookup
	 * goes through rootView.
	 */
	protected void initView(ReaderActivity context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.a_dialog_setting, null);

		bt_setting1_b1 = (ImageButton) rootView.findViewById(R.id.bt_setting1_b1);
		bt_setting1_b2 = (ImageButton) rootView.findViewById(R.id.bt_setting1_b2);
		tv_setting1_font = (TextView) rootView.findViewById(R.id.tv_setting1_font);
		bt_setting1_c1 = (RadioButton) rootView.findViewById(R.id.bt_setting1_c1);
		bt_setting1_c2 = (RadioButton) rootView.findViewById(R.id.bt_setting1_c2);
		bt_setting1_c3 = (RadioButton) rootView.findViewById(R.id.bt_setting1_c3);
		bt_setting1_c4 = (RadioButton) rootView.findViewById(R.id.bt_setting1_c4);
		bt_setting1_im1 = (RadioButton) rootView.findViewById(R.id.bt_setting1_im1);
		bt_setting1_im2 = (RadioButton) rootView.findViewById(R.id.bt_setting1_im2);
		bt_setting1_im3 = (RadioButton) rootView.findViewById(R.id.bt_setting1_im3);
		bt_setting1_im4 = (RadioButton) rootView.findViewById(R.id.bt_setting1_im4);
		bt_setting1_5m = (RadioButton) rootView.findViewById(R.id.bt_setting1_5m);
		bt_setting1_10m = (RadioButton) rootView.findViewById(R.id.bt_setting1_10m);
		bt_setting1_15m = (RadioButton) rootView.findViewById(R.id.bt_setting1_15m);
		bt_setting1_xitong = (RadioButton) rootView.findViewById(R.id.bt_setting1_xitong);
		addView(rootView);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The label shows the index returned by the step method rather than reading the setting
		// again.
		if (id == R.id.bt_setting1_b1) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					showFontSize(setTextSizeDec());
				}
			}).start();
		} else if (id == R.id.bt_setting1_b2) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					showFontSize(setTextSizePlus());
				}
			}).start();
		}

		// The stored code is what initData reads back, and for c3 and c4 it differs from the
		// applyStyle argument: c3 applies 0 but stores "2", and c4 applies 8 but stores "3". c1
		// applies and stores 5, and c2 applies and stores 1.
		if (id == R.id.bt_setting1_c1) {
			// Enabling all four before disabling the clicked one re-arms the previously selected
			// button, so only the current choice cannot be clicked again.
			bt_setting1_c1.setEnabled(true);
			bt_setting1_c2.setEnabled(true);
			bt_setting1_c3.setEnabled(true);
			bt_setting1_c4.setEnabled(true);
			bt_setting1_c1.setEnabled(false);
			mContext.applyStyle(5);
			SettingsUtils.getInstance(mContext).putString("keys", "5");
		} else if (id == R.id.bt_setting1_c2) {
			bt_setting1_c1.setEnabled(true);
			bt_setting1_c2.setEnabled(true);
			bt_setting1_c3.setEnabled(true);
			bt_setting1_c4.setEnabled(true);
			bt_setting1_c2.setEnabled(false);
			bt_setting1_c2.setChecked(true);
			mContext.applyStyle(1);
			SettingsUtils.getInstance(mContext).putString("keys", "1");
		} else if (id == R.id.bt_setting1_c3) {
			bt_setting1_c1.setEnabled(true);
			bt_setting1_c2.setEnabled(true);
			bt_setting1_c3.setEnabled(true);
			bt_setting1_c4.setEnabled(true);
			bt_setting1_c3.setEnabled(false);
			mContext.applyStyle(0);
			SettingsUtils.getInstance(mContext).putString("keys", "2");
		} else if (id == R.id.bt_setting1_c4) {
			bt_setting1_c1.setEnabled(true);
			bt_setting1_c2.setEnabled(true);
			bt_setting1_c3.setEnabled(true);
			bt_setting1_c4.setEnabled(true);
			bt_setting1_c4.setEnabled(false);
			mContext.applyStyle(8);
			SettingsUtils.getInstance(mContext).putString("keys", "3");
		}

		// im1–im4 set anim types 1, 2, 0 and 5 and store codes "0" to "3"; the type is saved
		// before applyAnim is called.
		if (id == R.id.bt_setting1_im1) {
			bt_setting1_im1.setEnabled(true);
			bt_setting1_im2.setEnabled(true);
			bt_setting1_im3.setEnabled(true);
			bt_setting1_im4.setEnabled(true);
			bt_setting1_im1.setEnabled(false);
			SettingsUtils.getInstance(mContext).setAnimType(1);
			SettingsUtils.getInstance(mContext).putString("key", "0");
			mContext.applyAnim();
		} else if (id == R.id.bt_setting1_im2) {
			bt_setting1_im1.setEnabled(true);
			bt_setting1_im2.setEnabled(true);
			bt_setting1_im3.setEnabled(true);
			bt_setting1_im4.setEnabled(true);
			bt_setting1_im2.setEnabled(false);
			SettingsUtils.getInstance(mContext).setAnimType(2);
			SettingsUtils.getInstance(mContext).putString("key", "1");
			mContext.applyAnim();
		} else if (id == R.id.bt_setting1_im3) {
			bt_setting1_im1.setEnabled(true);
			bt_setting1_im2.setEnabled(true);
			bt_setting1_im3.setEnabled(true);
			bt_setting1_im4.setEnabled(true);
			bt_setting1_im3.setEnabled(false);
			SettingsUtils.getInstance(mContext).setAnimType(0);
			SettingsUtils.getInstance(mContext).putString("key", "2");
			mContext.applyAnim();
		} else if (id == R.id.bt_setting1_im4) {
			bt_setting1_im1.setEnabled(true);
			bt_setting1_im2.setEnabled(true);
			bt_setting1_im3.setEnabled(true);
			bt_setting1_im4.setEnabled(true);
			bt_setting1_im4.setEnabled(false);
			SettingsUtils.getInstance(mContext).setAnimType(5);
			SettingsUtils.getInstance(mContext).putString("key", "3");
			mContext.applyAnim();
		}

		// The value passed to setCloseScreenTime equals the stored code (0–3), and
		// refreshCloseScreenTime runs after both are saved.
		if (id == R.id.bt_setting1_5m) {
			bt_setting1_5m.setEnabled(true);
			bt_setting1_10m.setEnabled(true);
			bt_setting1_15m.setEnabled(true);
			bt_setting1_xitong.setEnabled(true);
			bt_setting1_5m.setEnabled(false);
			SettingsUtils.getInstance(mContext).setCloseScreenTime(0);
			SettingsUtils.getInstance(mContext).putString("key1", "0");
			mContext.refreshCloseScreenTime();
		} else if (id == R.id.bt_setting1_10m) {
			bt_setting1_5m.setEnabled(true);
			bt_setting1_10m.setEnabled(true);
			bt_setting1_15m.setEnabled(true);
			bt_setting1_xitong.setEnabled(true);
			bt_setting1_10m.setEnabled(false);
			SettingsUtils.getInstance(mContext).setCloseScreenTime(1);
			SettingsUtils.getInstance(mContext).putString("key1", "1");
			mContext.refreshCloseScreenTime();
		} else if (id == R.id.bt_setting1_15m) {
			bt_setting1_5m.setEnabled(true);
			bt_setting1_10m.setEnabled(true);
			bt_setting1_15m.setEnabled(true);
			bt_setting1_xitong.setEnabled(true);
			bt_setting1_15m.setEnabled(false);
			SettingsUtils.getInstance(mContext).setCloseScreenTime(2);
			SettingsUtils.getInstance(mContext).putString("key1", "2");
			mContext.refreshCloseScreenTime();
		} else if (id == R.id.bt_setting1_xitong) {
			bt_setting1_5m.setEnabled(true);
			bt_setting1_10m.setEnabled(true);
			bt_setting1_15m.setEnabled(true);
			bt_setting1_xitong.setEnabled(true);
			bt_setting1_xitong.setEnabled(false);
			SettingsUtils.getInstance(mContext).setCloseScreenTime(3);
			SettingsUtils.getInstance(mContext).putString("key1", "3");
			mContext.refreshCloseScreenTime();
		}
	}

	/**
	 * Called from worker threads, so the text change is posted to the label's own message queue.
	 */
	private void showFontSize(final int index) {
		tv_setting1_font.post(new Runnable() {
			@Override
			public void run() {
				tv_setting1_font.setText("字号：" + (index + 1));
			}
		});
	}

	/**
	 * The font label opens ReaderFontActivity instead of changing the size; every other button
	 * routes to onClick.
	 */
	protected void setListener() {
		tv_setting1_font.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, ReaderFontActivity.class));
			}
		});
		bt_setting1_b1.setOnClickListener(this);
		bt_setting1_b2.setOnClickListener(this);
		bt_setting1_c1.setOnClickListener(this);
		bt_setting1_c2.setOnClickListener(this);
		bt_setting1_c3.setOnClickListener(this);
		bt_setting1_c4.setOnClickListener(this);
		bt_setting1_im1.setOnClickListener(this);
		bt_setting1_im2.setOnClickListener(this);
		bt_setting1_im3.setOnClickListener(this);
		bt_setting1_im4.setOnClickListener(this);
		bt_setting1_5m.setOnClickListener(this);
		bt_setting1_10m.setOnClickListener(this);
		bt_setting1_15m.setOnClickListener(this);
		bt_setting1_xitong.setOnClickListener(this);
	}

}
