/*
 * Lists per-team counters in a RecyclerView with pull-to-refresh, and on a row tap fetches that
 * team's per-player breakdown and shows it in a popup. refresh either reads the cache for the
 * current package id or runs JSONAsyncTask, which downloads, caches and passes the JSON to
 * fillTeamCounter to build a TeamCounterAdapter. Each row click starts its own thread that
 * downloads package "23" for that team, keeps the text in an unattached TextView, and signals a
 * Handler that builds the popup. onCreateView must run before refresh, since it sets the package
 * id and the views that refresh and the task use.
 */
package com.renretia.apps.footballplus.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.MyPopup;
import com.renretia.apps.footballplus.helpers.Team;
import com.renretia.apps.footballplus.models.TeamCounter;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class TeamCounterFragment extends BaseFragment {
    /**
     * Replaced with a new TeamCounterAdapter on every successful fill; rows are never updated in
     * place.
     */
    private RecyclerView.Adapter _rvAdapter;
    private RecyclerView         _rvTeamCounter;
    private SwipeRefreshLayout  _swipe;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        try {
            Bundle bundle = getArguments();
            // Both arguments are read eagerly here. _packageId picks the download and the cache
            // file; _extras is stored but not sent by either download in this class.
            _extras = bundle.getString("EXTRAS", "");
            _packageId = bundle.getString("PACKAGE_ID", "");

            rootView = inflater.inflate(R.layout.teamcounter_fragment, container, false);
            setElevation(rootView);

            // Kept final so the scroll listener can ask it which item is fully visible.
            final LinearLayoutManager llManager = new LinearLayoutManager(getActivity());
            this._rvTeamCounter = (RecyclerView) rootView.findViewById(R.id.rvTeamCounter);
            this._rvTeamCounter.setLayoutManager(llManager);
            _swipe     = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);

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
            // Pull-to-refresh is enabled only when the first item is completely visible. This
            // check runs on scroll state changes, not on every scrolled pixel.
            _rvTeamCounter.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    try {
                        if (_swipe != null) {
                            _swipe.setEnabled(llManager.findFirstCompletelyVisibleItemPosition() == 0);
                        }
                    } catch (Exception e) {
                        Globals.log(e);
                    }
                }
            });
        } catch (Exception ex) {
            Globals.log(ex);
        }
        return rootView;
    }

    @Override
    public void refresh(boolean fromCache) {
        try {
            // Cache files are keyed by package id, so each counter type keeps its own cached list.
            if (fromCache) {
                fillTeamCounter(Globals.readFromCacheFile(getActivity(), Globals.getCurrentCacheTeamCounter(_packageId)));
            } else {
                new JSONAsyncTask(Globals.getCurrentCacheTeamCounter(_packageId), _packageId).execute();
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Row views for one team. _tvIdTeam shows the raw team id next to the resolved name, and
     * _pbTeamCounter shows progress while that team's breakdown loads.
     */
    class TeamCounterItem extends RecyclerView.ViewHolder {
        private TextView       _tvNo;
        private TextView       _tvTeamName;
        private TextView       _tvTeamCounter;
        private TextView       _tvIdTeam;
        private ProgressBar _pbTeamCounter;
        private View        _vTeamCounterDivider;
        private LinearLayout _llTeamCounterItemRow;

        public TeamCounterItem(final View itemView) {
            super(itemView);

            _tvNo = (TextView) itemView.findViewById(R.id.tvNo);
            _pbTeamCounter = (ProgressBar) itemView.findViewById(R.id.pbTeamCounter);
            _tvTeamName = (TextView) itemView.findViewById(R.id.tvTeamName);
            _tvTeamCounter = (TextView) itemView.findViewById(R.id.tvTeamCounter);
            _tvIdTeam = (TextView) itemView.findViewById(R.id.tvIdTeam);
            _vTeamCounterDivider = itemView.findViewById(R.id.vTeamCounterDivider);
            _llTeamCounterItemRow = (LinearLayout) itemView.findViewById(R.id.llTeamCounterItemRow);
        }
    }

    class TeamCounterAdapter extends RecyclerView.Adapter {

        /**
         * The parsed list from fillTeamCounter; null is tolerated by getItemCount.
         */
        private ArrayList<TeamCounter> _teamCounts;
        private Activity   _activity;

        public TeamCounterAdapter(final Activity activity, ArrayList<TeamCounter> teamCounts) {
            _activity = activity;
            _teamCounts = teamCounts;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
            TeamCounterItem holder = null;

            try {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.teamcounter_item, parent, false);
                holder = new TeamCounterItem(itemView);
            } catch (Exception e) {
                Globals.log(e);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            try {
                final TeamCounter teamCounter = _teamCounts.get(position);
                final TeamCounterItem item = (TeamCounterItem) holder;

                // Ranks are shown from 1, so position 0 reads "1".
                item._tvNo.setText(String.valueOf(position + 1));
                // The name comes from looking up the row's team id with
                // Team.getTeamItemFromOnlineCache.
                item._tvTeamName.setText(Team.getTeamItemFromOnlineCache(_activity, _teamCounts.get(position).getIdTeam()).getTeamName());
                item._tvTeamCounter.setText(_teamCounts.get(position).getCounter());
                item._tvIdTeam.setText(_teamCounts.get(position).getIdTeam());

                // The divider shows on positions 10, 20, 30 and so on, above ranks 11, 21, 31.
                // Position 0 is excluded explicitly because 0 % 10 is also 0.
                if (position % 10 == 0 && position != 0) {
                    item._vTeamCounterDivider.setVisibility(View.VISIBLE);
                } else {
                    item._vTeamCounterDivider.setVisibility(View.GONE);
                }

                // A new listener is set on every bind, so a recycled row always fetches data for
                // the team it currently shows.
                item._llTeamCounterItemRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        try {
                            // This TextView is never added to a layout. It carries the downloaded
                            // text from the worker thread to the handler.
                            final TextView content = new TextView(_activity);
                            // Created inside the click callback, so its messages are handled on
                            // that callback's thread, where the popup is built.
                            Handler handler = new Handler() {
                                @Override
                                public void handleMessage(Message message) {
                                    try {
                                        item._pbTeamCounter.setVisibility(View.GONE);
                                        // A message with what 0 only hides the progress bar. A
                                        // message with what 1 builds the popup only when some text
                                        // was downloaded.
                                        if (message.what != 0 && !content.getText().toString().equals("")) {
                                            Type type = new TypeToken<ArrayList<TeamCounter>>(){}.getType();
                                            ArrayList<TeamCounter> arPlayerCounts = new Gson().fromJson(content.getText().toString(), type);

                                            LayoutInflater inflater = (LayoutInflater) _activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                                            LinearLayout vwPopup = (LinearLayout) inflater.inflate(R.layout.popup_teamcounter, null);
                                            LinearLayout vwPlayersCounter = (LinearLayout) vwPopup.findViewById(R.id.llPopupTeamCounter);
                                            boolean hasPlayerCounter = false;

                                            // Each entry's getIdTeam value fills the name column
                                            // and getCounter fills the count column.
                                            if (arPlayerCounts.size() > 0) {
                                                for (int i = 0 ; i < arPlayerCounts.size(); i++) {
                                                    LinearLayout playerCounterItem = (LinearLayout) inflater.inflate(R.layout.popup_teamcounter_item, null);
                                                    TextView playerName = (TextView)playerCounterItem.findViewById(R.id.tvPlayerName);
                                                    TextView counter = (TextView)playerCounterItem.findViewById(R.id.tvCounter);
                                                    playerName.setText(arPlayerCounts.get(i).getIdTeam());
                                                    counter.setText(arPlayerCounts.get(i).getCounter());
                                                    vwPlayersCounter.addView(playerCounterItem);
                                                    hasPlayerCounter = true;
                                                }
                                            }
                                            // An empty list produces a single row with the "no
                                            // information" text instead of an empty popup.
                                            if (!hasPlayerCounter) {
                                                LinearLayout liveItem = (LinearLayout) inflater.inflate(R.layout.popup_live_item, null);
                                                TextView tvTitle = (TextView)liveItem.findViewById(R.id.tvTitle);
                                                tvTitle.setText(_activity.getText(R.string.txtNoInformation));
                                                vwPlayersCounter.addView(liveItem);
                                            }
                                            final MyPopup myPopup = new MyPopup(_activity, vwPopup);
                                            // Tapping anywhere in the list closes the popup.
                                            vwPlayersCounter.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    myPopup.dismiss();
                                                }
                                            });
                                            myPopup.show(view, .8f);
                                        }
                                    } catch (Exception ex) {
                                        Globals.log(ex);
                                    }
                                }
                            };
                            // The download runs off the UI thread; view changes from here go
                            // through runOnUiThread or the handler.
                            new Thread() {
                                public void run() {
                                    try {
                                        _activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                item._pbTeamCounter.setVisibility(View.VISIBLE);
                                            }
                                        });
                                        // For team id 42 under package "15" the extras are
                                        // "&idt=42&evt=16"; getEventType gives "" for packages it
                                        // does not map.
                                        String result = Globals.downloadData("23", "&idt=" + teamCounter.getIdTeam() + "&evt=" + getEventType());
                                        content.setText(result);
                                    } catch(Exception ex) {
                                        Globals.log(ex);
                                        _activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                item._pbTeamCounter.setVisibility(View.GONE);
                                            }
                                        });
                                        // On failure the handler receives 0 here and then 1 from
                                        // finally. On success it receives only 1.
                                        handler.sendEmptyMessage(0);
                                    } finally {
                                        // Sent in every case, so the handler always gets a message
                                        // that can build the popup or end with the bar hidden.
                                        handler.sendEmptyMessage(1);
                                    }
                                }
                            }.start();
                        } catch (Exception ex) {
                            Globals.log(ex);
                        }
                    }
                });
            } catch (Exception e) {
                Globals.log(e);
            }
        }

        @Override
        public int getItemCount() {
            // A null list shows as zero rows.
            return (_teamCounts != null ? _teamCounts.size() : 0);
        }

        /**
         * Maps the current package id to the event filter sent with the per-team download: "14"
         * gives "14,15", "15" gives "16", "16" gives "8", "17" gives "9", and any other id gives
         * "".
         */
        private String getEventType() {
            if (_packageId.equals("14")) {
                return "14,15";
            } else if (_packageId.equals("15")) {
                return "16";
            } else if (_packageId.equals("16")) {
                return "8";
            } else if (_packageId.equals("17")) {
                return "9";
            }
            return "";
        }
    }

    private void fillTeamCounter(final String cacheTeamCounter) {
        try {
            // Null or empty input keeps the current adapter.
            if (cacheTeamCounter != null && !cacheTeamCounter.equals("")) {
                Gson gson = new Gson();
                ArrayList<TeamCounter> arTeamCounter = gson.fromJson(cacheTeamCounter, new TypeToken<ArrayList<TeamCounter>>(){}.getType());
                _rvAdapter = new TeamCounterAdapter(getActivity(), arTeamCounter);
                _rvTeamCounter.setAdapter(_rvAdapter);
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Same flow as the list's refresh: spinner on, download on a worker thread, then cache and
     * fill on the UI thread.
     */
    class JSONAsyncTask extends AsyncTask<String, Void, String> {

        private String  _cacheFile;
        private String  _packageId;

        public JSONAsyncTask(final String cacheFile, final String packageId) {
            super();
            _cacheFile  = cacheFile;
            _packageId  = packageId;
        }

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
                // Requests the list with the package id alone and empty extras; any failure
                // becomes an empty result.
                return Globals.downloadData(_packageId, "");
            } catch (Exception e) {
                Globals.log(e);
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // An empty result leaves the cache and list untouched, and the finally block still
                // stops the spinner.
                if (!result.equals("")) {
                    Globals.writeToCacheFile(getActivity(), _cacheFile, result);
                    fillTeamCounter(result);
                }
            } catch (Exception ex) {
                Globals.log(ex);
            } finally {
                if (_swipe != null) {
                    _swipe.setRefreshing(false);
                }
            }
        }
    }
}
