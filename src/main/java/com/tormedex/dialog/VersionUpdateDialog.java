/*
 * Fills the shared dialog with the update version and description, using fixed text when either is
 * empty. On OK, it builds a local APK path under .ishugui from the update URL's file name. A
 * non-empty file at that path is installed at once. Otherwise DownloadManager2 fetches it with
 * resume on and posts an install notice on success.
 */
package com.tormedex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tormedex.ak405780212.R;
import com.tormedex.bean.UpdateAppBean;
import com.tormedex.download.DownloadManager2;
import com.tormedex.utils.FileUtil;
import com.tormedex.utils.StorageUtil;
import com.iss.view.common.ToastUtil;

import java.io.File;

/**
 * Offers a new version: "立即更新" installs the APK if it is downloaded already, else downloads it in
 * the background and a notice installs it when done.
 */
public class VersionUpdateDialog extends Dialog implements View.OnClickListener {
    private final UpdateAppBean bean;
    private final Activity activity;

    public VersionUpdateDialog(UpdateAppBean bean, Activity activity) {
        super(activity, R.style.dalogtheme);
        this.bean = bean;
        this.activity = activity;
        setContentView(R.layout.dialog_shelf_common);
        String version = bean.getUpdateVersion();
        ((TextView) findViewById(R.id.dialog_title)).setText("发现新版本" + (TextUtils.isEmpty(version) ? "" : " " + version));
        ((TextView) findViewById(R.id.dialog_message)).setText(TextUtils.isEmpty(bean.updateDesc) ? "有新版本可以更新了。" : bean.updateDesc);
        ((TextView) findViewById(R.id.dialog_ok)).setText("立即更新");
        ((TextView) findViewById(R.id.dialog_cancel)).setText("以后再说");
        findViewById(R.id.dialog_ok).setOnClickListener(this);
        findViewById(R.id.dialog_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Both the "以后再说" button and an empty update URL just close the dialog.
        if (v.getId() != R.id.dialog_ok || TextUtils.isEmpty(bean.getUpdateURL())) {
            return;
        }
        String path = StorageUtil.getSdcardPath() + "/.ishugui/" + FileUtil.getFileName(bean.getUpdateURL());
        // length() returns 0 for a missing file, so one check covers both an absent file and an
        // empty one.
        if (new File(path).length() > 0) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
            activity.startActivity(install);
            return;
        }
        ToastUtil.show(activity, "正在后台下载新版本", Toast.LENGTH_SHORT);
        // Resume is true, so bytes left from an earlier attempt at the same path are kept. If that
        // path is already downloading, DownloadManager2 keeps the running task and this callback
        // is not attached.
        DownloadManager2.getInstance().download(activity, true, bean.getUpdateURL(), path, new DownloadManager2.RequestCallback() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess(String filePath) {
                // onSuccess runs on the download thread; the notice, not this dialog, starts the
                // install.
                DownloadManager2.showDownloadNotification(activity, filePath);
            }
        });
    }
}
