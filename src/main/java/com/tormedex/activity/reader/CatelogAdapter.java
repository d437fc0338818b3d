/*
 * Shows the catalogue's chapter rows in a list of its own, filled at construction from
 * activity.initCatelogMarkList over the stored chapters. Later batches are merged by chapterId,
 * and duplicates are skipped. getView colours the row whose chapterId matches the chapter being
 * read and labels paid chapters. The adapter itself is the click listener for every row; it reads
 * the row's mark from the view tag and asks the activity to load that chapter.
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
import java.util.HashSet;

/**
 * The catalogue's chapter rows: it loads the book's stored chapters itself (and gives them to the
 * activity's catelogMarkList), marks the one being read, and a tap loads that chapter into the reader.
 */
public class CatelogAdapter extends BaseAdapter implements View.OnClickListener {
    final ReaderCatelogActivity activity;
    final TextView messageView;
    final ArrayList<BookMark> data = new ArrayList<BookMark>();

    public CatelogAdapter(ReaderCatelogActivity activity, TextView messageView) {
        this.activity = activity;
        this.messageView = messageView;
        // Without mBookInfo nothing is loaded, catelogMarkList is left unset, and the empty
        // message shows.
        if (activity.mBookInfo != null) {
            activity.catelogMarkList = activity.initCatelogMarkList(BookCatelogUtil.getCatelogList(activity, activity.mDoc.bookId));
            data.addAll(activity.catelogMarkList);
        }
        notifyDataSetChanged();
    }

    public void addItem(ArrayList list, boolean clearFirst) {
        addItemNoNotify(list, clearFirst, false);
        // addItemNoNotify leaves the refresh to the caller; this variant merges and refreshes in
        // one call.
        notifyDataSetChanged();
    }

    /** Adds the chapters not listed yet (a scan may store chapters while the list is being extended). */
    public void addItemNoNotify(ArrayList list, boolean clearFirst, boolean atHead) {
        if (clearFirst) {
            data.clear();
        }
        // Ids already present are collected first, so a batch overlapping the rows shown adds only
        // the new chapters.
        HashSet<String> listed = new HashSet<String>();
        for (BookMark mark : data) {
            listed.add(mark.chapterId);
        }
        ArrayList<BookMark> add = new ArrayList<BookMark>();
        for (Object o : list) {
            // HashSet.add returns false for an id seen before, which also drops repeats inside the
            // batch: rows A,B plus batch A,C,C gives add = [C]. With clearFirst, the set starts
            // empty, so only in-batch repeats are dropped.
            if (listed.add(((BookMark) o).chapterId)) {
                add.add((BookMark) o);
            }
        }
        // The new rows keep their batch order, either placed before all existing rows (atHead) or
        // after them.
        data.addAll(atHead ? 0 : data.size(), add);
    }

    @Override
    public void notifyDataSetChanged() {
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
            view = View.inflate(activity, R.layout.item_reader_catelog, null);
            // The listener is set once, at inflate, because it reads the mark from the tag, which
            // is reset on every bind below.
            view.setOnClickListener(this);
        }
        BookMark mark = data.get(position);
        view.setTag(mark);
        TextView name = (TextView) view.findViewById(R.id.textview_catelog_name);
        // A row with no showText gets a fixed label instead.
        name.setText(TextUtils.isEmpty(mark.showText) ? "开始" : mark.showText);
        // The current chapter is coloured by comparing chapterId with the reader document's
        // chapterId; TextUtils.equals also treats two nulls as equal.
        name.setTextColor(activity.getResources().getColor(
                TextUtils.equals(mark.chapterId, activity.mDoc.chapterId) ? R.color.app_main_color_1 : R.color.text_main));
        ((TextView) view.findViewById(R.id.textview_catelog_state)).setText("0".equals(mark.ispay) ? "收费" : "");
        return view;
    }

    @Override
    public void onClick(View v) {
        BookMark mark = (BookMark) v.getTag();
        CatelogInfo info = BookCatelogUtil.getCatelog(activity, mark.bookId, mark.chapterId);
        if (info == null) {
            info = new CatelogInfo(mark.bookId, mark.chapterId);
            info.catelogname = mark.chapterName;
            info.path = mark.path;
        }
        // The chapter loads only while the activity's service is bound; otherwise the tap does
        // nothing.
        if (activity.mService != null) {
            activity.loadChapter(info);
        }
    }
}
