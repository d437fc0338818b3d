package com.tormedex.view;

/** Told when the phone is shaken. */
public interface ShakeListener {
    /**
     * Called once for each counted reading over the threshold, so one long shake can call it
     * several times.
     */
    void onShake();
}
