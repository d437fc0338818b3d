/*
 * Shows a reading-reminder dialog that closes itself about three seconds after initData starts a
 * countdown, or when the acknowledge text is tapped. Its checkbox writes the inverse of its
 * checked state to the SettingsUtils first-reader-remind flag.
 */
package com.tormedex.activity.reader;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tormedex.ak405780212.R;
import com.tormedex.utils.SettingsUtils;
import com.iss.app.BaseDialog;

public class ReaderReadRemindDialog extends BaseDialog {

    private CheckBox checkbox_read_remind;
    private TextView textview_i_know;

    TextView textview_dismiss_time;
    ReaderActivity mActivity;

    public ReaderReadRemindDialog(ReaderActivity context) {
        super(context, R.style.dialog_normal);
        mActivity = context;
        setContentView(R.layout.a_dialog_read_remind);
        setProperty(1, 1);

    }

    @Override
    protected void initData() {
        setCanceledOnTouchOutside(true);

        // A 3100 ms countdown with 1 s ticks fires at about 3100, 2100 and 1100 ms left, shown as
        // 2s, 1s and 0s, before onFinish dismisses. textview_dismiss_time must already have been
        // found by initView when the first tick arrives.
        new CountDownTimer(3100L, 1000L) {

            @Override
            public void onTick(long millisUntilFinished) {
                textview_dismiss_time.setText((millisUntilFinished / 1000L - 1) + "s");
            }

            @Override
            public void onFinish() {
                dismiss();
            }
        }.start();
    }

    @Override
    protected void initView() {
        checkbox_read_remind = (CheckBox) findViewById(R.id.checkbox_read_remind);
        textview_i_know = (TextView) findViewById(R.id.textview_i_know);
        textview_dismiss_time = (TextView) findViewById(R.id.textview_dismiss_time);
    }

    @Override
    protected void setListener() {
        checkbox_read_remind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means stop reminding, so the flag is stored as false; unchecking sets it
                // back to true.
                if (isChecked) {
                    SettingsUtils.getInstance(mActivity).setIsFirstReaderRemind(false);
                } else {
                    SettingsUtils.getInstance(mActivity).setIsFirstReaderRemind(true);
                }
            }
        });

        textview_i_know.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
