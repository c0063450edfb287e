/*
 * Builds the two fragments of a live-and-standings screen: position 0 is a live list and position
 * 1 a standings view. Both receive the game and match type given at construction. Each also gets
 * the package id and extras of the tab at its own position.
 */
package com.renretia.apps.footballplus.navigation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.renretia.apps.footballplus.fragments.LiveFragment;
import com.renretia.apps.footballplus.fragments.StandingFragment;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.NotificationFavorites;
import com.renretia.apps.footballplus.sliding.ViewPagerItem;

import java.util.List;

public class ViewPagerAdapterLiveAndGroup extends ViewPagerAdapterBase
{
    private Globals.GAME_TYPE _gameType;
    private NotificationFavorites.MATCH_TYPE _matchType;

    public ViewPagerAdapterLiveAndGroup(FragmentManager fm, List<ViewPagerItem> tabs, NotificationFavorites.MATCH_TYPE matchType, Globals.GAME_TYPE gameType)
    {
        super(fm, tabs);
        _gameType = gameType;
        _matchType = matchType;
    }

    @Override
    public Fragment getItem(int position)
    {
        Fragment fragment = null;
        try
        {
            // Reads this tab's own package id and extras, so the tab list must hold an entry for
            // each requested position. An out-of-range position throws, and the exception is
            // logged below.
            ViewPagerItem viewPagerItem = _tabs.get(position);
            Bundle bundle = new Bundle();
            bundle.putString("PACKAGE_ID", viewPagerItem.getPackageId());
            bundle.putString("EXTRAS", viewPagerItem.getExtras());

            // Both positions pass the same game and match type; only the fragment class differs.
            if (position == 0)
            {
                fragment = new LiveFragment();
                bundle.putInt("GAME_TYPE", _gameType.getIntValue());
                bundle.putInt("MATCH_TYPE", _matchType.getIntValue());
            }
            else if (position == 1)
            {
                fragment = new StandingFragment();
                bundle.putInt("GAME_TYPE", _gameType.getIntValue());
                bundle.putInt("MATCH_TYPE", _matchType.getIntValue());
            }
            fragment.setArguments(bundle);
        }
        catch (Exception ex)
        {
            // Failures are logged and null is returned, which is also the result for any position
            // other than 0 or 1.
            Globals.log(ex);
        }
        return fragment;
    }
}
