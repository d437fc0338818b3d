package com.tormedex.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tormedex.activity.MainActivity;

/**
 * Base of the app's fragments. onCreateView runs initView, initData and setListener, in that order.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Set in onAttach, which runs before onCreateView, so initView and initData can already use
     * it.
     */
    protected Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initData and setListener use the views that initView finds, so
        // initView must run first.
        View view = initView(inflater);
        initData();
        setListener();
        return view;
    }

    protected abstract View initView(LayoutInflater inflater);

    protected abstract void initData();

    protected abstract void setListener();

    /** Called when this page becomes the one shown. */
    public void onShow() {
    }

    /** Whether a drag to the right may open the right menu while this page shows. */
    public boolean menuCanDrugRight() {
        // Defaults to allowing the drag. Pages with their own horizontal gestures override this.
        return true;
    }

    /** Closes the bookstore menu of the main screen, so the shelf shows. */
    public void openBookShelf(String from) {
        MainActivity main = MainActivity.mInstance;
        // mInstance is null when the main screen is not alive. The toggle only runs while a menu
        // is showing, so a menu that is already closed stays closed.
        if (main != null && main.getSlidingMenu().isMenuShowing()) {
            main.toggle();
        }
    }

    /** Opens the left menu of the main screen. */
    public void openMainMenu(String from) {
        if (MainActivity.isActivityRunning()) {
            MainActivity.mInstance.toggle();
        }
    }

    /** Opens the bookstore (the right menu) of the main screen. */
    public void openBookStore(String from) {
        if (MainActivity.isActivityRunning()) {
            MainActivity.mInstance.toggle(2);
        }
    }

    /** Opens the bookstore on its search tab; tableHost and flag tell the tab it showed before. */
    public void openBookStoreSearch(int tableHost, int flag) {
        if (MainActivity.isActivityRunning()) {
            MainActivity.mInstance.searchBook("");
        }
    }

    public int getBookStoreTableHost() {
        // Gives 0 while the main screen is not running.
        return MainActivity.isActivityRunning() ? MainActivity.mInstance.getTableHost() : 0;
    }

    public void setBookStoreTableHost(Context context, int tableHost) {
        if (MainActivity.isActivityRunning()) {
            MainActivity.mInstance.setTableHost(tableHost);
        }
    }
}
