package com.tormedex;

import android.os.Bundle;

import com.tormedex.dialog.LoadingDialog;

/**
 * A screen on a translucent window over the one that opened it, with its loading dialog ready
 * from onCreate on.
 */
public abstract class AbsTransparencyLoadActivity extends AbsSkinActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the window is built with it.
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        super.onCreate(savedInstanceState);
        // Because the dialog already exists here, showDialog reuses it and never creates one.
        dialogLoading = new LoadingDialog(this);
    }
}
