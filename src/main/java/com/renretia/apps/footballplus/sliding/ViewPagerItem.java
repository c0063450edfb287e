package com.renretia.apps.footballplus.sliding;

/**
 * One tab of a view pager: its position, its title for the tab strip, and the feed package id and
 * extras its page downloads.
 */
public class ViewPagerItem
{
    private final int _index;
    private final String _title;
    private final String _packageId;
    private final String _extras;

    public ViewPagerItem(final int index, final String title, final String packageId, final String extras)
    {
        _index = index;
        _title = title;
        _packageId = packageId;
        _extras = extras;
    }

    public int getIndex()
    {
        return _index;
    }

    public String getTitle()
    {
        return _title;
    }

    public String getPackageId()
    {
        return _packageId;
    }

    public String getExtras()
    {
        return _extras;
    }
}
