/*
 * Shows a league's match schedule as a list grouped under sticky round headers. The data is either
 * read from a cache file or downloaded by JSONAsyncTask, which also rewrites the cache and updates
 * notification favorites. refresh(fromCache) picks the package id from the current handler and
 * starts one of those two paths. Both paths end in fillListView, which parses the JSON into
 * Schedule objects, builds a new adapter and scrolls either to the current round or to the row
 * last seen. The scroll listener keeps _currentPosition up to date so that a later refill can
 * restore the place.
 */
package com.renretia.apps.footballplus.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.LiveItemBinder;
import com.renretia.apps.footballplus.helpers.LiveItemViewHolder;
import com.renretia.apps.footballplus.helpers.NotificationFavorites;
import com.renretia.apps.footballplus.models.Schedule;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@SuppressWarnings("ConstantConditions")
public class ScheduleFragment extends BaseFragment {

    private StickyListHeadersListView _lvSchedule;
    private ScheduleAdapter _scheduleAdapter;
    /**
     * Read from the "LIGA_TAG" argument and empty when it is absent; only "liga1", "liga2" and
     * "liga3" select a round to scroll to in fillListView.
     */
    private String _ligaTag;
    /**
     * First visible row index; zero is treated as "no place remembered yet", which makes
     * fillListView jump to the current round instead.
     */
    private int _currentPosition = 0;
    private SwipeRefreshLayout _swipe;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            _ligaTag = getArguments().getString("LIGA_TAG", "");
            _rootView = inflater.inflate(R.layout.schedule_fragment, container, false);
            _lvSchedule = _rootView.findViewById(R.id.lvSchedule);
            _swipe = _rootView.findViewById(R.id.swipe);
            // The pull gesture is turned off; the layout is used only to show the progress
            // indicator while JSONAsyncTask runs.
            _swipe.setEnabled(false);

            _lvSchedule.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Updated on every scroll so that fillListView can restore this row after a
                    // reload.
                    _currentPosition = firstVisibleItem;
                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }
            });
        } catch (Exception e) {
            Globals.log(e);
        }

        return _rootView;
    }

    @SuppressWarnings({"ConstantConditions"})
    @Override
    public void refresh(final boolean fromCache) {
        try {
            // Both handlers use package "123" and every other handler uses "3"; onPostExecute
            // checks these same two values before updating favorites.
            if (Globals.CurrentHandler.equals("SuperligaHandler") || Globals.CurrentHandler.equals("NordicBetHandler"))
                _packageId = "123";
            else
                _packageId = "3";

            if (fromCache) {
                String json = Globals.readFromCacheFile(getActivity(), Globals.getCurrentCacheSchedule());
                // A missing or empty cache leaves the list as it is, and no download is started as
                // a fallback.
                if (json == null || json.equals("")) return;
                fillListView(json);
            } else
                new JSONAsyncTask(Globals.getCurrentCacheSchedule(), _packageId).execute();
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * The varargs passed to execute are ignored; the task works only with the cache file name and
     * package id captured when it is created.
     */
    private class JSONAsyncTask extends AsyncTask<String, Void, String> {
        private String _cacheFile = "";
        private String _packageId = "";

        public JSONAsyncTask(String cacheFile, String packageId) {
            super();
            _cacheFile = cacheFile;
            _packageId = packageId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // _swipe is assigned only in onCreateView, so it stays null if inflation failed.
                if (_swipe != null)
                    _swipe.setRefreshing(true);
            } catch (Exception e) {
                Globals.log(e);
            }
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                return Globals.downloadData(_packageId, "");
            } catch (Exception e) {
                Globals.log(e);
                // An empty string marks a failed download; onPostExecute then returns early and
                // keeps the old cache.
                return "";
            }
        }

        @Override
        protected void onPostExecute(String json) {
            try {
                if (json.equals(""))
                    return;

                // The fresh JSON replaces the cache before the favorites call, which gets the same
                // cache file name, and before the list is redrawn.
                Globals.writeToCacheFile(getActivity(), _cacheFile, json);
                if (_packageId.equals("3") || _packageId.equals("123"))
                    new NotificationFavorites(getActivity()).setFavoritesBasedOnSettings_SpecificCacheFile(_cacheFile, true);
                fillListView(json);
            } catch (Exception e) {
                Globals.log(e);
            } finally {
                // Runs after the early return for an empty result and after exceptions too, so the
                // progress indicator is always cleared.
                if (_swipe != null)
                    _swipe.setRefreshing(false);
            }
        }
    }

    //region FillListView

    @SuppressWarnings({"ConstantConditions"})
    private int findFirstWithCurrentRoundForLiga1(final ArrayList<Schedule> schedules) {
        try {
            // Other handlers assume a fixed number of rows per round, so the index is computed
            // directly: round 5 with 6 matches per round gives row (5-1)*6 = 24. The two named
            // handlers instead search the list for the first schedule in the current round.
            if (!Globals.CurrentHandler.equals("SuperligaHandler") && !Globals.CurrentHandler.equals("NordicBetHandler"))
                return (Globals.NEW_SETTINGS.getCurrentRoundLiga1() - 1) * Globals.CurrentMatchesPerRound;

            for (int i = 0; i < schedules.size(); i++) {
                if (schedules.get(i).getRoundAsInt() == Globals.NEW_SETTINGS.getCurrentRoundLiga1())
                    return i;
            }
        } catch (Exception e) {
            Globals.log(e);
        }
        // Reached when no schedule has the current round or when an exception occurs, so the list
        // then starts at the top.
        return 0;
    }

    private int getMaxRoundNumberInArray(final ArrayList<Schedule> schedules) {
        // Starting at 1 means an empty list returns 1, and the padding loop in fillListView then
        // begins at round 2.
        int res = 1;
        try {
            for (int i = 0; i < schedules.size(); i++)
                res = Math.max(res, schedules.get(i).getRoundAsInt());
        } catch (Exception e) {
            Globals.log(e);
        }
        return res;
    }

    private void fillListView(final String json) {
        ArrayList<Schedule> schedules;
        try {
            if (json == null || json.equals(""))
                return;

            schedules = new Gson().fromJson(json, new TypeToken<ArrayList<Schedule>>() {
            }.getType());
            // creating and populating the adapter
            if (schedules != null && Globals.CurrentHandler.equals("SuperligaHandler") || Globals.CurrentHandler.equals("NordicBetHandler"))
                for (int i = getMaxRoundNumberInArray(schedules) + 1; i <= Globals.CurrentRoundCount; i++) {
                    // Pads the list with empty schedules for rounds not yet in the data, so every
                    // round gets a header; with max round 20 and CurrentRoundCount 22 this adds
                    // rounds 21 and 22.
                    Schedule sc = new Schedule();
                    sc.setRound(String.valueOf(i));
                    schedules.add(sc);
                }

            // A new adapter is built on every fill and replaces the previous one, so the rows
            // always match the latest JSON.
            _scheduleAdapter = new ScheduleAdapter(getActivity(), R.layout.live_item, schedules);
            _lvSchedule.setAdapter(_scheduleAdapter);
            // For "liga2" and "liga3" the target row is (round-1)*matchesPerRound; round 3 with 8
            // matches per round selects row 16.
            if (_currentPosition == 0) {
                if (_ligaTag.equals("liga1"))
                    _lvSchedule.setSelection(findFirstWithCurrentRoundForLiga1(schedules));
                else if (_ligaTag.equals("liga2"))
                    _lvSchedule.setSelection((Globals.NEW_SETTINGS.getCurrentRoundLiga2() - 1) * Globals.CurrentMatchesPerRound);
                else if (_ligaTag.equals("liga3"))
                    _lvSchedule.setSelection((Globals.NEW_SETTINGS.getCurrentRoundLiga3() - 1) * Globals.CurrentMatchesPerRound);
                // Stores the resulting position so that the next refill restores it rather than
                // jumping to the current round again.
                _currentPosition = _lvSchedule.getWrappedList().getFirstVisiblePosition();
            } else
                _lvSchedule.setSelection(_currentPosition);
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Each row is a live_item view filled by LiveItemBinder, and rows are grouped under round
     * headers that the sticky list draws from getHeaderId and getHeaderView.
     */
    private class ScheduleAdapter extends ArrayAdapter<Schedule> implements StickyListHeadersAdapter {

        private final LayoutInflater _layoutInflater;
        private final NotificationFavorites _notificationFavorites;

        public ScheduleAdapter(Context context, int resource, List<Schedule> objects) {
            super(context, resource, objects);
            _layoutInflater = LayoutInflater.from(context);
            _notificationFavorites = new NotificationFavorites(context);
        }

        @Override
        public long getHeaderId(int position) {
            // Adjacent rows with the same round share one header; padded schedules carry only a
            // round, so each of them gets its own empty section.
            return getItem(position).getRoundAsInt();
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;
            if (convertView == null) {
                holder = new HeaderViewHolder();
                convertView = _layoutInflater.inflate(R.layout.schedule_header, parent, false);
                holder._tvRound = convertView.findViewById(R.id.tvRound);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }

            // Header views are recycled, so elevation is explicitly removed for positions other
            // than 0 rather than left over from an earlier use.
            if (position == 0) setElevation(convertView);
            else removeElevation(convertView);

            // Builds the round label string, then the round, then the total, giving a label
            // followed by something like "5 / 22".
            final String text = getText(R.string.txtScheduleRound).toString() + " " + getItem(position).getRound() + " / " + Globals.CurrentRoundCount;
            holder._tvRound.setText(text);
            return convertView;
        }

        @SuppressWarnings("SpellCheckingInspection")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                LiveItemViewHolder holder;
                if (convertView == null) {
                    convertView = _layoutInflater.inflate(R.layout.live_item, parent, false);
                    // The holder is built once for each inflated view and kept in its tag, so
                    // recycled views skip the lookup and setup.
                    holder = new LiveItemViewHolder(getActivity(), convertView, NotificationFavorites.MATCH_TYPE.LIGA, _notificationFavorites);
                    convertView.setTag(holder);

                } else {
                    holder = (LiveItemViewHolder) convertView.getTag();
                }

                //Выделение последней игры тура//
                boolean isLastGame = (position > 0 && position % Globals.CurrentMatchesPerRound == Globals.CurrentMatchesPerRound - 1);

                // isLastGame marks the last row of each block of CurrentMatchesPerRound rows: with
                // 6 per round, positions 5, 11 and 17 are flagged. The position > 0 check only
                // matters when there is one match per round.
                new LiveItemBinder().bindItem(getItem(position), getActivity(), holder, _notificationFavorites, isLastGame);
            } catch (Exception e) {
                Globals.log(e);
            }
            return convertView;
        }
    }

    private class HeaderViewHolder {
        /**
         * Caches the round TextView so recycled header views skip findViewById.
         */
        TextView _tvRound;
    }

    //endregion
}
