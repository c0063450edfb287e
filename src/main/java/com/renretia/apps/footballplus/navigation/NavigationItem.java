/*
 * Holds the fixed data of one navigation entry, set once by a constructor and read through
 * getters. NavigationAdapter uses the title, level, type, liga tag, groups count and logo flag to
 * draw rows and to detect cup entries. The handler, check value, round figures and tournament
 * prefix are carried along with the entry.
 */
package com.renretia.apps.footballplus.navigation;

public class NavigationItem
{
    private String _title;
    private int _level;
    private NavigationAdapter.NavigationType _navigationType;
    private String _handler;
    private String _myCheck;
    private int _matchesPerRound;
    private int _roundCount;
    private String _tournamentPrefix;
    private int _groupsCount;
    private String _ligaTag;

    /**
     * Defaults to false, and only the longer constructor can turn it on. The adapter looks up a
     * group for logos only for items where this flag is true.
     */
    private boolean _showTeamLogos = false;

    public NavigationItem(final String title, final int level, final NavigationAdapter.NavigationType navigationType, final String handler, final String myCheck,
                          final int matchesPerRound, final int roundCount, final String tournamentPrefix, final int groupsCount,
                          final String ligaTag)
    {
        super();
        _title = title;
        _level = level;
        _navigationType = navigationType;
        _handler = handler;
        _myCheck = myCheck;
        _matchesPerRound = matchesPerRound;
        _roundCount = roundCount;
        _tournamentPrefix = tournamentPrefix;
        _groupsCount = groupsCount;
        _ligaTag = ligaTag;
        _showTeamLogos = false;
    }

    public NavigationItem(final String title, final int level, final NavigationAdapter.NavigationType navigationType, final String handler, final String myCheck,
                          final int matchesPerRound, final int roundCount, final String tournamentPrefix, final int groupsCount,
                          final String ligaTag, final boolean showTeamLogos)
    {
        // Delegates to the ten-argument constructor, which resets the flag to false, so the flag
        // has to be assigned after this call.
        this(title, level, navigationType, handler, myCheck, matchesPerRound, roundCount, tournamentPrefix, groupsCount, ligaTag);
        _showTeamLogos = showTeamLogos;
    }


    public String getTitle()
    {
        return _title;
    }

    public int getLevel()
    {
        return _level;
    }

    public NavigationAdapter.NavigationType getNavigationType()
    {
        return _navigationType;
    }

    public String getHandler()
    {
        return _handler;
    }

    public String getMyCheck()
    {
        return _myCheck;
    }

    public int getMatchesPerRound()
    {
        return _matchesPerRound;
    }

    public int getRoundCount()
    {
        return _roundCount;
    }

    public String getTournamentPrefix()
    {
        return _tournamentPrefix;
    }

    public int getGroupsCount() { return _groupsCount; }

    public String getLigaTag() { return _ligaTag; }

    public boolean showTeamLogos() {return _showTeamLogos; }
}
