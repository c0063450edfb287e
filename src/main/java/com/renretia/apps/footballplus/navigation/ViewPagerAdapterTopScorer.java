package com.renretia.apps.footballplus.navigation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.renretia.apps.footballplus.fragments.TeamCounterFragment;
import com.renretia.apps.footballplus.fragments.TopScorerFragment;
import com.renretia.apps.footballplus.sliding.ViewPagerItem;

import java.util.List;

/**
 * Top scorers at 0, then the team counters: yellow cards (package 14, "liga1" only), red cards
 * (15), penalties (16) and missed penalties (17).
 */
public class ViewPagerAdapterTopScorer extends ViewPagerAdapterBase
{
    private String _ligaTag;

    public ViewPagerAdapterTopScorer(FragmentManager fm, List<ViewPagerItem> tabs, final String ligaTag)
    {
        super(fm, tabs);
        _ligaTag = ligaTag;
    }

    @Override
    public Fragment getItem(int position)
    {
        // Without GAME_TYPE the top scorers are those of a domestic league.
        Bundle bundle = new Bundle();
        Fragment fragment;
        if (position == 0)
            fragment = new TopScorerFragment();
        else
        {
            fragment = new TeamCounterFragment();
            // Without the yellow-card tab, position 1 is red cards: package 15.
            int firstPackageId = _ligaTag.equals("liga1") ? 14 : 15;
            bundle.putString("PACKAGE_ID", String.valueOf(firstPackageId + position - 1));
            bundle.putString("EXTRAS", _tabs.get(position).getExtras());
        }
        fragment.setArguments(bundle);
        return fragment;
    }
}
