/*
 * Last guide page: it shows a chosen layout with an optional checkbox and an Enter button. On
 * setup it refreshes network state and queries whether the system downloads provider is enabled.
 * It then passes the checkbox state to the host GuideActivity, which must be the hosting activity
 * because it is cast directly. Enter passes the final checkbox state again and asks the activity
 * to navigate home. The layout id survives recreation through the saved-instance bundle.
 */
package com.tormedex.fragment;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;

import com.tormedex.activity.GuideActivity;
import com.tormedex.ak405780212.R;
import com.tormedex.utils.DeviceUtil;
import com.tormedex.utils.LogUtil;

public final class GuideLastFragment extends BaseFragment {
    
    private int layout = R.layout.a_guide_v3;
    
    private static final String KEY_CONTENT = "GuideNomalFragment:Content";
    
    private static final String TAG = "GuideLastFragment:";
    
    public static GuideLastFragment newInstance(int layout) {
        GuideLastFragment fragment = new GuideLastFragment();
        // The layout is set on the instance instead of through arguments, so onSaveInstanceState
        // must store it for recreation to restore it.
        fragment.layout = layout;
        return fragment;
    }
    
    /**
     * check box
     */
    private CheckBox checkBox1;
    
    /**
     * 进入
     */
    private Button vEnter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
            // When the system rebuilds the fragment, the no-argument constructor resets layout to
            // the default, and this restores the id chosen in newInstance.
            layout = savedInstanceState.getInt(KEY_CONTENT);
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CONTENT, layout);
    }
    
    @Override
    protected void initData() {
        DeviceUtil.refreshNetwork(activity);
        // 检测系统下载组件是否被禁用
        try {
            // getApplicationEnabledSetting throws IllegalArgumentException when the package does
            // not exist; the catch below logs that case instead of crashing setup.
            int status = activity.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            if (status == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            } else {
                if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                }
            }
        } catch(IllegalArgumentException e) {
            LogUtil.w(TAG + e.getMessage());
        }
        // The checkbox is read here and again when Enter is tapped. Only a visible, checked box
        // reports true.
        if (checkBox1.getVisibility() == View.VISIBLE) {
            if (checkBox1.isChecked()) {
                ((GuideActivity)getActivity()).setCheckBoxIsDowload(true);
            }
        }
    }
    
    @Override
    protected View initView(LayoutInflater inflater) {
        View convertView = inflater.inflate(layout, null);
        checkBox1 = (CheckBox)convertView.findViewById(R.id.checkBox1);
        vEnter = (Button)convertView.findViewById(R.id.button_vEnter);
        return convertView;
    }
    
    @Override
    protected void setListener() {
        vEnter.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ((GuideActivity)getActivity()).setCheckBoxIsDowload(checkBox1.getVisibility() == View.VISIBLE && checkBox1.isChecked());
                ((GuideActivity)getActivity()).navigateToHome();
                
            }
        });
    }
    
}
