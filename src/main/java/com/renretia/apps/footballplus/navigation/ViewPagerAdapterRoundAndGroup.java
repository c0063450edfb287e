/*
 * Builds the page fragments of a three-tab pager: a round spinner, group tables and top scorers.
 * FragmentPagerAdapter calls getItem when it needs a new fragment for a position. Each page gets a
 * Bundle with its tab's package id and extras and the game and match types fixed at construction,
 * so all pages of one adapter share the same two types.
 */
package com.renretia.apps.footballplus.navigation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.renretia.apps.footballplus.fragments.GroupsFragment;
import com.renretia.apps.footballplus.fragments.SpinnerFragment;
import com.renretia.apps.footballplus.fragments.TopScorerFragment;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.NotificationFavorites;
import com.renretia.apps.footballplus.sliding.ViewPagerItem;

import java.util.List;

/**
 * Rounds at 0, groups at 1 and top scorers at 2. Each gets its tab's package id and extras plus the
 * game and match types.
 */
public class ViewPagerAdapterRoundAndGroup extends ViewPagerAdapterBase
{
    /**
     * Both are written to each page's Bundle as their getIntValue numbers, under GAME_TYPE and
     * MATCH_TYPE.
     */
    private Globals.GAME_TYPE _gameType;
    private NotificationFavorites.MATCH_TYPE _matchType;

    public ViewPagerAdapterRoundAndGroup(FragmentManager fm, List<ViewPagerItem> tabs, Globals.GAME_TYPE gameType, NotificationFavorites.MATCH_TYPE matchType)
    {
        super(fm, tabs);
        _gameType = gameType;
        _matchType = matchType;
    }

    @Override
    public Fragment getItem(int position)
    {
        // Starts null so that the catch path has a value to return.
        Fragment fragment = null;
        try
        {
            // A position beyond _tabs or above 2 throws; it is logged and null is returned.
            ViewPagerItem viewPagerItem = _tabs.get(position);
            Bundle bundle = new Bundle();
            bundle.putString("PACKAGE_ID", viewPagerItem.getPackageId());
            bundle.putString("EXTRAS", viewPagerItem.getExtras());
            bundle.putInt("GAME_TYPE", _gameType.getIntValue());
            bundle.putInt("MATCH_TYPE", _matchType.getIntValue());

            // The fragment class depends only on the position, not on the tab's own index:
            // position 1 always yields GroupsFragment, whatever title _tabs gives it.
            if (position == 0)
                fragment = new SpinnerFragment();
            else if (position == 1)
                fragment = new GroupsFragment();
            else if (position == 2)
                fragment = new TopScorerFragment();
            fragment.setArguments(bundle);
        }
        catch (Exception ex)
        {
            Globals.log(ex);
        }
        return fragment;
    }
}
