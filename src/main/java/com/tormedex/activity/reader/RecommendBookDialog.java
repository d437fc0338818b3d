/*
 * Shows a recommendation dialog for ReaderActivity, built from a BookAddBeanInfo. initView binds
 * three section layouts and initData posts an Action to the activity's UI thread. Action fills
 * either the people section or both the author and book sections with RecommendReadView items,
 * then calls show(). When neither set of data is usable the dialog is dismissed and never shown.
 */
package com.tormedex.activity.reader;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.tormedex.ak405780212.R;
import com.tormedex.bean.BookAddBeanInfo;
import com.iss.app.BaseDialog;

/**
 * 书籍阅读完之后的 推荐书籍
 * @Description: RecommendBookDialog
 */
public class RecommendBookDialog extends BaseDialog implements View.OnClickListener {

    ReaderActivity mContext;
    LinearLayout layout_people;
    LinearLayout layout_author;
    LinearLayout layout_book;
    BookAddBeanInfo mBean;

    public RecommendBookDialog(ReaderActivity context, BookAddBeanInfo bean) {
        super(context, R.style.dialog_menu);
        this.mContext = context;
        this.mBean = bean;
        // The layout is inflated through the activity's skinContext, not the dialog's own context.
        View view = LayoutInflater.from(mContext.skinContext).inflate(R.layout.a_dialog_recommend, null);
        setContentView(view);
        setProperty(1, 1);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        // Action reads the layout fields assigned in initView, so it must run after initView.
        mContext.runOnUiThread(new Action());
    }

    /**
     * 初始化view
     */
    @Override
    protected void initView() {
        layout_people = (LinearLayout) findViewById(R.id.layout_people);
        layout_author = (LinearLayout) findViewById(R.id.layout_author);
        layout_book = (LinearLayout) findViewById(R.id.layout_book);
    }

    @Override
    public void onClick(View arg0) {

    }

    @Override
    protected void setListener() {
        // Tapping the root layout or the close image dismisses the dialog.
        findViewById(R.id.layout_root).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();

            }
        });

        findViewById(R.id.imageView_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();

            }
        });

    }

    @Override
    public void show() {
        super.show();
    }

    class Action implements Runnable {

        @Override
        public void run() {
            layout_author.setVisibility(View.GONE);
            layout_book.setVisibility(View.GONE);
            layout_people.setVisibility(View.VISIBLE);

            // This first item view is created before the branch; it takes person data when
            // length() is at least 3, otherwise author data.
            RecommendReadView recomPeopleView = RecommendReadView.getInstance(mContext, RecommendBookDialog.this, 0);
            if (mBean.getPersonJsonObject() != null && mBean.getPersonJsonObject().length() >= 3) {
                layout_author.setVisibility(View.GONE);
                layout_book.setVisibility(View.GONE);
                recomPeopleView.setData(mBean.getPersonJsonObject());
                layout_people.addView(recomPeopleView);

            } else {
                layout_people.setVisibility(View.GONE);
                // Author and book sections appear only together, and only when both data sets are
                // non-null and non-empty. For example, two person entries plus an empty book set
                // leads to dismiss with no show.
                if (mBean.getAuthorJsonObject() != null && mBean.getAuthorJsonObject().length() > 0
                        && mBean.getBookJsonObject() != null && mBean.getBookJsonObject().length() > 0) {
                    layout_author.setVisibility(View.VISIBLE);
                    layout_book.setVisibility(View.VISIBLE);

                    recomPeopleView.setData(mBean.getAuthorJsonObject());
                    layout_author.addView(recomPeopleView);

                    RecommendReadView recomPeopleView1 =
                            RecommendReadView.getInstance(mContext, RecommendBookDialog.this, 0);

                    recomPeopleView1.setData(mBean.getBookJsonObject());
                    layout_book.addView(recomPeopleView1);
                } else {
                    RecommendBookDialog.this.dismiss();
                    return;
                }
            }

            // Reached only from a filled branch, so the dialog is displayed after its contents are
            // added.
            show();

        }

    }

}
