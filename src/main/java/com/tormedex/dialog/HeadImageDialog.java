/*
 * Lets the user pick a head image source and launches the matching intent for a result. The
 * fragment is preferred as the launcher so that its onActivityResult receives the answer. Every
 * click closes the dialog first.
 */
package com.tormedex.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;

import com.tormedex.ak405780212.R;

import java.io.File;

/**
 * 头像来源: 相册(160)或拍照(161, 存到 temp_head_image.jpg). 经 parent 启动, 结果回到它那里.
 */
public class HeadImageDialog extends android.app.Dialog implements View.OnClickListener {
    private final Activity activity;
    private final Fragment parent;

    public HeadImageDialog(Activity activity, Fragment parent) {
        super(activity);
        this.activity = activity;
        this.parent = parent;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_head_image);
        findViewById(R.id.textview_gallery).setOnClickListener(this);
        findViewById(R.id.textview_camera).setOnClickListener(this);
        findViewById(R.id.textview_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        Intent intent;
        int requestCode;
        if (v.getId() == R.id.textview_gallery) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            requestCode = 160;
        } else if (v.getId() == R.id.textview_camera) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera app writes the picture to this file in external storage, where the result
            // handler for 161 can find it.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp_head_image.jpg")));
            requestCode = 161;
        } else {
            // The cancel view, and any other id, only dismisses without starting anything.
            return;
        }
        // Launching through the fragment sends the result to the fragment; with no fragment, the
        // activity gets it.
        if (parent != null) {
            parent.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
