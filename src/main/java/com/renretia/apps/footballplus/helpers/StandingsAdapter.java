/*
 * Shows a league standings list and, when a row is tapped, a popup with that team's details. The
 * adapter's own list holds the current standings, while a second list from before the live
 * calculation is read only to compare each team's position and pick an arrow icon. getView
 * inflates or reuses a row, then bindItem fills it: the badge colour from the info code, the team
 * name, the arrow, the numbers, the divider, the top margin and a click listener that builds the
 * popup. In CL/EL mode the popup gets tabs, and the players tab downloads a squad on a background
 * thread; fillPlayers turns that JSON into rows through addPlayers and addPlayer.
 */
package com.renretia.apps.footballplus.helpers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.models.Standings;
import com.renretia.apps.footballplus.models.TeamPlayerItem;
import com.renretia.apps.footballplus.models.TeamPlayers;

import java.util.ArrayList;
import java.util.List;

public class StandingsAdapter extends ArrayAdapter<Standings> {

    private final LayoutInflater _layoutInflater;
    private int _itemLayoutResource;
    private Activity _activity;
    /**
     * Chooses the CL/EL name map when a team has no long name, and turns on the tab bar in the
     * popup with the extra-info and players tabs.
     */
    private boolean _isClEl;
    /**
     * Standings from before the live calculation. It may be null, and then no arrow is set. It is
     * only searched by team id, so its order does not matter.
     */
    private ArrayList<Standings> _standingsBeforeCalc;

    /**
     * Only standingsAfterCalc goes to ArrayAdapter, so getItem and getCount read that list.
     * standingsBeforeCalc is kept by reference for the arrow comparison.
     */
    public StandingsAdapter(final Activity activity, final int itemLayoutResource, final ArrayList<Standings> standingsBeforeCalc, final List<Standings> standingsAfterCalc, final boolean isClEl) {
        super(activity, itemLayoutResource, standingsAfterCalc);
        _itemLayoutResource = itemLayoutResource;
        _layoutInflater = LayoutInflater.from(activity);
        _activity = activity;
        _isClEl = isClEl;
        _standingsBeforeCalc = standingsBeforeCalc;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            final StandingsItemViewHolder viewHolder;
            if (convertView == null) {
                convertView = _layoutInflater.inflate(_itemLayoutResource, parent, false);
                viewHolder = new StandingsItemViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (StandingsItemViewHolder) convertView.getTag();
            }
            bindItem(position, viewHolder);
        } catch (Exception ex) {
            Globals.log(ex);
        }
        return convertView;
    }

    /**
     * Fills every field of the row on each call, because a recycled row still shows the previous
     * item's values. An exception anywhere stops binding at that point and is logged, so fields
     * not yet set keep the older values, including the old click listener.
     */
    private void bindItem(final int position, final StandingsItemViewHolder viewHolder) {
        try {
            final Standings item = getItem(position);
            viewHolder.TvPosition().setText(item.getPosition());
            // The holder can return no icon view, and the null check lets row layouts without one
            // still bind.
            if (viewHolder.IvTeamIcon() != null) {
                if (Globals.NEW_SETTINGS.showTeamLogo()) {
                    viewHolder.IvTeamIcon().setVisibility(View.VISIBLE);
                    Team.setTeamLogo(_activity, viewHolder.IvTeamIcon(), item.getTeamLogoGuid());
                } else {
                    viewHolder.IvTeamIcon().setVisibility(View.GONE);
                }
            }
            // For the two handler names given here, info codes 1, 2, 3, 4, 7, 8 and 10 give a
            // green badge, 5 and 6 give red, and any other code gives grey. Elsewhere code 8 gives
            // red, and code 6 depends on the position: for example, code 6 at position 8 is green
            // and at position 9 is red.
            if (Globals.CurrentHandler.equals("SuperligaHandler") || Globals.CurrentHandler.equals("NordicBetHandler")) {
                if (item.getInfo().equals("1") || item.getInfo().equals("2") || item.getInfo().equals("3") || item.getInfo().equals("4") || item.getInfo().equals("7") || item.getInfo().equals("8") || item.getInfo().equals("10")) {
                    viewHolder.TvPosition().setBackgroundResource(R.drawable.circle_background_green);
                } else if (item.getInfo().equals("6")) {
                    viewHolder.TvPosition().setBackgroundResource(R.drawable.circle_background_red);
                } else if (item.getInfo().equals("5")) {
                    viewHolder.TvPosition().setBackgroundResource(R.drawable.circle_background_red);
                } else {
                    viewHolder.TvPosition().setBackgroundResource(R.drawable.circle_background_grey);
                }
            } else {
                if (item.getInfo().equals("1") || item.getInfo().equals("2") || item.getInfo().equals("3") || item.getInfo().equals("4") || item.getInfo().equals("7") || item.getInfo().equals("10")) {
                    viewHolder.TvPosition().setBackgroundResource(R.drawable.circle_background_green);
                } else if (item.getInfo().equals("6") && item.getPositionAsInt() < 9) {
                    viewHolder.TvPosition().setBackgroundResource(R.drawable.circle_background_green);
                } else if (item.getInfo().equals("6") && item.getPositionAsInt() >= 9) {
                    viewHolder.TvPosition().setBackgroundResource(R.drawable.circle_background_red);
                } else if (item.getInfo().equals("5") || item.getInfo().equals("8")) {
                    viewHolder.TvPosition().setBackgroundResource(R.drawable.circle_background_red);
                } else {
                    viewHolder.TvPosition().setBackgroundResource(R.drawable.circle_background_grey);
                }
            }
            String teamName;
            // The long name is used when non-empty, then the CL/EL name map, then the online team
            // cache. Only the last branch sets the position comment text; the others clear it.
            viewHolder.TvPositionComment().setText("");
            if (!item.getTeamLongName(_activity).equals("")) {
                teamName = item.getTeamLongName(_activity);
            } else if (_isClEl) {
                teamName = TeamCLEL.TeamNames.get(item.getIdTeam());
            } else {
                // Only this branch reads the online team cache and sets the comment text, which is
                // built from the item's info code.
                teamName = Team.getTeamItemFromOnlineCache(_activity, item.getIdTeam()).getTeamName();
                viewHolder.TvPositionComment().setText(Text.getStandingInfoTextFromId(_activity, item.getInfo()));
            }
            // Arrow showing how the team's position changed compared to before the live calculation
            viewHolder.StandingUpDown().setImageBitmap(null);
            if (_standingsBeforeCalc != null) {
                // For the matching team id, a live item gets the down icon when its old number was
                // smaller (3 before, 5 now), the up icon when it was larger, and the live icon
                // when equal. A non-live item shows no image, which was cleared before the loop.
                // The loop does not break, so every entry with that id applies in turn.
                for (int i = 0; i < _standingsBeforeCalc.size(); i++) {
                    if (_standingsBeforeCalc.get(i).getIdTeam().equals(item.getIdTeam())) {
                        if (_standingsBeforeCalc.get(i).getPositionAsInt() < item.getPositionAsInt() && item.isLive) {
                            viewHolder.StandingUpDown().setImageResource(R.mipmap.ic_standing_down);
                        } else if (_standingsBeforeCalc.get(i).getPositionAsInt() > item.getPositionAsInt() && item.isLive) {
                            viewHolder.StandingUpDown().setImageResource(R.mipmap.ic_standing_up);
                        } else if (item.isLive) {
                            viewHolder.StandingUpDown().setImageResource(R.mipmap.ic_standing_live);
                        } else if (_standingsBeforeCalc.get(i).getPositionAsInt() == item.getPositionAsInt()) {
                            viewHolder.StandingUpDown().setImageBitmap(null);
                        }
                    }
                }
            }
            viewHolder.TvTeamName().setText(teamName);
            viewHolder.TvGamesPlayed().setText(item.getGamesPlayed());
            viewHolder.TvGoalsDiff().setText(item.getGoalsDiff());
            viewHolder.TvPoints().setText(item.getPoints());
            viewHolder.TvIdTeam().setText(item.getIdTeam());
            // Copied to a final local so the anonymous listener can capture it, because teamName
            // is assigned in separate branches.
            final String tn = teamName;
            // Each tap builds a new popup from scratch: the main layout, the extra-info panel and
            // an empty players container. The nested listeners capture these, so switching tabs
            // reuses them only within this one popup.
            viewHolder.ItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        LayoutInflater inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.popup_standings, null);
                        final LinearLayout llPopupStanding = (LinearLayout) layout.findViewById(R.id.llPopupStanding);
                        final LinearLayout popup_standings_info_extra = (LinearLayout) inflater.inflate(R.layout.popup_standings_info_extra, null);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        final float scale = _activity.getResources().getDisplayMetrics().density;
                        // Converts 10 dp to pixels and rounds to the nearest pixel. At density 2.0
                        // this is (int) (20 + 0.5) = 20, and at 1.5 it is (int) 15.5 = 15.
                        int padding_10 = (int) (10 * scale + 0.5f);
                        final LinearLayout llStandingPlayers = new LinearLayout(_activity);
                        llStandingPlayers.setOrientation(LinearLayout.VERTICAL);
                        llStandingPlayers.setBackgroundResource(R.drawable.background_states_popup);
                        llStandingPlayers.setLayoutParams(lp);
                        llStandingPlayers.setPadding(padding_10, padding_10, padding_10, padding_10);

                        // Created before any listener is attached, so that each dismiss handler
                        // below can refer to it.
                        final MyPopup myPopup = new MyPopup(_activity, layout);

                        llPopupStanding.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                myPopup.dismiss();
                            }
                        });
                        ((TextView) layout.findViewById(R.id.tvTeamName)).setText(tn);
                        ((TextView) popup_standings_info_extra.findViewById(R.id.tvWonValue)).setText(item.getGamesWon());
                        ((TextView) popup_standings_info_extra.findViewById(R.id.tvDrawValue)).setText(item.getGamesDraw());
                        ((TextView) popup_standings_info_extra.findViewById(R.id.tvLostValue)).setText(item.getGamesLost());
                        ((TextView) popup_standings_info_extra.findViewById(R.id.tvScoredValue)).setText(item.getGoalsFor());
                        ((TextView) popup_standings_info_extra.findViewById(R.id.tvReceivedValue)).setText(item.getGoalsAgainst());
                        // The header logo follows the same setting as the row icon, and when that
                        // setting is off the view is removed from the layout.
                        ImageView ivRightLogo = (ImageView) layout.findViewById(R.id.ivRightLogo);
                        if (Globals.NEW_SETTINGS.showTeamLogo()) {
                            Team.setTeamLogo(_activity, ivRightLogo, item.getTeamLogoGuid());
                        } else {
                            ivRightLogo.setVisibility(View.GONE);
                        }
                        // Outside CL/EL mode the tab bar and its divider are hidden, so the popup
                        // only ever shows the extra-info panel added at the end.
                        if (!_isClEl) {
                            layout.findViewById(R.id.llPopupStandingTopMenu).setVisibility(View.GONE);
                            layout.findViewById(R.id.live_popup_divider).setVisibility(View.GONE);
                        } else {
                            layout.findViewById(R.id.llPopupStandingTopMenu).setVisibility(View.VISIBLE);
                            layout.findViewById(R.id.live_popup_divider).setVisibility(View.VISIBLE);

                            final RelativeLayout btnPopupStandingExtInfo = (RelativeLayout) layout.findViewById(R.id.btnPopupStandingExtInfo);
                            final RelativeLayout btnPopupStandingPlayers = (RelativeLayout) layout.findViewById(R.id.btnPopupStandingPlayers);
                            final RelativeLayout btnPopupStandingClose = (RelativeLayout) layout.findViewById(R.id.btnPopupStandingClose);
                            final ProgressBar pb_players = (ProgressBar) layout.findViewById(R.id.pb_players);
                            final View pb_players_dummy = layout.findViewById(R.id.pb_players_dummy);

                            // Marks this tab as selected and puts the extra-info panel back in
                            // place of whatever the content area shows.
                            btnPopupStandingExtInfo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    btnPopupStandingExtInfo.setBackgroundResource(R.drawable.background_states_button_selected);
                                    btnPopupStandingPlayers.setBackgroundResource(R.drawable.background_states_button_unselected);
                                    llPopupStanding.removeAllViews();
                                    llPopupStanding.addView(popup_standings_info_extra);
                                }
                            });
                            // The team id is read once here, so the players request uses the id of
                            // the row that was tapped.
                            final String idTeam = item.getIdTeam();
                            btnPopupStandingPlayers.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    btnPopupStandingExtInfo.setBackgroundResource(R.drawable.background_states_button_unselected);
                                    btnPopupStandingPlayers.setBackgroundResource(R.drawable.background_states_button_selected);
                                    // An empty container means no download has filled it yet for
                                    // this popup, so a request starts with the spinner shown in
                                    // place of its placeholder. Otherwise the filled container is
                                    // shown again without a new request. The container stays empty
                                    // until the handler fills it, so a second tap before then
                                    // starts another download.
                                    if (llStandingPlayers.getChildCount() == 0) {
                                        pb_players_dummy.setVisibility(View.GONE);
                                        pb_players.setVisibility(View.VISIBLE);
                                        downloadPlayers(_activity, idTeam, llPopupStanding, llStandingPlayers, pb_players, pb_players_dummy);
                                    } else {
                                        llPopupStanding.removeAllViews();
                                        llPopupStanding.addView(llStandingPlayers);
                                    }
                                }
                            });

                            btnPopupStandingClose.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    myPopup.dismiss();
                                }
                            });
                        }
                        // Set after both branches, so a tap on the content area closes the popup
                        // in either mode. The players container gets the same handling because it
                        // replaces the content area's children.
                        llPopupStanding.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                myPopup.dismiss();
                            }
                        });
                        llStandingPlayers.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                myPopup.dismiss();
                            }
                        });
                        // The extra-info panel is the first content in both modes, which matches
                        // the state the extra-info tab restores.
                        llPopupStanding.addView(popup_standings_info_extra);

                        myPopup.show(viewHolder.ItemView(), .8f);
                    } catch (Exception ex) {
                        Globals.log(ex);
                    }
                }
            });

            // When Push_Table is "Denmark", the divider appears only under index 6 (the seventh
            // row) and only when the list has exactly 14 items. Otherwise it follows the item's
            // isLastItemOfThisInfoType flag.
            if (GlobalsToOverride.Push_Table.equals("Denmark")) {
                if (position == 6 && getCount() == 14) {
                    viewHolder.StandingInfoDivider().setVisibility(View.VISIBLE);
                } else {
                    viewHolder.StandingInfoDivider().setVisibility(View.GONE);
                }
            } else {
                if (item.isLastItemOfThisInfoType) {
                    viewHolder.StandingInfoDivider().setVisibility(View.VISIBLE);
                } else {
                    viewHolder.StandingInfoDivider().setVisibility(View.GONE);
                }
            }

            // Only the first row shows the top margin view. The explicit GONE is needed because a
            // recycled first row can appear at a later position.
            if (position == 0) {
                viewHolder.MarginTop().setVisibility(View.VISIBLE);
            } else {
                viewHolder.MarginTop().setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Runs the request on a new thread and hands the result back through the Handler, which always
     * hides the spinner and brings back its placeholder. The response string is passed through the
     * text of the TextView content: the worker thread sets it and handleMessage reads it. Message
     * 0 fills and shows the players, while message 1 changes only the spinner state and leaves the
     * content area as it was.
     */
    private static void downloadPlayers(final Activity activity, final String idTeam, final LinearLayout parentView, final LinearLayout contentView, final ProgressBar pbPlayers, final View pb_players_dummy) {
        try {
            final TextView content = new TextView(activity);
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    try {
                        pbPlayers.setVisibility(View.GONE);
                        pb_players_dummy.setVisibility(View.VISIBLE);
                        // what is 0 only when downloadData returned without throwing. Errors while
                        // filling are swallowed here.
                        if (message.what == 0) {
                            String json = content.getText().toString();
                            fillPlayers(activity, json, contentView);
                            parentView.removeAllViews();
                            parentView.addView(contentView);
                        }
                    } catch (Exception ex) {
                    }
                }
            };
            new Thread() {
                public void run() {
                    try {
                        final String response = Globals.downloadData("91", "tid=" + idTeam);
                        content.setText(response);
                        handler.sendEmptyMessage(0);
                    } catch (Exception ex) {
                        handler.sendEmptyMessage(1);
                    }
                }
            }.start();
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Clears the container first, so a repeated call does not add duplicate rows. The coach comes
     * first in the accent colour, then goalkeepers, defenders, midfielders and forwards in white
     * with their labels, then the general players list with no label and the layout's default
     * colours. A parse failure or a null result stops the method and is logged, keeping the rows
     * added so far.
     */
    private static void fillPlayers(final Activity activity, final String json, final LinearLayout contentView) {
        try {
            contentView.removeAllViews();
            TeamPlayers teamPlayers = new Gson().fromJson(json, new TypeToken<TeamPlayers>() {
            }.getType());
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            addPlayer(inflater, contentView, teamPlayers.getCoach(), activity.getResources().getText(R.string.txtLineupTypeCOACH).toString(), activity.getResources().getColor(R.color.accent));
            addPlayers(inflater, contentView, teamPlayers.getGoalKeepers(), activity.getResources().getText(R.string.txtLineupTypeGK).toString(), activity.getResources().getColor(R.color.white));
            addPlayers(inflater, contentView, teamPlayers.getDefenders(), activity.getResources().getText(R.string.txtLineupTypeDEF).toString(), activity.getResources().getColor(R.color.white));
            addPlayers(inflater, contentView, teamPlayers.getMidfielders(), activity.getResources().getText(R.string.txtLineupTypeMID).toString(), activity.getResources().getColor(R.color.white));
            addPlayers(inflater, contentView, teamPlayers.getForwarders(), activity.getResources().getText(R.string.txtLineupTypeFWD).toString(), activity.getResources().getColor(R.color.white));
            addPlayers(inflater, contentView, teamPlayers.getPlayers(), "", -1);
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

     /**
      * Adds the items in list order through addPlayer, which catches its own errors so one bad
      * item does not stop the loop. A null list throws on size() and is caught here, so only that
      * section is skipped.
      */
     private static void addPlayers(final LayoutInflater inflater, final LinearLayout contentView, final ArrayList<TeamPlayerItem> list, final String playerPosition, final int color) {
        try {
            for (int i = 0; i < list.size(); i++) {
                addPlayer(inflater, contentView, list.get(i), playerPosition, color);
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Players with an empty name are skipped. A color of -1 keeps the colours from the item
     * layout, and any other value is applied to all three text views.
     */
    private static void addPlayer(final LayoutInflater inflater, final LinearLayout contentView, final TeamPlayerItem player, final String playerPosition, final int color) {
        try {
            if (player.getPersonName().equals("")) {
                return;
            }
            LinearLayout llPlayer = (LinearLayout) inflater.inflate(R.layout.popup_standings_players_item, null);
            TextView tvPlayerNumber = (TextView) llPlayer.findViewById(R.id.tvPlayerNumber);
            TextView tvPersonName = (TextView) llPlayer.findViewById(R.id.tvPersonName);
            TextView tvPlayerPosition = (TextView) llPlayer.findViewById(R.id.tvPlayerPosition);
            if (color != -1) {
                tvPlayerNumber.setTextColor(color);
                tvPersonName.setTextColor(color);
                tvPlayerPosition.setTextColor(color);
            }
            // An empty shirt number or "0" is shown as "-".
            if (player.getShirtNumber().equals("") || player.getShirtNumber().equals("0")) {
                tvPlayerNumber.setText("-");
            } else {
                tvPlayerNumber.setText(player.getShirtNumber());
            }
            tvPersonName.setText(player.getPersonName());
            // A space is appended after the label, so the section without a label shows a single
            // space.
            tvPlayerPosition.setText(playerPosition + " ");
            contentView.addView(llPlayer);
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }
}
