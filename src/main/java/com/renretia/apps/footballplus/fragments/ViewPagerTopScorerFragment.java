/*
 * Sets up the top-scorer pager: onCreate builds a list of statistic tabs from the LIGA_TAG
 * argument, and onViewCreated hands that list and the tag to ViewPagerAdapterTopScorer and links
 * the pager to the tab strip.
 */
package com.renretia.apps.footballplus.fragments;

import android.os.Bundle;
import android.view.View;

import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.navigation.ViewPagerAdapterTopScorer;
import com.renretia.apps.footballplus.sliding.SlidingTabLayout;
import com.renretia.apps.footballplus.sliding.ViewPagerItem;

public class ViewPagerTopScorerFragment extends ViewPagerBaseFragment
{
    private String _ligaTag = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A missing tag reads as "", which gives the tab set without yellow cards.
        _ligaTag = getArguments().getString("LIGA_TAG", "");

        _tabs.add(new ViewPagerItem(0, getString(R.string.tab_topscorers), "", ""));
        // index always holds the next free position, so positions have no gaps whether or not the
        // yellow-card tab is added: liga1 gives five tabs at 0 to 4, and any other tag gives four
        // tabs at 0 to 3.
        int index = 1;
        if (_ligaTag.equals("liga1"))
        {
            _tabs.add(new ViewPagerItem(index++, getString(R.string.tab_yellowcards), "", ""));
        }
        _tabs.add(new ViewPagerItem(index++, getString(R.string.tab_redcards), "", ""));
        _tabs.add(new ViewPagerItem(index++, getString(R.string.tab_penalty), "", ""));
        _tabs.add(new ViewPagerItem(index++, getString(R.string.tab_missedpenalty), "", ""));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        _viewPagerAdapter = new ViewPagerAdapterTopScorer(getChildFragmentManager(), _tabs, _ligaTag);
        // Size minus one keeps all pages in memory, which is 4 for liga1 and 3 otherwise.
        _viewPager.setOffscreenPageLimit(_tabs.size() - 1);
        _viewPager.setAdapter(_viewPagerAdapter);

        _slidingTabLayout = (SlidingTabLayout)view.findViewById(R.id.tabs);
        _slidingTabLayout.setBackgroundResource(R.color.primary);
        _slidingTabLayout.setViewPager(_viewPager);
        _slidingTabLayout.setActivity(getActivity());
    }
}
