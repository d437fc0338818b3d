/*
 * Requests one book's detail in the background behind the activity's loading dialog, then reports
 * the outcome on the UI thread. A thrown failure gives a network toast, a good answer opens the
 * detail screen with the book bean, and any other answer gives a request-failed toast.
 */
package com.tormedex.net;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.iss.view.common.ToastUtil;
import com.tormedex.activity.BookDetailActivity;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.BookInfoResBeanInfo;
import com.tormedex.utils.BookCatelogUtil;
import com.tormedex.utils.LogUtil;

/**
 * Fetches a book's detail (an empty id lets the server pick one) and opens the detail screen with it.
 * Unless setIsPressBack(false), the calling screen then closes.
 */
public class BookDetailInfoTask extends AsyncLoadTask<String, Void, BookInfoResBeanInfo> {
    private boolean isPressBack = true;

    public BookDetailInfoTask(Activity activity) {
        // Shows the activity's loading dialog while the request runs.
        super(activity, true, true);
    }

    public void setIsPressBack(boolean isPressBack) {
        this.isPressBack = isPressBack;
    }

    @Override
    protected BookInfoResBeanInfo doInBackground(String... params) {
        try {
            BookInfo book = BookCatelogUtil.getBookInfo(activity, params[0]);
            // params[0] is the book id; a book not on the device is asked for with isDefaultBook
            // 1, a local one with its own flag.
            return BookInfoRequester.getInstance(activity).requestBookInfo(params[0], book == null ? 1 : book.isdefautbook);
        } catch (Exception e) {
            // Kept for onPostExecute, where the toast is shown on the UI thread.
            exception = e.getMessage();
            LogUtil.logException(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(BookInfoResBeanInfo result) {
        // super hides the dialog before any screen opens or toast shows.
        super.onPostExecute(result);
        if (exception != null) {
            // Cleared once it has been reported.
            exception = null;
            ToastUtil.show(activity, R.string.net_work_notcool, Toast.LENGTH_SHORT);
        } else if (result != null && result.getPublicBean() != null && "0".equals(result.getPublicBean().getStatus())
                && result.getBookInfoBean() != null) {
            Intent intent = new Intent(activity, BookDetailActivity.class);
            intent.putExtra("bookInfoBean", result.getBookInfoBean());
            activity.startActivity(intent);
            if (isPressBack) {
                activity.finish();
            }
        } else {
            // Covers a null answer, a status other than "0" and a missing book bean.
            ToastUtil.show(activity, R.string.request_data_failed, Toast.LENGTH_SHORT);
        }
    }
}
