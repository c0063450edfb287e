/*
 * Shows the matches of one round of a cup or European competition, picked from a spinner, loading
 * them from the network or a cache file and drawing them into a table. onCreateView reads the
 * arguments, builds the spinner preselected at the stored current round, and wires
 * pull-to-refresh. onResume runs the first network load and starts a once-per-second timer that
 * redraws from already loaded data on the UI thread. refresh turns the round and game type into a
 * query string; JSONAsyncTask downloads it, writes the cache and passes it to fillFromJson, which
 * for European game types moves favorite-team matches to the front before fillFromArray draws
 * them. Fields such as _lives, _extras, _packageId and the views come from LiveBaseFragment.
 */
package com.renretia.apps.footballplus.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.GlobalsToOverride;
import com.renretia.apps.footballplus.helpers.NotificationFavorites;
import com.renretia.apps.footballplus.helpers.Team;
import com.renretia.apps.footballplus.helpers.TeamCup;
import com.renretia.apps.footballplus.models.Live;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * The spinner position indexes both the labels from getSpinnerNames and the keys from
 * getSpinnerExtras, so the two lists must line up item for item for every game type.
 */
public class SpinnerFragment extends LiveBaseFragment {
	/**
	 * This is true while the next onItemSelected is expected to be the spinner's own callback.
	 * initSpinner sets it back to true for each new spinner, whose own callback is ignored as well.
	 */
	private boolean _initialSetSelection = true;
	/**
	 * Null until initSpinner runs; once set, refresh takes the round from its selected position
	 * instead of the stored current round.
	 */
	private Spinner _spRounds;
	/**
	 * Posted by TimerMethodMatchTime each second; refresh(true) redraws from _lives in memory or
	 * from the cache file and never starts a download.
	 */
	private Runnable TimerTickMatchTime = new Runnable() {
		@Override
		public void run() {
			refresh(true);
		}
	};
	/**
	 * Non-null once parseBundle has copied the arguments, which makes later parseBundle calls do
	 * nothing.
	 */
	private Bundle _bundle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			_layoutInflater = inflater;
			_rootView = inflater.inflate(R.layout.spinner_fragment, container, false);

			// Must run before initSpinner, because the spinner's labels, keys and starting
			// position all depend on _gameType.
			parseBundle();

			setElevation(_rootView);

			initSpinner(_rootView);

			_tlLive = (TableLayout) _rootView.findViewById(R.id.tlLive);

			_swipe = (SwipeRefreshLayout) _rootView.findViewById(R.id.swipe);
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

			final ScrollView _scLive = (ScrollView) _rootView.findViewById(R.id.scLive);
			_scLive.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
				@Override
				public void onScrollChanged() {
					// Pull-to-refresh is enabled only while the list is scrolled to the very top,
					// so a downward drag in the middle scrolls the content instead of reloading.
					if (_scLive.getScrollY() == 0) {
						_swipe.setEnabled(true);
					} else {
						_swipe.setEnabled(false);
					}
				}
			});

			//only show ads on main fragment (swipe view)
			if (getParentFragment() == null) {
				// The ad container is found by searching from the ScrollView's parent rather than
				// from the root view.
				LinearLayout _llAd = (LinearLayout) ((View) _scLive.getParent()).findViewById(R.id.ad);
				setupBannersWithSandwich(_llAd);
			}

		} catch (Exception ex) {
			Globals.log(ex);
		}

		return _rootView;
	}

	/**
	 * Reads the arguments only on the first call, so getArguments() must be non-null then; a
	 * missing string key becomes an empty string and a missing int key passes 0 to fromKey.
	 */
	private void parseBundle() {
		if (_bundle == null) {
			_bundle = getArguments();
			_extras = _bundle.getString("EXTRAS", "");
			_packageId = _bundle.getString("PACKAGE_ID", "");
			_gameType = Globals.GAME_TYPE.fromKey(_bundle.getInt("GAME_TYPE"));
			_matchType = NotificationFavorites.MATCH_TYPE.fromKey(_bundle.getInt("MATCH_TYPE"));
		}
	}

	@Override
	public void onResume() {
		try {
			super.onResume();

			// The network load happens on the first resume only; later resumes show what is
			// already loaded and rely on the timer to redraw it.
			if (_firstTime) {
				_firstTime = false;
				refresh(false);
			}

			// A new Timer is made on each resume because onPause cancels the old one and a
			// cancelled Timer cannot schedule again; the first tick comes after one second.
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
			// Stops the ticks while the fragment is paused; nulling the field leaves onResume to
			// make a fresh Timer.
			_timerMatchTime.cancel();
			_timerMatchTime.purge();
			_timerMatchTime = null;
		} catch (Exception ex) {
			Globals.log(ex);
		}
	}

	@Override
	public void refresh(boolean fromCache) {
		try {
			parseBundle();

			//fall back to the arguments, then to the default package
			if (_packageId == null || _packageId.equals("")) {
				_packageId = getArguments().getString("PACKAGE_ID", "");
				if (_packageId.equals(""))
					_packageId = "2";
			}

			//get the key of the selected round
			String[] spinnerExtras = getSpinnerExtras();
			// Stays "1" for game types where getSpinnerExtras returns null.
			String round ="1";
			if (spinnerExtras != null) {
				if(_spRounds != null) {
					// Example for CL: position 10 gives key "1/8"; before initSpinner the stored
					// position is used instead, and only if it is inside the list.
					round = spinnerExtras[_spRounds.getSelectedItemPosition()];
				} else {
					int pos = getSpinnerPosition();
					if (spinnerExtras.length > pos) {
						round = spinnerExtras[pos];
					}
				}
			}

			String gt = String.valueOf(_gameType.getIntValue());
			if (_gameType != null) {
				if (_gameType == Globals.GAME_TYPE.CL) {
					// The "Q-" prefix only picks the game type, and it is stripped from the round
					// below. For example, CL "Q-2" becomes "round=2&gt=8", CL "1/8" becomes
					// "round=1/8&gt=6", and EL "Q-Final" becomes "round=Final&gt=7".
					gt = round.startsWith("Q-") ? "8" : "6";
				} else if (_gameType == Globals.GAME_TYPE.EL) {
					gt = round.startsWith("Q-") ? "7" : "5";
				} else if (_gameType == Globals.GAME_TYPE.CUP_WITH_GROUPS) {
					// These game types get fixed codes regardless of the round; any type not
					// listed keeps its own int value as gt.
					gt = "11";
				} else if (_gameType == Globals.GAME_TYPE.CUP_TWO) {
					gt = "12";
				} else if (_gameType == Globals.GAME_TYPE.INTERNATIONAL) {
					gt = "15";
				}

			}
			// Only the "Q-" prefix is removed, so keys such as "1/16" and "Final" go into the
			// query as they are.
			_extras = "round=" + round.replace("Q-", "") + "&gt=" + gt;

			// The cache name depends on both the package and the query, and the same name goes to
			// the download task, so the task writes where a later cached redraw reads.
			String _cacheFile = Globals.getCurrentCacheLive(_packageId, _extras);
			if (fromCache) {
				// Data already parsed in memory is preferred; the cache file is read only when
				// _lives is still null.
				if (_lives != null) {
					fillFromArray(true);
				} else {
					fillFromJson(Globals.readFromCacheFile(getActivity(), _cacheFile));
				}
			} else {
				// The task keeps its own copies of the cache name, package and query, so later
				// changes to the shared fields do not change where its result is written.
				new JSONAsyncTask(_cacheFile, _packageId, _extras).execute();
			}
		} catch (Exception ex) {
			Globals.log(ex);
		}
	}

	/**
	 * Runs on the Timer's background thread, so the redraw is posted to the main thread; nothing
	 * is posted once getActivity() returns null.
	 */
	private void TimerMethodMatchTime() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(TimerTickMatchTime);
		}
	}

	/**
	 * Returns the query keys that parallel getSpinnerNames; CUP, CUP_WITH_GROUPS and INTERNATIONAL
	 * share one list, and other unlisted types get null.
	 */
	private String[] getSpinnerExtras() {
		if (_gameType == Globals.GAME_TYPE.CUP || _gameType == Globals.GAME_TYPE.CUP_WITH_GROUPS || _gameType == Globals.GAME_TYPE.INTERNATIONAL) {
			return GlobalsToOverride.getSpinnerExtrasCup1();
		} else if (_gameType == Globals.GAME_TYPE.CUP_TWO) {
			return GlobalsToOverride.getSpinnerExtrasCup2();
		} else if (_gameType == Globals.GAME_TYPE.CL) {
			return getSpinnerExtrasCL();
		} else if (_gameType == Globals.GAME_TYPE.EL) {
			return getSpinnerExtrasEL();
		}
		return null;
	}

	/**
	 * Uses the same game-type groups as getSpinnerExtras, so label i always names key i.
	 */
	private String[] getSpinnerNames() {
		if (_gameType == Globals.GAME_TYPE.CUP || _gameType == Globals.GAME_TYPE.CUP_WITH_GROUPS || _gameType == Globals.GAME_TYPE.INTERNATIONAL) {
			return GlobalsToOverride.getSpinnerNamesCup1(getActivity());
		} else if (_gameType == Globals.GAME_TYPE.CUP_TWO) {
			return GlobalsToOverride.getSpinnerNamesCup2(getActivity());
		} else if (_gameType == Globals.GAME_TYPE.CL) {
			return getSpinnerNamesCL();
		} else if (_gameType == Globals.GAME_TYPE.EL) {
			return getSpinnerNamesEL();
		}
		return null;
	}

	/**
	 * Empty or null input returns early, leaving _lives as it was and drawing nothing.
	 */
	private void fillFromJson(String json) {
		try {
			if (json == null || json.equals("")) {
				return;
			}

			_lives = new Gson().fromJson(json, new TypeToken<ArrayList<Live>>() {
			}.getType());
			if (_lives != null) {
				if (_gameType == Globals.GAME_TYPE.CLQ || _gameType == Globals.GAME_TYPE.ELQ || _gameType == Globals.GAME_TYPE.CL || _gameType == Globals.GAME_TYPE.EL) {
					//mark the match of teams - get Id from favorite teams
					Map<Integer, Integer> indexBookmarks = new TreeMap<Integer, Integer>();
					for (int i = 0; i < _lives.size(); i++) {
						// A match counts when it is flagged Euro and either team is in the user's
						// favorite teams or in the cup team list.
						if (_lives.get(i).isEuro() && (Team.containsTeamHomeOrTeamAway(getActivity(), _lives.get(i).getIdTeamHome(), _lives.get(i).getIdTeamAway()) || TeamCup.containsTeamHomeOrTeamAway(_lives.get(i).getIdTeamHome(), _lives.get(i).getIdTeamAway())) ) {
							indexBookmarks.put(i, -1);
						}
					}

					//create new array and put them first
					//mark the last of the special interests
					ArrayList<Live> sortedLiveByBookmark = new ArrayList<Live>();
					// Example: five matches with favorites at indices 3 and 1 become the order 1,
					// 3, 0, 2, 4; match 3 gets IsOfSpecialInterestLast and match 0 gets
					// IsOfNoSpecialInterestFirst.
					int pos = 0;
					for (Map.Entry<Integer, Integer> item : indexBookmarks.entrySet()) {
						sortedLiveByBookmark.add(pos, _lives.get(item.getKey()));
						pos++;
					}
					if (sortedLiveByBookmark.size() > 0) {
						sortedLiveByBookmark.get(sortedLiveByBookmark.size() - 1).IsOfSpecialInterestLast = true;
					}

					//then put all others after
					//mark the first of a no special interest
					boolean isOfNoSpecialInterestFirstFirst = true;
					for (int i = 0; i < _lives.size(); i++) {
						if (!indexBookmarks.containsKey(i)) {
							Live live = _lives.get(i);
							if (isOfNoSpecialInterestFirstFirst) {
								live.IsOfNoSpecialInterestFirst = true;
								isOfNoSpecialInterestFirstFirst = false;
							}
							sortedLiveByBookmark.add(pos, live);
							pos++;
						}
					}
					//if we have result successful fill _lives with new array, otherwise fill with _lives from json
					if (sortedLiveByBookmark.size() == _lives.size()) {
						_lives = sortedLiveByBookmark;
					}
				}

				// Passes false after a fresh parse, while the in-memory redraw in refresh passes
				// true.
				fillFromArray(false);
			}
		} catch (Exception ex) {
			Globals.log(ex);
		}
	}

	/**
	 * Gives the stored current round for the game type as a spinner index, or 0 for types not
	 * listed; CL and EL hand their key lists to the settings lookup.
	 */
	private int getSpinnerPosition() {
		int position = 0;
		if (_gameType == Globals.GAME_TYPE.CUP) {
			position = Globals.NEW_SETTINGS.getCurrentRoundCup();
		} else if (_gameType == Globals.GAME_TYPE.CUP_WITH_GROUPS) {
			position = Globals.NEW_SETTINGS.getCurrentRoundCupWithGroups();
		} else if (_gameType == Globals.GAME_TYPE.CUP_TWO) {
			position = Globals.NEW_SETTINGS.getCurrentRoundCupTwo();
		} else if (_gameType == Globals.GAME_TYPE.CL) {
			position = Globals.NEW_SETTINGS.getCurrentRoundCL(getSpinnerExtrasCL());
		} else if (_gameType == Globals.GAME_TYPE.EL) {
			position = Globals.NEW_SETTINGS.getCurrentRoundEL(getSpinnerExtrasEL());
		} else if (_gameType == Globals.GAME_TYPE.INTERNATIONAL) {
			position = Globals.NEW_SETTINGS.getCurrentRoundEndspiel();
		}
		return position;
	}

	private void initSpinner(View rootView) {
		try {
			//initialize and populate spinner round
			_spRounds = (Spinner) rootView.findViewById(R.id.spRounds);
			ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_picker, getSpinnerNames());
			adapter.setDropDownViewResource(R.layout.spinner_item);
			_spRounds.setAdapter(adapter);
			// Reset for each new spinner, so the listener below swallows this spinner's own first
			// selection event too.
			_initialSetSelection = true;
			int position = getSpinnerPosition();
			// A stored position past the end of the list is not applied, and the spinner stays on
			// its first item.
			if (_spRounds.getCount() > position) {
				_spRounds.setSelection(position);
			}

			_spRounds.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					try {
						Globals.showInterstitial(getActivity());

						// The first selection event after the adapter is set comes from the
						// spinner itself rather than the user. It is swallowed here
						// because onResume already loads the data, and a second network load would
						// follow otherwise. The interstitial call above still runs for that event.
						boolean isInitialSelection = _initialSetSelection;
						_initialSetSelection = false;
						if (isInitialSelection) return;
						refresh(false);
					} catch (Exception ex) {
						Globals.log(ex);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		} catch (Exception ex) {
			Globals.log(ex);
		}

	}

	/**
	 * Fourteen labels, matching the fourteen keys of getSpinnerExtrasCL item for item.
	 */
	private String[] getSpinnerNamesCL() {
		return new String[]{ getActivity().getText(R.string.spinnerRoundQualification) + " 1",
				getActivity().getText(R.string.spinnerRoundQualification) + " 2",
				getActivity().getText(R.string.spinnerRoundQualification) + " 3",
				getActivity().getText(R.string.spinnerRoundQualification) + " " + getActivity().getText(R.string.spinnerFinal),
				getActivity().getText(R.string.spinnerRound) + " 1",
				getActivity().getText(R.string.spinnerRound) + " 2",
				getActivity().getText(R.string.spinnerRound) + " 3",
				getActivity().getText(R.string.spinnerRound) + " 4",
				getActivity().getText(R.string.spinnerRound) + " 5",
				getActivity().getText(R.string.spinnerRound) + " 6",
				getActivity().getText(R.string.spinnerEight).toString(),
				getActivity().getText(R.string.spinnerQuarter).toString(),
				getActivity().getText(R.string.spinnerSemi).toString(),
				getActivity().getText(R.string.spinnerFinal).toString()};
	}
	/**
	 * The four "Q-" keys make refresh choose the qualification gt code; the prefix is stripped
	 * before the query is built.
	 */
	private String[] getSpinnerExtrasCL() {
		return new String[]{"Q-1", "Q-2", "Q-3", "Q-Final", "1", "2", "3", "4", "5", "6", "1/8", "1/4","1/2", "Final"};
	}


	/**
	 * Fifteen labels, one more than CL because of the extra knockout round, matching
	 * getSpinnerExtrasEL item for item.
	 */
	private String[] getSpinnerNamesEL() {
		return new String[]{ getActivity().getText(R.string.spinnerRoundQualification) + " 1",
				getActivity().getText(R.string.spinnerRoundQualification) + " 2",
				getActivity().getText(R.string.spinnerRoundQualification) + " 3",
				getActivity().getText(R.string.spinnerRoundQualification) + " " + getActivity().getText(R.string.spinnerFinal),
				getActivity().getText(R.string.spinnerRound) + " 1",
				getActivity().getText(R.string.spinnerRound) + " 2",
				getActivity().getText(R.string.spinnerRound) + " 3",
				getActivity().getText(R.string.spinnerRound) + " 4",
				getActivity().getText(R.string.spinnerRound) + " 5",
				getActivity().getText(R.string.spinnerRound) + " 6",
				getActivity().getText(R.string.spinnerSixteen).toString(),
				getActivity().getText(R.string.spinnerEight).toString(),
				getActivity().getText(R.string.spinnerQuarter).toString(),
				getActivity().getText(R.string.spinnerSemi).toString(),
				getActivity().getText(R.string.spinnerFinal).toString()};
	}
	private String[] getSpinnerExtrasEL() {
		return new String[]{"Q-1", "Q-2", "Q-3", "Q-Final", "1", "2", "3", "4", "5", "6", "1/16", "1/8", "1/4","1/2", "Final"};
	}
	/**
	 * Takes the package, query and cache name from the constructor, fixed when refresh creates it.
	 */
	private class JSONAsyncTask extends AsyncTask<String, Void, String> {
		private String _extras;
		private String _packageId;
		private String _cacheFile;

		public JSONAsyncTask(String cacheFile, final String packageId, final String extras) {
			_cacheFile = cacheFile;
			_packageId = packageId;
			_extras = extras;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {
				// The refresh spinner stays on until the finally block in onPostExecute, which
				// turns it off even if drawing throws.
				if (_swipe != null) {
					_swipe.setRefreshing(true);
				}
			} catch (Exception ex) {
				Globals.log(ex);
			}
		}

		@Override
		protected String doInBackground(String... urls) {
			try {
				return Globals.downloadData(_packageId, _extras);
			} catch (Exception ex) {
				Globals.log(ex);
				// An empty string marks failure; onPostExecute still clears the table but skips
				// caching and drawing.
				return "";
			}
		}

		@Override
		protected void onPostExecute(String json) {
			try {
				if (_tlLive != null) {
					// Cleared before the empty check, so a failed download leaves an empty table
					// until the next successful load.
					_tlLive.removeAllViews();
				}

				if (!json.equals("")) {
					// Written before parsing, so the file holds the raw download even if
					// fillFromJson then fails.
					Globals.writeToCacheFile(getActivity(), _cacheFile, json);

					// star favorites for EuroMatches
					if (_packageId.equals("62")) {
						NotificationFavorites notificationFavorites = new NotificationFavorites(getActivity());
						notificationFavorites.setFavoritesForEuroMatches(json);
					}

					fillFromJson(json);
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
