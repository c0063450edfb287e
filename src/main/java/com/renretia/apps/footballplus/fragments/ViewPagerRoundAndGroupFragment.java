/*
 * Builds the tab list for a round-and-group pager from the NAVIGATION_TYPE argument, then binds it
 * to a ViewPagerAdapterRoundAndGroup. onCreate fills the inherited _tabs and stores the navigation
 * type. onViewCreated reads that stored type again to choose the game and match types for the
 * adapter, so the two must run in that order. Cups with groups get two tabs, and every other type
 * gets three.
 */
package com.renretia.apps.footballplus.fragments;

import android.os.Bundle;
import android.view.View;

import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.NotificationFavorites;
import com.renretia.apps.footballplus.helpers.TeamCLEL;
import com.renretia.apps.footballplus.navigation.NavigationAdapter;
import com.renretia.apps.footballplus.navigation.ViewPagerAdapterRoundAndGroup;
import com.renretia.apps.footballplus.sliding.SlidingTabLayout;
import com.renretia.apps.footballplus.sliding.ViewPagerItem;

public class ViewPagerRoundAndGroupFragment extends ViewPagerBaseFragment
{
    /**
     * Stays null if reading the arguments throws in onCreate; onViewCreated then takes its last
     * branch and builds a CL adapter.
     */
    private NavigationAdapter.NavigationType _navigationType = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            _navigationType = NavigationAdapter.NavigationType.fromKey(getArguments().getInt("NAVIGATION_TYPE"));
            // The rows name CL/EL teams from TeamCLEL, which only Team.initWithoutTimer loads
            // otherwise; the app can reopen on this view before any live list has run it.
            TeamCLEL.initTeamNames(getActivity());
            if (_navigationType == NavigationAdapter.NavigationType.CUP_WITH_GROUPS)
            {
                _tabs.add(new ViewPagerItem(0, getString(R.string.spinnerRound), "72", ""));
                _tabs.add(new ViewPagerItem(1, getString(R.string.txtGroup), "63", "gt=11&tbn=cupgroups"));
            }
            else
            {
                // Non-cup types share one gt filter for the group and top-scorer tabs. Only
                // EL_LIVE switches it to "&gt=5".
                String gtValue = "&gt=6";
                if (_navigationType == NavigationAdapter.NavigationType.EL_LIVE)
                    gtValue = "&gt=5";

                _tabs.add(new ViewPagerItem(0, getString(R.string.spinnerRound), "62", ""));
                _tabs.add(new ViewPagerItem(1, getString(R.string.txtGroup), "63", gtValue));
                _tabs.add(new ViewPagerItem(2, getString(R.string.tab_topscorers), "4", gtValue));
            }
        }
        catch (Exception ex)
        {
            // An exception stops the tab setup where it was thrown, so _tabs can hold fewer
            // entries than the branch adds; for example, it holds none if getArguments() returns
            // null, because getInt then throws before any tab is added.
            Globals.log(ex);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // The last branch covers every type other than CUP_WITH_GROUPS and EL_LIVE, including a
        // null type, and pairs the CL game type with the same CLEL match type that EL_LIVE uses.
        if (_navigationType == NavigationAdapter.NavigationType.CUP_WITH_GROUPS)
            _viewPagerAdapter = new ViewPagerAdapterRoundAndGroup(getChildFragmentManager(), _tabs, Globals.GAME_TYPE.CUP_WITH_GROUPS, NotificationFavorites.MATCH_TYPE.CUP);
        else if (_navigationType == NavigationAdapter.NavigationType.EL_LIVE)
            _viewPagerAdapter = new ViewPagerAdapterRoundAndGroup(getChildFragmentManager(), _tabs, Globals.GAME_TYPE.EL, NotificationFavorites.MATCH_TYPE.CLEL);
        else
            _viewPagerAdapter = new ViewPagerAdapterRoundAndGroup(getChildFragmentManager(), _tabs, Globals.GAME_TYPE.CL, NotificationFavorites.MATCH_TYPE.CLEL);

        // A limit of 2 keeps every page alive in both layouts: two pages beyond the current one
        // covers the three-tab case, and the two-tab case needs only one.
        _viewPager.setOffscreenPageLimit(2);
        _viewPager.setAdapter(_viewPagerAdapter);

        _slidingTabLayout = (SlidingTabLayout)view.findViewById(R.id.tabs);
        _slidingTabLayout.setBackgroundResource(R.color.primary);
        _slidingTabLayout.setViewPager(_viewPager);
        _slidingTabLayout.setActivity(getActivity());
        _slidingTabLayout.setSlidingTabEventListener(new SlidingTabLayout.SlidingTabEventListener()
        {
            @Override
            public void onTabChanged(int position)
            {
            }
        });
    }
}
