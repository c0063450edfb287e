/*
 * Shows a league table in a pull-to-refresh list, loaded either from a cache file or by a
 * background download. refresh resolves the package id, extras and game type from the fragment
 * arguments. It then either reads the cached table or starts JSONAsyncTask, which downloads the
 * table, writes it to the cache and hands the JSON to fillStandings to build a StandingsAdapter.
 * For non-international tables the task also refreshes a general standings cache, which
 * fillStandings reads back as the history passed to the adapter. International tables skip those
 * extra downloads and can reveal the _llOwnAd view when the table is short.
 */
package com.renretia.apps.footballplus.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.NotificationFavorites;
import com.renretia.apps.footballplus.helpers.StandingsAdapter;
import com.renretia.apps.footballplus.helpers.WebViewPopup;
import com.renretia.apps.footballplus.models.Standings;

import java.util.ArrayList;

public class StandingFragment extends BaseFragment {

    private ListView       _lvStandings;
    private BaseAdapter    _baseAdapter;
    private SwipeRefreshLayout _swipe;
    /**
     * Resolved lazily in refresh from the GAME_TYPE argument; INTERNATIONAL changes which
     * downloads run and how fillStandings builds the adapter.
     */
    private Globals.GAME_TYPE _gameType;
    /**
     * Read only in onCreateView, where it decides whether the header's up/down icon is hidden.
     */
    private NotificationFavorites.MATCH_TYPE _matchType;

    private View           _llOwnAd;
    private View           _btnWorld;
    private View           _btnMore;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        try {
            _rootView = inflater.inflate(R.layout.standings_fragment, container, false);
            setElevation(_rootView);

            _lvStandings = (ListView) _rootView.findViewById(R.id.lvStandings);
            _llOwnAd = _rootView.findViewById(R.id.llOwnAd);
            _btnWorld = _rootView.findViewById(R.id.btnWorld);
            _btnMore = _rootView.findViewById(R.id.btnMore);
            _swipe     = (SwipeRefreshLayout) _rootView.findViewById(R.id.swipe);

            // A pull always forces a network refresh, never a cache read.
            _swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    try {
                        refresh(false);
                    } catch (Exception ex) {
                        Globals.log(ex);
                    }
                }
            });
            _lvStandings.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int i1, int i2) {
                    try {
                        // Pixel offset of the first visible row's top edge; 0 when the list has no
                        // children, which counts as being at the top.
                        int topRowVerticalPosition = (_lvStandings == null || _lvStandings.getChildCount() == 0) ? 0 : _lvStandings.getChildAt(0).getTop();

                        // Pull-to-refresh is enabled only when the list is scrolled fully to the
                        // top. For example, firstVisibleItem 0 with a child top of -12 disables
                        // it, so dragging down scrolls the list instead.
                        _swipe.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
                    } catch (Exception ex) {
                        Globals.log(ex);
                    }
                }
            });

            // When team logos are turned off, the header logo column is removed entirely with
            // GONE.
            if (!Globals.NEW_SETTINGS.showTeamLogo()) {
                _rootView.findViewById(R.id.ivTeamIcon).setVisibility(View.GONE);
            }

            final Bundle bundle = getArguments();
            if (bundle != null) {
                _matchType =  NotificationFavorites.MATCH_TYPE.fromKey(getArguments().getInt("MATCH_TYPE"));
                // INVISIBLE hides the icon but keeps its space in the header row.
                if (_matchType != null && _matchType == NotificationFavorites.MATCH_TYPE.INTERNATIONAL) {
                    _rootView.findViewById(R.id.ivStandingUpDownHeader).setVisibility(View.INVISIBLE);
                }
            }

            // Each button's tag holds the URI string that gotoAppStore opens.
            _btnWorld.setOnClickListener(v -> {
                gotoAppStore(_btnWorld.getTag());
            });

            _btnMore.setOnClickListener(v -> {
                gotoAppStore(_btnMore.getTag());
            });

            WebViewPopup.showOwnAd(getActivity());
        } catch (Exception e) {
            Globals.log(e);
        }
        return _rootView;
    }

    /**
     * Opens the given URI with ACTION_VIEW, restricted to the store app package set below. If that
     * app is not installed, startActivity throws and the error is only logged.
     */
    private void gotoAppStore(final Object appStore) {
        try {
            Intent appStoreIntent = new Intent(Intent.ACTION_VIEW);
            appStoreIntent.setData(Uri.parse(appStore.toString()));
            appStoreIntent.setPackage("com.android.vending");
            startActivity(appStoreIntent);
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    @Override
    public void refresh(boolean fromCache) {
        try {

            // The package id is resolved once and kept in the field; "8" is used when neither the
            // field nor the PACKAGE_ID argument has a value.
            if (_packageId == null || _packageId.equals("")) {
                if (getArguments() != null) {
                    _packageId = getArguments().getString("PACKAGE_ID", "");
                }
                if (_packageId == null || _packageId.equals("")) {
                    _packageId = "8";
                }
            }
            // EXTRAS is copied only while _extras is empty, so an "se" part appended below
            // survives later refreshes.
            if ((_extras == null || _extras.equals("")) && getArguments() != null) {
                _extras = getArguments().getString("EXTRAS", "");
            }
            if (_gameType == null && getArguments() != null) {
                _gameType = Globals.GAME_TYPE.fromKey(getArguments().getInt("GAME_TYPE"));
            }
            // STANDING_EXTRA is appended once as an "se" parameter. With EXTRAS "a=1" and
            // STANDING_EXTRA "x" this gives "a=1&se=x". With empty EXTRAS it gives "se=x", with no
            // leading "&".
            if (getArguments() != null) {
                if (!getArguments().getString("STANDING_EXTRA", "").equals("") && !_extras.endsWith("se=" + getArguments().getString("STANDING_EXTRA"))) {
                    if (_extras != null && !_extras.equals("")) {
                        _extras += "&se=" + getArguments().getString("STANDING_EXTRA");
                    } else {
                        _extras = "se=" + getArguments().getString("STANDING_EXTRA");
                    }
                }
            }
            // The cache key is derived from _extras, so the same extras, including any "se" part,
            // select the same file the download task writes.
            if (fromCache) {
                fillStandings(Globals.readFromCacheFile(getActivity(), Globals.getCurrentCacheStandingLiveTable(_extras)));
            } else {
                // International tables never include the live download; other tables include it
                // only when _firstTime is false.
                if (_gameType == Globals.GAME_TYPE.INTERNATIONAL) {
                    new JSONAsyncTask(Globals.getCurrentCacheStandingLiveTable(_extras), _packageId, _extras, false, _gameType).execute();
                } else {
                    new JSONAsyncTask(Globals.getCurrentCacheStandingLiveTable(_extras), _packageId, _extras, !_firstTime, _gameType).execute();
                }
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    private void fillStandings(final String cacheStanding) {
        try {
            // A null or empty string leaves the current adapter in place.
            if (cacheStanding != null && !cacheStanding.equals("")) {
                if (_gameType == Globals.GAME_TYPE.INTERNATIONAL) {
                    Gson gson = new Gson();
                    ArrayList<Standings> arStandings = gson.fromJson(cacheStanding, new TypeToken<ArrayList<Standings>>() { }.getType());
                    // A table of six rows or fewer reveals _llOwnAd. Nothing here hides it again
                    // on a later, longer table.
                    if (arStandings != null && arStandings.size() <= 6) {
                        _llOwnAd.setVisibility(View.VISIBLE);
                    }
                    _baseAdapter = new StandingsAdapter(getActivity(), R.layout.standings_item, null, arStandings, false);
                } else {
                    // This is the file JSONAsyncTask fills from package "1", used as the history
                    // passed to the adapter.
                    String historyCache = Globals.readFromCacheFile(getActivity(), Globals.getCurrentCacheStanding());

                    Gson gson = new Gson();
                    ArrayList<Standings> history = (historyCache != null && !historyCache.equals("")) ? gson.fromJson(historyCache, new TypeToken<ArrayList<Standings>>() { }.getType()) : null;
                    ArrayList<Standings> arStandings = gson.fromJson(cacheStanding, new TypeToken<ArrayList<Standings>>() { }.getType());
                    // CalcBlitz receives the parsed rows and the extras; its result, not
                    // arStandings, is what the adapter shows.
                    ArrayList<Standings> arFinal = Standings.CalcBlitz(getActivity(), arStandings, _extras);

                    // Mark each row where the info group changes
                    String prevInfo = "";
                    if (arStandings != null && arStandings.size() > 0) {
                        prevInfo = arStandings.get(0).getInfo();
                    }
                    // With infos A, A, B, C, rows 2 and 3 are flagged. Row 0 is never flagged
                    // because prevInfo starts as its own info.
                    for (int i = 0; i < arStandings.size(); i++) {
                        if (!prevInfo.equals(arStandings.get(i).getInfo())) {
                            arStandings.get(i).isLastItemOfThisInfoType = true;
                            prevInfo = arStandings.get(i).getInfo();
                        }
                    }

                    _baseAdapter = new StandingsAdapter(getActivity(), R.layout.standings_item, history, arFinal, false);
                }
                _lvStandings.setAdapter(_baseAdapter);
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Captures package id, extras, game type and the live flag when it is created, so later
     * changes to the fragment's fields do not affect a running task.
     */
    class JSONAsyncTask extends AsyncTask<String, Void, String> {

        private String         _cacheFile;
        private String         _packageId;
        private Globals.GAME_TYPE _gameType;
        private String         _extras;
        private boolean        _includeLive;

        public JSONAsyncTask(final String cacheFile, final String packageId, final String extras, final boolean includeLive, final Globals.GAME_TYPE gameType) {
            super();
            _cacheFile  = cacheFile;
            _packageId  = packageId;
            _includeLive = includeLive;
            _gameType = gameType;
            _extras = extras;
        }

        /**
         * Shows the spinner on the UI thread before the download starts, including when the
         * refresh did not come from a pull.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (_swipe != null) {
                    _swipe.setRefreshing(true);
                }
            } catch (Exception e) {
                Globals.log(e);
            }
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                // The live data for package "2" is cached under a key built from the extras,
                // separately from the table's own cache file.
                if (_includeLive && _gameType != Globals.GAME_TYPE.INTERNATIONAL) {
                    String liveResult = Globals.downloadData("2", "");
                    Globals.writeToCacheFile(getActivity(), Globals.getCurrentCacheLive("2", _extras), liveResult);
                }

                // The general standings from package "1" are written before the main table
                // returns. That way, fillStandings in onPostExecute reads the fresh history.
                if (_gameType != Globals.GAME_TYPE.INTERNATIONAL) {
                    String standingResult = Globals.downloadData("1", "");
                    Globals.writeToCacheFile(getActivity(), Globals.getCurrentCacheStanding(), standingResult);
                }
                // Only this result reaches onPostExecute; failures in any of the three downloads
                // end up here as an empty string.
                return Globals.downloadData(_packageId, _extras);
            } catch (Exception e) {
                Globals.log(e);
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // An empty result leaves both the cache file and the list as they were.
                if (!result.equals("")) {
                    Globals.writeToCacheFile(getActivity(), _cacheFile, result);
                    fillStandings(result);
                }
            } catch (Exception e) {
                Globals.log(e);
            } finally {
                // Runs even when caching or filling throws, so the spinner always stops.
                if (_swipe != null) {
                    _swipe.setRefreshing(false);
                }
            }
        }
 }
}
