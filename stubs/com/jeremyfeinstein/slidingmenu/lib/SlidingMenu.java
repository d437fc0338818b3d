// Stands in for the customised SlidingMenu library's SlidingMenu (two menus, page listener, drag check).
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Three panes: the left menu (behind), the right menu (secondary) and the content, which slides
 * over them. Pages: 0 left menu, 1 content, 2 right menu. The show methods move at once; a
 * horizontal drag slides the content and settles on the nearest page.
 */
public class SlidingMenu extends FrameLayout {

	/** Content: drags start only at the screen edge. Menu: drags start only on the content. */
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	public interface OnClosedListener {
		void onClosed();
	}

	public interface OnShowPageListener {
		/** A page became current: 0 left menu, 1 content, 2 right menu. */
		void onShowPageOrCloasePage(int position);
	}

	private final FrameLayout behind, secondary, content;
	private final Paint fadePaint = new Paint();
	private final int touchSlop, margin;
	/** 0 left menu only (the default), 1 right menu only, 2 both. */
	private int mode;
	private int current = 1;
	private int behindOffset, rightWidth, shadowWidth;
	private int touchModeAbove = TOUCHMODE_MARGIN, touchModeBehind = TOUCHMODE_MARGIN;
	private float fadeDegree;
	private Drawable shadow, secondaryShadow;
	private OnClosedListener closedListener;
	private OnShowPageListener showPageListener;
	private float downX, downY, startX;
	private boolean dragging, tapCloses;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		secondary = new FrameLayout(context);
		content = new FrameLayout(context);
		addView(behind);
		addView(secondary, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		addView(content);
		fadePaint.setColor(Color.BLACK);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		margin = (int) (48 * getResources().getDisplayMetrics().density);
		moveTo(0);
	}

	public void setContent(int layoutId) {
		fill(content, layoutId);
	}

	public void setMenu(int layoutId) {
		fill(behind, layoutId);
	}

	public void setSecondaryMenu(int layoutId) {
		fill(secondary, layoutId);
	}

	private void fill(FrameLayout pane, int layoutId) {
		pane.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutId, pane, true);
	}

	/**
	 * Any int is stored here as the mode without a check, unlike SlidingMenu, which throws
	 * IllegalStateException for a mode other than LEFT, RIGHT or LEFT_RIGHT.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	/** Width of the right menu in pixels, as its caller passes them; unset, it is the left menu's. */
	public void setRightBehindWidthRes(int width) {
		rightWidth = width;
		requestLayout();
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadow = getContext().getDrawable(resId);
		invalidate();
	}

	public void setSecondaryShadowDrawable(int resId) {
		secondaryShadow = getContext().getDrawable(resId);
		invalidate();
	}

	/** How much a menu darkens while it is partly covered, 0 to 1. */
	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setTouchModeBehind(int touchMode) {
		touchModeBehind = touchMode;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		closedListener = listener;
	}

	public void setOnShowPageListener(OnShowPageListener listener) {
		showPageListener = listener;
	}

	public OnShowPageListener getOnShowPageListener() {
		return showPageListener;
	}

	public int getCurrentItem() {
		return current;
	}

	public void showMenu() {
		setCurrentItem(0);
	}

	public void showSecondaryMenu() {
		setCurrentItem(2);
	}

	/**
	 * The animate flag is ignored here and the content jumps straight to the right menu, unlike
	 * SlidingMenu, which slides the content into place when animate is true.
	 */
	public void showSecondaryMenu(boolean animate) {
		setCurrentItem(2);
	}

	public void showContent() {
		setCurrentItem(1);
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	/** True while either menu shows. */
	public boolean isMenuShowing() {
		return current != 1;
	}

	public boolean isSecondaryMenuShowing() {
		return current == 2;
	}

	private void setCurrentItem(int item) {
		int old = current;
		current = item;
		moveTo(item == 0 ? leftWidth() : item == 2 ? -rightWidth() : 0);
		if (item != old) {
			if (item == 1 && closedListener != null) {
				closedListener.onClosed();
			}
			if (showPageListener != null) {
				showPageListener.onShowPageOrCloasePage(item);
			}
		}
	}

	private int leftWidth() {
		return Math.max(0, getMeasuredWidth() - behindOffset);
	}

	private int rightWidth() {
		return rightWidth > 0 ? Math.min(rightWidth, getMeasuredWidth()) : leftWidth();
	}

	/** Slides the content to x; a menu shows while it is current or uncovered. */
	private void moveTo(float x) {
		content.setTranslationX(x);
		behind.setVisibility(x > 0 || current == 0 ? VISIBLE : INVISIBLE);
		secondary.setVisibility(x < 0 || current == 2 ? VISIBLE : INVISIBLE);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		behind.measure(MeasureSpec.makeMeasureSpec(leftWidth(), MeasureSpec.EXACTLY), h);
		secondary.measure(MeasureSpec.makeMeasureSpec(rightWidth(), MeasureSpec.EXACTLY), h);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!dragging) {
			setCurrentItem(current);
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean more = super.drawChild(canvas, child, drawingTime);
		int x = (int) content.getTranslationX();
		if (child == content) {
			Drawable d = x > 0 ? shadow : x < 0 ? secondaryShadow : null;
			if (d != null) {
				int edge = x > 0 ? x - shadowWidth : getWidth() + x;
				d.setBounds(edge, 0, edge + shadowWidth, getHeight());
				d.draw(canvas);
			}
		} else if (child.getVisibility() == VISIBLE && child.getWidth() > 0 && fadeDegree > 0) {
			float covered = 1f - Math.min(1f, Math.abs(x) / (float) child.getWidth());
			fadePaint.setAlpha((int) (255 * fadeDegree * covered));
			canvas.drawRect(child.getLeft(), 0, child.getRight(), getHeight(), fadePaint);
		}
		return more;
	}

	private boolean onContent(float x) {
		float left = content.getTranslationX();
		return x >= left && x < left + getWidth();
	}

	/** Records a touch; while a menu shows, a touch on the uncovered content is taken at once. */
	private boolean begin(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		startX = content.getTranslationX();
		dragging = false;
		tapCloses = current != 1 && onContent(downX);
		return tapCloses;
	}

	/** The range the content may be dragged over from the current page. */
	private float low() {
		return current == 0 || mode == 0 || secondary.getChildCount() == 0 ? 0 : -rightWidth();
	}

	private float high() {
		return current == 2 || mode == 1 || behind.getChildCount() == 0 ? 0 : leftWidth();
	}

	private boolean mayDrag(float dx) {
		if (dx > 0 ? high() <= startX : low() >= startX) {
			return false;
		}
		if (current == 1 ? touchModeAbove == TOUCHMODE_MARGIN && (dx > 0 ? downX > margin : downX < getWidth() - margin)
				: touchModeBehind == TOUCHMODE_MARGIN && !onContent(downX)) {
			return false;
		}
		return dx < 0 || !(getContext() instanceof MenuDragChecker) || ((MenuDragChecker) getContext()).menuCanDrugRight();
	}

	private boolean startDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY) && mayDrag(dx)) {
			dragging = true;
		}
		return dragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return begin(ev);
		case MotionEvent.ACTION_MOVE:
			return startDrag(ev);
		default:
			return dragging;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			begin(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (startDrag(ev)) {
				moveTo(Math.max(low(), Math.min(high(), startX + ev.getX() - downX)));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float x = content.getTranslationX();
			if (dragging) {
				dragging = false;
				setCurrentItem(x > leftWidth() / 2f ? 0 : x < -rightWidth() / 2f ? 2 : 1);
			} else if (tapCloses && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				showContent();
			}
			break;
		default:
			break;
		}
		return true;
	}
}
