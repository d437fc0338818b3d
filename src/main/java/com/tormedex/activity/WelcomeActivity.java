/*
 * Waits for the data service, then makes sure the built-in books are installed before moving on.
 * If they already are, it goes on at once. Otherwise it asks the service to install them and goes
 * on when the is.book.init broadcast arrives.
 */
package com.tormedex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.tormedex.AbsLoadActivity;
import com.tormedex.ak405780212.R;
import com.tormedex.utils.SettingsUtils;

/**
 * 首次启动: 安装内置书籍(PerpareDataService.initBooks), 完成后进入引导页或书架, 带上启动页的参数.
 */
public class WelcomeActivity extends AbsLoadActivity {
    private final BroadcastReceiver bookInitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            goOn();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the service can finish, so the broadcast sent after installing is not
        // missed. onDestroy unregisters it.
        registerReceiver(bookInitReceiver, new IntentFilter("is.book.init"));
        setContentView(R.layout.a_welcome);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onFinishService() {
        if (SettingsUtils.getInstance(this).getBoolean("is.book.init")) {
            goOn();
        } else {
            mService.initBooks();
        }
    }

    private void goOn() {
        // Guards against going on twice, because finish has already been called the first time.
        if (isFinishing()) {
            return;
        }
        Class<?> next = SettingsUtils.getInstance(this).getBoolean("isAppInitialized") ? MainActivity.class : GuideActivity.class;
        // The next screen gets this screen's launch extras.
        startActivity(new Intent(this, next).putExtras(getIntent()));
        finish();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(bookInitReceiver);
        super.onDestroy();
    }
}
