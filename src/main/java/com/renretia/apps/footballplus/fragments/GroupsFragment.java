/*
 * Shows one standings table per group, each built from a JSON list of GroupStanding objects and
 * stacked into a vertical container inside a swipe-to-refresh layout. onCreateView reads the
 * arguments and wires the pull gesture to refresh(false). refresh(true) redraws straight from the
 * cache file, while refresh(false) starts JSONAsyncTask downloads that write the cache and then
 * call fillStandingGroups. Under SuperligaHandler or NordicBetHandler the screen combines three
 * feeds: 121 supplies the groups that are drawn, 122 supplies live data applied through
 * Standings.setIsLive, and 120 is only cached and then passed to StandingsAdapter next to each
 * group.
 */
package com.renretia.apps.footballplus.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.StandingsAdapter;
import com.renretia.apps.footballplus.models.GroupStanding;
import com.renretia.apps.footballplus.models.Standings;

import java.util.ArrayList;

public class GroupsFragment extends BaseFragment {
    private View _rootView;
    private LinearLayout _llGroups;
    private SwipeRefreshLayout _swipe;
    /**
     * Decides whether standings lists may expand: every game type except CUP_WITH_GROUPS yields
     * expandingList true in fillStandingGroups.
     */
    private Globals.GAME_TYPE _gameType;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        try {
            Bundle extras = getArguments();
            // _extras and _packageId are inherited from BaseFragment and default to empty strings
            // when the arguments lack them. Joined, they form the cache key that refresh(true)
            // reads.
            _extras = extras.getString("EXTRAS", "");
            _packageId = extras.getString("PACKAGE_ID", "");
            _gameType = Globals.GAME_TYPE.fromKey(extras.getInt("GAME_TYPE"));

            _rootView = inflater.inflate(R.layout.groups_fragment, container, false);

            _llGroups = _rootView.findViewById(R.id.llGroups);

            _swipe = _rootView.findViewById(R.id.swipe);
            // A pull-down always fetches from the network rather than the cache.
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
        } catch (Exception ex) {
            Globals.log(ex);
        }

        return _rootView;
    }

    @Override
    public void refresh(final boolean cacheOnly) {
        try {
            // Cache-only mode redraws without network work. The key string is the package id
            // followed by the extras, so package "7" with extras "x=1" looks up the cache built
            // from "7x=1".
            if(cacheOnly) {
                fillStandingGroups(Globals.readFromCacheFile(getActivity(), Globals.getCurrentCacheStandingGroups(_packageId + _extras)));
                return;
            }

            // Each task writes its own cache file. The 120 result is only stored, so
            // fillStandingGroups reads the 120 and 122 caches back when it draws the groups.
            if(Globals.CurrentHandler.equals("SuperligaHandler") || Globals.CurrentHandler.equals("NordicBetHandler")) {
                new JSONAsyncTask(Globals.getCurrentCacheStandingGroupsNonBlitz("120" + _extras), "120", _extras).execute();
                new JSONAsyncTask(Globals.getCurrentCacheLive("122", ""), "122", "").execute();
                new JSONAsyncTask(Globals.getCurrentCacheStandingGroups("121"), "121", "").execute();
            } else {
                // Other handlers download a single feed keyed by this fragment's package id and
                // extras.
                new JSONAsyncTask(Globals.getCurrentCacheStandingGroups(_packageId + _extras), _packageId, _extras).execute();
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Downloads one feed off the main thread, caches it and redraws. Its fields shadow the
     * fragment's _packageId and _extras, so each task keeps the feed it was created for.
     */
    class JSONAsyncTask extends AsyncTask<String, Void, String> {
        private String _cacheFile;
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
            // Any download error is logged and becomes an empty string. onPostExecute treats that
            // as no data and leaves both the cache and the current views untouched.
            try {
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

                    // Package 120 is only stored for later use by fillStandingGroups and is never
                    // drawn by itself.
                    if(!_packageId.equals("120"))
                        fillStandingGroups(result);
                }
            } catch (Exception ex) {
                Globals.log(ex);
            } finally {
                // The spinner is cleared in finally, so it stops even when caching or drawing
                // throws.
                if (_swipe != null)
                    _swipe.setRefreshing(false);
            }
        }
    }

    /**
     * Rebuilds the whole container. It parses json into groups, then inflates one card per group
     * with a header, a standings ListView sized to show all rows, and elevation. Null or empty
     * input returns early, so the existing cards stay on screen.
     */
    private void fillStandingGroups(final String json) {
        try {
            if(json == null || json.equals(""))
                return;

            TypeToken<ArrayList<GroupStanding>> groupsListType = new TypeToken<ArrayList<GroupStanding>>() {};
            final ArrayList<GroupStanding> groups = new Gson().fromJson(json, groupsListType.getType());

            String nonBlitzJson = "";
            ArrayList<GroupStanding> nonBlitzGroups = null;
            if(Globals.CurrentHandler.equals("SuperligaHandler") || Globals.CurrentHandler.equals("NordicBetHandler")) {
                // The 120 list is paired with the groups by index. It is only used where its
                // length equals the number of groups.
                nonBlitzJson = Globals.readFromCacheFile(getActivity(), Globals.getCurrentCacheStandingGroupsNonBlitz("120" + _extras));
                TypeToken<ArrayList<GroupStanding>> nonBlitzGroupsListType = new TypeToken<ArrayList<GroupStanding>>() {};
                nonBlitzGroups = new Gson().fromJson(nonBlitzJson, nonBlitzGroupsListType.getType());
            }

            // Clearing first keeps repeated refreshes from stacking duplicate cards.
            _llGroups.removeAllViews();

            LayoutInflater layoutInflater;
            for (int i = 0; i < groups.size(); i++) {
                if(Globals.CurrentHandler.equals("SuperligaHandler") || Globals.CurrentHandler.equals("NordicBetHandler")) {
                    // The live cache is re-read for every group and applied to that group's
                    // standings.
                    String jsonLive = Globals.readFromCacheFile(getActivity(), Globals.getCurrentCacheLive("122", ""));
                    Standings.setIsLive(groups.get(i).getStandings(), jsonLive);
                }

                layoutInflater = getActivity().getLayoutInflater();
                View view = layoutInflater.inflate(R.layout.standing_multiple_groups, null);

                view.findViewById(R.id.ivStandingUpDownHeader).setVisibility(View.GONE);

                if (!Globals.NEW_SETTINGS.showTeamLogo())
                    view.findViewById(R.id.ivTeamIcon).setVisibility(View.GONE);
                TextView tvHeader = view.findViewById(R.id.tvGroupHeaderText);
                String headerText;
                // A name containing an underscore is split at the first underscore into group and
                // phase. "A_2" becomes the txtGroup text, then " A (", then the lower-cased
                // txtPhase text, then " 2)".
                if(groups.get(i).getGroupName().contains("_")) {
                    int pos = groups.get(i).getGroupName().indexOf("_");
                    headerText = getActivity().getText(R.string.txtGroup) + " " + groups.get(i).getGroupName().substring(0, pos) +
                            " (" + getActivity().getText(R.string.txtPhase).toString().toLowerCase() + " " +
                            groups.get(i).getGroupName().substring(pos + 1, groups.get(i).getGroupName().length()) + ")";
                } else {
                    // Without an underscore, these two handlers show the raw name, while others
                    // prefix it with the txtGroup text.
                    headerText = (Globals.CurrentHandler.equals("SuperligaHandler") || Globals.CurrentHandler.equals("NordicBetHandler")) ? groups.get(i).getGroupName() : getActivity().getText(R.string.txtGroup) + " " + groups.get(i).getGroupName();
                }
                tvHeader.setText(headerText);

                final ListView lv = view.findViewById(R.id.lvStandings);
                final boolean expandingList = _gameType != Globals.GAME_TYPE.CUP_WITH_GROUPS;
                final StandingsAdapter standingsAdapter;
                // With a matching 120 list, the adapter gets that group's 120 standings as its
                // first list and expansion is off. Otherwise the first list is null and expansion
                // follows the game type.
                if((Globals.CurrentHandler.equals("SuperligaHandler") || Globals.CurrentHandler.equals("NordicBetHandler")) && nonBlitzGroups != null && (groups.size() == nonBlitzGroups.size())) {
                    standingsAdapter = new StandingsAdapter(getActivity(), R.layout.standings_item, nonBlitzGroups.get(i).getStandings(), groups.get(i).getStandings(), false);
                } else {
                    standingsAdapter = new StandingsAdapter(getActivity(), R.layout.standings_item, null, groups.get(i).getStandings(), expandingList);
                }
                lv.setAdapter(standingsAdapter);

                // The list is given a fixed height so every row is visible without the list
                // scrolling. That height is one row's natural height, measured with UNSPECIFIED
                // specs, times the row count, e.g. 48 px × 6 teams = 288 px. An empty adapter
                // keeps 50 px.
                int totalHeight = 50;
                if (standingsAdapter.getCount() > 0) {
                    View mView = standingsAdapter.getView(1, null, lv);
                    mView.measure(
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                    totalHeight = mView.getMeasuredHeight() * standingsAdapter.getCount();
                }
                ViewGroup.LayoutParams layoutParams = lv.getLayoutParams();
                layoutParams.height = totalHeight;
                lv.setLayoutParams(layoutParams);
                lv.requestLayout();

                setElevation(view);

                _llGroups.addView(view);
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }
}
