package com.tormedex.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormedex.activity.BookstoreClassifyActivity;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.ClassificationTypeResBeanInfoNew;

import java.util.ArrayList;

/**
 * The foot of the category list: 热门分类, the hot categories three to a row; a tap opens that category.
 */
public class ListFootView extends LinearLayout {
    private final Activity activity;
    private final LinearLayout content;

    public ListFootView(Activity activity) {
        super(activity);
        this.activity = activity;
        setOrientation(VERTICAL);
        content = new LinearLayout(activity);
        content.setOrientation(VERTICAL);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows or hides the content; the empty foot takes no room. */
    public void setVisible(boolean visible) {
        content.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds the foot from scratch on every call. Each item must be a
     * ClassificationTypeResBeanNew, or the cast throws ClassCastException. An empty list leaves
     * only the title.
     */
    public void setData(ArrayList changeList) {
        content.removeAllViews();
        // 10 dp in pixels, for example 20 px at density 2.
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        TextView title = new TextView(activity);
        title.setText("热门分类");
        title.setTextColor(getResources().getColor(R.color.black_classify));
        title.setPadding(pad, pad, pad, pad);
        content.addView(title);
        LinearLayout row = null;
        for (int i = 0; i < changeList.size(); i++) {
            final ClassificationTypeResBeanInfoNew.ClassificationTypeResBeanNew type = (ClassificationTypeResBeanInfoNew.ClassificationTypeResBeanNew) changeList.get(i);
            // Starts a new row every third item, so 7 items make rows of 3, 3 and 1.
            if (i % 3 == 0) {
                row = new LinearLayout(activity);
                // With a weight sum of 3, a short last row keeps each cell at a third of the width
                // instead of stretching it.
                row.setWeightSum(3);
                content.addView(row);
            }
            TextView cell = new TextView(activity);
            cell.setText(type.typeName);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(pad, pad, pad, pad);
            cell.setTextColor(getResources().getColor(R.color.classify_more));
            cell.setBackgroundResource(R.drawable.com_common_item_selector);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is final, so each cell's listener opens its own category's id and
                    // name.
                    BookstoreClassifyActivity.launch(activity, BookstoreClassifyActivity.CATEGORY_TYPE, type.id, type.typeName);
                }
            });
            // Width 0 with weight 1, so the width comes from the weight alone.
            row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
