/*
 * Builds the reading-progress panel of the reader menu: a seek bar, percent and chapter labels,
 * previous and next chapter buttons, a button that returns to the starting position, and an
 * auto-read entry. The document position (ReaderDoc.percent, on a 0–100 scale) is mirrored onto a
 * seek bar that runs 0–10000, so progress = percent × 100. Chapter jumps, seek-bar releases and
 * the back button all finish by posting message 1 to the handler after 100 ms. That message closes
 * the menu and calls select on the activity.
 */
package com.tormedex.activity.reader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.tormedex.ak405780212.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.utils.BookCatelogUtil;
import com.tormedex.utils.LogUtil;
import com.tormedex.reader.core.ReaderDoc;
import com.tormedex.service.ChapterOrderRequest;
import com.iss.view.common.ToastUtil;

public class ReaderProgressView extends LinearLayout implements View.OnClickListener {

	/** PROGRESS MAX */
	private final int PRG_MAX = 100 * 100;

	/** FIRST PAGE */
	private final String FIRT_PAGE = "已经是第一章";

	/** LAST PAGE */
	private final String LAST_PAGE = "已经是最后一章";

	private final int REFRESH_DELAY_TIME = 100;

	TextView textView_percent;

	private boolean chapterChange;

	ReaderActivity mContext;

	/**
	 * Reader position captured in initData, which the back button restores to undo seek-bar moves
	 * made while the panel is open.
	 */
	private float mPercent;

	private View rootView;

	private SeekBar seekBar_readProgress;

	private TextView textView_chapterName;

	private ReaderDoc mDoc;
	private LinearLayout ll_auto_read;

	/**
	 * initView must run first because initData and setListener use the views it looks up.
	 */
	public ReaderProgressView(ReaderActivity context) {
		super(context);
		initView(context);
		initData();
		setListener();
	}

	private void initView(ReaderActivity context) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.a_dialog_reader_progress, null);
		textView_chapterName = (TextView) rootView.findViewById(R.id.textView_chapterName);
		textView_percent = (TextView) rootView.findViewById(R.id.textView_precent);
		seekBar_readProgress = (SeekBar) rootView.findViewById(R.id.seekBar_readProgress);
		ll_auto_read = (LinearLayout) rootView.findViewById(R.id.ll_auto_read);
		addView(rootView);
	}

	/**
	 * Reads the doc and reader percent from the activity on each call; mPercent is the snapshot
	 * the back button returns to.
	 */
	public void initData() {
		seekBar_readProgress.setMax(PRG_MAX);
		mDoc = mContext.getDoc();
		mPercent = mContext.getReader().getPercent();
		refresh();
	}

	@Override
	public void onClick(View v) {
		ReaderDoc doc = mContext.getDoc();
		int id = v.getId();
		// For a bookfrom 1 book, the previous chapter opens directly if it is available and its
		// ispay is not "0". It also opens directly if it is available, the limit-confirm status is
		// not 1 and readMask is false. Otherwise it is requested through the service with autoBuy
		// set and opened in the callback. Other books open by parsing catelogid as a long.
		if (id == R.id.textView_preChapter) {
			BookInfo bookInfo = BookCatelogUtil.getBookInfo(mContext, doc.bookId);
			CatelogInfo catelogInfo = BookCatelogUtil.getPreCatelog(mContext, doc.bookId, doc.chapterId);
			if (bookInfo.bookfrom == 1) {
				// A null previous entry means the current chapter is the first, so only the toast
				// is shown.
				if (catelogInfo != null) {
					if (catelogInfo.isAvailable() && !("0".equals(catelogInfo.ispay))) {
						mContext.intoReaderTurnNext(catelogInfo);
						handler.sendEmptyMessageDelayed(1, REFRESH_DELAY_TIME);
						return;
					}
					if(catelogInfo.isAvailable() && bookInfo.getLimitConfirmStatus() != 1 && !ReaderUtils.readMask(mContext, mDoc.bookId)) {
						mContext.intoReaderTurnNext(catelogInfo);
						handler.sendEmptyMessageDelayed(1, REFRESH_DELAY_TIME);
						return;
					}
					ChapterOrderRequest chapterOrderRequest = new ChapterOrderRequest("2",bookInfo);
					chapterOrderRequest.autoBuy = true;
					// The chapter opens only once the request reports success, but the message
					// posted below still closes the menu right away.
					mContext.mService.requestChapter(bookInfo, catelogInfo, chapterOrderRequest, new AbsACallback(mContext, 2) {	
						@Override
						protected void onCallbackStateOK(Message msg) {
							super.onCallbackStateOK(msg);							
							mContext.intoReaderTurnNext(catelogInfo);							 
						}
					});
				} else {
					ToastUtil.show(mContext, FIRT_PAGE , Toast.LENGTH_SHORT);
				}
			} else {
				if (catelogInfo != null && catelogInfo.isAvailable()) {
					try {
						// A catelogid that is not a number shows the first-chapter toast instead
						// of opening anything.
						mContext.intoReader(catelogInfo, Long.valueOf(catelogInfo.catelogid));
					} catch (NumberFormatException e) {
						LogUtil.printStackTrace(e);
						ToastUtil.show(mContext, FIRT_PAGE , Toast.LENGTH_SHORT);
					}
				} else {
					ToastUtil.show(mContext, FIRT_PAGE , Toast.LENGTH_SHORT);
				}

			}

			// Reached on every path that did not return early, including toasts and pending
			// requests, so the menu closes in each case.
			handler.sendEmptyMessageDelayed(1, REFRESH_DELAY_TIME);

		} else if (id == R.id.textView_nextChapter) {

			// Mirrors the previous-chapter branch, using getNextCatelog, order type "1" and the
			// last-chapter toast.
			BookInfo bookInfo = BookCatelogUtil.getBookInfo(mContext, mDoc.bookId);
			CatelogInfo catelogInfo = BookCatelogUtil.getNextCatelog(mContext, doc.bookId, doc.chapterId);
			if (bookInfo.bookfrom == 1) {
				if (catelogInfo != null) {
					if (catelogInfo.isAvailable() && !("0".equals(catelogInfo.ispay))) {
						mContext.intoReaderTurnNext(catelogInfo);
						handler.sendEmptyMessageDelayed(1, REFRESH_DELAY_TIME);
						return;
					}
					if (catelogInfo.isAvailable() && bookInfo.getLimitConfirmStatus() != 1 && !ReaderUtils.readMask(mContext, mDoc.bookId)) {
						mContext.intoReaderTurnNext(catelogInfo);
						handler.sendEmptyMessageDelayed(1, REFRESH_DELAY_TIME);
						return;
					}
					ChapterOrderRequest chapterOrderRequest = new ChapterOrderRequest("1",bookInfo);
					chapterOrderRequest.autoBuy = true;
					mContext.mService.requestChapter(bookInfo, catelogInfo, chapterOrderRequest, new AbsACallback(mContext, 2) {	
						@Override
						protected void onCallbackStateOK(Message msg) {
							super.onCallbackStateOK(msg);							
							mContext.intoReaderTurnNext(catelogInfo);							 
						}
					});
				} else {
					ToastUtil.show(mContext, LAST_PAGE , Toast.LENGTH_SHORT);
				}
			} else {
				if (catelogInfo != null && catelogInfo.isAvailable()) {
					try {
						mContext.intoReader(catelogInfo, Long.valueOf(catelogInfo.catelogid));

					} catch (NumberFormatException e) {
						LogUtil.printStackTrace(e);
						ToastUtil.show(mContext, LAST_PAGE , Toast.LENGTH_SHORT);
					}
				} else {
					ToastUtil.show(mContext, LAST_PAGE , Toast.LENGTH_SHORT);
				}

			}

			handler.sendEmptyMessageDelayed(1, REFRESH_DELAY_TIME);

		} else if (id == R.id.layout_progressBack) {
			// When chapterChange is set, the whole document is reloaded; otherwise the reader
			// returns to the position captured in initData.
			if (chapterChange) {
				mContext.getReader().loadDocument(mDoc);
			} else {
				mContext.applyProgress(mPercent);
			}
			handler.sendEmptyMessageDelayed(1, REFRESH_DELAY_TIME);
		} else if (id == R.id.ll_auto_read) {
			mContext.startAutoRead();
			mContext.closeMenu(true);
		}
	}

	/**
	 * Converts the doc percent to seek units. For example, 45.5 becomes 4550 and the label gets
	 * 4550 / 10000 = 0.455. Values above 10000 are clamped; negative ones are not.
	 */
	public void refresh() {
		int value = (int) (mContext.getDoc().percent * 100);
		if (value > PRG_MAX) {
			value = PRG_MAX;
		}
		// setProgress is skipped when the value is unchanged, so repeated refreshes leave the bar
		// alone.
		if (lastSetPercent != value) {
			seekBar_readProgress.setProgress(value);
			lastSetPercent = value;
		}
		textView_percent.setText(mContext.getPercentStr(value / (float) PRG_MAX));

		// Falls back to the book name when the chapter name is empty; if both are empty, the label
		// keeps its previous text.
		if (!TextUtils.isEmpty(mContext.getDoc().chapterName)) {
			textView_chapterName.setText(mContext.getDoc().chapterName);
		} else {
			if (!TextUtils.isEmpty(mContext.getDoc().bookName)) {
				textView_chapterName.setText(mContext.getDoc().bookName);
			}
		}
	}

	/**
	 * handler
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		// Runs on the thread that built the view, 100 ms after each action that posts message 1,
		// then sets ChapterTaskUtil.isRecursionChapterOk.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				mContext.closeMenu(true);
				mContext.select();
				ChapterTaskUtil.isRecursionChapterOk = true;
			}
		};
	};
	/**
	 * Last value pushed to the seek bar; starting at 0 matches the bar's initial progress.
	 */
	int lastSetPercent = 0;

	protected void setListener() {
		rootView.findViewById(R.id.textView_preChapter).setOnClickListener(this);
		rootView.findViewById(R.id.textView_nextChapter).setOnClickListener(this);
		rootView.findViewById(R.id.layout_progressBack).setOnClickListener(this);

		ll_auto_read.setOnClickListener(this);
		seekBar_readProgress.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Releasing the thumb applies the position as a fraction, e.g. 2500 / 10000 =
				// 0.25.
				mContext.applyProgress(seekBar.getProgress() / (float) PRG_MAX);
				handler.sendEmptyMessageDelayed(1, REFRESH_DELAY_TIME);//刷新菜单隐藏
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags update the doc, storing progress / 100 (3725 becomes 37.25)
				// before refresh redraws the labels. Programmatic setProgress calls from refresh
				// arrive with fromUser false and are ignored.
				if (fromUser) {
					mDoc.percent = progress / 100f;
					refresh();
				}
			}
		});
	}
}
