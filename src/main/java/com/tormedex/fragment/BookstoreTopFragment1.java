/*
 * Shows a ranking screen: a list of rank entries with a footer grid of hot ranks, and a retry
 * panel that appears when loading fails. initView builds the views and adapters first. initData
 * then runs a load task that does no work, and its follow-up Runnable attaches listeners and
 * starts SetRankTypeDataTask. That task fetches rank data in the background and, on a "0" status,
 * passes it to setRankType to fill both adapters. Page start, end and show events are reported to
 * ActivityStatistics from the lifecycle callbacks.
 */
package com.tormedex.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormedex.adapter.RankHotAdapter;
import com.tormedex.adapter.RankMainAdapter;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.RankTopResBeanInfo;
import com.tormedex.utils.ActivityStatistics;
import com.tormedex.utils.BookUtil;
import com.tormedex.utils.LogUtil;
import com.tormedex.utils.SettingsUtils;
import com.tormedex.net.AsyncLoadTask;
import com.tormedex.net.BookInfoRequester;
import com.tormedex.view.CustomerGridView;
import com.iss.view.common.ToastUtil;

public class BookstoreTopFragment1 extends BaseFragment implements OnClickListener  {
    
    private static final String TAG = "BookstoreTopFragment";
    
    private Button title_right;
    private TextView title_text;
    /**
     * Retry panel: hidden whenever a rank task is built or the retry button is tapped, and shown
     * again after a failed load while blnFlag is false.
     */
    LinearLayout linear_load_retry;
    
    private RelativeLayout relative_progressBar;//加载
    
    private RankMainAdapter bookstoreRankTopMainAdapter;
    
    ListView listview_rank_top;

    /**
     * Footer row of the rank list that holds the hot-rank grid; it stays GONE until setRankType
     * receives a non-empty hot list.
     */
    private View rank_top_footview;
    
    private CustomerGridView gridview_rank_hot;
    
    private RankHotAdapter rankTopGridAdapter;
    
    private Button button_online_error_retry;
    
    /**
     * Holds the most recent rank load; the initial load and each retry replace it with a new task.
     */
    SetRankTypeDataTask setRankTypeDataTask;
    
    
    @Override
    protected void initData() {
        boolean isProgressShow = true;
        // The background step does no work and always returns true. The task is given
        // nextRunnable, which attaches this fragment's click listeners and loads the ranks.
        new AsyncLoadTask<Void, Void, Boolean>(activity, true, false, relative_progressBar, isProgressShow, nextRunnable){
            @Override
            protected Boolean doInBackground(Void... params) {
                return true;
            }

        }.executeNew();
    }
    
    @Override
    protected View initView(LayoutInflater inflater) {
        View convertView= inflater.inflate(R.layout.ac_bookstoretop1, null);
        title_right=(Button) convertView.findViewById(R.id.title_right);
        button_online_error_retry=(Button) convertView.findViewById(R.id.button_online_error_retry);
        title_text=(TextView) convertView.findViewById(R.id.title_text);
        linear_load_retry=(LinearLayout)convertView.findViewById(R.id.linear_load_retry);
        relative_progressBar=(RelativeLayout)convertView.findViewById(R.id.relative_progressBar);
        
        listview_rank_top=(ListView)convertView.findViewById(R.id.listview_rank_top);
        // The footer is added before setAdapter is called below; on older platform versions
        // addFooterView throws if the list already has an adapter.
        rank_top_footview = inflater.inflate(R.layout.item_rank_top_gridview, null);
        listview_rank_top.addFooterView(rank_top_footview);
        gridview_rank_hot = (CustomerGridView)rank_top_footview.findViewById(R.id.gridview_rank_hot);
        
        SettingsUtils settings = SettingsUtils.getInstance(activity);
        View left_view = convertView.findViewById(R.id.include_top_title_item);
        // The shared title bar is hidden when the settings say so; the title text and buttons are
        // still set up either way.
        if (!settings.isShowTopTitle()) {
            left_view.setVisibility(View.GONE);
        }
        
        title_text.setVisibility(View.VISIBLE);
        title_right.setVisibility(View.VISIBLE);
        title_text.setText("排行");
        title_right.setText("书架");
        
        rank_top_footview.setVisibility(View.GONE);
        rankTopGridAdapter = new RankHotAdapter(activity);
        gridview_rank_hot.setAdapter(rankTopGridAdapter);
        bookstoreRankTopMainAdapter = new RankMainAdapter(activity);
        listview_rank_top.setAdapter(bookstoreRankTopMainAdapter);
        
        return convertView;
    }
    
    
    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
    	// Taps within 1000 ms of BookstoreFragment.timeResume are dropped; e.g. timeResume 10,000
    	// and a tap at 10,600 gives 600 < 1000, so it is ignored.
    	if ((System.currentTimeMillis() - BookstoreFragment.timeResume) < 1000) {
    		return;
    	}
        if(v==null){
            return;
        }
        int id = v.getId();
        if (id == R.id.title_right) {
        	openBookShelf("");
        } else if (id == R.id.button_online_error_retry) {
            linear_load_retry.setVisibility(View.GONE);
            
            // Retry starts a fresh task rather than re-running the old one, because an
            // AsyncTask-style task can be executed only once.
            setRankTypeDataTask = new SetRankTypeDataTask(activity, true);
            setRankTypeDataTask.executeNew();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    // 首次打开后请求排行数据
    Runnable nextRunnable=new Runnable() {
        @Override
        public void run() {
            // Listeners are attached only here, after the first load task ends, so taps before
            // then have no handler.
            setListener();
            setRankTypeDataTask = new SetRankTypeDataTask(activity, true);
            setRankTypeDataTask.executeNew();
        }
    };

    
    @Override
    public void onPause() {
        super.onPause();
        ActivityStatistics.onPageEnd(activity, BookstoreTopFragment1.TAG);
    }
    
    
    @Override
    public void onResume() {
        super.onResume();
        ActivityStatistics.onPageStart(activity, BookstoreTopFragment1.TAG);
    }
    
    @Override
    protected void setListener() {
        title_right.setOnClickListener(this);
        button_online_error_retry.setOnClickListener(this);
        gridview_rank_hot.setOnItemClickListener(new OnItemClickListener() {

        	@Override
        	public void onItemClick(AdapterView<?> parent, View view,
        			int position, long id) {
        		// The item is cast straight to RankHotBeanInfo, so the grid adapter must hold only
        		// that type. Null items are ignored.
        		RankTopResBeanInfo.RankHotBeanInfo bean = (RankTopResBeanInfo.RankHotBeanInfo) parent.getAdapter().getItem(position);
                if (bean != null) {

                	BookUtil.openSystemWeb(activity, bean.getRankName(), bean.getRankUrl(), false);
                }

        	}
        });
    }
    
    /**
     * Rank data with a null list or an empty list leaves that adapter's current contents
     * unchanged; a null bean changes nothing.
     */
    public void setRankType(RankTopResBeanInfo.RankTopResBean bookstoreTopResBean) {
    	if (bookstoreTopResBean!=null) {
    		if(bookstoreTopResBean.getRankList()!=null && bookstoreTopResBean.getRankList().size()>0){
    			bookstoreRankTopMainAdapter.setData(bookstoreTopResBean.getRankList(),true);
    		}
    		if(bookstoreTopResBean.getRankHotList()!=null && bookstoreTopResBean.getRankHotList().size()>0){
    			// The footer is made visible before its grid is filled so that the hot ranks
    			// appear under the rank list.
    			rank_top_footview.setVisibility(View.VISIBLE);
    			rankTopGridAdapter.setData(bookstoreTopResBean.getRankHotList(),true);
    		}
		}
    	
    	
    }
    
    /**
     * Loads rank data off the UI thread. The constructor must run on the UI thread because it
     * changes view visibility.
     */
    class SetRankTypeDataTask extends AsyncLoadTask<Void, Void, RankTopResBeanInfo> {

        public SetRankTypeDataTask(Activity context, boolean isEncrypt) {
            super(context, true, false, relative_progressBar,isEncrypt);
            linear_load_retry.setVisibility(View.GONE);
        }
        
        @Override
        protected RankTopResBeanInfo doInBackground(Void... voids) {
            RankTopResBeanInfo bookstoreTypeResBeanInfo = null;
            try {
                // Any exception is kept as its message in exception, and the result stays null, so
                // onPostExecute can tell a thrown failure from an empty reply.
                bookstoreTypeResBeanInfo = BookInfoRequester.getInstance(activity).requestRankTop();
            } catch (Exception e) {
                exception = e.getMessage();
                LogUtil.printStackTrace(e);
            }
            return bookstoreTypeResBeanInfo;
        }

        @Override
        protected void onPostExecute(RankTopResBeanInfo bookstoreTopResBeanInfo) {
            // A thrown failure shows a long toast; the other failure branches below use a short
            // one.
            if (exception != null) {
                LogUtil.e(TAG+exception);
                // Cleared so that a later run of this code does not see a stale error.
                exception = null;
                if(!blnFlag){
                    ToastUtil.show(activity, R.string.net_work_notcool, Toast.LENGTH_LONG);
                    linear_load_retry.setVisibility(View.VISIBLE);
                }
                super.onPostExecute(bookstoreTopResBeanInfo);
                return;
            }
            // Success needs a non-null reply, a non-empty status equal to "0", and a non-null
            // RankTopResBean. Every other case shows the toast and the retry panel, unless blnFlag
            // is set.
            if (bookstoreTopResBeanInfo != null&&bookstoreTopResBeanInfo.getPublicBean()!=null&&!TextUtils.isEmpty(bookstoreTopResBeanInfo.getPublicBean().getStatus())) {
            	if ("0".equals(bookstoreTopResBeanInfo.getPublicBean().getStatus())) {
            		if(bookstoreTopResBeanInfo!=null&&bookstoreTopResBeanInfo.getRankTopResBean()!=null){
                        listview_rank_top.setVisibility(View.VISIBLE);
            			setRankType(bookstoreTopResBeanInfo.getRankTopResBean());
            		}else{
                        if(!blnFlag){
                            ToastUtil.show(activity, R.string.net_work_notcool, Toast.LENGTH_SHORT);
                            linear_load_retry.setVisibility(View.VISIBLE);
                        }
            		}
				} else {
                    if(!blnFlag){
                        ToastUtil.show(activity, R.string.net_work_notcool, Toast.LENGTH_SHORT);
                        linear_load_retry.setVisibility(View.VISIBLE);
                    }
				}
            }else {
                if(!blnFlag){
                    ToastUtil.show(activity, R.string.net_work_notcool, Toast.LENGTH_SHORT);
                    linear_load_retry.setVisibility(View.VISIBLE);
                }
			}
            // The superclass post-execute runs on every path, including the error path above.
            super.onPostExecute(bookstoreTopResBeanInfo);
        }

    }

    /**
     * While false, each failed load shows a toast and the retry panel; when true, failures stay
     * silent.
     */
    boolean blnFlag = false;
    @Override
    public void onShow() {
    	// Reports a page-show event to ActivityStatistics under a fixed key.
    	ActivityStatistics.onPageShow(this.getActivity(), "c303");
    }
}
