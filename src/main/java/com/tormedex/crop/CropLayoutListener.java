package com.tormedex.crop;

import android.view.ViewTreeObserver;

/** Shows the image and sets the crop rectangle once, on the container's first layout. */
class CropLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final CropImageActivity activity;

    CropLayoutListener(CropImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so the image is shown once, not on every later layout pass.
        activity.cropContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        activity.showCropImage(activity.fromSource);
    }
}
