/*
 * Lists the catalogue screen's book's saved bookmarks, loaded once in the constructor into a list
 * that the activity also holds as bookMarkList, so a delete here is seen there too. Each row shows
 * the chapter name (or the book name when there is none), the saved snippet, and a delete control
 * that appears only in edit state. Deleting removes the bookmark from storage, then from the list,
 * then refreshes the view. Opening looks up the stored chapter, or builds one from the bookmark,
 * and closes the activity only when the reader opened.
 */
package com.tormedex.activity.reader;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormedex.ak405780212.R;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.utils.BookCatelogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The book's saved bookmarks (also the activity's bookMarkList). A tap reads at the bookmark; a long
 * press, or the delete button in edit state, deletes it.
 */
public class BookMarkAdapter extends BaseAdapter {
    final ReaderCatelogActivity activity;
    final TextView messageView;
    final ArrayList<BookMark> data;
    /**
     * Read only in getView; setEditState does not refresh, so the caller must refresh the list for
     * the delete controls to appear or hide.
     */
    boolean editState;

    public BookMarkAdapter(ReaderCatelogActivity activity, TextView messageView) {
        this.activity = activity;
        this.messageView = messageView;
        data = BookCatelogUtil.getBookMarks(activity, activity.mDoc.bookId);
        activity.bookMarkList = data;
        // Called here so that the empty message shows right away when the book has no bookmarks.
        notifyDataSetChanged();
    }

    public void setEditState(boolean edit) {
        editState = edit;
    }

    public List getData() {
        return data;
    }

    @Override
    public void notifyDataSetChanged() {
        // The message view is shown exactly when the list is empty, on every refresh, including
        // after the last bookmark is deleted.
        messageView.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Recycled rows are reused, but the listeners below are set again on each bind because
            // each one captures this row's mark.
            view = View.inflate(activity, R.layout.item_reader_mark, null);
        }
        final BookMark mark = data.get(position);
        ((TextView) view.findViewById(R.id.textview_mark_chapter)).setText(TextUtils.isEmpty(mark.chapterName) ? mark.bookName : mark.chapterName);
        ((TextView) view.findViewById(R.id.textview_mark_text)).setText(mark.showText);
        View delete = view.findViewById(R.id.textview_mark_delete);
        delete.setVisibility(editState ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete(mark);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(mark);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                delete(mark);
                // Returning true consumes the long press, so it deletes without also firing the
                // tap that opens.
                return true;
            }
        });
        return view;
    }

    void delete(BookMark mark) {
        // Storage is updated first, then the shared list; data.remove matches this mark because it
        // is the same object that was taken from data.
        BookCatelogUtil.deleteBookMark(activity, mark);
        data.remove(mark);
        notifyDataSetChanged();
    }

    void open(BookMark mark) {
        // The stored chapter row is preferred; when it is gone, a chapter is rebuilt from the id,
        // name and path kept in the bookmark.
        CatelogInfo info = BookCatelogUtil.getCatelog(activity, mark.bookId, mark.chapterId);
        if (info == null) {
            info = new CatelogInfo(mark.bookId, mark.chapterId);
            info.catelogname = mark.chapterName;
            info.path = mark.path;
        }
        // The catalogue screen closes only when openBook reports success; on failure it stays
        // open.
        if (ReaderUtils.openBook(activity, info, mark.startPos)) {
            activity.finish();
        }
    }
}
