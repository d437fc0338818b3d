/*
 * Shows three switches read from the stored settings and writes each change back at once by its
 * key. It also lists the shelf books for auto-ordering. The quit-dialog switch is shown inverted:
 * the stored value records the dialog being disabled, so the switch being on means the dialog
 * shows.
 */
package com.tormedex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.tormedex.AbsSkinActivity;
import com.tormedex.adapter.AutoOrderAdapter;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.utils.BookCatelogUtil;
import com.tormedex.utils.SettingsUtils;

import java.util.ArrayList;

/**
 * 系统设置: 自动检查更新, 返回键直接退出, 退出提示, 用户协议; 书架上在线书的自动订购.
 */
public class SetActivity extends AbsSkinActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private Switch autoUpdate, quickExit, quitDialog;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_set);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_text)).setText("系统设置");
        autoUpdate = (Switch) findViewById(R.id.switch_auto_update);
        quickExit = (Switch) findViewById(R.id.switch_quick_exit);
        quitDialog = (Switch) findViewById(R.id.switch_quit_dialog);
        listView = (ListView) findViewById(R.id.listview_auto_order);
    }

    @Override
    protected void initData() {
        SettingsUtils settings = SettingsUtils.getInstance(this);
        autoUpdate.setChecked(settings.isAutoCheckUpdate());
        quickExit.setChecked(settings.isQuickExit());
        quitDialog.setChecked(!BookCatelogUtil.isQuitDialogDisabled(this));
        ArrayList<BookInfo> books = new ArrayList<BookInfo>();
        for (BookInfo book : BookCatelogUtil.getShelfBooks(this)) {
            // Shelf books whose bookfrom is 2 are left out of the auto-order list.
            if (book.bookfrom != 2) {
                books.add(book);
            }
        }
        AutoOrderAdapter adapter = new AutoOrderAdapter(this);
        adapter.setItems(books, true);
        listView.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.textview_agreement).setOnClickListener(this);
        autoUpdate.setOnCheckedChangeListener(this);
        quickExit.setOnCheckedChangeListener(this);
        quitDialog.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        SettingsUtils settings = SettingsUtils.getInstance(this);
        if (button == autoUpdate) {
            // Each change is written at once, so leaving the screen needs no save step.
            settings.putBoolean("auto.check.update", checked);
        } else if (button == quickExit) {
            settings.putBoolean("quick.exit", checked);
        } else {
            // Only three switches have this listener, so this branch handles the quit-dialog
            // switch. Its value is stored negated: switching it off stores quit.dialog.disabled as
            // true.
            settings.putBoolean("quit.dialog.disabled", !checked);
        }
    }

    @Override
    public void onClick(View v) {
        // The agreement text opens the agreement screen. The only other registered click, the back
        // button, closes this screen.
        if (v.getId() == R.id.textview_agreement) {
            startActivity(new Intent(this, AgreementActivity.class));
            return;
        }
        finish();
    }
}
