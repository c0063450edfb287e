/*
 * Base for the tabbed pager screens: inflates a shared layout holding a ViewPager and an ad
 * banner, and gives subclasses tab helpers. Subclasses fill _tabs in onCreate, then in
 * onViewCreated create _viewPagerAdapter and _slidingTabLayout and attach them. refresh does
 * nothing until the adapter exists, then asks the fragment on the current tab to reload.
 */
package com.renretia.apps.footballplus.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.navigation.ViewPagerAdapterBase;
import com.renretia.apps.footballplus.sliding.SlidingTabLayout;
import com.renretia.apps.footballplus.sliding.ViewPagerItem;

import java.util.ArrayList;
import java.util.List;

public abstract class ViewPagerBaseFragment extends BaseFragment {

    protected ViewPager _viewPager;

    protected ViewPagerAdapterBase _viewPagerAdapter;
    protected SlidingTabLayout _slidingTabLayout;
    /**
     * Filled by subclasses in onCreate, before onViewCreated hands it to the adapter.
     */
    protected List<ViewPagerItem> _tabs = new ArrayList<ViewPagerItem>();

    private View _viewPagerView;

    /**
     * A prefix for the preferences key; subclasses append their league tag so that each league
     * remembers its own tab.
     */
    protected final String SETTING_LAST_TAB = "SETTING_LAST_TAB";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            _viewPagerView = inflater.inflate(R.layout.viewpager_fragment, container, false);

            _viewPager = (ViewPager) _viewPagerView.findViewById(R.id.viewPager);

            // The banner is searched for from the pager's parent view.
            LinearLayout banner = (LinearLayout)((View) _viewPager.getParent()).findViewById(R.id.ad);
            setupBannersWithSandwich(banner);

        } catch (Exception ex) {
            Globals.log(ex);
        }

        return _viewPagerView;
    }

    @Override
    public void refresh(boolean fromCache) {
        try {
            if (_viewPagerAdapter == null)
                return;

            // Always passes false, whatever fromCache is, so the visible page downloads again; a
            // page that is not a BaseFragment is skipped.
            Fragment fragment = _viewPagerAdapter.getFragment(_slidingTabLayout.getCurrentPosition());
            if (fragment instanceof BaseFragment) {
                ((BaseFragment)fragment).refresh(false);
            }

        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    public void setCurrentTab(final int index) {
        try {
            // An index at or past the tab count is ignored, e.g. a saved 4 with only three tabs
            // leaves the pager on its current page.
            if (_viewPager != null && _tabs.size() > index)
                _viewPager.setCurrentItem(index);
        }
        catch (Exception ex) {
            Globals.log(ex);
        }
    }

    protected int getCurrentTab() {

        int result = 0;
        // Returns 0 before the pager exists.
        if (_viewPager != null)
            result = _viewPager.getCurrentItem();

        return result;
    }


}
