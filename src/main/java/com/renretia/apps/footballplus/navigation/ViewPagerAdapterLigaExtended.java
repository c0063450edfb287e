/*
 * Builds the fragments for a six-tab league screen by position: live matches, two standings
 * variants, schedule, and two more standings variants. One Bundle is filled by the chosen case and
 * attached after the switch, so each fragment receives only the keys its case added. Unlike the
 * plain league adapter, the package id here does not depend on the current handler.
 */
package com.renretia.apps.footballplus.navigation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.renretia.apps.footballplus.fragments.LiveFragment;
import com.renretia.apps.footballplus.fragments.ScheduleFragment;
import com.renretia.apps.footballplus.fragments.StandingFragment;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.NotificationFavorites;
import com.renretia.apps.footballplus.sliding.ViewPagerItem;

import java.util.List;

public class ViewPagerAdapterLigaExtended extends ViewPagerAdapterBase
{
    private String _ligaTag;

    public ViewPagerAdapterLigaExtended(FragmentManager fm, List<ViewPagerItem> tabs, final String ligaTag)
    {
        super(fm, tabs);
        _ligaTag = ligaTag;
    }

    @Override
    public Fragment getItem(int position)
    {
        Fragment fragment = null;
        // Shared by all cases and attached once after the switch, so a case that needs a key must
        // add it inside its own block.
        Bundle bundle = new Bundle();

        switch (position)
        {
            case 0:
            {
                // The live tab always uses package "2" with the league match and game types, plus
                // this adapter's liga tag.
                fragment = new LiveFragment();
                bundle.putInt("MATCH_TYPE", NotificationFavorites.MATCH_TYPE.LIGA.getIntValue());
                bundle.putString("PACKAGE_ID", "2");
                bundle.putInt("GAME_TYPE", Globals.GAME_TYPE.LIGA.getIntValue());
                bundle.putBoolean("SHOW_BOTTOM_MARGIN", false);
                bundle.putString("LIGA_TAG", _ligaTag);

                break;
            }
            case 1:
            {
                // The standings tabs differ only in STANDING_EXTRA: empty for tab 1, "MESTER" for
                // tab 2, and "GRP1" and "GRP2" for tabs 4 and 5.
                fragment = new StandingFragment();
                bundle.putString("STANDING_EXTRA", "");
                break;
            }
            case 2:
            {
                fragment = new StandingFragment();
                bundle.putString("STANDING_EXTRA", "MESTER");
                break;
            }
            case 3:
            {
                // The schedule tab gets only the liga tag, with no package id.
                fragment = new ScheduleFragment();
                bundle.putString("LIGA_TAG", _ligaTag);
                break;
            }
            case 4:
            {
                fragment = new StandingFragment();
                bundle.putString("STANDING_EXTRA", "GRP1");
                break;
            }
            case 5:
            {
                fragment = new StandingFragment();
                bundle.putString("STANDING_EXTRA", "GRP2");
                break;
            }
        }
        fragment.setArguments(bundle);
        return fragment;
    }
}
