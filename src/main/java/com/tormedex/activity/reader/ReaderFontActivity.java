/*
 * Fetches the font list in the background and gives it to ReaderFontAdapter. Before that, it sets
 * each font's status from its local file: "0" when the file is not downloaded, "2" when its path
 * equals the "reader.font" setting, and "1" otherwise. A failed request or a missing list shows a
 * toast and leaves the list empty.
 */
package com.tormedex.activity.reader;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.iss.view.common.ToastUtil;
import com.tormedex.AbsLoadActivity;
import com.tormedex.ak405780212.R;
import com.tormedex.adapter.ReaderFontAdapter;
import com.tormedex.bean.ReaderFontResBeanInfo;
import com.tormedex.net.AsyncLoadTask;
import com.tormedex.net.BookInfoRequester;
import com.tormedex.utils.SettingsUtils;

import java.io.File;

/**
 * The reader's fonts from the server: a font is downloaded, then used by the reader (the setting
 * "reader.font" holds the file of the one in use).
 */
public class ReaderFontActivity extends AbsLoadActivity {
    private ListView listview_font;
    private ReaderFontAdapter adapter;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_reader_font);
    }

    /** Where a font is kept once downloaded. */
    public static File fontFile(Context context, ReaderFontResBeanInfo.ReaderFontResBean font) {
        // Each font's file is named by its fontId; this path is also what gets compared with the
        // "reader.font" setting.
        return new File(context.getFilesDir(), "fonts/" + font.fontId + ".ttf");
    }

    @Override
    protected void initView() {
        listview_font = (ListView) findViewById(R.id.listview_font);
    }

    @Override
    protected void initData() {
        adapter = new ReaderFontAdapter(this);
        listview_font.setAdapter(adapter);
        new AsyncLoadTask<Void, Void, ReaderFontResBeanInfo>(this, true, true) {
            @Override
            protected ReaderFontResBeanInfo doInBackground(Void... params) {
                try {
                    return BookInfoRequester.getInstance(activity).getReaderFonts();
                } catch (Exception e) {
                    // Any request error becomes null, which onPostExecute turns into the failure
                    // toast.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ReaderFontResBeanInfo result) {
                super.onPostExecute(result);
                if (result == null || result.fontList == null) {
                    ToastUtil.show(activity, R.string.request_data_failed, Toast.LENGTH_SHORT);
                    return;
                }
                String used = SettingsUtils.getInstance(activity).getString("reader.font", "");
                for (ReaderFontResBeanInfo.ReaderFontResBean font : result.fontList) {
                    File file = fontFile(activity, font);
                    // A font whose file exists at the stored setting path gets "2"; one whose file
                    // exists elsewhere gets "1".
                    font.status = !file.exists() ? "0" : file.getPath().equals(used) ? "2" : "1";
                }
                adapter.setData(result.fontList, true);
            }
        }.executeNew();
    }

    @Override
    protected void setListener() {
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
