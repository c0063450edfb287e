/*
 * Shared base for live-match screens. Subclasses fill _lives, and optionally _standings, then call
 * fillFromArray to draw them into the _tlLive table. A full pass rebuilds one live_item row per
 * match through LiveItemViewHolder and LiveItemBinder. A countdown-only pass keeps the rows and
 * rewrites just the status text of matches starting within a day, finding each row by the schedule
 * id shown in its tvIdSchedule view.
 */
package com.renretia.apps.footballplus.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.LiveItemBinder;
import com.renretia.apps.footballplus.helpers.LiveItemViewHolder;
import com.renretia.apps.footballplus.helpers.NotificationFavorites;
import com.renretia.apps.footballplus.models.Live;
import com.renretia.apps.footballplus.models.Standings;

import java.util.ArrayList;
import java.util.Timer;

public abstract class LiveBaseFragment extends BaseFragment {
    protected SwipeRefreshLayout _swipe;
    protected LayoutInflater _layoutInflater;
    protected TableLayout _tlLive;
    protected String _ligaTag;
    protected ArrayList<Live> _lives;
    protected ArrayList<Standings> _standings;
    protected NotificationFavorites.MATCH_TYPE _matchType;
    protected Globals.GAME_TYPE _gameType;
    protected Timer _timerMatchTime;

    /**
     * A countdown-only pass relies on rows from an earlier full pass; a match with no matching row
     * changes nothing. If _lives is null, the resulting exception is logged and nothing is drawn.
     */
    protected void fillFromArray(final boolean onlyCountDown) {
        try {
            final int size = _lives.size();

            if(onlyCountDown) {
                for (int i = 0; i < size; i++) {
                    final String idStatus = _lives.get(i).getIdStatus();
                    // Matches with status id 7 or 9 are skipped before any countdown is computed.
                    if(idStatus.equals("7") || idStatus.equals("9"))
                        continue;

                    String countDown = getCountDown(_lives.get(i));
                    if(countDown.equals(""))
                        continue;

                    TextView tvStatusText;
                    TextView tvIdSchedule;
                    int tlLiveChildCount = _tlLive.getChildCount();
                    // Every row is scanned for each match, so the work grows with matches times
                    // rows. Every row carrying the same schedule id gets the text.
                    for (int j = 0; j < tlLiveChildCount; j++) {
                        tvStatusText = null;
                        LinearLayout llLiveItem = (LinearLayout) _tlLive.getChildAt(j);
                        if(llLiveItem == null)
                            continue;
                        tvIdSchedule = (TextView) llLiveItem.findViewById(R.id.tvIdSchedule);
                        if(tvIdSchedule != null && tvIdSchedule.getText().toString().equals(_lives.get(i).getIdSchedule()))
                            tvStatusText = (TextView) llLiveItem.findViewById(R.id.tvStatusText);

                        // The countdown is wrapped in parentheses with a trailing space, e.g.
                        // "(01:05:09) ".
                        if(tvStatusText != null)
                            tvStatusText.setText("(" + countDown + ") ");
                    }
                }

            } else {
                _tlLive.removeAllViews();
                // The ad counter inherited from BaseFragment is reset along with the rows being
                // cleared.
                _listAdsAdded = 0;

                // One NotificationFavorites instance is shared by every row built in this pass.
                final NotificationFavorites notifFav = new NotificationFavorites(getActivity());

                for (int i = 0; i < size; i++) {
                    // Inflating against _tlLive without attaching gives the row the table's layout
                    // params; the row is then added explicitly.
                    final View view = _layoutInflater.inflate(R.layout.live_item, _tlLive, false);
                    final LiveItemViewHolder holder = new LiveItemViewHolder(getActivity(), view, _matchType, notifFav);
                    new LiveItemBinder().bindItem(_lives.get(i), getActivity(), holder, false, _standings, notifFav);
                    _tlLive.addView(view);
                }
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Returns hh:mm:ss for a match that is not finished, postponed or cancelled and whose value
     * falls in the one-day window; otherwise it returns an empty string.
     */
    private String getCountDown(final Live live) {
        if(!live.isFinished() && !live.isPostponed() && !live.isCancelled()) {
            final long diffSeconds = - Globals.getTimeDiffInSeconds(live.getTimeSince1970());
            // Only values from 0 to 86400 seconds inclusive produce a countdown.
            if(diffSeconds <= 86400 && diffSeconds >=0) {
                // Example: 3909 s gives hours 1, minutes (3909 − 3600) / 60 = 5, and seconds 3909
                // − 3600 − 300 = 9, so the result is "01:05:09".
                final long hours = diffSeconds / 3600;
                final long minutes = (diffSeconds - (3600 * hours)) / 60;
                final long seconds = diffSeconds - ((3600 * hours) + (60 * minutes));
                return  String.format("%02d:%02d:%02d", hours, minutes, seconds);
            }
        }

        return "";
    }
}
