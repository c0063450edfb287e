/*
 * Builds the fragment for each tab of a league screen by position: live league matches, standings,
 * schedule, and live cup matches. The liga tag given at construction is passed to the live and
 * schedule fragments. The global current handler decides the package ids and which standings
 * fragment is used. Each call creates a new fragment with fresh arguments, and any position other
 * than 0 to 3 gives null.
 */
package com.renretia.apps.footballplus.navigation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.renretia.apps.footballplus.fragments.GroupsFragment;
import com.renretia.apps.footballplus.fragments.LiveFragment;
import com.renretia.apps.footballplus.fragments.ScheduleFragment;
import com.renretia.apps.footballplus.fragments.StandingFragment;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.NotificationFavorites;
import com.renretia.apps.footballplus.sliding.ViewPagerItem;

import java.util.List;

public class ViewPagerAdapterLiga extends ViewPagerAdapterBase
{
    /**
     * Tag forwarded in the LIGA_TAG argument of tabs 0, 2 and 3.
     */
    private String _ligaTag;

    public ViewPagerAdapterLiga(FragmentManager fm, List<ViewPagerItem> tabs, final String ligaTag)
    {
        super(fm, tabs);
        _ligaTag = ligaTag;
    }

    @Override
    public Fragment getItem(int position)
    {
        Fragment fragment = null;

        switch (position)
        {
            case 0:
            {
                fragment = new LiveFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("MATCH_TYPE", NotificationFavorites.MATCH_TYPE.LIGA.getIntValue());
                // SuperligaHandler and NordicBetHandler use package "122" for league live data;
                // every other handler uses "2".
                if (Globals.CurrentHandler.equals("SuperligaHandler") || Globals.CurrentHandler.equals("NordicBetHandler"))
                    bundle.putString("PACKAGE_ID", "122");
                else
                    bundle.putString("PACKAGE_ID", "2");
                bundle.putInt("GAME_TYPE", Globals.GAME_TYPE.LIGA.getIntValue());
                bundle.putBoolean("SHOW_BOTTOM_MARGIN", false);
                bundle.putString("LIGA_TAG", _ligaTag);
                fragment.setArguments(bundle);
                break;
            }
            case 1:
            {
                // For those two handlers the standings tab is a GroupsFragment with package "121".
                // Otherwise it is a StandingFragment with no arguments.
                if (Globals.CurrentHandler.equals("SuperligaHandler") || Globals.CurrentHandler.equals("NordicBetHandler"))
                {
                    fragment = new GroupsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("PACKAGE_ID", "121");
                    fragment.setArguments(bundle);
                }
                else
                    fragment = new StandingFragment();
                break;
            }
            case 2:
            {
                fragment = new ScheduleFragment();
                Bundle bundle = new Bundle();
                bundle.putString("LIGA_TAG", _ligaTag);
                // Only those two handlers get a PACKAGE_ID here ("123"); for other handlers the
                // schedule's arguments hold just the liga tag.
                if (Globals.CurrentHandler.equals("SuperligaHandler") || Globals.CurrentHandler.equals("NordicBetHandler"))
                    bundle.putString("PACKAGE_ID", "123");
                fragment.setArguments(bundle);
                break;
            }
            case 3:
            {
                // Tab 3 shows cup matches with the fixed package "73" whatever the handler is,
                // still filtered by the same liga tag.
                fragment = new LiveFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("MATCH_TYPE", NotificationFavorites.MATCH_TYPE.CUP.getIntValue());
                bundle.putString("PACKAGE_ID", "73");
                bundle.putInt("GAME_TYPE", Globals.GAME_TYPE.CUP.getIntValue());
                bundle.putBoolean("SHOW_BOTTOM_MARGIN", false);
                bundle.putString("LIGA_TAG", _ligaTag);
                fragment.setArguments(bundle);
                break;
            }
        }
        return fragment;
    }
}
