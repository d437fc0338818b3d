/*
 * Moves a font row through its statuses. A tap on a font not yet present downloads it on a
 * background thread into the file ReaderFontActivity.fontFile names, and marks it downloaded when
 * the file is in place. A tap on a downloaded font saves its path under reader.font and moves the
 * in-use mark to it. Statuses change on the beans the adapter lists, and notifyDataSetChanged
 * shows them on the UI thread.
 */
package com.tormedex.adapter;

import android.view.View;
import android.widget.Toast;

import com.iss.view.common.ToastUtil;
import com.tormedex.activity.reader.ReaderFontActivity;
import com.tormedex.bean.ReaderFontResBeanInfo;
import com.tormedex.net.HttpHelper;
import com.tormedex.utils.SettingsUtils;

import org.apache.http.HttpResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A font row's button: "0" downloads the font ("1"), "1" makes it the reader's font ("2", the one used
 * before goes back to "1"), "2" does nothing.
 */
class FontDownloadClickListener implements View.OnClickListener {
    final ReaderFontAdapter adapter;
    final ReaderFontResBeanInfo.ReaderFontResBean bean;

    FontDownloadClickListener(ReaderFontAdapter adapter, ReaderFontResBeanInfo.ReaderFontResBean bean) {
        this.adapter = adapter;
        this.bean = bean;
    }

    @Override
    public void onClick(View v) {
        if (bean == null) {
            return;
        }
        final ReaderFontActivity activity = adapter.activity;
        final File file = ReaderFontActivity.fontFile(activity, bean);
        if ("0".equals(bean.getStatus())) {
            ToastUtil.show(activity, "正在下载" + bean.getFontName(), Toast.LENGTH_SHORT);
            // Network work runs off the UI thread; the result is posted back because the adapter
            // and toasts are touched on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final boolean ok = download(activity, file);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ok) {
                                // Only a successful download changes the status; after a failure
                                // it stays "0", so another tap tries again.
                                bean.status = "1";
                                adapter.notifyDataSetChanged();
                            }
                            ToastUtil.show(activity, ok ? "下载完成" : "下载失败", Toast.LENGTH_SHORT);
                        }
                    });
                }
            }).start();
        } else if ("1".equals(bean.getStatus())) {
            SettingsUtils.getInstance(activity).putString("reader.font", file.getPath());
            // Clears every other "2", so only one font is marked in use.
            for (int i = 0; i < adapter.getCount(); i++) {
                ReaderFontResBeanInfo.ReaderFontResBean font = (ReaderFontResBeanInfo.ReaderFontResBean) adapter.getItem(i);
                if ("2".equals(font.status)) {
                    font.status = "1";
                }
            }
            bean.status = "2";
            adapter.notifyDataSetChanged();
        }
    }

    private boolean download(ReaderFontActivity activity, File file) {
        // Writes to a .tmp file and renames it only after the full copy, so a partial download
        // never has the real name.
        File temp = new File(file.getPath() + ".tmp");
        try {
            file.getParentFile().mkdirs();
            HttpResponse response = HttpHelper.getHttpClient(activity).execute(HttpHelper.createGet(bean.fontUrl, 0));
            // A status other than 200 closes the body stream and counts as failure.
            if (response.getStatusLine().getStatusCode() != 200) {
                response.getEntity().getContent().close();
                return false;
            }
            InputStream in = response.getEntity().getContent();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buf = new byte[8192];
                // Copies in 8 KB chunks until read returns 0 or -1.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            // The rename's result is the download's result.
            return temp.renameTo(file);
        } catch (Exception e) {
            temp.delete();
            return false;
        }
    }
}
