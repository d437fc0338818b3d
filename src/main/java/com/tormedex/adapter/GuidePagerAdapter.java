/*
 * Fragment pager for the guide screens, with one page per layout in guideLayouts. The last page is
 * a GuideLastFragment and the earlier ones are GuideNomalFragment, each given the layout at its
 * position, and titles come from guideTitles.
 */
package com.tormedex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.tormedex.ak405780212.R;
import com.tormedex.fragment.GuideLastFragment;
import com.tormedex.fragment.GuideNomalFragment;

public class GuidePagerAdapter extends FragmentPagerAdapter {
    protected final static String[] guideTitles = {"guide1", "guide2"};
    protected final static int[] guideLayouts = {R.layout.a_guide_v0, R.layout.a_guide_v3};
    /**
     * Two layouts give two pages.
     */
    private int pageCount = guideLayouts.length;


    public GuidePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        // Position 1 equals pageCount - 1 and gets GuideLastFragment with a_guide_v3, while
        // position 0 gets GuideNomalFragment with a_guide_v0; the modulo wraps any larger position
        // back into the array.
        return position == pageCount - 1 ? GuideLastFragment
                .newInstance(guideLayouts[position % guideLayouts.length]) : GuideNomalFragment
                .newInstance(guideLayouts[position % guideLayouts.length]);
    }

    public int getCount() {
        return pageCount;
    }

    public CharSequence getPageTitle(int position) {
        return guideTitles[position % guideTitles.length];
    }


}
