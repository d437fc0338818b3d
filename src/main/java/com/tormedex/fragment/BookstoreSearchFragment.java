/*
 * Drives the bookstore search screen, which has a home view and a results view that swap in place.
 * On load it fetches home data: hot keywords for the floating keyword cloud, default hint keywords
 * that rotate in the search box, and a list of hot books. Typing requests auto-complete
 * suggestions. Pressing enter, tapping the search icon, a cloud keyword or a suggestion runs a
 * paged keyword search whose results may carry a header of labeled books or a topic banner. Shared
 * state links these paths: strPage holds the page being requested, searchBookListTask is the
 * single search in flight and is cancelled before it is replaced, and three boolean flags decide
 * when a text change may fire a suggestion request. A Timer thread posts hint changes to a Handler
 * so views are only touched on the main thread, and a shake gesture starts a book detail request
 * throttled to one every two seconds.
 */
package com.tormedex.fragment;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormedex.activity.AcBookListActivity;
import com.tormedex.activity.ActivityTopicActivity;
import com.tormedex.activity.BookDetailActivity;
import com.tormedex.activity.BookListActivity;
import com.tormedex.activity.BookPartListActivity;
import com.tormedex.activity.BookstoreClassifyActivity;
import com.tormedex.adapter.AutoSearchAdapter;
import com.tormedex.adapter.HotSearchBookAdapter;
import com.tormedex.adapter.SearchResultAdapter;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.AutoSearchLenovoBeanInfo;
import com.tormedex.bean.BookstoreSearchBeanInfo;
import com.tormedex.bean.BookstoreSearchResultBeanInfo;
import com.tormedex.net.AsyncLoadTask;
import com.tormedex.net.BookDetailInfoTask;
import com.tormedex.net.BookInfoRequester;
import com.tormedex.utils.ActivityStatistics;
import com.tormedex.utils.ColorTextBuilder;
import com.tormedex.utils.DensityUtil;
import com.tormedex.utils.DeviceUtil;
import com.tormedex.utils.LogUtil;
import com.tormedex.utils.NetUtil;
import com.tormedex.utils.SettingsUtils;
import com.tormedex.view.CustomerListView;
import com.tormedex.view.KeywordsFlow;
import com.tormedex.view.ShakeDetector;
import com.tormedex.view.ShakeListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.iss.view.common.ToastUtil;
import com.iss.view.pulltorefresh.PullRefreshListView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements View.OnClickListener because the fragment itself is registered as the keyword cloud's
 * item listener; onClick near the end turns a tapped keyword into a search.
 */
public class BookstoreSearchFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Prefix for the error messages that the three task classes log in onPostExecute.
     */
    private static final String TAG = "BookstoreSearchFragment: ";
    Button button_back;
    EditText edittext_search;
    KeywordsFlow key_words_flow;
    RelativeLayout relative_progressBar;
    ImageView imageview_delContent;
    private ImageView imageview_search;
    // 品牌热书
    private ImageView imageview_label_book1, imageview_label_book2, imageview_label_book3;
    private TextView textview_label_book_name1, textview_label_book_name2, textview_label_book_name3;
    private Button button_look;
    private DisplayImageOptions options;
    private RelativeLayout relative_free, relative_a_book, relative_serial;
    private Vibrator mVibrator;
    TextView textview_header_show_lable;
    /**
     * Raw list of SearchBookBean from the latest refreshing search that succeeded; the three cover
     * click listeners and button_look read it, and it stays null until such a search returns.
     */
    List labelList;
    // 活动
    private View activityheader;
    ImageView imageView_activity;
    /**
     * Replaced together with labelList on each refreshing search; the banner click listener reads
     * it to find the topic id.
     */
    BookstoreSearchResultBeanInfo.SpecialTopic specialTopic;
    HotSearchBookAdapter searchAdapter;
    private ShakeDetector customShake;// 摇一摇
    /**
     * Holds the request started by the most recent accepted shake; a new instance is created on
     * every shake that has network, even when the throttle then skips executing it.
     */
    BookDetailInfoTask getBookDetaiInfoDataTask;
    /**
     * 数据
     */
    private String strTotalNum = "20";// 默认每页请求20条数据
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * One-based page number kept as a string. Every new search resets it to "1", load-more parses
     * it and adds one, and a failed load-more subtracts one so the same page is asked for again.
     */
    String strPage = "1";
    private View labalheader;
    // 获取搜索主页的数据
    GetSearchPageDataTask getSearchPageTask;
    // 热词队列
    List searchHotKeys;
    // 搜索页面的布局
    LinearLayout layout_linearLayout_search_list;
    // 搜索页面的查询的数据展示
    PullRefreshListView layout_pullrefresh_bookstore_search_list;
    private CustomerListView listview_bookstore_search;
    SearchBookListTask searchBookListTask;
    //联想的家
    PopWindowBookListTask popWindowBookListTask;
    LinearLayout linearLayout_search;
    /**
     * False until the search box first changes focus, and that first change only sets it to true.
     * Suggestion requests need it to be true, and once it is true, home-load failures no longer
     * show the retry layout or a toast.
     */
    public boolean blnFlag2 = false;
    /**
     * Set to true when the code itself writes a keyword into the box, from the cloud or a
     * suggestion, so the text watcher does not request suggestions for that text. Enter and the
     * search icon set it back to false.
     */
    boolean blnIsAutoShowItemClick = false;
    /**
     * 加载联想
     */
    CustomerListView layout_listview_bookstore_fuzzy_query;
    private AutoSearchAdapter bookstoreFuzzyQueryAdapter;
    private SearchResultAdapter searchListAdapter;
    RelativeLayout layout_bookstore_search;
    // 网络重试
    LinearLayout linear_load_retry;
    private Button button_online_error_retry;
    ScrollView scrollview_bookstoreSearch;
    private TextView layout_textview_show_no_search_book;
    private TextView layout_textview_like_this;
    private Button button_for_a_change;
    /**
     * Mirrors the search box focus; the hint carousel only schedules its timer when this is false.
     */
    boolean isEditText_focus = false;
    /**
     * One-shot guard that stops the suggestion request for the next empty-to-text change; the text
     * watcher clears it after the check it guards.
     */
    boolean isStopAfterTextChange = false;

    /**
     * 默认关键字滚动
     */
    Timer timer = null;
    TimerTask task = null;
    /**
     * The message code the Timer task sends and the handler checks for, which changes the hint.
     */
    private final int CHANGE_SEARCH_DEFAULT_KEY = 5;
    /**
     * Cursor into searchHotKeys kept between feeds, so each "change" press continues after the
     * last keyword shown instead of starting over; onDestroyView resets it to 0.
     */
    private int keyWordIndex = 0;
    /**
     * Set to true by searchBook when a search is started from outside, and set to false by
     * initData.
     */
    public boolean isSearch = false;


    // 返回搜索主页
    final void backCommonCode() {
        edittext_search.clearFocus();
        edittext_search.setText("");
        button_back.setVisibility(View.GONE);
        layout_bookstore_search.setVisibility(View.GONE);
        relative_progressBar.setVisibility(View.GONE);
        scrollview_bookstoreSearch.setVisibility(View.VISIBLE);
        // On API 19 and above the search bar gets a top padding equal to the status bar height,
        // read in initView, so it sits below the status bar.
        if (Build.VERSION.SDK_INT >= 19) {//4.4以上有状态栏需要增加相应的高度
            linearLayout_search.setPadding((int) DensityUtil.dip2px(activity, 15), statusBarHeight, 0, 0);
        } else {
            linearLayout_search.setPadding((int) DensityUtil.dip2px(activity, 15), 0, 0, 0);
        }
        hideKeyboard(activity, edittext_search);
    }

    // 设置图片固定的宽和高
    public static Bitmap getBitmap(Bitmap bitmap, int width) {// 固定最大宽度的宽
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        double ff = (w / (double) width);

        float sx = (float) ((w / ff) / w);
        float sy = (float) ((w / ff) / w);
        Matrix matrix = new Matrix();
        matrix.postScale(sx, sy);// 长和宽放大缩小的比例
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }

    // 隐藏输入法
    private void hideKeyboard(Activity context, View v) {
        // Hides the soft keyboard bound to v's window; flags 0 means no restriction on when it
        // hides.
        InputMethodManager m = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        m.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Filled from DeviceUtil at the start of initView and used as top padding wherever the search
     * bar padding is reset.
     */
    int statusBarHeight = 0;

    /**
     * Scrolls the home scroll view back to its top, for example when the screen is shown again.
     */
    public void setViewToTop() {
        LogUtil.debug("");
        scrollview_bookstoreSearch.scrollTo(0, 0);
    }

    // seach主页的品牌热书
    private void initLabelHeaderData(List list, String strkeyword, boolean emptyResult) {
        if (emptyResult) {
            textview_header_show_lable.setVisibility(View.GONE);
        } else {
            textview_header_show_lable.setVisibility(View.VISIBLE);
            ColorTextBuilder cb = new ColorTextBuilder();
            cb.appendColored("" + strkeyword + "", getResources().getColor(R.color.common_text_color_pressed));
            cb.append("");
            textview_header_show_lable.setText(cb);
        }
        // Slots two and three are made visible first, so a slot hidden by an earlier, shorter list
        // comes back when the new list fills it.
        imageview_label_book2.setVisibility(View.VISIBLE);
        textview_label_book_name2.setVisibility(View.VISIBLE);
        imageview_label_book3.setVisibility(View.VISIBLE);
        textview_label_book_name3.setVisibility(View.VISIBLE);
        button_look.setVisibility(View.VISIBLE);
        // The "look" button is only shown when there are at least three books.
        if (list.size() < 3) {
            button_look.setVisibility(View.GONE);
        }
        if (list.get(0) != null) {
            BookstoreSearchResultBeanInfo.SearchBookBean searchBookBean = (BookstoreSearchResultBeanInfo.SearchBookBean) list.get(0);
            imageLoader.displayImage(searchBookBean.getCoverWap(), imageview_label_book1, options);
            textview_label_book_name1.setText("" + searchBookBean.getBookName());
        }
        if (list.size() >= 2 && list.get(1) != null) {
            BookstoreSearchResultBeanInfo.SearchBookBean searchBookBean = (BookstoreSearchResultBeanInfo.SearchBookBean) list.get(1);
            imageLoader.displayImage(searchBookBean.getCoverWap(), imageview_label_book2, options);
            textview_label_book_name2.setText("" + searchBookBean.getBookName());
        } else {
            imageview_label_book2.setVisibility(View.GONE);
            textview_label_book_name2.setVisibility(View.GONE);
        }
        if (list.size() >= 3 && list.get(2) != null) {
            BookstoreSearchResultBeanInfo.SearchBookBean searchBookBean = (BookstoreSearchResultBeanInfo.SearchBookBean) list.get(2);
            imageLoader.displayImage(searchBookBean.getCoverWap(), imageview_label_book3, options);
            textview_label_book_name3.setText("" + searchBookBean.getBookName());
        } else {
            imageview_label_book3.setVisibility(View.GONE);
            textview_label_book_name3.setVisibility(View.GONE);
        }
    }

    // 初始化活动
    private void initSpecialTopic(BookstoreSearchResultBeanInfo.SpecialTopic specialTopic) {
        if (specialTopic != null) {
            imageLoader.loadImage(specialTopic.getCoverWap(), options, new ImageLoadingListener() {
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                    // Clears the old bitmap and any animation before the scaled image is set.
                    imageView_activity.setImageBitmap(null);
                    imageView_activity.clearAnimation();
                    DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
                    // Banner width is the screen width minus 30dp, and the height keeps a 646:289
                    // ratio. Example: 1080px wide at density 3 gives 1080-90=990px, then
                    // 990*289/646 = 442px by integer division.
                    int screenWdith = (int) (displayMetrics.widthPixels - DensityUtil.dip2px(getActivity(), 30));
                    int screenHeight = screenWdith * (289) / (646);
                    imageView_activity.setImageBitmap(getBitmap(loadedImage, screenWdith));
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView_activity.getLayoutParams();
                    layoutParams.height = screenHeight;
                    layoutParams.width = screenWdith;
                    imageView_activity.setLayoutParams(layoutParams);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }
            });
        }
    }

    /**
     * Feeds exactly ten keywords into the cloud, starting at keyWordIndex and wrapping to 0 at the
     * end, so shorter lists repeat. Example: with 4 keywords and index 0 it feeds
     * 0,1,2,3,0,1,2,3,0,1 and leaves the index at 2. A null or empty list feeds nothing.
     */
    final void feedKeywordsFlow(KeywordsFlow keywordsFlow, List<BookstoreSearchBeanInfo.BookstoreSearchKeyBean> arr) {
        for (int i = 0; i < 10; i++) {
            if (arr != null && arr.size() > 0) {
                if (keyWordIndex == arr.size()) {
                    keyWordIndex = 0;
                }
                keywordsFlow.feedKeyword(arr.get(keyWordIndex));
                keyWordIndex++;
            }
        }
    }

    /**
     * Back handling for the host. If the results view is showing, it returns to home. If the
     * window's soft input mode equals SOFT_INPUT_STATE_UNSPECIFIED, it hides the keyboard. In both
     * cases it returns true. Otherwise it returns false so the caller handles back itself.
     */
    public boolean backToMainSearch() {
        boolean flag = true;
        if (button_back.getVisibility() == View.VISIBLE) {
            backCommonCode();
        } else if (activity.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
            hideKeyboard(activity, edittext_search);
        } else {
            flag = false;
        }
        return flag;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        keyWordIndex = 0;
        if (getSearchPageTask != null) {
            getSearchPageTask.cancel(true);
        }
        if (searchBookListTask != null) {
            searchBookListTask.cancel(true);
        }
        if (popWindowBookListTask != null) {
            popWindowBookListTask.cancel(true);
        }
        try {
            if (null != timer) {
                timer.cancel();
                timer = null;
            }
            if (null != task) {
                task.cancel();
                task = null;
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Created on the thread that builds the fragment, so setHint runs there and not on the Timer
     * thread. Messages with any other code, or beans with empty tags, leave the hint unchanged.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CHANGE_SEARCH_DEFAULT_KEY) {//默认关键字的滚动
                if (msg.obj instanceof BookstoreSearchBeanInfo.BookstoreSearchKeyBean) {
                    BookstoreSearchBeanInfo.BookstoreSearchKeyBean keyBean = (BookstoreSearchBeanInfo.BookstoreSearchKeyBean) msg.obj;
                    if (!TextUtils.isEmpty(keyBean.getTags())) {
                        edittext_search.setHint("" + keyBean.getTags());
                    }
                }
            }
        }
    };

    /**
     * The request for the home page data; initData hands it to an AsyncLoadTask. The flags are
     * cancelable true, autoShowError false, refresh true and showLayout true.
     */
    Runnable nextRunnable = new Runnable() {
        @Override
        public void run() {
            getSearchPageTask = new GetSearchPageDataTask(activity, true, false, true, true);
            getSearchPageTask.executeNew();
        }
    };

    /**
     * Time of the last shake request that was actually executed. Shakes within 2000 ms of it only
     * show the wait toast.
     */
    long lastDetailTime = 0;

    /**
     * Binds all views and inflates the two header layouts with no parent, so they can be attached
     * to the result list later with addHeaderView. It also creates the shake detector, the image
     * options and both adapters, and leaves the results view hidden so the screen opens on home.
     */
    protected View initView(LayoutInflater inflater) {
        View view = null;
        statusBarHeight = DeviceUtil.getStatusBarHeight(getActivity());
        view = inflater.inflate(R.layout.ac_bookstore_search, null);
        button_back = (Button) view.findViewById(R.id.button_back);
        button_online_error_retry = (Button) view.findViewById(R.id.button_online_error_retry);
        linear_load_retry = (LinearLayout) view.findViewById(R.id.linear_load_retry);
        listview_bookstore_search = (CustomerListView) view.findViewById(R.id.listview_bookstore_search);
        listview_bookstore_search.setFocusable(false);
        layout_pullrefresh_bookstore_search_list = (PullRefreshListView) view.findViewById(R.id.layout_pullrefresh_bookstore_search_list);
        layout_linearLayout_search_list = (LinearLayout) view.findViewById(R.id.layout_linearLayout_search_list);
        linearLayout_search = (LinearLayout) view.findViewById(R.id.linearLayout_search);
        scrollview_bookstoreSearch = (ScrollView) view.findViewById(R.id.scrollview_bookstoreSearch);
        edittext_search = (EditText) view.findViewById(R.id.edittext_search);
        key_words_flow = (KeywordsFlow) view.findViewById(R.id.key_words_flow);
        relative_progressBar = (RelativeLayout) view.findViewById(R.id.relative_progressBar);
        imageview_delContent = (ImageView) view.findViewById(R.id.imageview_delContent);
        imageview_search = (ImageView) view.findViewById(R.id.imageview_search);
        relative_free = (RelativeLayout) view.findViewById(R.id.relative_free);
        relative_a_book = (RelativeLayout) view.findViewById(R.id.relative_a_book);
        relative_serial = (RelativeLayout) view.findViewById(R.id.relative_serial);
        button_for_a_change = (Button) view.findViewById(R.id.button_for_a_change);
        layout_textview_show_no_search_book = (TextView) view.findViewById(R.id.layout_textview_show_no_search_book);
        layout_textview_like_this = (TextView) view.findViewById(R.id.layout_textview_like_this);
        labalheader = inflater.inflate(R.layout.item_search_lable_books, null);
        textview_header_show_lable = (TextView) labalheader.findViewById(R.id.textview_header_show_lable);
        button_look = (Button) labalheader.findViewById(R.id.button_look);
        imageview_label_book1 = (ImageView) labalheader.findViewById(R.id.imageview_label_book1);
        imageview_label_book2 = (ImageView) labalheader.findViewById(R.id.imageview_label_book2);
        imageview_label_book3 = (ImageView) labalheader.findViewById(R.id.imageview_label_book3);
        textview_label_book_name1 = (TextView) labalheader.findViewById(R.id.textview_label_book_name1);
        textview_label_book_name2 = (TextView) labalheader.findViewById(R.id.textview_label_book_name2);
        textview_label_book_name3 = (TextView) labalheader.findViewById(R.id.textview_label_book_name3);
        activityheader = inflater.inflate(R.layout.item_search_activity, null);
        imageView_activity = (ImageView) activityheader.findViewById(R.id.imageView_activity);
        layout_bookstore_search = (RelativeLayout) view.findViewById(R.id.layout_bookstore_search);
        layout_listview_bookstore_fuzzy_query = (CustomerListView) view.findViewById(R.id.layout_listview_bookstore_fuzzy_query);
        layout_bookstore_search.setVisibility(View.GONE);
        // Both headers are removed up front; the calls sit in try so any exception from the list
        // is only logged.
        try {
            if (layout_pullrefresh_bookstore_search_list != null) {
                layout_pullrefresh_bookstore_search_list.removeHeaderView(labalheader);
                layout_pullrefresh_bookstore_search_list.removeHeaderView(activityheader);
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        // 摇一摇
        mVibrator = (Vibrator) activity.getApplication().getSystemService(Service.VIBRATOR_SERVICE);
        customShake = new ShakeDetector(activity);
        // The shared top title bar is hidden when the settings say not to show it.
        if (!SettingsUtils.getInstance(activity).isShowTopTitle()) {
            view.findViewById(R.id.include_top_title_item).setVisibility(View.GONE);
        }
        // The result list only supports load-more; pull-to-refresh is off, and onRefresh below is
        // empty.
        layout_pullrefresh_bookstore_search_list.setPullLoadEnable(true);
        layout_pullrefresh_bookstore_search_list.setPullRefreshEnable(false);
        edittext_search.setText("");
        layout_linearLayout_search_list.setVisibility(View.GONE);
        //图片初始化
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.aa_default_icon)
                .showImageOnFail(R.drawable.aa_default_icon)
                .showImageForEmptyUri(R.drawable.aa_default_icon)
                .cacheOnDisk(true).decodingOptions(getOptions())
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true).build();
        searchAdapter = new HotSearchBookAdapter(activity);
        listview_bookstore_search.setAdapter(searchAdapter);
        bookstoreFuzzyQueryAdapter = new AutoSearchAdapter(activity);
        layout_listview_bookstore_fuzzy_query.setAdapter(bookstoreFuzzyQueryAdapter);
        // Animation duration of the keyword cloud, 600 ms.
        key_words_flow.setDuration(600L);
        // Below API 19 the bar keeps the padding from its layout until backCommonCode sets one.
        if (Build.VERSION.SDK_INT >= 19) {//状态栏
            linearLayout_search.setPadding((int) DensityUtil.dip2px(activity, 15), statusBarHeight, 0, 0);
        }
        return view;
    }

    /**
     * Loads the home page data. Exceptions from the request leave their message in exception and a
     * null result; a status of "0" in the public bean means success.
     */
    class GetSearchPageDataTask extends AsyncLoadTask<String, Void, BookstoreSearchBeanInfo> {
        private boolean refresh;

        public GetSearchPageDataTask(Activity activity, boolean cancelable, boolean autoShowError, boolean refresh, boolean showLayout) {
            super(activity, cancelable, autoShowError, relative_progressBar, showLayout);
            this.refresh = refresh;
            // Hiding the retry layout in the constructor means a retry starts without the old
            // error showing.
            linear_load_retry.setVisibility(View.GONE);
        }

        protected BookstoreSearchBeanInfo doInBackground(String... strings) {
            BookstoreSearchBeanInfo pagedata = null;
            try {
                pagedata = BookInfoRequester.getInstance(activity).getSearchPageData();
            } catch (Exception e) {
                exception = e.getMessage();
                LogUtil.logException(e);
            }
            return pagedata;
        }

        protected void onPostExecute(BookstoreSearchBeanInfo objs) {
            // Failure handling only shows the retry layout and the toast while blnFlag2 is false,
            // that is, before the user has touched the search box, so a background failure does
            // not cover what they are doing.
            if (exception != null) {
                LogUtil.e(TAG + exception);
                if (!blnFlag2) {
                    linear_load_retry.setVisibility(View.VISIBLE);
                    ToastUtil.show(activity, R.string.net_work_notcool, Toast.LENGTH_LONG);
                }
                exception = null;
                super.onPostExecute(objs);
            } else {
                if (objs != null && objs.getPublicBean() != null && !TextUtils.isEmpty(objs.getPublicBean().getStatus())) {
                    if ("0".equals(objs.getPublicBean().getStatus())) {
                        List searchHotList = objs.getSearchHotList();// 热搜
                        // The cloud is only fed when no keywords were held before. Later loads
                        // just swap the list, so the visible cloud stays the same until the
                        // "change" button refeeds it.
                        if (objs.getSearchHotKeys() != null && objs.getSearchHotKeys().size() > 0) {// 热词队列
                            if (searchHotKeys != null && searchHotKeys.size() > 0) {
                                searchHotKeys = objs.getSearchHotKeys();
                            } else {
                                searchHotKeys = objs.getSearchHotKeys();
                                feedKeywordsFlow(key_words_flow, searchHotKeys);
                                key_words_flow.showKeywords(1);
                            }
                        }
                        // A new carousel is started from the hint keywords;
                        // searchDefaultKeyCarousel cancels any old timer first.
                        if (objs.getSearchDefaltKeyBeans() != null && objs.getSearchDefaltKeyBeans().size() > 0) {//默认关键字滚动
                            searchDefaultKeyCarousel(objs.getSearchDefaltKeyBeans());
                        }
                        // An empty or missing hot list keeps the adapter's current rows.
                        if (searchHotList != null && searchHotList.size() > 0) {
                            searchAdapter.setData(searchHotList, true);
                        }
                    } else {
                        if (!blnFlag2) {
                            ToastUtil.show(activity, R.string.request_data_failed, Toast.LENGTH_SHORT);
                            linear_load_retry.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (!blnFlag2) {
                        ToastUtil.show(activity, R.string.request_data_failed, Toast.LENGTH_SHORT);
                        linear_load_retry.setVisibility(View.VISIBLE);
                    }
                }
                super.onPostExecute(objs);
            }
        }
    }

    // 默认关键词轮播
    final void searchDefaultKeyCarousel(final List getSearchDefaltKeyBeans) {
        try {
            if (null != timer) {
                timer.cancel();
                timer = null;
            }
            if (null != task) {
                task.cancel();
                task = null;
            }
            if (null == task) {
                task = new TimerTask() {
                    private int hintIndex = 0;

                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = CHANGE_SEARCH_DEFAULT_KEY;
                        // hintIndex belongs to this task instance, so a rebuilt carousel starts
                        // from the first keyword. Example: with three keywords the runs pick
                        // 0,1,2,0,1...
                        message.obj = getSearchDefaltKeyBeans.get(hintIndex % getSearchDefaltKeyBeans.size());
                        hintIndex++;
                        // run() executes on the Timer's own thread, so the hint change is posted
                        // to the handler and not applied here.
                        handler.sendMessage(message);
                    }
                };
            }
            if ((getSearchDefaltKeyBeans != null) && (getSearchDefaltKeyBeans.size() >= 2)) {//如果关键词数量大于1则进行关键词的轮播
                if (!isEditText_focus) {
                    if (timer == null) {
                        timer = new Timer();
                    }
                    if ((timer != null) && (task != null)) {
                        timer.schedule(task, 10, 6000);
                    }
                }
            } else if ((getSearchDefaltKeyBeans != null) && (getSearchDefaltKeyBeans.size() == 1)) {//如果关键词只有一个，那么不进行轮播操作，直接进行数据的设置
                if (null != getSearchDefaltKeyBeans.get(0) && !TextUtils.isEmpty(((BookstoreSearchBeanInfo.BookstoreSearchKeyBean) getSearchDefaltKeyBeans.get(0)).getTags())) {
                    edittext_search.setHint("" + ((BookstoreSearchBeanInfo.BookstoreSearchKeyBean) getSearchDefaltKeyBeans.get(0)).getTags());
                }
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Registers every listener. It reads views bound in initView, so it must run after initView.
     */
    protected void setListener() {
        button_online_error_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Retry runs the same path as the first load.
                initData();
            }
        });
        button_for_a_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clears the cloud and feeds the next ten keywords from keyWordIndex, so each
                // press shows a different slice of searchHotKeys.
                strPage = "1";
                key_words_flow.rubKeywords();
                feedKeywordsFlow(key_words_flow, searchHotKeys);
                key_words_flow.showKeywords(1);
            }
        });
        imageview_search.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The static flag in BookstoreFragment limits this hint toast to one showing until
                // something sets the flag again; returning true consumes the long press.
                if (BookstoreFragment.isBookstoreToastClick) {
                    ToastUtil.show(activity, "这里能看到你想听的话", Toast.LENGTH_SHORT);
                    BookstoreFragment.isBookstoreToastClick = false;
                }
                return true;
            }
        });
        //一部品牌热书详情
        imageview_label_book1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each cover checks that its slot exists and has a non-empty book id before
                // opening the detail page; the "E1", "E2", "E3" strings tell the three slots apart
                // in the launch call.
                if (labelList != null && labelList.size() >= 1 && labelList.get(0) != null
                        && !TextUtils.isEmpty(((BookstoreSearchResultBeanInfo.SearchBookBean) labelList.get(0)).getBookId())) {
                    try {
                        BookDetailActivity.launch(getActivity(),
                                BookDetailActivity.ACTIONTYPE_FROM_BOOKSTOREHOMEFRAGMENT, "FragmentBookstoreSearchE1", "2.1",
                                ((BookstoreSearchResultBeanInfo.SearchBookBean) labelList.get(0)).getBookId(), "");
                    } catch (NumberFormatException e) {
                        LogUtil.logException(e);
                    }
                }
            }
        });
        //同上
        imageview_label_book2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (labelList != null && labelList.size() >= 2 && labelList.get(1) != null
                        && !TextUtils.isEmpty(((BookstoreSearchResultBeanInfo.SearchBookBean) labelList.get(1)).getBookId())) {
                    try {
                        BookDetailActivity.launch(getActivity(),
                                BookDetailActivity.ACTIONTYPE_FROM_BOOKSTOREHOMEFRAGMENT, "FragmentBookstoreSearchE2", "2.1",
                                ((BookstoreSearchResultBeanInfo.SearchBookBean) labelList.get(1)).getBookId(), "");
                    } catch (NumberFormatException e) {
                        LogUtil.logException(e);
                    }
                }
            }
        });
        // 一部品牌热书详情
        imageview_label_book3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (labelList != null && labelList.size() >= 2 && labelList.get(2) != null
                        && !TextUtils.isEmpty(((BookstoreSearchResultBeanInfo.SearchBookBean) labelList.get(2)).getBookId())) {
                    try {
                        BookDetailActivity.launch(getActivity(),
                                BookDetailActivity.ACTIONTYPE_FROM_BOOKSTOREHOMEFRAGMENT, "FragmentBookstoreSearchE3", "2.1",
                                ((BookstoreSearchResultBeanInfo.SearchBookBean) labelList.get(2)).getBookId(), "");
                    } catch (NumberFormatException e) {
                        LogUtil.logException(e);
                    }
                }
            }
        });
        // 品牌热书
        button_look.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the labeled book list with the first book's id, or with null when there is
                // no valid first book.
                String bookId = null;
                if (labelList != null && labelList.size() > 0 && labelList.get(0) != null
                        && !TextUtils.isEmpty(((BookstoreSearchResultBeanInfo.SearchBookBean) labelList.get(0)).getBookId())) {
                    bookId = ((BookstoreSearchResultBeanInfo.SearchBookBean) labelList.get(0)).getBookId();
                }
                AcBookListActivity.launch(getActivity(), bookId);
            }
        });
        // 活动
        imageView_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner opens the topic only when the bean reports it is present; any
                // exception from the launch is logged.
                if (specialTopic.isTopicPresent()) {
                    try {
                        ActivityTopicActivity.launch(getActivity(), specialTopic.getTopicId());
                    } catch (Exception e) {
                        LogUtil.logException(e);
                    }
                }
            }
        });

        // 绑定事件处理器.
        key_words_flow.setOnItemClickListener(this);


        // 同上
        relative_free.setOnClickListener(new View.OnClickListener() {
            // The three entry tiles open BookstoreClassifyActivity with FREE_HOT_TYPE,
            // BookListActivity with ONESELFTYPE_ONE, and BookPartListActivity.
            @Override
            public void onClick(View v) {
                BookstoreClassifyActivity.launch(BookstoreSearchFragment.this.activity, BookstoreClassifyActivity.FREE_HOT_TYPE);
            }
        });

        relative_a_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookListActivity.launch(getActivity(), "", BookListActivity.ONESELFTYPE_ONE);
            }
        });
        // 同上
        relative_serial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookPartListActivity.launch(getActivity());
            }
        });
        // 清除文字
        imageview_delContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the text watcher, which hides this icon and brings back
                // the keyword cloud.
                edittext_search.setText("");
            }
        });
        // 摇一摇初始化
        customShake.setOnShakeListener(new ShakeListener() {
            // Every shake vibrates, but a request only runs with network and only when at least
            // 2000 ms have passed since the last executed one. Example: shakes at 0 ms and 1500 ms
            // give one request and one wait toast, and a shake at 2500 ms runs again.
            public void onShake() {// 摇一摇震动
                startVibrato(); // 开始 震动
                if (NetUtil.isNetworkAvailable(activity)) {
                    getBookDetaiInfoDataTask = new BookDetailInfoTask(getActivity());
                    getBookDetaiInfoDataTask.setIsPressBack(false);
                    if (System.currentTimeMillis() - lastDetailTime < 2000) {
                        ToastUtil.show(BookstoreSearchFragment.this.getActivity(), getResources().getString(R.string.stay_and_wait), Toast.LENGTH_SHORT);
                    } else {
                        lastDetailTime = System.currentTimeMillis();
                        getBookDetaiInfoDataTask.executeNew("", "");
                    }
                } else {
                    ToastUtil.show(activity, R.string.net_work_notcool, Toast.LENGTH_SHORT);
                }
            }
        });

        listview_bookstore_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (searchAdapter != null) {
                    // The position is checked against the adapter count. Integer.parseInt checks
                    // that the book id is numeric; a non-numeric id throws NumberFormatException,
                    // which is logged, and no page opens.
                    if (position < searchAdapter.getCount()) {
                        BookstoreSearchResultBeanInfo.SearchBookBean bean = null;
                        try {
                            bean = (BookstoreSearchResultBeanInfo.SearchBookBean) searchAdapter.getItem(position);
                            if (bean != null && !TextUtils.isEmpty(bean.getBookId())) {
                                Integer.parseInt(bean.getBookId());
                                if (bean != null) {
                                    BookDetailActivity.launch(
                                            getActivity(),
                                            BookDetailActivity.ACTIONTYPE_FROM_BOOKSTOREHOMEFRAGMENT,
                                            "FragmentBookstoreSearch", "2.1", bean.getBookId(), "");
                                }
                            }
                        } catch (NumberFormatException e) {
                            LogUtil.logException(e);
                        }
                    }
                }
            }
        });

        // edittext获取焦点
        edittext_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus cancels a running search. The very first focus change only sets
                // blnFlag2. After that, gaining focus with text already in the box asks for
                // suggestions for that text again, cancelling a running suggestion request first.
                isEditText_focus = hasFocus;
                try {
                    if (hasFocus && searchBookListTask != null) {
                        searchBookListTask.cancel(true);
                    }
                    if (!blnFlag2) {
                        blnFlag2 = true;
                    } else {
                        if (hasFocus && !TextUtils.isEmpty(edittext_search.getText().toString().trim())) {
                            // 给对应的list赋值进行网络请求
                            if ((popWindowBookListTask != null)
                                    && (popWindowBookListTask.getStatus() == AsyncTask.Status.RUNNING)) {
                                popWindowBookListTask.cancel(true);
                            }
                            popWindowBookListTask = new PopWindowBookListTask(
                                    activity, false, false);
                            popWindowBookListTask.execute(edittext_search
                                    .getText().toString().trim());
                        }

                    }
                } catch (Exception e) {
                    LogUtil.logException(e);
                }
            }
        });


        edittext_search.addTextChangedListener(new TextWatcher() {
            // Text as it was before the current edit, captured in beforeTextChanged, so
            // afterTextChanged can tell whether the box was empty.
            CharSequence charSequence;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                charSequence = s.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() > 0) {
                    imageview_delContent.setVisibility(View.VISIBLE);
                } else {
                    imageview_delContent.setVisibility(View.GONE);
                }
                // Every edit hides the cloud and the suggestion list; suggestions come back when a
                // request returns, and the cloud comes back when the text is empty.
                key_words_flow.setVisibility(View.GONE);
                layout_listview_bookstore_fuzzy_query.setVisibility(View.GONE);
                // Suggestions are only requested when the box goes from empty to non-empty.
                // Example: "" to "a" requests "a", but "a" to "ab" requests nothing. The request
                // also waits for blnFlag2 and is skipped while either guard flag is set.
                if ((charSequence.length() == 0) && blnFlag2
                        && (editable.toString().trim().length() != 0)) {
                    // 给对应的list赋值进行网络请求
                    if ((popWindowBookListTask != null)
                            && (popWindowBookListTask.getStatus() == AsyncTask.Status.RUNNING)) {
                        popWindowBookListTask.cancel(true);
                    }
                    popWindowBookListTask = new PopWindowBookListTask(
                            activity, false, false);
                    if (!blnIsAutoShowItemClick && !isStopAfterTextChange) {//增加是否跳转详情页面引起的text改变
                        popWindowBookListTask
                                .execute(editable.toString().trim());
                    }
                    // The one-shot guard is used up by the first empty-to-text change after it was
                    // set, whether or not a request ran.
                    isStopAfterTextChange = false;
                }
                // Empty text means home: suggestions and results are hidden and the cloud shown.
                if (editable.toString().length() == 0) {
                    layout_listview_bookstore_fuzzy_query
                            .setVisibility(View.GONE);
                    key_words_flow.setVisibility(View.VISIBLE);
                    layout_linearLayout_search_list.setVisibility(View.GONE);
                }
            }
        });


        // 设置软键盘键值
        edittext_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-up counts, so one enter press starts one search and not one for down
                // and one for up. When offline it returns false, leaving the key event unconsumed.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_UP) {
                    // 隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    String keyword = edittext_search.getText().toString().trim();
                    if (searchBookListTask != null) {
                        searchBookListTask.cancel(true);
                    }
                    if (!NetUtil.isNetworkAvailable(activity)) {
                        ToastUtil.show(activity, R.string.net_work_notuse,
                                Toast.LENGTH_LONG);
                        return false;
                    }
                    blnIsAutoShowItemClick = false;
                    strPage = "1";
                    // refresh is true, so the constructor empties the current result adapter at
                    // once and the new search starts at page "1".
                    searchBookListTask = new SearchBookListTask(activity, relative_progressBar, true, true, keyword);
                    searchBookListTask.executeNew(keyword);
                    return true;
                }
                return false;
            }
        });

        // Same search path as enter, but it reads the keyboard token from the search box and has
        // no return value.
        imageview_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(edittext_search.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                String strKeyword = edittext_search.getText().toString().trim();
                if (searchBookListTask != null) {
                    searchBookListTask.cancel(true);
                }
                if (!NetUtil.isNetworkAvailable(activity)) {
                    ToastUtil.show(activity, R.string.net_work_notuse, Toast.LENGTH_LONG);
                    return;
                }
                blnIsAutoShowItemClick = false;
                strPage = "1";
                searchBookListTask = new SearchBookListTask(activity, relative_progressBar, true, true, strKeyword);
                searchBookListTask.executeNew(strKeyword);
            }
        });

        layout_pullrefresh_bookstore_search_list.setListViewListener(new PullRefreshListView.ListViewListener() {
            public void onRefresh() {
            }

            // Load-more reads the box text at this moment, adds one to the page (e.g. "1" becomes
            // "2") and appends results, because refresh is false. Any running search is cancelled
            // first.
            public void onLoadMore() {
                String keyword = edittext_search.getText().toString().trim();
                try {
                    strPage = "" + (Integer.parseInt(strPage) + 1);
                } catch (NumberFormatException e) {
                    LogUtil.logException(e);
                }
                if (NetUtil.isNetworkAvailable(activity)) {
                    if (searchBookListTask != null) {
                        searchBookListTask.cancel(true);
                    }
                    searchBookListTask = new SearchBookListTask(activity, relative_progressBar, false, false, keyword);
                    searchBookListTask.executeNew(keyword);
                } else {
                    ToastUtil.show(activity, R.string.net_work_notuse, Toast.LENGTH_LONG);
                    layout_pullrefresh_bookstore_search_list.stopLoad();
                }
            }
        });

        // 返回按钮
        button_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                backCommonCode();
            }
        });

        // 自动联想的点击事件
        layout_listview_bookstore_fuzzy_query.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if ((bookstoreFuzzyQueryAdapter != null) && (position < bookstoreFuzzyQueryAdapter.getCount())) {
                    AutoSearchLenovoBeanInfo.LenovoBean bean = null;
                    try {
                        bean = (AutoSearchLenovoBeanInfo.LenovoBean) bookstoreFuzzyQueryAdapter.getItem(position);
                        if (bean != null && !TextUtils.isEmpty(bean.getbId())) {
                            Integer.parseInt(bean.getbId());
                            if (bean != null) {
                                strPage = "1";
                                searchBookListTask = new SearchBookListTask(activity, relative_progressBar, true, true, bean.getSearchkey());
                                searchBookListTask.executeNew(bean.getSearchkey());

                                //关键字搜索
                                // 避免这次文字变化再次发起联想请求
                                isStopAfterTextChange = true;
                                edittext_search.setText("" + bean.getSearchkey());
                                edittext_search.setSelection(bean.getSearchkey().length());
                                button_back.setVisibility(View.VISIBLE);
                                if (Build.VERSION.SDK_INT >= 19) {
                                    linearLayout_search.setPadding(0, statusBarHeight, 0, 0);
                                } else {
                                    linearLayout_search.setPadding(0, 0, 0, 0);
                                }
                                layout_bookstore_search.setVisibility(View.VISIBLE);
                                blnIsAutoShowItemClick = true;
                            }
                        }
                    } catch (NumberFormatException e) {
                        LogUtil.logException(e);
                    }
                }
            }
        });
    }

    /**
     * Runs one page of a keyword search. refresh true means a new search that replaces the list
     * and its header; false means load-more, which appends. doInBackground reads strPage when it
     * runs, not when the task is built.
     */
    class SearchBookListTask extends AsyncLoadTask<String, Void, BookstoreSearchResultBeanInfo> {
        private boolean refresh;
        private String searchString;

        public SearchBookListTask(Activity activity, RelativeLayout relativeLayout, boolean cancelable, boolean refresh, String searchString) {
            super(activity, true, false, relativeLayout, cancelable);
            this.refresh = refresh;
            this.searchString = searchString;
            // Emptying the old adapter here clears stale results as soon as a new search starts,
            // before the network answers.
            if (refresh && searchListAdapter != null) {
                searchListAdapter.addItems(null, true);
            }
        }

        protected BookstoreSearchResultBeanInfo doInBackground(String... strings) {
            BookstoreSearchResultBeanInfo pagedata = null;
            try {
                pagedata = BookInfoRequester.getInstance(activity).searchBooks(strings[0], strPage, strTotalNum);
            } catch (Exception e) {
                exception = e.getMessage();
                LogUtil.logException(e);
            }
            return pagedata;
        }

        protected void onPostExecute(BookstoreSearchResultBeanInfo pagedata) {
            if (exception != null) {
                LogUtil.e(TAG + exception);
                ToastUtil.show(activity, R.string.net_work_notcool, Toast.LENGTH_LONG);
                exception = null;
                // A failed load-more undoes its page increment, so the next attempt asks for the
                // same page. Example: "3" becomes "2", and the next load-more asks for "3" again.
                if (!refresh) {// 加载更多失败，下次仍请求这一页
                    strPage = "" + (Integer.parseInt(strPage) - 1);
                }
                layout_pullrefresh_bookstore_search_list.stopLoad();
                super.onPostExecute(pagedata);
            } else {
                if (pagedata != null) {
                    if (pagedata.getPublicBean() != null && !TextUtils.isEmpty(pagedata.getPublicBean().getStatus()) && "0".equals(pagedata.getPublicBean().getStatus())) {
                        //pagedata.getStatus()为0请求数据成功，有数据
                        if (refresh) {
                            labelList = pagedata.getLabelList();
                            List<BookstoreSearchResultBeanInfo.SearchBookBean> recomList = pagedata.getRecomList();
                            specialTopic = pagedata.getSpecialTopic();
                            List<BookstoreSearchResultBeanInfo.SearchBookBean> arr = pagedata.getSearchBookBeans();
                            searchListAdapter = new SearchResultAdapter(activity);
                            if (arr != null && arr.size() > 0) {
                                if (layout_pullrefresh_bookstore_search_list != null) {
                                    try {
                                        // Both headers are removed before one is added, so
                                        // repeated searches never stack a second copy of a header.
                                        layout_pullrefresh_bookstore_search_list.removeHeaderView(labalheader);
                                        layout_pullrefresh_bookstore_search_list.removeHeaderView(activityheader);
                                    } catch (Exception e) {
                                        LogUtil.logException(e);
                                    }
                                }
                                if (labelList != null && labelList.size() > 0) {
                                    if (layout_pullrefresh_bookstore_search_list != null) {
                                        try {
                                            layout_pullrefresh_bookstore_search_list.addHeaderView(labalheader);
                                        } catch (Exception e) {
                                            LogUtil.logException(e);
                                        }
                                    }
                                    initLabelHeaderData(labelList, searchString, false);
                                } else if (specialTopic != null) {
                                    if (layout_pullrefresh_bookstore_search_list != null) {
                                        try {
                                            layout_pullrefresh_bookstore_search_list.addHeaderView(activityheader);
                                        } catch (Exception e) {
                                            LogUtil.logException(e);
                                        }
                                    }
                                    initSpecialTopic(specialTopic);
                                }
                                searchListAdapter.addItems(arr, refresh);
                                layout_pullrefresh_bookstore_search_list.setAdapter(searchListAdapter);

                                layout_textview_show_no_search_book.setVisibility(View.GONE);
                                layout_textview_like_this.setVisibility(View.GONE);
                            } else if (recomList != null && recomList.size() > 0) {
                                if (layout_pullrefresh_bookstore_search_list != null) {
                                    try {
                                        layout_pullrefresh_bookstore_search_list.removeHeaderView(labalheader);
                                        layout_pullrefresh_bookstore_search_list.removeHeaderView(activityheader);
                                    } catch (Exception e) {
                                        LogUtil.logException(e);
                                    }
                                }
                                searchListAdapter.addItems(recomList, refresh);
                                layout_pullrefresh_bookstore_search_list.setAdapter(searchListAdapter);
                                // Only the keyword is colored: the span starts after the
                                // nine-character prefix. Example: for keyword "abc" it covers
                                // characters 9 to 12.
                                SpannableString ss = new SpannableString("很抱歉没有找到关于" + searchString + "");
                                ss.setSpan(new ForegroundColorSpan(0xFFFB8634),
                                        "很抱歉没有找到关于".length(), ("很抱歉没有找到关于" + searchString).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                layout_textview_show_no_search_book.setText(ss);
                                layout_textview_show_no_search_book.setVisibility(View.VISIBLE);
                                layout_textview_like_this.setVisibility(View.VISIBLE);

                                if (layout_pullrefresh_bookstore_search_list != null) {
                                    try {
                                        layout_pullrefresh_bookstore_search_list.removeHeaderView(labalheader);
                                        layout_pullrefresh_bookstore_search_list.removeHeaderView(activityheader);
                                    } catch (Exception e) {
                                        LogUtil.logException(e);
                                    }
                                }
                                if (labelList != null && labelList.size() > 0) {
                                    if (layout_pullrefresh_bookstore_search_list != null) {
                                        try {
                                            layout_pullrefresh_bookstore_search_list.addHeaderView(labalheader);
                                        } catch (Exception e) {
                                            LogUtil.logException(e);
                                        }
                                    }
                                    // emptyResult is true here, so the header shows the labeled
                                    // books without the keyword caption.
                                    initLabelHeaderData(labelList, searchString, true);
                                } else if (specialTopic != null) {
                                    if (layout_pullrefresh_bookstore_search_list != null) {
                                        try {
                                            layout_pullrefresh_bookstore_search_list.addHeaderView(activityheader);
                                        } catch (Exception e) {
                                            LogUtil.logException(e);
                                        }
                                    }
                                    initSpecialTopic(specialTopic);
                                }
                            }
                        } else {
                            // A load-more appends the hits to the existing adapter, creating and
                            // attaching one if none exists. A page without hits only shows the
                            // no-more-data toast.
                            List<BookstoreSearchResultBeanInfo.SearchBookBean> arr = pagedata.getSearchBookBeans();
                            List<BookstoreSearchResultBeanInfo.SearchBookBean> recomList = pagedata.getRecomList();
                            if (arr != null && arr.size() > 0) {
                                if (searchListAdapter == null) {
                                    searchListAdapter = new SearchResultAdapter(activity);
                                    layout_pullrefresh_bookstore_search_list.setAdapter(searchListAdapter);
                                }
                                searchListAdapter.addItems(arr, refresh);
                            } else if (recomList != null && recomList.size() > 0) {
                                ToastUtil.show(activity, R.string.no_more_data, Toast.LENGTH_SHORT);
                            } else {
                                ToastUtil.show(activity, R.string.no_more_data, Toast.LENGTH_SHORT);
                            }
                        }
                        // The keyboard is only hidden while the activity is alive; hideKeyboard
                        // needs its system service and window token.
                        if (activity != null && !activity.isFinishing()) {
                            try {
                                hideKeyboard(activity, edittext_search);
                            } catch (Exception e) {
                                LogUtil.logException(e);
                            }
                        }
                        // Every successful search, first page or more, shows the results view and
                        // the back button and hides suggestions.
                        layout_linearLayout_search_list.setVisibility(View.VISIBLE);
                        button_back.setVisibility(View.VISIBLE);
                        layout_listview_bookstore_fuzzy_query.setVisibility(View.GONE);
                    } else {
                        ToastUtil.show(activity, R.string.request_data_failed, Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastUtil.show(activity, R.string.request_data_failed, Toast.LENGTH_SHORT);
                }
                // On the non-exception path, both successful and failed responses stop the
                // load-more indicator and record a page show with code "4".
                layout_pullrefresh_bookstore_search_list.stopLoad();
                ActivityStatistics.onPageShow(BookstoreSearchFragment.this.getActivity(), "4");
                super.onPostExecute(pagedata);
            }
        }
    }

    /**
     * Fetches suggestions for the text given to execute. Errors are only logged and show nothing,
     * and the suggestion list is only made visible when a successful response has at least one
     * item.
     */
    class PopWindowBookListTask extends AsyncLoadTask<String, Void, AutoSearchLenovoBeanInfo> {


        /**
         * The caller passes false for both flags, so no error is shown automatically for this
         * request.
         */
        public PopWindowBookListTask(Activity activity, boolean cancelable, boolean autoExecute) {
            super(activity, cancelable, autoExecute);
        }

        protected AutoSearchLenovoBeanInfo doInBackground(String... strings) {
            AutoSearchLenovoBeanInfo objs = null;
            try {
                objs = BookInfoRequester.getInstance(activity).getAutoSearchLenovo(strings[0]);
            } catch (Exception e) {
                exception = e.getMessage();
                LogUtil.logException(e);
            }

            return objs;
        }

        protected void onPostExecute(AutoSearchLenovoBeanInfo objs) {
            if (exception != null) {
                LogUtil.e(TAG + exception);
                exception = null;
            } else {
                if (objs != null && objs.getPublicBean() != null && !TextUtils.isEmpty(objs.getPublicBean().getStatus())
                        && "0".equals(objs.getPublicBean().getStatus())) {
                    List<AutoSearchLenovoBeanInfo.LenovoBean> lenovoBeanList = objs.getLenovoBeanList();
                    if (lenovoBeanList != null && lenovoBeanList.size() > 0) {
                        bookstoreFuzzyQueryAdapter.setData(lenovoBeanList, true);
                        layout_listview_bookstore_fuzzy_query.setVisibility(View.VISIBLE);
                    }

                }
            }
            super.onPostExecute(objs);
        }
    }

    /**
     * Sets the list height to the total of every row's measured height plus the dividers between
     * rows. Example: three 100px rows with a 2px divider give 300+2*2=304px. A null or empty
     * adapter leaves the height as it is.
     */
    public void setListViewHightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null || listAdapter.getCount() <= 0) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural size;
            // getView with a null convertView builds a fresh row each time.
            listItem.measure(0, 0); // 计算子项的宽高
            totalHeight += listItem.getMeasuredHeight(); // 叠加子项的总高
        }
        // 获取Listview布局参数
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);// 将总高度 赋给 ListView布局
    }

    /**
     * Handles taps on cloud keywords. Taps within 1000 ms of BookstoreFragment.timeResume are
     * ignored. blnIsAutoShowItemClick is set before setText so the watcher does not ask for
     * suggestions. The screen then switches to the results view and searches page "1" for the
     * keyword.
     */
    public void onClick(View view) {
        if (System.currentTimeMillis() - BookstoreFragment.timeResume < 1000) {//慢点点击
            return;
        }
        if ((view != null) && (view instanceof TextView)) {
            String strKeyword = ((TextView) view).getText().toString().trim();
            blnIsAutoShowItemClick = true;
            edittext_search.setText("" + strKeyword);
            edittext_search.setSelection(strKeyword.length());
            button_back.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= 19) {
                linearLayout_search.setPadding(0, statusBarHeight, 0, 0);
            } else {
                linearLayout_search.setPadding(0, 0, 0, 0);
            }
            layout_bookstore_search.setVisibility(View.VISIBLE);
            strPage = "1";
            searchBookListTask = new SearchBookListTask(activity, relative_progressBar, true, true, strKeyword);
            searchBookListTask.executeNew(strKeyword);
        }
    }

    @Override
    public void initData() {
        new AsyncLoadTask<Void, Void, Object>(activity, true, false, relative_progressBar, true, nextRunnable) {
            @Override
            protected Object doInBackground(Void... params) {
                return null;
            }
        }.executeNew();
        isSearch = false;
    }

    /**
     * readyShowDropDown is cleared on resume, pause and when the fragment becomes visible; resume
     * and pause also report page start and end for statistics.
     */
    public void onResume() {
        readyShowDropDown = false;
        super.onResume();
        ActivityStatistics.onPageStart(activity, "BookstoreSearchFragment");

    }

    public void onPause() {
        readyShowDropDown = false;
        super.onPause();
        ActivityStatistics.onPageEnd(activity, "BookstoreSearchFragment");
    }

    /**
     * Decoding options given to the image loader options in initView; RGB_565 matches the
     * bitmapConfig set there.
     */
    public BitmapFactory.Options getOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return options;
    }

    @Override
    public void onShow() {
        ActivityStatistics.onPageShow(getActivity(), "");
    }

    boolean readyShowDropDown = false;


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (readyShowDropDown && isVisibleToUser) {
            readyShowDropDown = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (null != timer) {
                timer.cancel();
                timer = null;
            }
            if (null != task) {
                task.cancel();
                task = null;
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    //当用户点击书籍以后进行的操作
    public void searchBook(String msg) {
        isSearch = true;
        if (TextUtils.isEmpty(msg)) {
            ToastUtil.show(activity, "", Toast.LENGTH_SHORT);
        } else {
            edittext_search.setText(msg);
            edittext_search.setSelection(msg.length());
            if (searchBookListTask != null) {
                searchBookListTask.cancel(true);
            }
            strPage = "1";
            searchBookListTask = new SearchBookListTask(activity, relative_progressBar, true, true, msg);
            searchBookListTask.executeNew(msg);
        }
    }

    // 摇动震动
    public void startVibrato() {
        // The pattern waits 500 ms, then vibrates for 200 ms; a repeat index of -1 plays it once.
        mVibrator.vibrate(new long[]{500, 200}, -1);
    }

    @Override
    public void onStart() {
        // Shake detection only runs between onStart and onStop, so shakes are ignored while the
        // fragment is not started.
        super.onStart();
        if (customShake != null) {
            customShake.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (customShake != null) {
            customShake.stop();
        }
    }
}
