/*
 * Keeps one fragment per tab in a single container. setup must run before addTab, because addTab
 * reads the FragmentManager and the content factory uses the stored context. Each tab's fragment
 * is looked up by its tag or created the first time its tab shows. onTabChanged switches fragments
 * only while the host is attached to a window, and onAttachedToWindow replays the switch for the
 * current tab.
 */
package android.support.v4.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import com.tormedex.fragment.MyTableHostChangedListener;

import java.util.ArrayList;

/**
 * A TabHost whose tabs are fragments: the current tab's fragment is attached in the container, the
 * others detached. Each is made from its class the first time its tab shows, tagged with the tab's tag.
 * After a switch the tab-change listener is told, then the MyTableHostChangedListener.
 */
public class TabFragmentHost extends TabHost implements TabHost.OnTabChangeListener {
    private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
    private Context context;
    private FragmentManager manager;
    private int containerId;
    private OnTabChangeListener onTabChangeListener;
    private MyTableHostChangedListener changedListener;
    /**
     * The tab whose fragment was last attached. Detaching does not reset it, so re-attaching with
     * the same current tab runs no transaction.
     */
    private TabInfo lastTab;
    private boolean attached;

    static final class TabInfo {
        final String tag;
        final Class<?> clss;
        final Bundle args;
        Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    public TabFragmentHost(Context context) {
        super(context, null);
    }

    public TabFragmentHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        setup();
        this.context = context;
        this.manager = manager;
        this.containerId = containerId;
        // super is called directly because this class's override only stores the outside listener;
        // the host itself stays the TabHost's real listener.
        super.setOnTabChangedListener(this);
    }

    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        // TabHost needs content for every tab, so each tab gets an empty zero-sized view; what the
        // user sees is the fragment in containerId.
        tabSpec.setContent(new TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                View v = new View(context);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        });
        TabInfo info = new TabInfo(tabSpec.getTag(), clss, args);
        // This is null unless the manager already holds a fragment under this tag, such as one it
        // restored. A found fragment is later attached rather than created again.
        info.fragment = manager.findFragmentByTag(info.tag);
        tabs.add(info);
        // The TabInfo is stored first, so a tab-change callback raised inside TabHost.addTab can
        // already find it by tag.
        addTab(tabSpec);
    }

    public void setMyTableHostChangedListener(MyTableHostChangedListener listener) {
        changedListener = listener;
    }

    /** The listener is told after this host has switched the fragments. */
    @Override
    public void setOnTabChangedListener(OnTabChangeListener listener) {
        onTabChangeListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        onTabChanged(getCurrentTabTag());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    public void onTabChanged(String tabId) {
        // Before setup or while detached nothing changes, and lastTab is kept, so the replay in
        // onAttachedToWindow still does the switch.
        if (!attached || manager == null) {
            return;
        }
        TabInfo newTab = null;
        // The loop does not break, so if two tabs share a tag the last one wins.
        for (TabInfo info : tabs) {
            if (info.tag.equals(tabId)) {
                newTab = info;
            }
        }
        // For an unknown tag or the same tab again nothing happens, and no listener is told.
        if (newTab == null || newTab == lastTab) {
            return;
        }
        FragmentTransaction ft = manager.beginTransaction();
        for (TabInfo info : tabs) {
            // Every other live fragment is detached, not just lastTab's, so fragments the manager
            // restored as attached are hidden too.
            if (info != newTab && info.fragment != null && !info.fragment.isDetached()) {
                ft.detach(info.fragment);
            }
        }
        if (newTab.fragment == null) {
            newTab.fragment = Fragment.instantiate(context, newTab.clss.getName(), newTab.args);
            ft.add(containerId, newTab.fragment, newTab.tag);
        } else {
            ft.attach(newTab.fragment);
        }
        lastTab = newTab;
        ft.commit();
        // The transaction runs now, so the new fragment's views exist before the listeners below
        // are called.
        manager.executePendingTransactions();
        if (onTabChangeListener != null) {
            onTabChangeListener.onTabChanged(tabId);
        }
        if (changedListener != null) {
            changedListener.afterChanged(tabId, getCurrentTab());
        }
    }
}
