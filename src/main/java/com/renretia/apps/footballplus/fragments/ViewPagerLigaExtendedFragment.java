/*
 * League screen with six tabs: live, four standings entries and the schedule at index 3. It
 * reopens on a requested or remembered tab. onCreate reads LIGA_TAG and GOTO_TAB and fills _tabs,
 * and onViewCreated builds the adapter with the league tag, wires the tab strip and selects
 * _gotoTab. onPause stores the current tab under SETTING_LAST_TAB plus the tag, and a later
 * onCreate reads it back when GOTO_TAB is absent.
 */
package com.renretia.apps.footballplus.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.navigation.ViewPagerAdapterLigaExtended;
import com.renretia.apps.footballplus.sliding.SlidingTabLayout;
import com.renretia.apps.footballplus.sliding.ViewPagerItem;

public class ViewPagerLigaExtendedFragment extends ViewPagerBaseFragment {

    /**
     * Starts as -1 when GOTO_TAB is missing, and is resolved from preferences before onViewCreated
     * uses it.
     */
    private int _gotoTab;
    private String _ligaTag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Empty if absent; it keys both the adapter and the saved-tab preference.
        _ligaTag = args.getString("LIGA_TAG", "");
        _gotoTab = args.getInt("GOTO_TAB", -1);

        // always show several tabs
        // live scores
        _tabs.add(new ViewPagerItem(0, getString(R.string.tab_live), "2", ""));

        // league standings
        _tabs.add(new ViewPagerItem(1, getString(R.string.tab_standings), "8", ""));
        _tabs.add(new ViewPagerItem(2, getString(R.string.tab_standings), "8", ""));

        // remaining matches
        _tabs.add(new ViewPagerItem(3, getString(R.string.tab_schedule), "3", ""));

        _tabs.add(new ViewPagerItem(4, getString(R.string.tab_standings), "8", ""));

        _tabs.add(new ViewPagerItem(5, getString(R.string.tab_standings), "8", ""));

        // -1 stands for "no GOTO_TAB given"; only then is the saved tab restored, so an explicit
        // first tab (0) is kept.
        if (_gotoTab == -1) {
            // read last viewed tab
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // E.g. a saved value of 3 reopens on the schedule tab, and with nothing saved the
            // screen opens on tab 0.
            _gotoTab = preferences.getInt(SETTING_LAST_TAB + _ligaTag, 0);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreate has filled _tabs and after onCreateView has set _viewPager, both of
        // which this relies on.
        _viewPagerAdapter = new ViewPagerAdapterLigaExtended(getChildFragmentManager(), _tabs, _ligaTag);

        // A limit of the tab count minus one (5 here) keeps all six pages alive, so switching tabs
        // does not rebuild them.
        _viewPager.setOffscreenPageLimit(_tabs.size() - 1);
        _viewPager.setAdapter(_viewPagerAdapter);

        _slidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.tabs);
        _slidingTabLayout.setBackgroundResource(R.color.primary);
        _slidingTabLayout.setViewPager(_viewPager);
        _slidingTabLayout.setActivity(getActivity());
        _slidingTabLayout.setSlidingTabEventListener(new SlidingTabLayout.SlidingTabEventListener() {
            @Override
            public void onTabChanged(int position) {
                // nothing to do
            }
        });

        // set current tab
        setCurrentTab(_gotoTab);
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // save last selected tab
            int indexOfLastTab = getCurrentTab();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = preferences.edit();
            // commit writes synchronously, so the tab is stored before onPause returns.
            editor.putInt(SETTING_LAST_TAB + _ligaTag, indexOfLastTab);
            editor.commit();
        }
        catch (Exception ex) {
            Globals.log(ex);
        }
    }

}
