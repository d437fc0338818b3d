/*
 * Backs the bookshelf list. Each BookInfo in books becomes a row with a cover, name, author and an
 * action button whose text and icon depend on isAddBook. Clicking the action opens a book that is
 * already added. For any other book it runs AddBookTask, which fetches the book's details and
 * chapters, stores them, marks the entry as added and switches the row to the "continue reading"
 * state. Opening goes through the current chapter's catalogue entry. A chapter whose file exists
 * starts ReaderActivity directly; otherwise the chapter is flagged and requested through the
 * service on MainActivity.mInstance.
 */
package com.tormedex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormedex.activity.MainActivity;
import com.tormedex.activity.MyBookActivity;
import com.tormedex.activity.reader.ReaderActivity;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.BookInfoResBeanInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.net.AsyncLoadTask;
import com.tormedex.net.BookInfoRequester;
import com.tormedex.reader.core.ReaderDoc;
import com.tormedex.service.BookChapterService;
import com.tormedex.service.ChapterOrderRequest;
import com.tormedex.utils.BookCatelogUtil;
import com.tormedex.utils.LogUtil;
import com.iss.view.common.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 
 * 我的书架里面的adapter
 * 
 * 
 */
public class MyBookAdapter extends BaseAdapter {
	private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
	private LayoutInflater inflater = null;
	private com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	private Context context;
	/**
	 * AddBookTask fills this field, and chapterList, from each book-info response, so every new
	 * request overwrites them.
	 */
	private BookInfoResBeanInfo.BookInfoResBean bookInfoBean;
	private List chapterList;
	/**
	 * Held by reference, so isAddBook changes made by the task show on the next bind.
	 */
	ArrayList books;
	/**
	 * All rows share this field, and every bind or success update assigns a new drawable before
	 * using it.
	 */
	private Drawable operateIcon;
	public MyBookAdapter(Context context, ArrayList books) {
		this.context = context;
		this.books = books;
		inflater = LayoutInflater.from(context);
		imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.aa_default_icon)
				.showImageOnFail(R.drawable.aa_default_icon)
				.showImageOnLoading(R.drawable.aa_default_icon)
				.cacheOnDisk(true).decodingOptions(createDisplayOptions())
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).build();
	}

	/**
	 * 打开书籍
	 * 
	 * @param book
	 */
	private void openBook(final BookInfo book) {
		// 获取章节对象
		CatelogInfo catelogInfo = BookCatelogUtil.getCatelog(context,book.bookid, book.currentCatelogId);
		// A missing catalogue entry for the current chapter makes the open request do nothing.
		if (catelogInfo != null) {
			// 如果当前章节已下载，则打开阅读器
			if (catelogInfo.path != null && new File(catelogInfo.path).exists()) {
				// The reader gets the book and chapter ids, their names, the chapter file path and
				// the saved read position as offset.
				ReaderDoc docInfo = new ReaderDoc();
				docInfo.bookId = book.bookid;
				docInfo.bookName = book.bookname;
				docInfo.chapterId = catelogInfo.catelogid;
				docInfo.chapterName = catelogInfo.catelogname;
				docInfo.path = catelogInfo.path;
				docInfo.offset = catelogInfo.currentPos;
				Intent intent = new Intent(context, ReaderActivity.class);
				intent.putExtra("docInfo", docInfo);
				context.startActivity(intent);
			} else {
				// 检测当前章节是否已经在下载中
				if ("0".equals(catelogInfo.isdownload)) {
					// Only an entry marked "0" is switched to "1" and written back. The chapter
					// request below runs in every case.
					catelogInfo.isdownload = "1";
					// The update object carries only the two ids and the new flag, and that object
					// is what updateCatelog receives.
					CatelogInfo editCatelog = new CatelogInfo(book.bookid,
							catelogInfo.catelogid);
					editCatelog.bookid = book.bookid;
					editCatelog.catelogid = catelogInfo.catelogid;
					editCatelog.isdownload = catelogInfo.isdownload;
					BookCatelogUtil.updateCatelog(context, editCatelog);
				}
				// 确定排队情况
				downloadAndOpen(book, catelogInfo);
			}
		}
	}

	/**
	 * 先排队，然后再下载
	 * 
	 * @param book
	 * @param catelogInfo
	 */
	private void downloadAndOpen(final BookInfo book,
			final CatelogInfo catelogInfo) {
		// The adapter's context must be a MyBookActivity; any other context throws
		// ClassCastException here, before the dialog shows.
		MyBookActivity activity = (MyBookActivity) context;
		// 显示等待框
		MainActivity.mInstance.showDialog();
		// Both the wait dialog and the chapter request go through MainActivity.mInstance, so that
		// instance must be set whenever an undownloaded chapter is opened.
		ChapterOrderRequest order = new ChapterOrderRequest(
				"3", book);
		// service排队
		MainActivity.mInstance.mService.requestChapter(book, catelogInfo, order,
				new OpenBookDownloadListener(this, 2, activity, catelogInfo));
	}

	/**
	 * Same decoding options as the monthly-pay adapter: RGB_565 pixels, purgeable and
	 * input-shareable.
	 */
	public BitmapFactory.Options createDisplayOptions() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		return options;
	}

	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed through getItem; the rows read books directly by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated with its views cached in a ViewHolder tag. A recycled row reuses
		// the holder from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_my_book, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_book_icon);
			holder.name = (TextView) convertView.findViewById(R.id.tv_book_name);
			holder.author = (TextView) convertView.findViewById(R.id.tv_book_author);
			holder.operateText = (TextView) convertView.findViewById(R.id.tv_operate);
			holder.operateLayout = (RelativeLayout) convertView.findViewById(R.id.rl_operate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null entry skips all binding, so the row keeps whatever its recycled view last showed.
		if (books.get(position)!=null) {
			holder.name.setText(((BookInfo) books.get(position)).bookname);
			holder.author.setText(((BookInfo) books.get(position)).author);
			imageLoader.displayImage(((BookInfo) books.get(position)).coverurl, holder.icon,
					imageOptions);
			//isAddBook 为2表示已在书架
			if (((BookInfo) books.get(position)).isAddBook == 2) {
				 operateIcon = context.getResources().getDrawable(R.drawable.mybook_read);
				 // setCompoundDrawables draws with the drawable's own bounds, so they are set to
				 // its minimum size first; without them the icon would not be drawn.
				 operateIcon.setBounds(0,0, operateIcon.getMinimumWidth(),
				 operateIcon.getMinimumHeight());
				 holder.operateText.setText("继续阅读");
				 holder.operateText.setTextColor(context.getResources().getColor(R.color.readerset_title_text));
				 holder.operateText.setCompoundDrawables(operateIcon, null, null, null);
			}else{
				 operateIcon = context.getResources().getDrawable(R.drawable.mybook_add);
				 operateIcon.setBounds(0,0, operateIcon.getMinimumWidth(),
				 operateIcon.getMinimumHeight());
				 holder.operateText.setText("加入书架");
				 holder.operateText.setTextColor(context.getResources().getColor(R.color.app_main_color_1));
				 holder.operateText.setCompoundDrawables(operateIcon, null, null, null);
			}

			// Each bind sets a new listener, so a recycled row always acts on its current position
			// and holder.
			holder.operateLayout.setOnClickListener(new AddBookClickListener(position,holder));
		}	
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView name;
		TextView author;
		RelativeLayout operateLayout;
		TextView operateText;
	}

	class AddBookClickListener implements View.OnClickListener {
		private int position;
		private ViewHolder holder;
		public AddBookClickListener(int position,ViewHolder holder) {
			this.position = position;
			this.holder = holder;
		}
		@Override
		public void onClick(View v) {
			// isAddBook is read at click time rather than bind time, so a book added a moment ago
			// opens instead of being added again.
			if (2 == ((BookInfo) books.get(position)).isAddBook) {
				// 打开书籍
				openBook(((BookInfo) books.get(position)));
			}else{
				// 获取数据，更新数据库中信息，更新UI
				AddBookTask task = new AddBookTask((Activity)MyBookAdapter.this.context,true,holder,position);
				// The book id is the only parameter, and the task reads it as param[0].
				task.executeNew(new String[]{((BookInfo) books.get(position)).bookid});
			}
		}
	}
	
	/**
	 * Runs the add-to-shelf work through AsyncLoadTask and updates the clicked row's holder when
	 * it ends.
	 */
	private class AddBookTask extends AsyncLoadTask{
		private ViewHolder holder;
		private int position;
		public AddBookTask(Activity activity, boolean showTimeout,
				ViewHolder holder, int position) {
			super(activity, true, showTimeout);
			this.holder = holder;
			this.position = position;
		}
		
		protected BookInfoResBeanInfo addBookInBackground(String... param) {
			BookInfoResBeanInfo result = null;
			try {
				String bookid = param[0];
				// Defaults to 1 when the book is not in the local store. A stored book supplies
				// its isdefautbook value instead.
				int isdefaultbook = 1;
				BookInfo mybook = BookCatelogUtil.getBookInfo(activity, bookid);
				if (mybook != null)
					isdefaultbook = mybook.isdefautbook;
				BookInfoRequester requester = BookInfoRequester.getInstance(activity);
				result = requester.requestBookInfo(bookid, isdefaultbook);
				bookInfoBean = result.getBookInfoBean();
				chapterList = bookInfoBean.getBookChapterBeanList();
				boolean isJumpAndPositiveOrder = true;
				// The first chapter is passed along with the full list, so an empty chapter list
				// throws here and ends in the failure branch.
				BookChapterService
						.addBookWithChapters(context, chapterList, bookInfoBean.getBookDetailInfoResBean(),
								isJumpAndPositiveOrder, (BookInfoResBeanInfo.ChapterInfo) chapterList.get(0));
				((BookInfo) books.get(position)).isAddBook = 2;
				BookCatelogUtil.updateBook(context, (BookInfo) books.get(position));
			} catch (Exception e) {
				// Any exception, including a null response or a missing bean, is logged and shows
				// the failure toast. It then returns null, which onPostExecute treats as failure.
				LogUtil.logException(e);
				ToastUtil.show(context, "加入书架失败", Toast.LENGTH_SHORT);
				result = null;
			}
			return result;
		}

		/**
		 * Puts the captured holder into the same text, colour and icon that getView uses for
		 * isAddBook 2, after the base post-execute handling.
		 */
		protected void onAddBookSuccess(BookInfoResBeanInfo result) {
			super.onPostExecute(result);
			ToastUtil.show(context, "加入书架成功", Toast.LENGTH_SHORT);
			holder.operateText.setText("继续阅读");
			holder.operateText.setTextColor(MyBookAdapter.this.context.getResources().getColor(R.color.readerset_title_text));
			operateIcon = MyBookAdapter.this.context.getResources().getDrawable(R.drawable.mybook_read);
			operateIcon.setBounds(0,0, operateIcon.getMinimumWidth(),
			operateIcon.getMinimumHeight());
			holder.operateText.setCompoundDrawables(operateIcon, null, null, null);
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Bridges the untyped task API to addBookInBackground, so the params must arrive as a
			// String array, as onClick passes them.
			return addBookInBackground((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			// A null result only runs the base handling. Any other result goes to
			// onAddBookSuccess, which runs the base handling itself.
			if (result == null) {
				super.onPostExecute(null);
				return;
			}
			onAddBookSuccess((BookInfoResBeanInfo) result);
		}
	
	}

}
