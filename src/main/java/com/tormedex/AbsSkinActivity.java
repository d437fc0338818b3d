package com.tormedex;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.tormedex.ak405780212.R;
import com.tormedex.dialog.LoadingDialog;

/**
 * Base of the app's screens. setContentView runs initView, initData and setListener, in that order.
 * Layouts are inflated from skinContext. Until setSwipeBackEnable(false), a swipe from the left
 * edge across a third of the screen acts as the back key.
 */
public abstract class AbsSkinActivity extends FragmentActivity {
    /**
     * This is null until onCreate runs.
     */
    public Context skinContext;
    /** Created on the first showDialog; AbsLoadActivity keeps its own. */
    protected LoadingDialog dialogLoading;
    private boolean swipeBackEnable = true;
    private float swipeStartX = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        skinContext = this;
    }

    @Override
    public void setContentView(int layoutResID) {
        // initView runs after the layout is set so findViewById works. initData may use those
        // views, and setListener comes last. Both overloads keep this order.
        super.setContentView(layoutResID);
        initView();
        initData();
        setListener();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initView();
        initData();
        setListener();
    }

    protected abstract void initView();

    protected abstract void initData();

    protected void setListener() {
    }

    public Activity getActivity() {
        return this;
    }

    /** The pay listener goByIntent hands to the pay screen it starts; that screen takes it. */
    public static com.tormedex.pay.Listener goListener;

    /**
     * The listener is static and overwritten by each call, so only the latest one reaches the pay
     * screen.
     */
    public void goByIntent(android.content.Intent intent, com.tormedex.pay.Listener listener) {
        goListener = listener;
        startActivity(intent);
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeBackEnable) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // A swipe starts only within 24 dp of the left edge: at density 3 that is x < 72
                // px. A value of -1 marks no swipe.
                swipeStartX = ev.getX() < 24 * getResources().getDisplayMetrics().density ? ev.getX() : -1;
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && swipeStartX >= 0
                    && ev.getX() - swipeStartX > getWindow().getDecorView().getWidth() / 3) {
                onBackPressed();
                // The event is consumed, so no view receives this up.
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Night colours; screens that have them override this. */
    public void changeToNightMode() {
    }

    public void showDialog() {
        showDialog(getString(R.string.loadContent));
    }

    public void showDialog(CharSequence message) {
        // Nothing is shown on a finishing activity.
        if (isFinishing()) return;
        if (dialogLoading == null) {
            dialogLoading = new LoadingDialog(this);
        }
        // A zero delay shows the dialog at once, even if an earlier light show left a delay on it.
        dialogLoading.setShowDelay(0L);
        dialogLoading.setLoadingText(message);
        if (!dialogLoading.isShowing()) {
            dialogLoading.show();
        }
    }

    public void dissMissDialog() {
        if (dialogLoading != null && dialogLoading.isShowing()) {
            dialogLoading.dismiss();
        }
    }
}
