/*
 * Shows the user's pay records one month at a time. initView binds the views. initData fills the
 * title bar, builds the month list behind a drop-down popup and picks the starting month.
 * setListviewData then loads that month's records on a background task into the pinned-section
 * list. Choosing a month in the popup writes it into textview_spinner and reloads, so that view's
 * text is the shared state naming the loaded month. If pay records are unsupported or none exist,
 * a tips layout is shown instead.
 */
package com.tormedex.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormedex.AbsSkinActivity;
import com.tormedex.activity.reader.ReaderUtils;
import com.tormedex.adapter.PayRecordPinnedAdapter;
import com.tormedex.ak405780212.R;
import com.tormedex.net.AsyncLoadTask;
import com.tormedex.utils.BookCatelogUtil;
import com.tormedex.utils.DateFormatUtils;
import com.tormedex.view.ComTitleView;
import com.tormedex.view.PinnedSectionListView;

import java.util.List;

public class PayRecordActivity extends AbsSkinActivity {

    TextView textview_spinner;
    /**
     * Built on the first tap of the month selector and reused after that, so its width stays at
     * the selector's width as measured on that first tap.
     */
    PopupWindow pop;
    PinnedSectionListView pinnedListView;
    /**
     * Created in initData, not looked up in the layout, yet setListener attaches its item
     * listener; initData must therefore run before setListener or that call meets a null field.
     */
    ListView popListView;
    ImageView imageview_pay_record_icon;

    private RelativeLayout relative_progressBar;
    RelativeLayout relative_no_support_and_no_pay;
    TextView textview_text_tips;
    private Button btn_back, button_go_bookstore;
    private TextView title_text;
    private Button title_right;
    private ComTitleView include_top_title_item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_pay_record);
    }

    @Override
    protected void setListener() {
        textview_spinner.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 弹出月份选择列表
                if (pop == null) {
                    // The last argument makes the popup focusable; the transparent background set
                    // next gives it a drawable for the outside-touch handling of PopupWindow.
                    pop = new PopupWindow(popListView, textview_spinner.getWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT, true);
                    pop.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
                }
                pop.showAsDropDown(textview_spinner);
            }
        });
        popListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup's adapter holds plain month strings, so the clicked item is a month
                // title; putting it into the selector is how setListviewData learns which month to
                // load.
                String title = (String) parent.getItemAtPosition(position);
                textview_spinner.setText(title);
                // Passing false anchors the progress indicator under the selector and skips the
                // empty-result tips, so an empty month just shows an empty list.
                setListviewData(false);
                if (pop != null) {
                    pop.dismiss();
                }

            }
        });

        btn_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        title_right.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same call and arguments as the go-to-bookstore button below.
                PublicUtil.jumpMainActivity(PayRecordActivity.this, true, null);

            }
        });

        button_go_bookstore.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                PublicUtil.jumpMainActivity(PayRecordActivity.this, true, null);
            }
        });
    }

    @Override
    protected void initData() {
        btn_back.setVisibility(View.VISIBLE);
        title_text.setText(R.string.pay_record);
        title_right.setText("书架");
        title_right.setVisibility(View.VISIBLE);
        title_text.setVisibility(View.VISIBLE);
        popListView = new ListView(this);
        popListView.setCacheColorHint(getResources().getColor(android.R.color.transparent));
        popListView.setBackgroundColor(getResources().getColor(R.color.white));
        popListView.setDivider(getResources().getDrawable(R.color.common_divide_color));
        popListView.setDividerHeight(0);
        popListView.setSelector(android.R.color.transparent);
        popListView.setVerticalScrollBarEnabled(false);
        //  不支持支付记录时显示提示布局
        if (ReaderUtils.getIsShowPayRecord(PayRecordActivity.this)) {
            // The month titles are matched against this with equals, so they must use exactly this
            // year-and-month pattern to count as the current month.
            String currentTime = DateFormatUtils.formatCurrentDate("yyyy年MM");// 获取当前日期
            List<String> titleList = BookCatelogUtil.getPayRecordMonths(this);
            boolean found = false;
            for (int i = 0; i < titleList.size(); i++) {
                String title = titleList.get(i);
                if (title.equals(currentTime)) {
                    found = true;
                    textview_spinner.setText(title);
                    break;
                }
            }
            // Example: with three months and none equal to the current one, the first entry is
            // chosen; with an empty list nothing is set here.
            if (!found && titleList.size() > 0) {
                textview_spinner.setText(titleList.get(0));
            }

            // An empty selector, for example from an empty month list, ends setup early: the popup
            // gets no adapter and no records are requested.
            if (TextUtils.isEmpty(textview_spinner.getText().toString())) {
                //  在没有获取到支付记录的时候显示”暂无支付记录“    
                relative_no_support_and_no_pay.setVisibility(View.VISIBLE);
                imageview_pay_record_icon.setImageResource(R.drawable.pay_record_no_pay_record);
                textview_text_tips.setText(R.string.no_pay_record);
                return;
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_pay_record_menu, titleList);
            popListView.setAdapter(adapter);
            // True anchors the progress indicator under the title bar and lets an empty first
            // result show the no-records tips.
            setListviewData(true);
        } else {
            relative_no_support_and_no_pay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The month is read from the selector text when the method is called and captured as a final
     * local. The background task therefore queries that month even if the selector changes before
     * the task finishes.
     */
    final void setListviewData(final boolean isFirstLoad) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relative_progressBar.getLayoutParams();
        if (isFirstLoad) {
            // addRule with BELOW replaces any earlier BELOW anchor in the same params, so repeated
            // loads only move the indicator between the title bar and the selector.
            layoutParams.addRule(RelativeLayout.BELOW, include_top_title_item.getId());
        } else {
            layoutParams.addRule(RelativeLayout.BELOW, textview_spinner.getId());
        }
        final String text = textview_spinner.getText().toString();

        new AsyncLoadTask<Void, Void, List>(PayRecordActivity.this, true, false, relative_progressBar, true) {
            @Override
            protected List doInBackground(Void... params) {
                // Runs off the main thread, using the month captured before the task started.
                return BookCatelogUtil.getPayRecordList(PayRecordActivity.this, text);
            }

            @Override
            protected void onPostExecute(List result) {
                super.onPostExecute(result);
                // A null result keeps the list's current adapter, so a failed reload leaves the
                // earlier month's rows showing.
                if (result != null) {
                    pinnedListView.setAdapter(new PayRecordPinnedAdapter(PayRecordActivity.this, R.layout.item_pay_record, result));
                }

                if (isFirstLoad) {
                    // Only an empty, non-null list triggers the tips; a null result on first load
                    // leaves the screen without records or tips.
                    if (result != null && result.size() <= 0) {
                        //  在没有获取到支付记录的时候显示”暂无支付记录“    
                        relative_no_support_and_no_pay.setVisibility(View.VISIBLE);
                        imageview_pay_record_icon.setImageResource(R.drawable.pay_record_no_pay_record);
                        textview_text_tips.setText(R.string.no_pay_record);
                    }
                }
            }

        }.executeNew();
    }

    @Override
    protected void initView() {
        // Binds every layout view the screen uses; popListView is not among them because it is
        // built in code.
        textview_spinner = (TextView) findViewById(R.id.textview_spinner);
        pinnedListView = (PinnedSectionListView) findViewById(R.id.pinnedListView);
        btn_back = (Button) findViewById(R.id.btn_back);
        title_text = (TextView) findViewById(R.id.title_text);// 标题
        title_right = (Button) findViewById(R.id.title_right);// 去书架
        button_go_bookstore = (Button) findViewById(R.id.button_go_bookstore);// 去书城
        imageview_pay_record_icon = (ImageView) findViewById(R.id.imageview_pay_record_icon);
        textview_text_tips = (TextView) findViewById(R.id.textview_text_tips);
        relative_no_support_and_no_pay = (RelativeLayout) findViewById(R.id.relative_no_support_and_no_pay);
        relative_progressBar = (RelativeLayout) findViewById(R.id.relative_progressBar);
        include_top_title_item = (ComTitleView) findViewById(R.id.include_top_title_item);

    }
}
