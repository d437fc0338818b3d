/*
 * Hosts the crop screen and reads the "output", "crop" and "from" extras. It wires a finish
 * button, which starts SaveCropTask, and a close button, which sets RESULT_CANCELED and finishes.
 * showCropImage reveals the container and hands the intent extras to CropController.initView as
 * crop params. A global layout listener is registered only when cropping is requested.
 */
package com.tormedex.crop;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tormedex.ak405780212.R;

/**
 * cropimage activity
 */
public class CropImageActivity extends Activity implements View.OnClickListener {
    FrameLayout cropContainer;
    CropController cropper = null;
    String outputPath = "";
    String fromSource = "";
    /**
     * Cropping is enabled only when the "crop" extra is exactly "true".
     */
    String cropEnabled = null;
    ImageView finishButton;
    ImageView closeButton;

    private void startSaving() {
        new SaveCropTask(this).execute();
    }

    final void showCropImage(String filePath) {
        cropContainer.setVisibility(View.VISIBLE);
        cropper.initView(cropContainer, filePath, getIntent().getExtras());
    }

    final String getOutputPath() {
        // A null or empty "output" extra falls back to a timestamped TEMPTEMP .jpg name under
        // FileDirectoryUtils.getDirectory().
        return (outputPath != null && outputPath.length() > 0) ? outputPath
                : (FileDirectoryUtils.getDirectory() + "TEMPTEMP" + System.currentTimeMillis() + ".jpg");
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_finish:
                startSaving();
                break;
            case R.id.btn_close:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without extras finish() is called, but onCreate still completes, so the layout and
        // buttons are set up.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            outputPath = bundle.getString("output");
            cropEnabled = bundle.getString("crop");
            fromSource = bundle.getString("from");
        } else {
            finish();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_cropimage);
        cropContainer = (FrameLayout) findViewById(R.id.image_edit);
        cropper = new CropController(this);
        finishButton = (ImageView) findViewById(R.id.btn_finish);
        closeButton = (ImageView) findViewById(R.id.btn_close);
        finishButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // The listener is added only in this case, so without the "crop" flag no crop view is set
        // up here.
        if (cropEnabled != null && "true".equals(cropEnabled)) {
            ViewTreeObserver viewTreeObserver = cropContainer.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new CropLayoutListener(this));
        }
    }
}
