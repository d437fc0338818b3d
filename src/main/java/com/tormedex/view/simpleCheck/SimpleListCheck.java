package com.tormedex.view.simpleCheck;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A list row with a label and a check box; a tap on the row toggles it and tells the listener. */
public class SimpleListCheck extends LinearLayout implements View.OnClickListener {

    public interface OnChangeListener {
        void onChange(SimpleListCheck view, boolean checked);
    }

    private final TextView label;
    private final CheckBox check;
    private OnChangeListener listener;

    public SimpleListCheck(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
        label = new TextView(context);
        label.setTextSize(16);
        // The label takes the remaining width, which pushes the check box to the right end.
        addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        check = new CheckBox(context);
        // The box takes no taps or focus, so a tap reaches the row and toggles the state exactly
        // once, through onClick.
        check.setClickable(false);
        check.setFocusable(false);
        addView(check);
        setOnClickListener(this);
    }

    public void setText(CharSequence text) {
        label.setText(text);
    }

    public boolean isChecked() {
        return check.isChecked();
    }

    /** notify: whether the change listener hears of it. */
    public void setChecked(boolean checked, boolean notify) {
        check.setChecked(checked);
        if (notify && listener != null) {
            listener.onChange(this, checked);
        }
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // A tap always notifies the listener.
        setChecked(!check.isChecked(), true);
    }
}
