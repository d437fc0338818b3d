/*
 * Renders one recommended-book tile and opens the book's detail page when it is tapped.
 * getInstance inflates the tile and stores the activity, host dialog and width; init then sizes
 * the cover images and builds image-loading options. setData binds the click handler and loads the
 * cover by URL. A tap runs GetBookDetaiInfoDataTask in the background. Its result either opens
 * BookDetailActivity, dismissing the dialog and finishing the activity, or shows a toast.
 */
package com.tormedex.activity.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormedex.activity.BookDetailActivity;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.BookInfoResBeanInfo;
import com.tormedex.net.AsyncLoadTask;
import com.tormedex.net.BookInfoRequester;
import com.tormedex.utils.BookCatelogUtil;
import com.tormedex.utils.LogUtil;
import com.iss.app.BaseDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.iss.view.common.ToastUtil;

/**
 * recommendbookview
 */
public class RecommendBookView extends RelativeLayout {

    private static final String TAG = "RecommendBookView: ";
    Activity mContext;
    private int itemWidth;
    private TextView textView_name;
    private ImageView imageView_pic;
    private ImageView cover_imageview;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private BaseDialog mDialog;
    
    GetBookDetaiInfoDataTask getBookDetaiInfoDataTask;

    /**
     * RecommendBookView构造方法
     * @param context context
     * @param attrs   attrs
     */
    public RecommendBookView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * getInstance
     * @param context   context
     * @param dialog    dialog
     * @param itemWidth 宽
     * @return RecommendBookView
     */
    public static RecommendBookView getInstance(Activity context, BaseDialog dialog, int itemWidth) {
        // The fields are assigned before init() because init reads itemWidth to size the images.
        RecommendBookView recommendPeopleItemView = (RecommendBookView) LayoutInflater.from(context).inflate(R.layout.a_item_recommend_book, null);
        recommendPeopleItemView.mContext = context;
        recommendPeopleItemView.mDialog = dialog;
        recommendPeopleItemView.itemWidth = itemWidth;
        recommendPeopleItemView.init();
        return recommendPeopleItemView;
    }

    private void setListener(final String bookId) {
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every tap creates and starts a new task; earlier tasks are not cancelled.
                getBookDetaiInfoDataTask = new GetBookDetaiInfoDataTask(mContext);
                // THREAD_POOL_EXECUTOR lets the request run alongside other AsyncTasks instead of
                // queuing on the default serial executor.
                getBookDetaiInfoDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bookId);

            }
        });

    }

    /**
     * 获取options
     * @return BitmapFactory.Options
     */
    public BitmapFactory.Options getOptions() {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel with no alpha, half the memory of ARGB_8888.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        return opt;
    }

    /**
     * 初始化
     */
    public void init() {
        textView_name = (TextView) findViewById(R.id.textView_name);
        imageView_pic = (ImageView) findViewById(R.id.imageView_pic);
        cover_imageview = (ImageView) findViewById(R.id.cover_imageview);
        imageView_pic.getLayoutParams().width = itemWidth;
        // Height keeps a fixed 1.275 ratio to width, truncated to int: width 200 gives 255, and
        // width 0 gives 0.
        imageView_pic.getLayoutParams().height = (int) (itemWidth * 1.275);
        cover_imageview.getLayoutParams().width = itemWidth;
        cover_imageview.getLayoutParams().height = (int) (itemWidth * 1.275);
        // Covers are cached in memory and scaled to exactly fill the view, using the decode
        // options above.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).decodingOptions(getOptions())
                .imageScaleType(ImageScaleType.EXACTLY).build();
    }

    /**
     * setData
     * @param bookId   bookId
     * @param authorId authorId
     * @param imgUrl   imgUrl
     */
    public void setData(String bookId, String authorId, String imgUrl) {

        // The click handler captures this bookId, so calling setData again rebinds the tile to the
        // new book.
        setListener(bookId);

        textView_name.setText(authorId);
        imageLoader.displayImage(imgUrl, imageView_pic, options);
    }
    
    /**
     * GetBookDetaiInfoDataTask
     */
    class GetBookDetaiInfoDataTask extends AsyncLoadTask<String, Void, BookInfoResBeanInfo> {
        public  GetBookDetaiInfoDataTask(Activity act) {
            super(act, true, true);
        }

        @Override
        protected BookInfoResBeanInfo doInBackground(String... params) {
            BookInfoResBeanInfo bookInfoResBeanInfo = null;
            try {
                String bookid = params[0];
                BookInfo bookinfo;
                // A book not stored locally is requested with isDefaultBook 1; a stored book
                // passes its own isdefautbook value.
                bookinfo = BookCatelogUtil.getBookInfo(activity, bookid);
                int isDefaultBook;
                if (bookinfo == null) {
                    isDefaultBook = 1;
                } else {
                    isDefaultBook = bookinfo.isdefautbook;
                }
                bookInfoResBeanInfo = BookInfoRequester.getInstance(mContext).requestBookInfo(bookid, isDefaultBook);
            } catch (Exception e) {
                // The message goes to the inherited exception field and the result stays null. An
                // exception with a null message leaves that field null, so onPostExecute shows the
                // request-failed toast instead of the network one.
                exception = e.getMessage();
            }
            return bookInfoResBeanInfo;
        }

        @Override
        protected void onPostExecute(BookInfoResBeanInfo result) {
            if (exception != null) {
                LogUtil.debug(TAG + exception);
                exception = null;
                ToastUtil.show(mContext, R.string.net_work_notcool, Toast.LENGTH_SHORT);
            } else {
                if (result != null && result.getPublicBean() != null && !TextUtils.isEmpty(result.getPublicBean().getStatus())) {

                    String status = result.getPublicBean().getStatus();
                    // Only status "0" with a non-null book bean counts as success. Any other
                    // status, a missing bean, a null result or an empty status gives the
                    // request-failed toast.
                    if ("0".equals(status)) {
                        if (result.getBookInfoBean() != null) {
                            Intent intent = new Intent(mContext, BookDetailActivity.class);
                            intent.putExtra("bookInfoBean", result.getBookInfoBean());
                            mContext.startActivity(intent);
                            // After the detail page starts, the host dialog is dismissed and the
                            // activity finished, so the detail page replaces the reader.
                            mDialog.dismiss();
                            mContext.finish();
                        } else {
                            ToastUtil.show(mContext, R.string.request_data_failed, Toast.LENGTH_SHORT);
                        }
                    } else {
                        ToastUtil.show(mContext, R.string.request_data_failed, Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastUtil.show(mContext, R.string.request_data_failed, Toast.LENGTH_SHORT);
                }

            }
            // The superclass step runs on every path, after the result has been handled.
            super.onPostExecute(result);
        }
        
    }

}
