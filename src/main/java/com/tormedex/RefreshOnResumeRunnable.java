package com.tormedex;

/**
 * Refreshes the user line of the left menu when the main screen resumes.
 */
class RefreshOnResumeRunnable implements Runnable {

    private final MainSlideActivity activity;

    RefreshOnResumeRunnable(MainSlideActivity act) {
        activity = act;
    }

    @Override
    public void run() {
        // The menu fragment may not exist or be attached yet; then nothing is refreshed.
        if (activity.leftHomeFrag != null && activity.leftHomeFrag.isAdded()) {
            activity.leftHomeFrag.updateUserMessage();
        }
    }
}
