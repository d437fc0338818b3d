/*
 * Shows the bookstore's category list: a first request fetches category data while the progress
 * view is shown, and a second request, started through nextRunnable, fetches it again. A
 * successful reply is filtered into groups of sub-categories and handed to the list adapter, with
 * an optional footer list. The shared flag blnFlag records whether the first request succeeded, so
 * later failures only show a toast and the retry panel while nothing has been displayed yet. The
 * title-bar button opens the bookshelf, the retry button starts a fresh cancellable request, and
 * onDestroyView cancels the request held in getClassiTypeDataTask.
 */
package com.tormedex.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormedex.adapter.ClassifyCategoryAdapter;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.ClassificationTypeResBeanInfoNew;
import com.tormedex.utils.ActivityStatistics;
import com.tormedex.utils.LogUtil;
import com.tormedex.utils.SettingsUtils;
import com.tormedex.net.AsyncLoadTask;
import com.tormedex.net.BookInfoRequester;
import com.tormedex.view.ComTitleView;
import com.tormedex.view.ListFootView;
import com.iss.view.common.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class BookstoreClassifyFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "BookstoreCategoryFragment";

    /**
     * Holds only the most recently started follow-up or retry task, so onDestroyView can cancel at
     * most that one.
     */
    GetClassiTypeDataTask getClassiTypeDataTask;

    LinearLayout linear_load_retry;
    private RelativeLayout relative_progressBar;
    private ListView lv_classify;
    private Button button_right;
    private ClassifyCategoryAdapter categoryAdapternew;
    private ListFootView footView;
    private Button button_online_error_retry;
    private List superList;
    /**
     * Set true only when the first request in initData returns status "0"; while it is true, later
     * failed requests keep the shown list and skip the toast and retry panel.
     */
    boolean blnFlag = false;

    // 首次加载完成后继续请求分类数据
    Runnable nextRunnable = new Runnable() {
        @Override
        public void run() {
            // Passing false as isCancelable makes this automatic follow-up differ from the
            // user-triggered retry in onClick, which passes true.
            getClassiTypeDataTask = new GetClassiTypeDataTask(activity, false);
            getClassiTypeDataTask.executeNew();
        }
    };

    @Override
    protected void initData() {
        // nextRunnable is handed to the task's constructor so the base class can start the
        // follow-up request; this first request shows relative_progressBar, which initView must
        // already have assigned.
        new AsyncLoadTask<Void, Void, ClassificationTypeResBeanInfoNew>(activity, true, false, relative_progressBar, true, nextRunnable) {
            @Override
            protected ClassificationTypeResBeanInfoNew doInBackground(Void... params) {
                ClassificationTypeResBeanInfoNew resBeanInfoNew = null;
                try {
                    // Any exception is logged and swallowed, so a failure reaches onPostExecute as
                    // a null result and nothing is shown.
                    resBeanInfoNew = BookInfoRequester.getInstance(activity).getClassificationTypeInfo();
                } catch (Exception e) {
                    LogUtil.printStackTrace(e);
                }
                return resBeanInfoNew;
            }

            @Override
            protected void onPostExecute(ClassificationTypeResBeanInfoNew result) {
                // Only status "0" counts as success; any other status, a null result or a missing
                // public bean leaves blnFlag false, so the follow-up task can still raise the
                // retry panel.
                if (result != null && result.getPublicBean() != null
                        && "0".equals(result.getPublicBean().getStatus())) {
                    blnFlag = true;
                    setClassificationType(result);
                }
                // Called after the list is filled, in every outcome, so the base class finishes
                // its own handling of the load.
                super.onPostExecute(result);
            }
        }.executeNew();
    }

    /**
     * Fills the list from grouped category data: resList holds one list of sub-categories per
     * group, and the footer shows changeList only when it has at least one entry, otherwise it is
     * hidden.
     */
    public void initListView(List resList, ArrayList changeList) {
        lv_classify.setDividerHeight(20);
        if (changeList != null && changeList.size() > 0) {
            footView.setVisible(true);
            footView.setData(changeList);
        } else {
            footView.setVisible(false);
        }
        categoryAdapternew.setData(resList, true);
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        // Builds the title bar, list, footer and adapter; setListener relies on button_right and
        // button_online_error_retry being assigned here.
        View v = inflater.inflate(R.layout.ac_classify, null);
        linear_load_retry = (LinearLayout) v.findViewById(R.id.linear_load_retry);
        relative_progressBar = (RelativeLayout) v.findViewById(R.id.relative_progressBar);
        ComTitleView comTitleView = (ComTitleView) v.findViewById(R.id.include_top_title_item);
        button_right = (Button) comTitleView.findViewById(R.id.title_right);
        button_online_error_retry = (Button) v.findViewById(R.id.button_online_error_retry);
        TextView title_text = (TextView) comTitleView.findViewById(R.id.title_text);
        title_text.setText("分类");
        title_text.setVisibility(View.VISIBLE);
        button_right.setVisibility(View.VISIBLE);
        button_right.setText("书架");

        lv_classify = (ListView) v.findViewById(R.id.lv_classify);

        // When the settings turn the top title off, the whole title bar is hidden, including the
        // bookshelf button.
        if (!SettingsUtils.getInstance(activity).isShowTopTitle()) {
            v.findViewById(R.id.include_top_title_item).setVisibility(View.GONE);
        }

        categoryAdapternew = new ClassifyCategoryAdapter(activity);

        if (footView != null) {
            lv_classify.removeFooterView(footView);
        }
        // The footer must be added before setAdapter below, which is the order ListView needs for
        // footers to appear.
        footView = new ListFootView(activity);

        footView.setVisible(false);
        lv_classify.addFooterView(footView);
        footView.setVisible(false);

        lv_classify.setAdapter(categoryAdapternew);

        return v;
    }

    @Override
    public void onClick(View view) {
        // Clicks within one second of the bookstore page resuming are ignored; for example, a
        // resume at time t and a tap at t+400 ms does nothing, while a tap at t+1000 ms is
        // handled.
        if (System.currentTimeMillis() - BookstoreFragment.timeResume >= 1000) {
            int id = view.getId();
            if (id == R.id.title_right) {
                openBookShelf("");

            } else if (id == R.id.button_online_error_retry) {
                // Hides the retry panel before starting a request that can be cancelled, replacing
                // any task reference held before.
                linear_load_retry.setVisibility(View.GONE);
                getClassiTypeDataTask = new GetClassiTypeDataTask(activity, true);
                getClassiTypeDataTask.executeNew();

            }
        }
    }

    @Override
    public void onDestroyView() {
        if (getClassiTypeDataTask != null) {
            // Cancels the task before the views go away, because its onPostExecute writes to
            // linear_load_retry and the list.
            getClassiTypeDataTask.cancel(true);
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onPageStart in onResume under the same TAG so page statistics start and end
        // together.
        ActivityStatistics.onPageEnd(activity, TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityStatistics.onPageStart(activity, TAG);

    }

    @Override
    public void onShow() {
        ActivityStatistics.onEvent(getActivity(), "c304");
    }

    /**
     * 设置分类数据
     *
     * @param classificationInfo ClassificationTypeResBeanInfoNew
     */
    public void setClassificationType(ClassificationTypeResBeanInfoNew classificationInfo) {
        // Builds one entry per top-level category: the sub-list is looked up by the top-level
        // category's name, and it is skipped when it is null, empty, starts with a null item, or
        // its first item has type "3". For example, three top-level categories whose second
        // sub-list starts with type "3" give a result of two groups.
        List result = new ArrayList();
        List classList = classificationInfo.getSuperBeanList();
        ArrayList changeList = classificationInfo.getChangeList();
        if (classList != null) {
            for (int i = 0; i < classList.size(); i++) {
                ClassificationTypeResBeanInfoNew.ClassificationSuperBean classificationSuperBean = (ClassificationTypeResBeanInfoNew.ClassificationSuperBean) classList.get(i);
                List list = classificationInfo.getClassificationTypeResBeanNew(classificationSuperBean.getBookSuperName());
                if (list != null && list.size() > 0 && list.get(0) != null) {
                    if (!"3".equals(((ClassificationTypeResBeanInfoNew.ClassificationTypeResBeanNew) list.get(0)).getType())) {
                        result.add(list);
                    }
                }
            }
        }
        initListView(result, changeList);
    }

    @Override
    protected void setListener() {
        // Both buttons route to onClick, which tells them apart by view id.
        button_right.setOnClickListener(this);
        button_online_error_retry.setOnClickListener(this);
    }

    public void setViewToTop() {

    }

    /**
     * 获取分类数据
     */
    class GetClassiTypeDataTask extends AsyncLoadTask<Void, Void, ClassificationTypeResBeanInfoNew> {
        /**
         * Hides the retry panel as soon as the task is built, before it runs, so a previous
         * failure panel does not stay over the loading state.
         */
        public GetClassiTypeDataTask(Activity activity, boolean isCancelable) {
            super(activity, true, false, relative_progressBar, isCancelable);
            linear_load_retry.setVisibility(View.GONE);
        }

        @Override
        protected ClassificationTypeResBeanInfoNew doInBackground(Void... params) {
            ClassificationTypeResBeanInfoNew resBeanInfoNew = null;
            try {

                resBeanInfoNew = BookInfoRequester.getInstance(activity).getClassificationTypeInfo();

            } catch (Exception e) {
                // Keeps the exception message in the inherited exception field so onPostExecute
                // can tell a thrown error apart from an unusable reply.
                exception = e.getMessage();
                LogUtil.printStackTrace(e);
            }
            return resBeanInfoNew;
        }

        @Override
        protected void onPostExecute(ClassificationTypeResBeanInfoNew result) {
            if (exception != null) {// 查询分类数据失败
                LogUtil.debug(TAG + exception);
                // Cleared after being read so a later check of the field does not see this old
                // error.
                exception = null;
                if (!blnFlag) {
                    ToastUtil.show(activity, R.string.net_work_notcool, Toast.LENGTH_SHORT);
                    linear_load_retry.setVisibility(View.VISIBLE);
                }
                // The base class is still called before the early return, matching the normal path
                // at the end of the method.
                super.onPostExecute(result);
                return;
            }

            // A reply counts only with a non-empty status; status "0" fills the list but, unlike
            // the first request, leaves blnFlag unchanged, and every other case shows the failure
            // UI only while nothing has been loaded.
            if (result != null && result.getPublicBean() != null
                    && !TextUtils.isEmpty(result.getPublicBean().getStatus())) {
                String status = result.getPublicBean().getStatus();
                if ("0".equals(status)) {
                    setClassificationType(result);
                } else if (!blnFlag) {
                    ToastUtil.show(activity, R.string.net_work_notcool, Toast.LENGTH_SHORT);
                    linear_load_retry.setVisibility(View.VISIBLE);
                }
            } else if (!blnFlag) {
                ToastUtil.show(activity, R.string.net_work_notcool, Toast.LENGTH_SHORT);
                linear_load_retry.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(result);
        }
    }
}
