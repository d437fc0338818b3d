/*
 * Launches the classify screen in category mode for a tapped recommended category, passing its id
 * and type name, from the adapter's activity.
 */
package com.tormedex.adapter;

import android.view.View;

import com.tormedex.activity.BookstoreClassifyActivity;
import com.tormedex.bean.ClassifyRecomBeanInfo;

/** A tap on a recommended category opens its books. */
class ClassifyMoreItemClickListener implements View.OnClickListener {

    final ClassifyMoreAdapter adapter;
    final ClassifyRecomBeanInfo.ClassifyRecomItemBean item;

    ClassifyMoreItemClickListener(ClassifyMoreAdapter adapter, ClassifyRecomBeanInfo.ClassifyRecomItemBean item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        BookstoreClassifyActivity.launch(adapter.activity, BookstoreClassifyActivity.CATEGORY_TYPE, item.id, item.getTypeName());
    }
}
