/*
 * Two-tab international group screen (live and standings), whose pages both load with a query
 * built from the group tag passed as LIGA_TAG. onViewCreated builds the adapter for international
 * matches and wires the tab strip, and onPause stores the current tab under SETTING_LAST_TAB plus
 * the tag. setCurrentTab is not called, so the pager opens on its first page.
 */
package com.renretia.apps.footballplus.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.NotificationFavorites;
import com.renretia.apps.footballplus.navigation.ViewPagerAdapterLiveAndGroup;
import com.renretia.apps.footballplus.sliding.SlidingTabLayout;
import com.renretia.apps.footballplus.sliding.ViewPagerItem;

public class ViewPagerLiveAndGroupFragment extends ViewPagerBaseFragment {

    private String _ligaTag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Empty if absent, which leaves the idg value in both queries empty.
        _ligaTag = args.getString("LIGA_TAG", "");

        // international groups
        _tabs.add(new ViewPagerItem(0, getString(R.string.tab_live), "65", "gt=15&idg=" + _ligaTag));

        _tabs.add(new ViewPagerItem(1, getString(R.string.tab_standings), "66", "gt=15&idg=" + _ligaTag));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        _viewPagerAdapter = new ViewPagerAdapterLiveAndGroup(getChildFragmentManager(), _tabs, NotificationFavorites.MATCH_TYPE.INTERNATIONAL, Globals.GAME_TYPE.INTERNATIONAL);

        // A limit of 1 with two tabs keeps both pages alive.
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
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // save last viewed tab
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
