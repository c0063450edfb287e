/*
 * Hosts the app's main screen: a navigation drawer whose items decide which content fragment fills
 * the frame or which other activity is opened. onCreate picks the push table from the launch
 * intent or preferences, then builds the drawer, its toggle and the adapter. onResume chooses a
 * position from a dashboard extra, a notification's league tag or the saved last position, and
 * hands it to setFragmentList. A drawer tap only records the position; the toggle's close callback
 * performs the switch. onPause saves the last position, and setFragmentList publishes the chosen
 * item's settings in Globals for the fragments.
 */
package com.renretia.apps.footballplus.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.fragments.LiveFragment;
import com.renretia.apps.footballplus.fragments.SpinnerFragment;
import com.renretia.apps.footballplus.fragments.TopScorerFragment;
import com.renretia.apps.footballplus.fragments.ViewPagerLigaExtendedFragment;
import com.renretia.apps.footballplus.fragments.ViewPagerLigaFragment;
import com.renretia.apps.footballplus.fragments.ViewPagerLiveAndGroupFragment;
import com.renretia.apps.footballplus.fragments.ViewPagerRoundAndGroupFragment;
import com.renretia.apps.footballplus.fragments.ViewPagerTopScorerFragment;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.GlobalsToOverride;
import com.renretia.apps.footballplus.helpers.NativePopup;
import com.renretia.apps.footballplus.helpers.NotificationFavorites;
import com.renretia.apps.footballplus.helpers.Notifier;
import com.renretia.apps.footballplus.helpers.Team;
import com.renretia.apps.footballplus.helpers.TeamCup;
import com.renretia.apps.footballplus.navigation.NavigationAdapter;
import com.renretia.apps.footballplus.navigation.NavigationItem;

public class MainActivity extends AppCompatActivity {
	
	/**
	 * Every key is stored with Globals.getKeyForWorldApp("") appended, so each such key value
	 * keeps its own flag and position.
	 */
	final private String SETTING_NAVIGATION_LEARNED      = "SETTING_NAVIGATION_LEARNED";
	final private String SETTING_LAST_POSITION           = "SETTING_LAST_POSITION";
	final private String SETTING_SETTINGS_SHOWN          = "SETTING_SETTINGS_SHOWN";
	private DrawerLayout _layoutDrawer;
	private NavigationAdapter _navigationAdapter;
	private ListView _listDrawer;
	private LinearLayout _linearDrawer;
	private ActionBarDrawerToggleCompat _drawerToggle;
	private Fragment _currentFragment;
	/**
	 * Position whose content is shown; it is saved in onPause and restored in onResume. The drawer
	 * path never sets it to a settings, Twitter or dashboard item.
	 */
	private int _lastPosition     =  0;
	/**
	 * Position last tapped in the drawer; onDrawerClosed consumes it.
	 */
	private int _clickedPosition  =  0;
	/**
	 * Set by a tap so that onDrawerClosed switches content only for a close caused by a tap, not
	 * for a swipe or the home button.
	 */
	private boolean _fromClick    =  false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Any exception here is only logged, so later callbacks work with whatever was set up
		// before it was thrown.
		try {
		
			super.onCreate(savedInstanceState);
			
			Bundle extras = getIntent() == null ? null : getIntent().getExtras();
			// An empty FROM_PUSH_TABLE_NAME counts as absent; a non-empty one replaces Push_Table
			// and is saved as DASH_ITEM; without one the saved DASH_ITEM is restored.
			if (extras != null && !extras.getString("FROM_PUSH_TABLE_NAME", "").equals("")) {
				GlobalsToOverride.Push_Table = extras.getString("FROM_PUSH_TABLE_NAME", "");

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString("DASH_ITEM", GlobalsToOverride.Push_Table);
				edit.commit();
			} else {
				GlobalsToOverride.Push_Table = PreferenceManager.getDefaultSharedPreferences(this).getString("DASH_ITEM", GlobalsToOverride.Push_Table);
			}
			
			Notifier.registerPush(this);
			
			setContentView(R.layout.activity_main);
			
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setElevation(0);

			_listDrawer = (ListView) findViewById(R.id.listDrawer);
	    	_linearDrawer = (LinearLayout) findViewById(R.id.linearDrawer);
			_layoutDrawer = (DrawerLayout) findViewById(R.id.layoutDrawer);
			_layoutDrawer.setDrawerShadow(R.mipmap.drawer_shadow, GravityCompat.START);
			_listDrawer.setOnItemClickListener(new DrawerItemClickListener());
	
	    	// The toggle is also the drawer listener, so its onDrawerClosed override is the step
	    	// that switches content after a tap.
	    	_drawerToggle = new ActionBarDrawerToggleCompat(this, _layoutDrawer);
	    	_layoutDrawer.setDrawerListener(_drawerToggle);
	
	    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    	
	    	// Order matters: Push_Table is resolved above before initNavigation reads it, and the
	    	// stored teams are loaded before showSettingsFirstTime checks Team.TeamNames.
	    	Team.loadStored(this);
	    	initNavigation();

            // first time ist drawer sichtbar
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // The flag is written before the drawer opens, so the drawer opens by itself only on
            // the first start for this key.
            boolean learned = prefs.getBoolean(SETTING_NAVIGATION_LEARNED + Globals.getKeyForWorldApp(""), false);
            if(!learned){
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean(SETTING_NAVIGATION_LEARNED + Globals.getKeyForWorldApp(""), true);
				edit.commit();

				_layoutDrawer.openDrawer(_linearDrawer);
            }

			showSettingsFirstTime(prefs);
			
		} catch(Exception Ex){
			
			Globals.log(Ex);
			
		}
		
	}
	
	@Override
	public void onResume(){
		
		try {
			
			super.onResume();
			
			NativePopup.prepareNativeAds(this);
			
			// Relies on onCreate having built the adapter; the cup team names are only set up when
			// some drawer item is a cup item.
			if(_navigationAdapter.hasCupItem()){
				TeamCup.initTeamNames(this);
			}
			
			// The intent that started the activity is read on every resume, which is why handled
			// extras are removed below.
			Bundle extras = getIntent().getExtras();
			
			boolean gotExtrasFromNotification = false;
	    	if(extras != null) {
	    		
				boolean fromNotification = extras.getBoolean("FROM_NOTIFICATION");
	    		String ownAdUrl = extras.getString("URL_OWNAD");
	    		
	    		// OWNAD-Notification
	    		if(fromNotification && ownAdUrl != null && ! ownAdUrl.equals("")){
	    			
	    			try
	                {
	    				Intent intent = new Intent(Intent.ACTION_VIEW);
	                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                    intent.setData(Uri.parse(ownAdUrl));
	                    startActivity(intent);
	                } catch (Exception Ex){
	            	}
	    			
	    		} else {
	    		
			        if(!fromNotification){
			        	
			        	// Ich komme aus dem Dashboard
			        	// Schwierigkeit: onResume() ruft diese Methode ständig auf
			        	// Lösung: Aus dem Intent entfernen, um erneuten Aufruf zu unterbinden
			        	
			        	boolean fromDashboard = extras.getBoolean("FROM_DASHBOARD", false);
			            // Coming from the dashboard rebuilds the drawer and shows position 1 as
			            // the default item.
			            if(fromDashboard){
			            	initNavigation();
			            	_lastPosition = 1 /** std */;
			            	_clickedPosition = 1 /** std */;
			            	setFragmentList(1, -1);
			            	
			            	gotExtrasFromNotification = true;
			            }
			            
			            getIntent().removeExtra("FROM_DASHBOARD");
			            
			        } else {
	
		    			// ist mit Push-Notification verknüpft
			        	
		    			String gotoLigaTag = extras.getString("GOTO_LIGA", "");
		    			if(!gotoLigaTag.equals("")){
		    				
		    				// Notification path: the league tag picks the drawer item by prefix,
		    				// and GOTO_TAB, defaulting to -1, goes to the fragment as the tab to
		    				// open.
		    				int position = getGotoLigaFromNavigationAdapter(gotoLigaTag);
		    				_lastPosition = position;
		    		    	_clickedPosition = position;
		    				setFragmentList(position, extras.getInt("GOTO_TAB", -1));
		    				
		    				gotExtrasFromNotification = true;
		    				
		    			}

			        }
	    		}
				// Removed in every branch that had extras, so the same notification is not handled
				// again on the next resume.
				getIntent().removeExtra("FROM_NOTIFICATION");
		    		
	    	}
	    	
	    	// Fallback when no extra chose a screen: restore the saved position, 0 if none. For
	    	// example, leaving the app on item 3 and resuming without extras shows item 3 again.
	    	// With an empty Push_Table no content is set here.
	    	if(!gotExtrasFromNotification && !GlobalsToOverride.Push_Table.equals("")){
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				_lastPosition = prefs.getInt(SETTING_LAST_POSITION + Globals.getKeyForWorldApp(""), 0);
				_clickedPosition = _lastPosition;
				setFragmentList(_lastPosition, -1);
	    	}
			
		} catch(Exception Ex){
			
			Globals.log(Ex);
			
		}
		
	}
	
	@Override
	public void onPause(){
		
		try {
			
			super.onPause();
			
			// Positions that open another activity or show nothing are not saved, so a restore
			// never relaunches settings or the dashboard.
			if(!isOutsideActivity(_lastPosition)){
				
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    			SharedPreferences.Editor edit = prefs.edit();
				edit.putInt(SETTING_LAST_POSITION + Globals.getKeyForWorldApp(""), _lastPosition);
				edit.commit();
	    			
			}
			
		} catch(Exception Ex){
			
			Globals.log(Ex);
    		
		}
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// When the toggle consumes the home tap it toggles the drawer itself and returns true; the
		// home case below only runs when it does not.
		if (_drawerToggle.onOptionsItemSelected(item)) {
			return true;
	    }
	 
	    // Handle action buttons
	    switch(item.getItemId()) {
	    	
	    	case android.R.id.home:
	    		
	    		if(_layoutDrawer.isDrawerOpen(_linearDrawer)){
	    			_layoutDrawer.closeDrawer(_linearDrawer);
	    		} else {
	    			_layoutDrawer.openDrawer(_linearDrawer);
	    		}

				return true;
				
	    	default:
	    		
	    		return super.onOptionsItemSelected(item);
	    	
	    }
	    
	}
	
	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
		
		super.onPostCreate(savedInstanceState);
		
        // Syncs the indicator with the drawer's open state once the saved instance state has been
        // restored.
        _drawerToggle.syncState();
        
    }
	
	private void initNavigation(){
    	
    	try {
    		
			// A fresh adapter replaces the old one on each call; the Settings item is appended
			// last and only when Push_Table is non-empty.
			_navigationAdapter = GlobalsToOverride.getNavigationAdapter(this);

    		if (!GlobalsToOverride.Push_Table.equals("")) {

    				// füge Settings ans Ende
            	_navigationAdapter.addItem(new NavigationItem(
            		getResources().getString(R.string.menu_settings),
            		1,
            		NavigationAdapter.NavigationType.SETTINGS,
            		"", "", -1, -1, "", -1, ""));
        	}

        	// Requires at least one item; the first item's handler becomes current before any item
        	// has been chosen.
        	Globals.CurrentHandler = _navigationAdapter.getItem(0).getHandler();
        	
    		_listDrawer.setAdapter(_navigationAdapter);
    		
    	} catch(Exception Ex){
    		
    		Globals.log(Ex);
    		
    	}
    	
	}
	
	/**
	 * True for the types that start another activity or show nothing, i.e. items that never own
	 * the content frame.
	 */
	private boolean isOutsideActivity(final int position){
		
		if(_navigationAdapter.getItem(position).getNavigationType() == NavigationAdapter.NavigationType.SETTINGS){
			return true;
		}

		if(_navigationAdapter.getItem(position).getNavigationType() == NavigationAdapter.NavigationType.TWITTER){
			return true;
		}

		if(_navigationAdapter.getItem(position).getNavigationType() == NavigationAdapter.NavigationType.DASHBOARD){
			return true;
		}
		
		return false;
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		
		super.onConfigurationChanged(newConfig);
		
		_drawerToggle.onConfigurationChanged(newConfig);
	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		try {
			
			super.onActivityResult(requestCode, resultCode, data);
			
			// Runs after any returned result, e.g. from the settings screen started with request
			// code 0; neither code is checked.
			Notifier.sentToWanida(this);
			
		} catch (Exception Ex) {
			
			Globals.log(Ex);
			
		}
		
		
	}
	
    private class ActionBarDrawerToggleCompat extends ActionBarDrawerToggle {

		public ActionBarDrawerToggleCompat(Activity activity,
				DrawerLayout drawerLayout) {
			// Zero is passed for both the open and close description resources.
			super(activity, drawerLayout, 0, 0);
		}
    	
		@Override
		public void onDrawerClosed(View view) {
			
	    	// Example: showing item 2, the user taps item 5 (a league). onItemClick records 5 and
	    	// closes the drawer; here 5 differs from 2, so _lastPosition becomes 5 and item 5 is
	    	// shown. Tapping a settings item instead keeps _lastPosition at 2 and opens settings;
	    	// a later tap on item 2 then equals _lastPosition and re-creates nothing.
	    	if(_fromClick){
	    		
	    		_fromClick = false;
	    		
	    		if(_clickedPosition != _lastPosition){
	    			if(!isOutsideActivity(_clickedPosition)){
		    			_lastPosition = _clickedPosition;
	    			}
		    		setFragmentList(_clickedPosition, -1);
	    		}
	    		
	    	}
	    	
		}
		
		@Override
		public void onDrawerOpened(View drawerView) {
			
			// Redraws the items on each opening so their check marks match the current selection.
			_navigationAdapter.notifyDataSetChanged();
	    	
		}
		
    }
	
    private class DrawerItemClickListener implements ListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

	    	// The switch itself happens in onDrawerClosed, after the close animation ends.
	    	_fromClick = true;
	    	_clickedPosition = position;
	    	
	    	_layoutDrawer.closeDrawer(_linearDrawer);
			
	    	
		}

    }
	
	/**
	 * Dispatches on the item's navigation type: settings and the dashboard start activities,
	 * Twitter does nothing, and every other type replaces the content fragment. Only the
	 * notification path passes a gotoTab other than -1.
	 */
	public void setFragmentList(final int position, final int gotoTab){
		
		try {
			
			NavigationItem item = _navigationAdapter.getItem(position);
			
			if(item.getNavigationType() == NavigationAdapter.NavigationType.SETTINGS){
				startActivityForResult(new Intent(getApplicationContext(),
						 GlobalsToOverride.getSettingsActivity()), 0);
			} else if(item.getNavigationType() == NavigationAdapter.NavigationType.DASHBOARD){
				startActivity(new Intent(this, DashboardActivity.class));
				// Finishing removes this activity, so Back from the dashboard does not return
				// here.
				finish();
			} else if(item.getNavigationType() == NavigationAdapter.NavigationType.TWITTER){
				// The app has no Twitter screen: the content, subtitle and globals stay as they are.
			} else {
			
				setSubtitleActionBar(position);
				
				// These globals are shared with the fragments and are set before the fragment is
				// created, so it sees this item's values.
				Globals.CurrentHandler          = item.getHandler();
				Globals.CurrentMyCheck          = item.getMyCheck();
				Globals.CurrentMatchesPerRound  = item.getMatchesPerRound();
				Globals.CurrentRoundCount       = item.getRoundCount();
				Globals.CurrentTournamentPrefix = item.getTournamentPrefix();
				Globals.CurrentGroupsCount      = item.getGroupsCount();
				
				// Each fragment type gets its own argument set; the league types also forward
				// gotoTab.
				Bundle args = new Bundle();
				if(item.getNavigationType() == NavigationAdapter.NavigationType.LIGA){
					_currentFragment = new ViewPagerLigaFragment();
					args.putString("LIGA_TAG", item.getLigaTag());
					args.putInt("GOTO_TAB", gotoTab);
				} else if(item.getNavigationType() == NavigationAdapter.NavigationType.LIGA_EXTENTED){
					_currentFragment = new ViewPagerLigaExtendedFragment();
					args.putString("LIGA_TAG", item.getLigaTag());
					args.putInt("GOTO_TAB", gotoTab);
				} else if(item.getNavigationType() == NavigationAdapter.NavigationType.STAT_HIGHSCORE){
					_currentFragment = new ViewPagerTopScorerFragment();
					args.putString("LIGA_TAG", item.getLigaTag());
				} else if(item.getNavigationType() == NavigationAdapter.NavigationType.CL_LIVE){
					_currentFragment = new ViewPagerRoundAndGroupFragment();
					args.putInt("NAVIGATION_TYPE", NavigationAdapter.NavigationType.CL_LIVE.getIntValue());
				} else if(item.getNavigationType() == NavigationAdapter.NavigationType.EL_LIVE){
					_currentFragment = new ViewPagerRoundAndGroupFragment();
					args.putInt("NAVIGATION_TYPE", NavigationAdapter.NavigationType.EL_LIVE.getIntValue());
				} else if(item.getNavigationType() == NavigationAdapter.NavigationType.CUP){
					_currentFragment = new SpinnerFragment();
					args.putString("PACKAGE_ID", "72");
					args.putInt("GAME_TYPE", Globals.GAME_TYPE.CUP.getIntValue());
					args.putInt("MATCH_TYPE", NotificationFavorites.MATCH_TYPE.CUP.getIntValue());
				} else if(item.getNavigationType() == NavigationAdapter.NavigationType.CUP_TWO){
					_currentFragment = new SpinnerFragment();
					args.putString("PACKAGE_ID", "72");
					args.putInt("GAME_TYPE", Globals.GAME_TYPE.CUP_TWO.getIntValue());
					args.putInt("MATCH_TYPE", NotificationFavorites.MATCH_TYPE.CUP.getIntValue());
				} else if(item.getNavigationType() == NavigationAdapter.NavigationType.INTERNATIONAL){
					_currentFragment = new SpinnerFragment();
					args.putString("PACKAGE_ID", "72");
					args.putInt("GAME_TYPE", Globals.GAME_TYPE.INTERNATIONAL.getIntValue());
					args.putInt("MATCH_TYPE", NotificationFavorites.MATCH_TYPE.INTERNATIONAL.getIntValue());
				} else if(item.getNavigationType() == NavigationAdapter.NavigationType.INTERNATIONAL_LIVE){
					_currentFragment = new LiveFragment();
					args.putString("PACKAGE_ID", "67");
					args.putInt("GAME_TYPE", Globals.GAME_TYPE.INTERNATIONAL.getIntValue());
					args.putInt("MATCH_TYPE", NotificationFavorites.MATCH_TYPE.INTERNATIONAL.getIntValue());
					args.putBoolean("SHOW_BOTTOM_MARGIN", true);
					args.putInt("NAVIGATION_TYPE", NavigationAdapter.NavigationType.INTERNATIONAL_LIVE.getIntValue());
				} else if(item.getNavigationType() == NavigationAdapter.NavigationType.CUP_WITH_GROUPS){
					_currentFragment = new ViewPagerRoundAndGroupFragment();
					args.putInt("NAVIGATION_TYPE", NavigationAdapter.NavigationType.CUP_WITH_GROUPS.getIntValue());
				} else if(item.getNavigationType() == NavigationAdapter.NavigationType.LIVE_WITH_GROUP){
					_currentFragment = new ViewPagerLiveAndGroupFragment();
					args.putString("LIGA_TAG", item.getLigaTag());
				} else if(item.getNavigationType() == NavigationAdapter.NavigationType.TOP_SCORER) {
					_currentFragment = new TopScorerFragment();

					// Only a league tag of "int" adds a game type; other top-scorer items get
					// empty arguments.
					if (item.getLigaTag().equals("int"))
						args.putInt("GAME_TYPE", Globals.GAME_TYPE.INTERNATIONAL.getIntValue());
				} else if(item.getNavigationType() == NavigationAdapter.NavigationType.ONLY_LIVE){
					_currentFragment = new LiveFragment();
					args.putString("PACKAGE_ID", "72");
					args.putInt("MATCH_TYPE", NotificationFavorites.MATCH_TYPE.INTERNATIONAL.getIntValue());
					args.putString("EXTRAS", item.getLigaTag());
				}
				
				_currentFragment.setArguments(args);				
				
				// replace drops the previous fragment from the frame; commit schedules the
				// transaction rather than running it at once.
				getSupportFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.anim.fade, R.anim.disappear)
					.replace(R.id.content_frame, _currentFragment)
					.commit();
				
				// The check mark moves only when content was actually replaced here.
				_navigationAdapter.resetCheck();
		    	_navigationAdapter.setChecked(position, true);
				
			}
			
		} catch(Exception Ex){
			
			Globals.log(Ex);
			
		}
		
	}
	
	private void setSubtitleActionBar(int position){
		
		try {
		
			final String title = _navigationAdapter.getItem(position).getTitle();
			
			getSupportActionBar().setSubtitle(title);
			
		} catch(Exception Ex){
			
			Globals.log(Ex);
			
		}
		
	}
	
	/**
	 * Returns the first item whose non-empty league tag is a prefix of gotoLigaTag, so item order
	 * decides between overlapping tags. For example, items tagged "abc" at 2 and "abcd" at 4 both
	 * match "abcd_x", and 2 is returned. No match or no adapter gives 0.
	 */
	private int getGotoLigaFromNavigationAdapter(final String gotoLigaTag){
		
		if (_navigationAdapter == null){
			return 0;
		}
		
		for(int i = 0; i < _navigationAdapter.getCount(); i++){
			if(!_navigationAdapter.getItem(i).getLigaTag().equals("")){
				if(gotoLigaTag.startsWith(_navigationAdapter.getItem(i).getLigaTag())){
					return i;
				}
			}
		}
		return 0;
		
	}
	
	private void showSettingsFirstTime(final SharedPreferences prefs){
		
		// Waits for a start at which the team list that its dialog lists is stored.
		if (!prefs.getBoolean(SETTING_SETTINGS_SHOWN + Globals.getKeyForWorldApp(""), false) && !Team.TeamNames.isEmpty()) {
			// The flag is committed before the settings screen starts, so the favorites prompt
			// appears only once per key.
			prefs.edit().putBoolean(SETTING_SETTINGS_SHOWN + Globals.getKeyForWorldApp(""), true).commit();
			startActivity(new Intent(this, SettingsWorldActivity.class).putExtra("SHOW_FAVORITES_FIRST_TIME", true));
		}
	}
	
}
