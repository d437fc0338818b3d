package com.tormedex.crop;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.iss.view.common.ToastUtil;

/** Saves the crop as a JPEG to the output path, then returns it to the caller as "output". */
class SaveCropTask extends AsyncTask<Void, Void, Boolean> {
    private final CropImageActivity activity;
    private final String path;

    SaveCropTask(CropImageActivity activity) {
        this.activity = activity;
        // Read once, when the task is built, so the result extra names the same file that was
        // saved.
        this.path = activity.getOutputPath();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Runs off the UI thread.
        return activity.cropper.saveCrop(path);
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        if (saved) {
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("output", path));
            activity.finish();
        } else {
            // On failure the activity stays open with no result set.
            ToastUtil.show(activity, "图片保存失败", Toast.LENGTH_SHORT);
        }
    }
}
