package com.tormedex.fragment;

/** Told by TabFragmentHost once the fragment of the new current tab is attached. */
public interface MyTableHostChangedListener {
    /**
     * Called once the new tab's fragment is attached, with that tab's tag and index.
     */
    void afterChanged(String currentTabTag, int realIndex);
}
