// Stands in for the maker's in-house library com.iss: the base dialog.
package com.iss.app;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/** A Dialog that runs initView, initData and setListener, in that order, once its content is set. */
public abstract class BaseDialog extends Dialog {

	public BaseDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	protected abstract void initView();

	protected abstract void initData();

	protected abstract void setListener();

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		init();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		init();
	}

	private void init() {
		initView();
		initData();
		setListener();
	}

	/** 1 fills the screen's width or height; anything else wraps the content. */
	public void setProperty(int fillWidth, int fillHeight) {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = fillWidth == 1 ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
		params.height = fillHeight == 1 ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(params);
	}
}
