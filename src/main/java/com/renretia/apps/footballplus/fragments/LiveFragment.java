/*
 * Live-match screen that downloads a live feed, caches it, parses it into Live objects and hands
 * them to fillFromArray. A Timer started in onResume and cancelled in onPause posts a tick to the
 * UI thread every second. A tick taken while the inherited _firstTime flag is set clears it and
 * refreshes from the network. Later ticks refresh from cache, which only updates countdowns once
 * _lives exists. refresh(false) rebuilds _extras from the league tag or the arguments and starts
 * JSONAsyncTask, whose onPostExecute writes the cache, updates favourite notifications for some
 * packages and calls fillFromJson.
 */
package com.renretia.apps.footballplus.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.NotificationFavorites;
import com.renretia.apps.footballplus.helpers.Team;
import com.renretia.apps.footballplus.models.Live;
import com.renretia.apps.footballplus.models.Standings;
import com.renretia.apps.footballplus.navigation.NavigationAdapter;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LiveFragment extends LiveBaseFragment {
    private NavigationAdapter.NavigationType _navigationType;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        try {
            Bundle extras = getArguments();
            _layoutInflater = inflater;
            _extras = extras.getString("EXTRAS", "");
            // The match type decides how fillFromJson parses the feed.
            _matchType = NotificationFavorites.MATCH_TYPE.fromKey(extras.getInt("MATCH_TYPE"));
            _packageId = extras.getString("PACKAGE_ID", "");
            _gameType = Globals.GAME_TYPE.fromKey(extras.getInt("GAME_TYPE"));
            _ligaTag = extras.getString("LIGA_TAG", "");
            _navigationType = NavigationAdapter.NavigationType.fromKey(extras.getInt("NAVIGATION_TYPE"));
            final boolean showBottomMargin = extras.getBoolean("SHOW_BOTTOM_MARGIN", false);

            // The flag only picks which layout is inflated; both layouts must contain tlLive,
            // swipe and scLive.
            if(showBottomMargin) {
                _rootView = inflater.inflate(R.layout.live_clel_fragment, container, false);
            } else {
                _rootView = inflater.inflate(R.layout.live_fragment, container, false);
            }
            setElevation(_rootView);

            _tlLive = _rootView.findViewById(R.id.tlLive);

            _swipe = _rootView.findViewById(R.id.swipe);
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

            final ScrollView _scLive = _rootView.findViewById(R.id.scLive);
            // Pull-to-refresh is enabled only at scroll position 0, so scrolling back up through
            // the list does not start a refresh.
            _scLive.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if(_scLive.getScrollY() == 0)
                        _swipe.setEnabled(true);
                    else
                        _swipe.setEnabled(false);
                }
            });

            // The ad container is looked up in the scroll view's parent rather than in the root
            // view.
            setupBannersWithSandwich((LinearLayout)((View)_scLive.getParent()).findViewById(R.id.ad));
        } catch (Exception ex) {
            Globals.log(ex);
        }

        return _rootView;
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // A new Timer is created on each resume because a cancelled Timer cannot be
            // rescheduled. The first tick comes after 1 s and then every 1 s, on the timer's own
            // thread.
            _timerMatchTime = new Timer();
            _timerMatchTime.schedule(new TimerTask() {
                @Override
                public void run() {
                    TimerMethodMatchTime();
                }
            }, 1000, 1000);
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            // Cancelling and purging stops ticks while the fragment is paused, and onResume builds
            // a fresh timer.
            _timerMatchTime.cancel();
            _timerMatchTime.purge();
            _timerMatchTime = null;
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    @Override
    public void refresh(final boolean cacheOnly) {
        try {
            if (cacheOnly) {
                // If data is already parsed, only the countdown text is updated. Otherwise the
                // cached feed is parsed and drawn in full.
                if (_lives != null)
                    fillFromArray(true);
                else
                    fillFromJson(Globals.readFromCacheFile(getActivity(), Globals.getCurrentCacheLive(_packageId, _extras)));
            } else {
                // Extras are rebuilt on every network refresh. Unless the game type is LIGA, a
                // league tag maps to a gts filter, e.g. liga2 gives "gts=13,16". Any other tag, or
                // LIGA, falls back to the EXTRAS argument.
                _extras = "";

                if (_gameType != Globals.GAME_TYPE.LIGA && (_ligaTag != null && !_ligaTag.equals(""))) {
                    if (_ligaTag.equals("liga1"))
                        _extras += "gts=3";
                    else if (_ligaTag.equals("liga2"))
                        _extras += "gts=13,16";
                    else if (_ligaTag.equals("liga3"))
                        _extras += "gts=14";
                }

                if (_extras.equals(""))
                    _extras = getArguments().getString("EXTRAS", "");

                // The package id defaults to "2" when neither the field nor the arguments supply
                // one.
                if (_packageId == null || _packageId.equals("")) {
                    _packageId = getArguments().getString("PACKAGE_ID", "");
                    if (_packageId.equals(""))
                        _packageId = "2";
                }
                new JSONAsyncTask(Globals.getCurrentCacheLive(_packageId, _extras), _packageId, _extras).execute();
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Runs on the UI thread through runOnUiThread, so refresh may touch views.
     */
    private Runnable TimerTickMatchTime = new Runnable() {
        public void run() {
            try {
                if(_firstTime) {
                    _firstTime = false;
                    refresh(false);
                } else {
                    refresh(true);
                }
            } catch (Exception ex) {
                Globals.log(ex);
            }
        }
    };

    private void TimerMethodMatchTime() {
        // The timer can fire after the fragment loses its activity; such a tick is dropped.
        if(getActivity() == null)
            return;
        getActivity().runOnUiThread(TimerTickMatchTime);
    }

    /**
     * Its fields shadow the fragment's, so the task uses the cache file and feed values from the
     * moment it was created.
     */
    private class JSONAsyncTask extends AsyncTask<String, Void, String> {
        private String _cacheFile = "";
        private String _packageId = "";
        private String _extras = "";

        public JSONAsyncTask(final String cacheFile, final String packageId, final String extras) {
            this._cacheFile = cacheFile;
            this._packageId = packageId;
            this._extras = extras;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if(_swipe != null)
                    _swipe.setRefreshing(true);
            } catch (Exception ex) {
                Globals.log(ex);
            }
        }

        @Override
        protected String doInBackground(final String... params) {
            try {
                // Team.initWithoutTimer runs on the background thread before the download. A
                // failure in either is logged and yields "", which skips caching and redrawing.
                Team.initWithoutTimer(getActivity());
                return Globals.downloadData(_packageId, _extras);
            } catch (Exception ex) {
                Globals.log(ex);
            }

            return "";
        }

        @Override
        protected void onPostExecute(final String result) {
            try {
                if(!result.equals("")) {
                    Globals.writeToCacheFile(getActivity(), _cacheFile, result);
                    // Only packages 2, 65, 67 and 122 update favourite notifications. These read
                    // the cache file just written, so the write must come first.
                    if(_packageId.equals("2") || _packageId.equals("65") || _packageId.equals("67") || _packageId.equals("122"))
                        new NotificationFavorites(getActivity()).setFavoritesBasedOnSettings_SpecificCacheFile(_cacheFile, false);
                    fillFromJson(result);
                }
            } catch (Exception ex) {
                Globals.log(ex);
            } finally {
                if (_swipe != null)
                    _swipe.setRefreshing(false);
            }
        }
    }

    /**
     * Parses json according to the match type. A type other than LIGA, CLEL, CUP or INTERNATIONAL
     * leaves _lives unchanged, and the full redraw then uses whatever it already holds.
     */
    private void fillFromJson(final String json) {
        try {
            if(json == null || json.equals(""))
                return;

            if(_matchType == NotificationFavorites.MATCH_TYPE.LIGA) {
                // LIGA also loads the cached live-table standings for the row binder. If that
                // cache is empty, _standings keeps its previous value.
                String jsonStanding = Globals.readFromCacheFile(getActivity(), Globals.getCurrentCacheStandingLiveTable(_extras));
                if(!jsonStanding.equals("")) {
                    TypeToken<ArrayList<Standings>> standingsType = new TypeToken<ArrayList<Standings>>() {};
                    _standings = new Gson().fromJson(jsonStanding, standingsType.getType());
                }

                TypeToken<ArrayList<Live>> liveListType = new TypeToken<ArrayList<Live>>() {};
                _lives = new Gson().fromJson(json, liveListType.getType());

            } else if(_matchType == NotificationFavorites.MATCH_TYPE.CLEL) {
                TypeToken<ArrayList<Live>> liveListType = new TypeToken<ArrayList<Live>>() {};
                _lives = new Gson().fromJson(json, liveListType.getType());

                //Filter only current game type...
                if(_packageId.equals("50")) {
                    // A new list is built instead of removing in place, keeping only matches whose
                    // game type equals this fragment's.
                    final ArrayList<Live> liveFilter = new ArrayList<Live>();
                    for (int i = 0; i < _lives.size(); i++) {
                        if(_lives.get(i).getGameType() == _gameType)
                            liveFilter.add(_lives.get(i));
                    }
                    _lives = liveFilter;
                }
            } else if(_matchType == NotificationFavorites.MATCH_TYPE.CUP || _matchType == NotificationFavorites.MATCH_TYPE.INTERNATIONAL) {
                TypeToken<ArrayList<Live>> liveListType = new TypeToken<ArrayList<Live>>() {};
                _lives = new Gson().fromJson(json, liveListType.getType());
            }

            // Parsed data always gets a full rebuild, never the countdown-only pass.
            fillFromArray(false);
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }
}
