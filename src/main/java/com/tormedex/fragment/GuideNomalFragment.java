/*
 * Plain guide page that inflates one layout id and adds no data or listeners. The id is given in
 * newInstance and kept in the saved-instance bundle, so the same page comes back after the system
 * recreates the fragment.
 */
package com.tormedex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.tormedex.ak405780212.R;

public final class GuideNomalFragment extends BaseFragment {
    
    
    private int layout=R.layout.a_guide_v0;
    private static final String KEY_CONTENT = "GuideNomalFragment:Content";


    public static GuideNomalFragment newInstance(int layout) {
        GuideNomalFragment fragment = new GuideNomalFragment();
        fragment.layout=layout;
        return fragment;
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState!=null&&savedInstanceState.containsKey(KEY_CONTENT)){
            // Restores the id saved by onSaveInstanceState; without it, recreation would fall back
            // to the default guide layout.
            layout=savedInstanceState.getInt(KEY_CONTENT);
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CONTENT, layout);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected View initView(LayoutInflater inflater) {
        return inflater.inflate(layout, null);
    }
    @Override
    protected void setListener() {

    }

}
