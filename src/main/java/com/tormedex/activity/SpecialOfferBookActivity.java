/*
 * Fetches the special-price book list once on a worker thread, binds it to a new adapter on
 * success, and opens a book's detail screen on a tap. Success means a non-null answer whose public
 * bean has status "0". Otherwise a network toast shows and the list stays without an adapter.
 */
package com.tormedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.iss.view.common.ToastUtil;
import com.tormedex.AbsSkinActivity;
import com.tormedex.adapter.SpecialPayAdapter;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.SpecialPayBean;
import com.tormedex.net.AsyncLoadTask;
import com.tormedex.net.BookInfoRequester;
import com.tormedex.utils.LogUtil;

/**
 * 今日免费: 服务器的特价书列表, 点一本打开详情.
 */
public class SpecialOfferBookActivity extends AbsSkinActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_special_offer);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_text)).setText("今日免费");
        listView = (ListView) findViewById(R.id.listview_special_offer);
    }

    @Override
    protected void initData() {
        new SpecialPayTask(this).executeNew();
    }

    @Override
    protected void setListener() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every row is cast to a special book, because the only adapter this list gets is built
        // from the special book list. The detail screen is started directly with the bookId extra.
        SpecialPayBean.SpecialBook book = (SpecialPayBean.SpecialBook) parent.getItemAtPosition(position);
        startActivity(new Intent(this, BookDetailActivity.class).putExtra("bookId", book.getBookId()));
    }

    class SpecialPayTask extends AsyncLoadTask<Void, Void, SpecialPayBean> {
        SpecialPayTask(Activity activity) {
            super(activity, true, true);
        }

        @Override
        protected SpecialPayBean doInBackground(Void... params) {
            try {
                return BookInfoRequester.getInstance(activity).getSpecialPayBooks();
            } catch (Exception e) {
                // The exception is logged and a null result is returned, which onPostExecute
                // treats as a failure.
                LogUtil.logException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(SpecialPayBean result) {
            super.onPostExecute(result);
            if (result != null && result.getPublicBean() != null && "0".equals(result.getPublicBean().getStatus())) {
                // A new adapter is built from the answer's list, since no adapter was attached
                // before.
                listView.setAdapter(new SpecialPayAdapter(activity, result.specialBookList));
            } else {
                ToastUtil.show(activity, R.string.net_work_notcool, Toast.LENGTH_SHORT);
            }
        }
    }
}
