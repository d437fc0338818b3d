/*
 * Shows monthly subscription categories as an expandable list whose groups are expanded and cannot
 * be collapsed; tapping a child opens the books screen for it. Loading runs in two stages: a task
 * reads the cached response under key "164" and shows it, then, if the network is up, a web task
 * fetches fresh data and replaces the list when it succeeds. Both tasks write into dataList, the
 * same list the adapter reads, and both are cancelled in onDestroy.
 */
package com.tormedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.tormedex.AbsSkinActivity;
import com.tormedex.adapter.MonthlyPayAdapter;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.HttpCacheInfo;
import com.tormedex.bean.MonthlyPayBean;
import com.tormedex.utils.BookCatelogUtil;
import com.tormedex.utils.NetUtil;
import com.tormedex.net.AsyncLoadTask;
import com.tormedex.net.BookInfoRequester;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MonthlyPayCategoryActivity extends AbsSkinActivity implements View.OnClickListener {

	private ExpandableListView listView;
	private MonthlyPayAdapter adapter;
	/**
	 * The adapter is built over this list in initView, so the tasks change it in place and then
	 * call notifyDataSetChanged.
	 */
	List dataList = new ArrayList();
	private TextView txt_titleText;
	private View btn_back; 
	
	/*网络数据*/
	private  GetWebDataTask webDataTask;
	/*本地数据*/
	private  GetDBDataTask dbDataTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.ac_month_payment_category);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(dbDataTask != null){
			dbDataTask.cancel(true);
		}
		if(webDataTask != null){
			webDataTask.cancel(true);
		}
	}
	
	@Override
	protected void setListener() {
		btn_back.setOnClickListener(this);
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes every group click, which keeps groups from collapsing.
				return true;
			}
		});

		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The group is a MonthlyPayCategory; the child position indexes its pdList, and that category's
				// id is passed to the books screen.
				MonthlyPayBean.MonthlyPayCategory month = (MonthlyPayBean.MonthlyPayCategory) parent.getExpandableListAdapter().getGroup(groupPosition);
				MonthlyPayBean.MonthlyBookBag category = month.pdList.get(childPosition);
				String categoryId = category.id;
				
				Intent intent = new Intent();
				intent.setClass(MonthlyPayCategoryActivity.this, MonthlyPayBooksActivity.class);
				intent.putExtra(MonthlyPayBooksActivity.categoryIdFlag, categoryId);
				MonthlyPayCategoryActivity.this.startActivity(intent);
				return false;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void initData() {
		txt_titleText.setText("图书包月");
		/*数据库数据*/
		if(dbDataTask != null){
			dbDataTask.cancel(true);
		}
		dbDataTask = new GetDBDataTask(MonthlyPayCategoryActivity.this,true,false);
		dbDataTask.execute();
	}
	

	@Override
	protected void initView() {
		this.txt_titleText = (TextView) findViewById(R.id.title_text);

		// 设置页面元素
		this.btn_back = findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		txt_titleText.setVisibility(View.VISIBLE);

		// 页面List设置
		listView = (ExpandableListView) findViewById(R.id.month_expand_list); 
		adapter = new MonthlyPayAdapter(this, dataList);
		listView.setAdapter(adapter);
		// A null indicator hides the expand arrows, since groups never collapse.
		listView.setGroupIndicator(null);
	}

	/**
	 * 读取缓存显示
	 */
	private class GetDBDataTask extends AsyncLoadTask<Void, Void, MonthlyPayBean>{

		public GetDBDataTask(Activity activity,
				boolean showDialog, boolean cancelable) {
			super(activity, showDialog, cancelable);
		}

		@Override
		protected MonthlyPayBean doInBackground(Void... params) {
			// When there is no cache entry, the entry is empty or the JSON fails to parse, a fresh
			// empty bean is returned.
			MonthlyPayBean result = new MonthlyPayBean();
			HttpCacheInfo dbinfo = BookCatelogUtil.getHttpCacheInfo(MonthlyPayCategoryActivity.this, "164");
			if(dbinfo != null){
				String dbJson = dbinfo.response;
				if (!TextUtils.isEmpty(dbJson)) {
					result = new MonthlyPayBean();
					JSONObject jsonObject;
					try {
						dataList.clear();
						jsonObject = new JSONObject(dbJson);
						result = result.parseJSON(jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return result;
		}
		/* 后台数据加载完毕，前台数根据后台加载完成的数据更新界面 */
		protected void onPostExecute(MonthlyPayBean result) {
			super.onPostExecute(result);

			dataList.addAll(result.list);
			adapter.notifyDataSetChanged();

			// Each group is expanded after every load, because new groups start collapsed.
			for (int i = 0; i < adapter.getGroupCount(); i++) {// 设置为展开 expand
															// 展开
				listView.expandGroup(i);
			}
			// The web task can be cancelled only when the cache showed no rows.
			boolean cacheEmpty = dataList.size() == 0;
			// Without a network the cached rows stay the only data.
			if(NetUtil.isNetworkAvailable(MonthlyPayCategoryActivity.this)){
				if(webDataTask != null){
					webDataTask.cancel(true);
				}
				webDataTask = new GetWebDataTask(MonthlyPayCategoryActivity.this,true,cacheEmpty);
				webDataTask.executeNew();
			}
		}
	}
	/**
	 * 网络加载
	 */
	private class GetWebDataTask extends AsyncLoadTask<Void, Void, MonthlyPayBean>{

		public GetWebDataTask(Activity activity, boolean showDialog,
				boolean cancelable) {
			super(activity, showDialog, cancelable);
		}

		@Override
		protected MonthlyPayBean doInBackground(Void... params) {
			BookInfoRequester requester = BookInfoRequester.getInstance(MonthlyPayCategoryActivity.this);
			MonthlyPayBean result = new MonthlyPayBean();
			try {
				result = requester.getMonthlyPayBean();
			} catch (Exception e) {
				// The message is stored in exception, which onPostExecute reads to tell success
				// from failure.
				exception = e.toString();
			}
			return result;
		}
		
		/* 后台数据加载完毕，前台数根据后台加载完成的数据更新界面 */
		protected void onPostExecute(MonthlyPayBean result) {
			super.onPostExecute(result);

			// The list is cleared here, on the UI thread, and only after a successful request, so
			// a failed request keeps the cached rows on screen.
			if (exception == null) {
				dataList.clear();
			}
			// On failure the result is still the bean made above, so the cached rows remain.
			dataList.addAll(result.list);
			adapter.notifyDataSetChanged();

			for (int i = 0; i < adapter.getGroupCount(); i++) {// 设置为展开 expand 展开
				listView.expandGroup(i);
			}
		}
	}
}
