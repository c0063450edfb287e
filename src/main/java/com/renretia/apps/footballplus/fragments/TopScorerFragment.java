/*
 * Shows a ranked list of top scorers in a RecyclerView, parsed from a JSON array of TopScorer, and
 * for domestic leagues lets a row open a popup listing that player's matches. refresh(false)
 * starts JSONAsyncTask, which downloads with a query chosen from _gameType, writes the string to a
 * cache file keyed by game type and passes it to fillTopScorer. refresh(true) reads that same
 * cache file instead of the network. fillTopScorer builds a new TopScorerAdapter each time; on a
 * row tap, the adapter downloads extra data on a worker thread and hands it to a main-thread
 * Handler that builds the popup. _gameType is read from the arguments before the first load,
 * because it selects the cache key, the query and whether rows are clickable.
 */
package com.renretia.apps.footballplus.fragments;

import android.app.Activity;
import android.content.Context;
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
import com.renretia.apps.footballplus.models.TopScorer;
import com.renretia.apps.footballplus.models.TopScorerInfoExtra;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class TopScorerFragment extends BaseFragment {
    private RecyclerView _rvTopScorer;
    private RecyclerView.Adapter _rvAdapter;

    /**
     * Null means domestic-league behaviour: no cache-key suffix, an empty query and clickable
     * rows, while EL, CL and INTERNATIONAL each get their own query.
     */
    private Globals.GAME_TYPE _gameType;

    private SwipeRefreshLayout _swipe;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Stays null only if inflation throws; a failure in any later step is logged and the view
        // is still returned with whatever setup already ran.
        View v = null;
        try {
            v = inflater.inflate(R.layout.topscorer_fragment, container, false);

            setElevation(v);

            final LinearLayoutManager llManager = new LinearLayoutManager(getActivity());

            _rvTopScorer = (RecyclerView)v.findViewById(R.id.rvTopScorer);
            _rvTopScorer.setLayoutManager(llManager);

            _swipe = (SwipeRefreshLayout)v.findViewById(R.id.swipe);
            // Pull-to-refresh always reloads from the network, never from the cache.
            _swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    try {
                        refresh(false);
                    }
                    catch (Exception ex) {
                        Globals.log(ex);
                    }
                }
            });

            // SwipeRefreshLayout and RecyclerView scrolling issue
            _rvTopScorer.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    try {
                        if (_swipe != null) {
                            // Pull-to-refresh stays enabled only while row 0 is fully visible, so
                            // dragging down mid-list scrolls the list instead of refreshing; with
                            // no rows the position is -1 and refresh is disabled.
                            _swipe.setEnabled(llManager.findFirstCompletelyVisibleItemPosition() == 0);
                        }
                    }
                    catch (Exception ex) {
                        Globals.log(ex);
                    }
                }
            });

            // get input parameter
            _gameType = Globals.GAME_TYPE.fromKey(getArguments().getInt("GAME_TYPE"));
            // Only a game type that fromKey resolves starts a load here; otherwise the list stays
            // empty until refresh is called from outside.
            if (_gameType != null)
                refresh(false);

            LinearLayout banner = (LinearLayout)v.findViewById(R.id.ad);
            setupBannersWithSandwich(banner);

        } catch (Exception ex) {
            Globals.log(ex);
        }
        return v;
    }

    @Override
    public void refresh(boolean fromCache) {
        try {
            // The inherited _packageId is set before either branch and handed to the task, which
            // passes it to the download.
            _packageId = "4";

            // An empty suffix when there is no game type, so domestic data uses the bare cache
            // name and each game type gets its own file.
            String gameType = "";
            if (_gameType != null)
                gameType = _gameType.toString();

            // If the cache read yields null, fillTopScorer returns at once and the current list is
            // left as it is.
            if (fromCache) {
                // read from cache
                String jsonStr = Globals.readFromCacheFile(getActivity(), Globals.getCurrentCacheTopScorer() + gameType);

                // fill ui
                fillTopScorer(jsonStr);
            } else {
                // The task writes its download under this same key, which is what a later
                // refresh(true) reads back.
                JSONAsyncTask task = new JSONAsyncTask(Globals.getCurrentCacheTopScorer() + gameType, _packageId);
                task.execute();
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Parses with Gson through a TypeToken, because the list's element type is erased at runtime,
     * then swaps in a fresh adapter. Null input keeps the current list, and a parse failure is
     * logged with the adapter unchanged.
     */
    private void fillTopScorer(final String jsonStr) {
        if (jsonStr == null)
            return;

        try {
            ArrayList<TopScorer> arr;
            Type listType = new TypeToken<ArrayList<TopScorer>>(){}.getType();
            Gson gson = new Gson();
            arr = gson.fromJson(jsonStr, listType);

            // fill recycler view
            _rvAdapter = new TopScorerAdapter(getActivity(), arr);
            _rvTopScorer.setAdapter(_rvAdapter);
        }
        catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Keeps the given list without copying it, and builds each row's click handler at bind time.
     */
    class TopScorerAdapter extends RecyclerView.Adapter {
        private ArrayList<TopScorer> _topScorer;
        private Activity _activity;

        public TopScorerAdapter(final Activity activity, ArrayList<TopScorer> topScorer) {
            _activity = activity;
            _topScorer = topScorer;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TopScorerItem vh = null;
            try {
                Context context = parent.getContext();
                LayoutInflater inflater = LayoutInflater.from(context);

                View v = inflater.inflate(R.layout.topscorer_item, parent, false);
                vh = new TopScorerItem(v);
            } catch (Exception ex) {
                Globals.log(ex);
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            try {
                final TopScorer topScorer = _topScorer.get(position);

                final TopScorerItem item = (TopScorerItem)holder;

                // Rows whose player name is "-" show an empty row: a holder recycled from an earlier
                // row loses its texts, divider and click listener. A null name throws here and is
                // logged.
                if (topScorer.getPlayerName().equals("-")) {
                    item._tvNo.setText("");
                    item._tvPlayerName.setText("");
                    item._tvTeamShortName.setText("");
                    item._tvGoals.setText("");
                    item._tvIdPlayer.setText("");
                    item._vTopScorerDivider.setVisibility(View.GONE);
                    item._llTopItemRow.setOnClickListener(null);
                    return;
                }

                // The rank is position plus one, e.g. position 0 shows 1; it counts rows, so a "-"
                // placeholder row still uses up a number for the rows after it.
                item._tvNo.setText(String.valueOf(position + 1));
                item._tvPlayerName.setText(_topScorer.get(position).getPlayerName());
                item._tvTeamShortName.setText(_topScorer.get(position).getTeamShortName());
                item._tvGoals.setText(_topScorer.get(position).getGoals());
                item._tvIdPlayer.setText(_topScorer.get(position).getIdPlayer());

                // item divider
                if (position % 10 == 0 && position != 0) {
                    // Positions 10, 20, 30 and so on (ranks 11, 21, 31) show the divider; position
                    // 0 is excluded, and every other row hides it so that a recycled holder does
                    // not keep it.
                    item._vTopScorerDivider.setVisibility(View.VISIBLE);
                } else {
                    item._vTopScorerDivider.setVisibility(View.GONE);
                }

                // Rows get a click listener only when the game type is null.
                if (_gameType == null) {
                    // click event for domestic leagues
                    item._llTopItemRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            try {
                                // An unattached TextView carries the downloaded string from the
                                // worker thread to the handler.
                                final TextView content = new TextView(_activity);

                                // Created inside onClick on the main thread, the no-argument
                                // Handler binds to the main looper, so handleMessage may touch
                                // views.
                                final Handler handler = new Handler() {
                                    @Override
                                    public void handleMessage(Message message) {
                                        try {
                                            // Every message hides the row's spinner first. Message
                                            // 0 follows a failed download and ends here; the
                                            // worker always sends message 1 last. When the
                                            // download throws, content is never set, so the
                                            // empty-text check ends that second message too.
                                            item._pbTopScorer.setVisibility(View.GONE);

                                            if (message.what == 0)
                                                return;
                                            if (content.getText().toString().equals(""))
                                                return;

                                            Type listType = new TypeToken<ArrayList<TopScorerInfoExtra>>() {
                                            }.getType();
                                            Gson gson = new Gson();
                                            ArrayList<TopScorerInfoExtra> arr = gson.fromJson(content.getText().toString(), listType);

                                            LayoutInflater inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                            LinearLayout viewLayout = (LinearLayout) inflater.inflate(R.layout.popup_topscorer, null);

                                            LinearLayout llPopupTopScorer = (LinearLayout) viewLayout.findViewById(R.id.llPopupTopScorer);

                                            // writePsm becomes true exactly when the list has
                                            // entries; otherwise one row with the no-information
                                            // text is added, so the popup never shows an empty
                                            // list.
                                            boolean writePsm = false;
                                            if (arr.size() > 0) {
                                                writePsm = true;
                                                for (int i = 0; i < arr.size(); i++) {
                                                    // Each entry gets its own inflated row: the match
                                                    // start has its dots stripped before time-zone
                                                    // conversion, and the home and away short names are
                                                    // joined with a hyphen.
                                                    LinearLayout liveItem = (LinearLayout) inflater.inflate(R.layout.popup_topscorer_item, null);

                                                    TextView tvMatchTime = (TextView) liveItem.findViewById(R.id.tvMatchTime);
                                                    TextView tvTeams = (TextView) liveItem.findViewById(R.id.tvTeams);

                                                    // match time
                                                    tvMatchTime.setText(Globals.convertUtcMatchDateToPhoneTimeZone_Short(arr.get(i).getMatchStart().replace(".", "")));

                                                    // teams
                                                    tvTeams.setText(arr.get(i).getTeamHomeShortName() + "-" + arr.get(i).getTeamAwayShortName());

                                                    llPopupTopScorer.addView(liveItem);
                                                }
                                            }

                                            if (!writePsm) {
                                                LinearLayout liveItem = (LinearLayout) inflater.inflate(R.layout.popup_live_item, null);

                                                TextView tvTitle = (TextView) liveItem.findViewById(R.id.tvTitle);
                                                tvTitle.setText(_activity.getText(R.string.txtNoInformation));

                                                llPopupTopScorer.addView(liveItem);
                                            }

                                            final MyPopup popup = new MyPopup(_activity, viewLayout);
                                            // Tapping anywhere in the popup's list closes it.
                                            llPopupTopScorer.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    popup.dismiss();
                                                }
                                            });

                                            // The popup is anchored to the tapped row.
                                            popup.show(v, 0.7f);
                                        } catch (Exception ex) {
                                            Globals.log(ex);
                                        }
                                    }
                                };

                                // The download runs on its own thread so it never blocks the main
                                // thread; every view change goes back through runOnUiThread or the
                                // handler.
                                new Thread() {
                                    public void run() {
                                        try {
                                            _activity.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    item._pbTopScorer.setVisibility(View.VISIBLE);
                                                }
                                            });

                                            // The query sends the id of the player captured when
                                            // the row was bound.
                                            String query = "idp=" + topScorer.getIdPlayer();
                                            String data = Globals.downloadData("7", query);
                                            content.setText(data);
                                        } catch (Exception ex) {
                                            Globals.log(ex);

                                            _activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    item._pbTopScorer.setVisibility(View.GONE);
                                                }
                                            });
                                            // On failure the spinner is hidden and message 0 is
                                            // sent, and finally still sends message 1, so the
                                            // handler sees one message on success and two on
                                            // failure.
                                            handler.sendEmptyMessage(0);
                                        } finally {
                                            handler.sendEmptyMessage(1);
                                        }
                                    }
                                }.start();
                            } catch (Exception ex) {
                                Globals.log(ex);
                            }
                        }
                    });
                }
            } catch (Exception ex) {
                Globals.log(ex);
            }
        }

        @Override
        public int getItemCount() {
            // A null list shows no rows instead of throwing.
            return _topScorer != null ? _topScorer.size() : 0;
        }
    }

    /**
     * Looks up each row's views once, when the row is inflated, so binding only has to set values.
     */
    class TopScorerItem extends RecyclerView.ViewHolder {
        private TextView _tvNo;
        private TextView _tvPlayerName;
        private ProgressBar _pbTopScorer;
        private TextView _tvTeamShortName;
        private TextView _tvGoals;
        private TextView _tvIdPlayer;
        private View _vTopScorerDivider;
        private LinearLayout _llTopItemRow;

        public TopScorerItem(View itemView) {
            super(itemView);

            _tvNo = (TextView)itemView.findViewById(R.id.tvNo);
            _tvPlayerName = (TextView)itemView.findViewById(R.id.tvPlayerName);
            _pbTopScorer = (ProgressBar) itemView.findViewById(R.id.pbTopScorer);
            _tvTeamShortName = (TextView)itemView.findViewById(R.id.tvTeamShortName);
            _tvGoals = (TextView)itemView.findViewById(R.id.tvGoals);
            _tvIdPlayer = (TextView)itemView.findViewById(R.id.tvIdPlayer);
            _vTopScorerDivider = (View) itemView.findViewById(R.id.vTopScorerDivider);
            _llTopItemRow = (LinearLayout) itemView.findViewById(R.id.llTopItemRow);
        }
    }

    /**
     * Runs one list download: onPreExecute and onPostExecute run on the main thread around
     * doInBackground on a worker, so the spinner is started and stopped where views may be
     * touched.
     */
    class JSONAsyncTask extends AsyncTask<String, Void, String> {
        private String _cacheFile;
        private String _packageId;

        public JSONAsyncTask(final String cacheFile, final String packageId) {
            _cacheFile = cacheFile;
            _packageId = packageId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (_swipe != null)
                    // start swipe refreshing
                    _swipe.setRefreshing(true);
            }
            catch (Exception ex) {
                Globals.log(ex);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String query = "";
                // Only the three listed game types add a query; a null or any other type downloads
                // with an empty query.
                if (_gameType != null) {
                    if (_gameType == Globals.GAME_TYPE.EL)
                        // Europa League
                        query = "gt=5";
                    else if (_gameType == Globals.GAME_TYPE.CL)
                        // Champions League
                        query = "gt=6";
                    else if (_gameType == Globals.GAME_TYPE.INTERNATIONAL)
                        // Internationals
                        query = "gt=15";
                }

                return Globals.downloadData(_packageId, query);
            } catch (Exception ex) {
                Globals.log(ex);
            }

            // An empty string signals failure to onPostExecute.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                // On an empty result nothing is cached or shown, so the last good cache and list
                // survive; a null result throws here and is logged. In every case finally stops
                // the spinner.
                if (result.equals(""))
                    return;

                // write to cache
                Globals.writeToCacheFile(getActivity(), _cacheFile, result);

                // fill ui
                fillTopScorer(result);
            } catch (Exception ex) {
                Globals.log(ex);
            } finally {
                // stop swipe refreshing
                if (_swipe != null)
                    _swipe.setRefreshing(false);
            }
        }
    }
}
