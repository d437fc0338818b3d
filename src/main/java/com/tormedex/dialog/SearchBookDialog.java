/*
 * A full-screen dialog that filters the shelf on every text change and lists the matches through
 * BookShelfSearchAdapter. Picking a match looks up the catalog entry of the chapter the book was
 * on and opens the reader at its saved position.
 */
package com.tormedex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.tormedex.activity.reader.ReaderUtils;
import com.tormedex.adapter.BookShelfSearchAdapter;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.utils.BookCatelogUtil;

import java.util.ArrayList;
import java.util.List;

/** Finds shelf books whose name holds the typed text; a tap opens the book where it was left. */
public class SearchBookDialog extends Dialog implements TextWatcher, AdapterView.OnItemClickListener {
    private final Activity activity;
    private final BookShelfSearchAdapter adapter;

    public SearchBookDialog(Activity activity) {
        super(activity, android.R.style.Theme_Light_NoTitleBar);
        this.activity = activity;
        setContentView(R.layout.dialog_search_book);
        adapter = new BookShelfSearchAdapter(activity);
        ListView list = (ListView) findViewById(R.id.listview_search_book);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        ((EditText) findViewById(R.id.edittext_search_book)).addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        List<BookInfo> found = new ArrayList<BookInfo>();
        // The text is trimmed, so spaces alone give an empty key, which skips the scan and clears
        // the list.
        String key = s.toString().trim();
        if (key.length() > 0) {
            // The shelf is fetched again on each change, so results follow the current shelf.
            // Matching is a plain case-sensitive substring test; e.g. the key "ab" finds "xaby".
            for (BookInfo book : BookCatelogUtil.getShelfBooks(activity)) {
                // A book with no name never matches.
                if (book.bookname != null && book.bookname.contains(key)) {
                    found.add(book);
                }
            }
        }
        adapter.setBooks(found, true);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BookInfo book = (BookInfo) adapter.getItem(position);
        // The book's current chapter id selects the catalog entry, whose currentPos is the reading
        // position passed to the reader.
        CatelogInfo info = BookCatelogUtil.getCatelog(activity, book.bookid, book.currentCatelogId);
        // The dialog stays open when no entry is found or openBook returns false, so the user can
        // pick again.
        if (info != null && ReaderUtils.openBook(activity, info, info.currentPos)) {
            dismiss();
        }
    }
}
