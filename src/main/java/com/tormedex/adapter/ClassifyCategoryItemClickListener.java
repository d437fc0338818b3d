package com.tormedex.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.tormedex.activity.BookstoreClassifyActivity;
import com.tormedex.bean.ClassificationTypeResBeanInfoNew;

import java.util.List;

/**
 * A tap on a category cell opens its books; the ninth cell of a group of more than nine with superType
 * "3"/"4" (更多) opens all the group's categories; blank padding cells do nothing.
 */
class ClassifyCategoryItemClickListener implements AdapterView.OnItemClickListener {

    final ClassifyCategoryAdapter adapter;
    final List categories;

    ClassifyCategoryItemClickListener(ClassifyCategoryAdapter adapter, List categories) {
        this.adapter = adapter;
        this.categories = categories;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions past the list are blank cells that fill out the grid.
        if (position >= categories.size()) {
            return;
        }
        ClassificationTypeResBeanInfoNew.ClassificationTypeResBeanNew category = (ClassificationTypeResBeanInfoNew.ClassificationTypeResBeanNew) categories.get(position);
        // For example, in a group of 12 with superType "3", cells 0 to 7 open their categories and
        // cell 8 opens the whole group.
        if (categories.size() > 9 && position == 8 && ("3".equals(category.superType) || "4".equals(category.superType))) {
            // The group's super name serves as both the id and the title.
            BookstoreClassifyActivity.launch(adapter.activity, BookstoreClassifyActivity.MORE_TYPE, category.bookSuperName, category.bookSuperName);
        } else {
            BookstoreClassifyActivity.launch(adapter.activity, BookstoreClassifyActivity.CATEGORY_TYPE, category.id, category.typeName);
        }
    }
}
