/*
 * Lists recently read books loaded from the local database in a background task, then switches
 * between the list and an empty-state layout. Tapping a row opens its detail screen unless the
 * book was imported locally or the network is down. The empty-state button resets the home
 * screen's right page to its first tab, toggles the menu and closes this screen.
 */
package com.tormedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormedex.AbsSkinActivity;
import com.tormedex.adapter.MyBookAdapter;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.net.AsyncLoadTask;
import com.tormedex.utils.LogUtil;
import com.tormedex.utils.NetUtil;
import com.iss.view.common.ToastUtil;

import java.util.ArrayList;

public class MyBookActivity extends AbsSkinActivity implements View.OnClickListener{

	 ListView listview_my_book;
	 MyBookAdapter adapter;
	 private TextView title_text;
	 private View bt_back;
	 LinearLayout ll_my_book_listview;
	 RelativeLayout rl_no_read_book;
	 private RelativeLayout relative_progressBar;
	 private Button bt_no_data_mybook;//整体没有数据时，显示的button
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_my_book);
	}
	
	@Override
	protected void initData(){
		title_text.setText("最近阅读");
		
		// The loading dialog is shown and not cancelable. relative_progressBar is hidden in
		// onPostExecute whichever branch runs.
		MyBookActivity.MyBookQueryTask task = new MyBookActivity.MyBookQueryTask(this,true,false,relative_progressBar,true);
	    task.executeNew();
	}

	@Override
	protected void initView() {
		title_text = (TextView) findViewById(R.id.title_text);
		listview_my_book = (ListView) findViewById(R.id.listview_my_book);
		ll_my_book_listview = (LinearLayout) findViewById(R.id.ll_my_book_listview);
		relative_progressBar = (RelativeLayout) findViewById(R.id.relative_progressBar);
		bt_no_data_mybook = (Button) findViewById(R.id.bt_no_data_mybook);
		rl_no_read_book = (RelativeLayout) findViewById(R.id.rl_no_read_book);
		bt_back = findViewById(R.id.btn_back);
		// The back button is made visible here; the layout alone does not show it.
		bt_back.setVisibility(View.VISIBLE);
	}
	 
	@Override
	protected void setListener(){
		bt_no_data_mybook.setOnClickListener(this);
 		bt_back.setOnClickListener(this);
	}
	
		class MyBookQueryTask extends AsyncLoadTask<Void,Void,ArrayList<BookInfo>>{

	        private View progressView;
	        private boolean hasLocalData;
	        private ArrayList<BookInfo> queryList;
	        
			public MyBookQueryTask(Activity activity, boolean showLoading,boolean cancelable,
					View progressView,boolean hasLocalData) {
				super(activity, showLoading, cancelable);
				this.progressView = progressView;
				this.hasLocalData = hasLocalData;
			}
			
			@Override
			protected ArrayList<BookInfo> doInBackground(Void... params) {
				// queryList starts empty, and a null from the DAO is replaced, so the result is
				// never null even when the query throws.
				queryList = new ArrayList<BookInfo>();
				try{
					BookInfoDao bookinfo = new BookInfoDao(activity);
					queryList = bookinfo.getListBooks();
					if (queryList == null) {
						queryList = new ArrayList<BookInfo>();
					}
				}catch (Exception e) {
					LogUtil.printStackTrace(e);
				}
				return queryList;
			}
			
			protected void onPostExecute(final ArrayList<BookInfo> result) {
				super.onPostExecute(result);
				// A non-empty result shows the list; an empty one shows rl_no_read_book and hides
				// the list.
				if(result.size()>0){
					adapter = new MyBookAdapter(MyBookActivity.this, result);
					listview_my_book.setAdapter(adapter);
					rl_no_read_book.setVisibility(View.GONE);
					progressView.setVisibility(View.GONE);
					ll_my_book_listview.setVisibility(View.VISIBLE);
				}else{
					rl_no_read_book.setVisibility(View.VISIBLE);
					progressView.setVisibility(View.GONE);
					ll_my_book_listview.setVisibility(View.GONE);
				}
				
				// Positions index the same list the adapter was built from.
				listview_my_book.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						//如果本地导入的图书无详情页可显示
						if(2 == result.get(position).bookfrom){
							ToastUtil.show(MyBookActivity.this, "该图书为本地导入图书", Toast.LENGTH_LONG);
						}else if (NetUtil.isNetworkAvailable(MyBookActivity.this)) {
							String bookId = result.get(position).bookid;
							Intent bdIntent = new Intent(MyBookActivity.this, BookDetailActivity.class);
								bdIntent.putExtra("bookId", bookId);
								startActivity(bdIntent);
						}else{
							ToastUtil.show(MyBookActivity.this, R.string.net_work_notuse, Toast.LENGTH_LONG);
						}
					}
				});
			}
		}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case  R.id.bt_no_data_mybook:
		{
			// Without a live home activity the tap does nothing and this screen stays open.
			if(MainActivity.mInstance != null){
				// The right page goes to tab 0 before toggle(2) runs and this screen finishes.
				MainActivity.mInstance.rightHomeFrag.switchTableHost(0, null);
				MainActivity.mInstance.toggle(2);
				finish();
			}
		}
			break;
		case R.id.btn_back:
		{
			finish();
		}
			break;
		default:
			break;
		}
	}
}
