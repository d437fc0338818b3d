/*
 * Test screen for DownloadManager2 that downloads one fixed URL to one fixed file under external
 * storage. The download button adds the task, and the pause button pauses it. On start the screen
 * looks up the stored TaskInfo for that path; if the stored progress is non-zero, it shows that
 * progress, relabels the button to continue, and adds the task again when the manager reports the
 * path as still downloading. The TaskInfo returned by addTask replaces the stored one, so pause
 * acts on the latest task.
 */
package com.tormedex.activity.test;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.tormedex.AbsSkinActivity;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.TaskInfo;
import com.tormedex.download.DownLoadCallBack;
import com.tormedex.download.DownloadManager2;
import com.tormedex.net.ServerUrls;
import com.tormedex.utils.BookCatelogUtil;
import com.iss.util.IssLog;

import java.io.File;

public class DownloadMangeTest extends AbsSkinActivity implements
        View.OnClickListener {

    ProgressBar progressBar;
    Button button_download;
    private Button buttton_pause;
    private TaskInfo taskInfo = null;
    String url = ServerUrls.getTestDownloadUrl();
    String filePath = Environment.getExternalStorageDirectory() + File.separator + ".ishugui/" + "1221233.apk";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_dowload_manage_test);
    }


    @Override
    protected void initView() {
        progressBar = (ProgressBar) findViewById(R.id.app_progress);
        buttton_pause = (Button) findViewById(R.id.buttton_pause);
        button_download = (Button) findViewById(R.id.button_download);
    }

    @Override
    protected void setListener() {
        buttton_pause.setOnClickListener(this);
        button_download.setOnClickListener(this);
    }

    @Override
    protected void initData() {

        taskInfo = BookCatelogUtil.getTaskInfo(this, filePath);
        // No stored record, or zero stored progress, leaves the screen in its fresh state.
        if (null != taskInfo && 0 != taskInfo.getMyDataBaseDownloadProgress()) {

            button_download.setText("继续下载");
            progressBar.setProgress(taskInfo.getMyDataBaseDownloadProgress());

            if (DownloadManager2.getInstance().isDownloading(taskInfo.getSavePath())) {
                downloadFile();
            }

        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.buttton_pause) {// 仅仅针对 暂停
            DownloadManager2.getInstance().pauseTask(taskInfo);

        } else if (id == R.id.button_download) {
            downloadFile();

        }
    }

    private void downloadFile() {

        // The returned TaskInfo overwrites the field that the pause button uses. The callback's
        // handler only logs each message's what code along with the current task.
        taskInfo = DownloadManager2.getInstance().addTask(this, true, url, filePath, new DownLoadCallBack() {

            @Override
            public Handler initCallBack() {
                return new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        IssLog.d("DownloadMangeTest", "taskInfo:" + taskInfo + " what:" + msg.what);
                    }
                };
            }

            @Override
            public boolean isWIFI() {
                // Both environment checks report false for this test.
                return false;// 测试为不是 wifi环境
            }

            @Override
            public boolean isLibExist() {
                return false;
            }

        });

    }


}
