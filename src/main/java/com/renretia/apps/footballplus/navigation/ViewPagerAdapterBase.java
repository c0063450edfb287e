package com.renretia.apps.footballplus.navigation;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.renretia.apps.footballplus.sliding.ViewPagerItem;

import java.util.List;

/**
 * Pager adapter over the tabs of a ViewPager*Fragment: one page per tab, titled by the tab.
 * Subclasses build each page's fragment in getItem. The adapter calls setUserVisibleHint on its
 * fragments (true for the page shown, false for the others), which is when BaseFragment refreshes
 * them.
 */
public abstract class ViewPagerAdapterBase extends FragmentPagerAdapter
{
    protected List<ViewPagerItem> _tabs;
    /** The fragments the pager holds now, by position. */
    private final SparseArray<Fragment> _fragments = new SparseArray<Fragment>();

    @SuppressWarnings("deprecation")
    public ViewPagerAdapterBase(FragmentManager fm, List<ViewPagerItem> tabs)
    {
        // This behaviour makes FragmentPagerAdapter call setUserVisibleHint on the pages.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        _tabs = tabs;
    }

    @Override
    public int getCount()
    {
        return _tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return _tabs.get(position).getTitle();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        _fragments.put(position, fragment);
        return fragment;
    }

    /**
     * Adds the pages built so far before the shown one hears setUserVisibleHint(true), so the
     * refresh that starts has its activity (Team.initWithoutTimer in the background needs it).
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object)
    {
        finishUpdate(container);
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        _fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The fragment shown at position, or null while the pager holds none there.
     */
    public Fragment getFragment(final int position)
    {
        return _fragments.get(position);
    }
}
