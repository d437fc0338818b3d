// Stands in for the maker's in-house library com.iss: the list with pull-down refresh and load-more.
package com.iss.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Pulling the top of the list down past the header's height and letting go calls onRefresh until
 * stopRefresh. With load-more on, dragging up at the end of the list or tapping the footer calls
 * onLoadMore until stopLoad.
 */
public class PullRefreshListView extends ListView {

	public interface ListViewListener {
		void onRefresh();

		default void onLoadMore() {
		}
	}

	private final TextView header, footer;
	private final int refreshHeight;
	private ListViewListener listener;
	private boolean refreshEnabled = true, loadEnabled, refreshing, loading;
	private float lastY = -1;

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		LinearLayout holder = new LinearLayout(context);
		holder.addView(header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(holder, null, false);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setMinHeight(refreshHeight);
		footer.setOnClickListener(v -> startLoad());
	}

	public void setListViewListener(ListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnabled = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		if (enable != loadEnabled) {
			loadEnabled = enable;
			if (enable) {
				addFooterView(footer, null, false);
				stopLoad();
			} else {
				removeFooterView(footer);
			}
		}
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoad() {
		loading = false;
		footer.setText("查看更多");
	}

	private void setHeaderHeight(int height) {
		header.getLayoutParams().height = Math.max(0, height);
		header.setText(refreshing ? "正在刷新..." : height >= refreshHeight ? "松开刷新" : "下拉刷新");
		header.requestLayout();
	}

	private void startLoad() {
		if (loadEnabled && !loading && listener != null) {
			loading = true;
			footer.setText("正在加载...");
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int height = header.getLayoutParams().height;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = lastY < 0 ? 0 : ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (refreshEnabled && !refreshing && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
				setHeaderHeight(height + (int) (dy / 2));
				setSelection(0);
				return true;
			}
			if (dy < 0 && getLastVisiblePosition() == getCount() - 1) {
				startLoad();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (!refreshing && height > 0) {
				refreshing = height >= refreshHeight && listener != null;
				setHeaderHeight(refreshing ? refreshHeight : 0);
				if (refreshing) {
					listener.onRefresh();
				}
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
