/*
 * Feeds a navigation list. Each NavigationItem added through addItem becomes a row whose title is
 * indented by level and whose selection marker follows a set of checked positions. For some
 * configured tables the row also shows a strip of team logos. getView binds the item through a
 * ViewHolder kept on the row's tag. For the logo strip it reads a cached JSON navigation, parses
 * it with Gson into a TournamentNavigation and picks one group by the item's liga tag. setChecked
 * and resetCheck change the shared checked set and ask the list to redraw, so getView sees the new
 * state on its next pass.
 */
package com.renretia.apps.footballplus.navigation;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.GlobalsToOverride;
import com.renretia.apps.footballplus.helpers.Team;
import com.renretia.apps.footballplus.models.TournamentNavigation;

import java.lang.reflect.Type;
import java.util.HashSet;

public class NavigationAdapter extends ArrayAdapter<NavigationItem>
{
    /**
     * Holds positions, not items, whose selection marker is shown. A position stays marked until
     * setChecked clears it or resetCheck empties the set, even if the items at that position
     * change.
     */
    private HashSet<Integer> checkedItems = new HashSet<Integer>();
    /**
     * Holder of the row currently being bound. It is shared across calls, so getView resets it to
     * null first and then fills it from the row's tag.
     */
    private ViewHolder holder = null;
    /**
     * Pixel sizes are read once from dimension resources in the constructor. Logos are square at
     * _teamLogoSize, with _elementPadding as the margin to their right.
     */
    private int _teamLogoSize = 0;
    private int _elementPadding = 0;

    public NavigationAdapter(Context context)
    {
        // Resource id 0 is passed because getView inflates its own row layout and never relies on
        // the base class's default row.
        super(context, 0);

        _teamLogoSize = context.getResources().getDimensionPixelSize(R.dimen.teamLogoSize);
        _elementPadding = context.getResources().getDimensionPixelSize(R.dimen.elementPadding);
    }

    /**
     * Maps each navigation kind to a fixed integer key. The keys are not contiguous: no constant
     * has 3, or 12 to 15.
     */
    public enum NavigationType
    {
        NONE(0),
        LIGA(1),
        STAT_HIGHSCORE(2),
        CL_LIVE(4),
        EL_LIVE(5),
        CL_GROUPS(6),
        EL_GROUPS(7),
        CL_KNOCKOUT(8),
        EL_KNOCKOUT(9),
        SETTINGS(10),
        CUP(11),
        CUP_TWO(16),
        CUP_WITH_GROUPS(17),
        TWITTER(18),
        LIVE_WITH_GROUP(19),
        INTERNATIONAL(20),
        INTERNATIONAL_LIVE(21),
        TOP_SCORER(22),
        LIGA_EXTENTED(23),
        ONLY_LIVE(24),
        DASHBOARD(25);

        NavigationType(int intValue)
        {
            _intValue = intValue;
        }

        private final int _intValue;

        public int getIntValue()
        {
            return _intValue;
        }

        /**
         * Linear search over all constants that returns null for a key without a constant, so
         * fromKey(3) gives null while fromKey(16) gives CUP_TWO.
         */
        public static NavigationType fromKey(int key)
        {
            for (NavigationType element : NavigationType.values())
            {
                if (element.getIntValue() == key)
                    return element;
            }

            return null;
        }
    }

    public void addItem(NavigationItem itemModel)
    {
        add(itemModel);
    }


    /**
     * Reports whether any added item is of kind CUP, CUP_WITH_GROUPS or CUP_TWO. An empty adapter
     * gives false, and so does any exception thrown during the scan, because it is swallowed.
     */
    public boolean hasCupItem()
    {
        try
        {
            for (int i = 0; i < this.getCount(); i++)
                if (this.getItem(i).getNavigationType() == NavigationType.CUP || this.getItem(i).getNavigationType() == NavigationType.CUP_WITH_GROUPS
                        || this.getItem(i).getNavigationType() == NavigationType.CUP_TWO)
                    return true;
        }
        catch (Exception ex)
        {

        }

        return false;
    }

    /**
     * Adds or removes one position and requests a redraw. Several positions can be checked at
     * once; adding a position twice or removing an absent one leaves the set unchanged.
     */
    public void setChecked(int pos, boolean flag)
    {
        if (flag)
        {
            checkedItems.add(pos);
        }
        else
        {
            checkedItems.remove(pos);
        }
        NavigationAdapter.this.notifyDataSetChanged();
    }

    /**
     * Clears every selection marker and redraws the list, leaving the items themselves untouched.
     */
    public void resetCheck()
    {
        if (checkedItems != null)
            checkedItems.clear();
        NavigationAdapter.this.notifyDataSetChanged();
    }

    /**
     * Every row is clickable, level-2 rows included.
     */
    @Override
    public boolean isEnabled(int position)
    {
        return true;
    }

    /**
     * Two view types are declared, but getItemViewType returns 1 for every row. All rows are
     * therefore recycled from one pool, and one layout serves both title levels.
     */
    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row is reused as is. Everything below must set each visual property it
        // touches, since the row may previously have shown a different item.
        View view = convertView;
        holder = null;

        try
        {
            NavigationItem detailItem = getItem(position);


            // Inflates a new row, without a parent, only when no recycled row is available.
            if (view == null)
            {
                LayoutInflater mInflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = mInflater
                        .inflate(R.layout.navigation_item, null);
            }

            View viewNavigation = view.findViewById(R.id.viewNavigation);
            LinearLayout colorLinear = (LinearLayout) view.findViewById(R.id.ns_menu_row);
            TextView title = (TextView) view.findViewById(R.id.title_level_1);
            TextView title1 = (TextView) view.findViewById(R.id.title_level_2);

            // Level 1 rows use the first title view and any other level uses the second. The
            // ViewHolder is rebuilt on every bind, so it always points at the title view that is
            // visible.
            if (detailItem.getLevel() == 1) {
                title.setVisibility(View.VISIBLE);
                title1.setVisibility(View.GONE);
                view.setTag(new ViewHolder(title, colorLinear, viewNavigation));
            } else {
                title.setVisibility(View.GONE);
                title1.setVisibility(View.VISIBLE);

                view.setTag(new ViewHolder(title1, colorLinear, viewNavigation));
            }
            // The logo block runs only when the configured table is Endspiel, or America on a
            // device above API 16 (JELLY_BEAN); other tables skip it.
            if (GlobalsToOverride.Push_Table.equals("Endspiel") || (GlobalsToOverride.Push_Table.equals("America") && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout llLogos = (LinearLayout) view.findViewById(R.id.llLogos);
                String jsonData;

                // The cache key is "NAVIGATION-" plus the table name, for example
                // "NAVIGATION-America". The else branch builds the key from
                // Globals.getKeyForWorldApp instead.
                if(GlobalsToOverride.Push_Table.equals("America") || GlobalsToOverride.Push_Table.equals("Endspiel"))
                    jsonData = Globals.readFromCacheFile(getContext(), "NAVIGATION-" + GlobalsToOverride.Push_Table);
                else
                    jsonData = Globals.readFromCacheFile(getContext(), "NAVIGATION-" + Globals.getKeyForWorldApp(""));

                Gson gson = new Gson();
                Type type = new TypeToken<TournamentNavigation>() {
                }.getType();
                // Parses the cached JSON into the tournament's group structure. A null result
                // makes the check further down skip the logos.
                TournamentNavigation tournamentNavigation = gson.fromJson(jsonData, type);
                // -1 means no group. It stays -1 unless the item asks for logos and its liga tag
                // is one of the tags listed for the current table.
                int index = -1;

                // map the liga tag of the item to the group index in the cached navigation
                if(detailItem.showTeamLogos() && GlobalsToOverride.Push_Table.equals("WNAmerica")) {

                    // Tags map to positions in the order listed, so under WNAmerica "1D" gives
                    // index 3.
                    if (detailItem.getLigaTag().equals("1A"))
                        index = 0;
                    else if (detailItem.getLigaTag().equals("1B"))
                        index = 1;
                    else if (detailItem.getLigaTag().equals("1C"))
                        index = 2;
                    else if (detailItem.getLigaTag().equals("1D"))
                        index = 3;
                    else if (detailItem.getLigaTag().equals("1E"))
                        index = 4;
                    else if (detailItem.getLigaTag().equals("1F"))
                        index = 5;
                }
                else if(detailItem.showTeamLogos() && GlobalsToOverride.Push_Table.equals("WEurope")) {

                    // Ten tags, "1A" to "1J", map to indexes 0 to 9. For example, "1G" gives 6.
                    if (detailItem.getLigaTag().equals("1A"))
                        index = 0;
                    else if (detailItem.getLigaTag().equals("1B"))
                        index = 1;
                    else if (detailItem.getLigaTag().equals("1C"))
                        index = 2;
                    else if (detailItem.getLigaTag().equals("1D"))
                        index = 3;
                    else if (detailItem.getLigaTag().equals("1E"))
                        index = 4;
                    else if (detailItem.getLigaTag().equals("1F"))
                        index = 5;
                    else if (detailItem.getLigaTag().equals("1G"))
                        index = 6;
                    else if (detailItem.getLigaTag().equals("1H"))
                        index = 7;
                    else if (detailItem.getLigaTag().equals("1I"))
                        index = 8;
                    else if (detailItem.getLigaTag().equals("1J"))
                        index = 9;
                }
                else if(detailItem.showTeamLogos() && GlobalsToOverride.Push_Table.equals("WAsia")) {

                    // Two tag prefixes share one index range: "2H" is 7, and "3A" continues at 8.
                    if (detailItem.getLigaTag().equals("2A"))
                        index = 0;
                    else if (detailItem.getLigaTag().equals("2B"))
                        index = 1;
                    else if (detailItem.getLigaTag().equals("2C"))
                        index = 2;
                    else if (detailItem.getLigaTag().equals("2D"))
                        index = 3;
                    else if (detailItem.getLigaTag().equals("2E"))
                        index = 4;
                    else if (detailItem.getLigaTag().equals("2F"))
                        index = 5;
                    else if (detailItem.getLigaTag().equals("2G"))
                        index = 6;
                    else if (detailItem.getLigaTag().equals("2H"))
                        index = 7;
                    else if (detailItem.getLigaTag().equals("3A"))
                        index = 8;
                    else if (detailItem.getLigaTag().equals("3B"))
                        index = 9;
                }
                else if(detailItem.showTeamLogos() && GlobalsToOverride.Push_Table.equals("WOceania")) {

                    // The index follows list order, not the tag letter: "1A" is 0, "2A" is 1 and
                    // "3B" is 4.
                    if (detailItem.getLigaTag().equals("1A"))
                        index = 0;
                    else if (detailItem.getLigaTag().equals("2A"))
                        index = 1;
                    else if (detailItem.getLigaTag().equals("2B"))
                        index = 2;
                    else if (detailItem.getLigaTag().equals("3A"))
                        index = 3;
                    else if (detailItem.getLigaTag().equals("3B"))
                        index = 4;
                }
                else if(detailItem.showTeamLogos() && GlobalsToOverride.Push_Table.equals("WAfrica"))  {
                    // Tags "2A" to "2J" map to 0 to 9; any "1x" tag leaves index at -1.
                    if (detailItem.getLigaTag().equals("2A"))
                        index = 0;
                    else if (detailItem.getLigaTag().equals("2B"))
                        index = 1;
                    else if (detailItem.getLigaTag().equals("2C"))
                        index = 2;
                    else if (detailItem.getLigaTag().equals("2D"))
                        index = 3;
                    else if (detailItem.getLigaTag().equals("2E"))
                        index = 4;
                    else if (detailItem.getLigaTag().equals("2F"))
                        index = 5;
                    else if (detailItem.getLigaTag().equals("2G"))
                        index = 6;
                    else if (detailItem.getLigaTag().equals("2H"))
                        index = 7;
                    else if (detailItem.getLigaTag().equals("2I"))
                        index = 8;
                    else if (detailItem.getLigaTag().equals("2J"))
                        index = 9;
                }
                else if(detailItem.showTeamLogos() && GlobalsToOverride.Push_Table.equals("WSAmerica")) {
                    // no team logos for this table
                }
                else if(detailItem.showTeamLogos() && GlobalsToOverride.Push_Table.equals("WFinals"))  {
                    // Letters "A" to "H" map to 0 to 7.
                    if (detailItem.getLigaTag().equals("A"))
                        index = 0;
                    else if (detailItem.getLigaTag().equals("B"))
                        index = 1;
                    else if (detailItem.getLigaTag().equals("C"))
                        index = 2;
                    else if (detailItem.getLigaTag().equals("D"))
                        index = 3;
                    else if (detailItem.getLigaTag().equals("E"))
                        index = 4;
                    else if (detailItem.getLigaTag().equals("F"))
                        index = 5;
                    else if (detailItem.getLigaTag().equals("G"))
                        index = 6;
                    else if (detailItem.getLigaTag().equals("H"))
                        index = 7;
                }
                else if(detailItem.showTeamLogos() && GlobalsToOverride.Push_Table.equals("America"))  {
                    // Only tags A to C are mapped here; any other tag leaves index at -1 and no
                    // logos are drawn.
                    if (detailItem.getLigaTag().equals("A"))
                        index = 0;
                    else if (detailItem.getLigaTag().equals("B"))
                        index = 1;
                    else if (detailItem.getLigaTag().equals("C"))
                        index = 2;
                }
                else if(detailItem.showTeamLogos() && GlobalsToOverride.Push_Table.equals("Endspiel"))  {
                    // With Endspiel, tag "C" gives index 2, while "G" leaves index at -1, so that
                    // row gets no logos.
                    if (detailItem.getLigaTag().equals("A"))
                        index = 0;
                    else if (detailItem.getLigaTag().equals("B"))
                        index = 1;
                    else if (detailItem.getLigaTag().equals("C"))
                        index = 2;
                    else if (detailItem.getLigaTag().equals("D"))
                        index = 3;
                    else if (detailItem.getLigaTag().equals("E"))
                        index = 4;
                    else if (detailItem.getLigaTag().equals("F"))
                        index = 5;
                }

                // Removes the logos of a recycled row before adding new ones, so a reused row
                // never keeps another group's logos.
                llLogos.removeAllViews();
                // Logos are drawn only when a group was picked, the item declares at least one
                // group, and the parsed navigation holds more groups than the index. For example,
                // index 5 needs at least six groups.
                if (llLogos.getChildCount() == 0 && tournamentNavigation != null && index > -1 && detailItem.getGroupsCount() > 0 && tournamentNavigation.getGroups() != null &&
                        tournamentNavigation.getGroups().size() > index) {
                    // Adds one logo per entry of the chosen group, in the group's own order.
                    for (int j = 0; j < tournamentNavigation.getGroups().get(index).getItems().size(); j++) {
                        // Entries with an empty team id get no image, so the strip can hold fewer
                        // logos than the group has entries.
                        if (!tournamentNavigation.getGroups().get(index).getItems().get(j).getIdTeam().isEmpty()) {
                            ImageView ivTeamLogo = new ImageView(getContext());
                            int teamLogoSize = _teamLogoSize;
                            // Each logo is a square of the resource size, with a right margin that
                            // spaces consecutive logos apart.
                            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(teamLogoSize, teamLogoSize);
                            llParams.setMargins(0, 0, _elementPadding, 0);
                            ivTeamLogo.setLayoutParams(llParams);
                            // Team.setTeamLogo fills the image from the entry's team logo value.
                            Team.setTeamLogo(getContext(), ivTeamLogo, tournamentNavigation.getGroups().get(index).getItems().get(j).getTeamLogoGuid());
                            llLogos.addView(ivTeamLogo);
                        }
                    }
                }
            }
            // Recovers the holder stored on the row's tag earlier in this same call.
            if (holder == null && view != null) {
                Object tag = view.getTag();
                if (tag instanceof ViewHolder)
                    holder = (ViewHolder) tag;
            }

            // Level-2 titles get a prefix of spaces and a dash, so "Group A" is shown as "   -
            // Group A".
            if (detailItem != null && holder != null && holder.title != null)

            {
                if (detailItem.getLevel() == 1)
                    holder.title.setText(detailItem.getTitle());
                else
                    holder.title.setText("   - " + detailItem.getTitle());
            }
            // The marker is hidden first and shown again only for a checked position, since a
            // recycled row may still carry the previous item's marker.
            holder.viewNavigation.setVisibility(View.INVISIBLE);
            if (checkedItems.contains(position)) {
                holder.viewNavigation.setVisibility(View.VISIBLE);
            }

            // The background is set on every bind, so the selector drawable also applies to
            // recycled rows.
            view.setBackgroundResource(R.drawable.seletor_item_navigation);


        } catch (Exception e)
        {
            // Any failure while binding is logged, and the row is returned as far as it was bound,
            // so one bad item does not stop the list from drawing.
            Globals.log(e);
        }

        return view;
    }


    public String getDashboardName(final Context context, final String pushTableName)
    {
        return "";
    }

    /**
     * Caches the title, row layout and marker views found in one row, so getView can reach them
     * through the row's tag.
     */
    public static class ViewHolder
    {
        public final TextView title;
        public final LinearLayout colorLinear;
        public final View viewNavigation;

        public ViewHolder(final TextView title, final LinearLayout colorLinear, final View viewNavigation)
        {
            this.title = title;
            this.colorLinear = colorLinear;
            this.viewNavigation = viewNavigation;
        }
    }

}
