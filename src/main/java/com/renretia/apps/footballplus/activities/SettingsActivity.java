/*
 * Builds the app's settings screen from an XML preference resource, adjusts it in code and quietly
 * refills empty standings caches. onCreate loads the resource, then makes a series of changes. It
 * drops the sound entries on Oreo and above and styles the list. It fills in the version summary
 * and appends dividers, a link to the system app-details page and, when consent may apply, an
 * ad-consent entry. It then removes the league 1 lineup entry and every league 2 and league 3
 * entry. For each LIGA navigation item whose cached standings are empty it starts a JSONAsyncTask,
 * which downloads the data and writes the cache. uppercaseTitles runs last, so it only sees
 * entries still on the screen.
 */
package com.renretia.apps.footballplus.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.DisplayMetrics;
import android.widget.ListView;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.GlobalsToOverride;
import com.renretia.apps.footballplus.navigation.NavigationAdapter;
import com.renretia.apps.footballplus.navigation.NavigationItem;

public class SettingsActivity extends PreferenceActivity {
	
	/**
	 * Replaces each listed preference's title with its upper-case form, using the default locale.
	 * A key that is not on the screen makes findPreference return null, and that entry is skipped.
	 * onCreate calls this after removing the league 2 and 3 entries, so in practice only league 1
	 * titles change. A null title throws; the catch then silently ends the whole pass, and every
	 * later title keeps its original case.
	 */
	private void uppercaseTitles() {
		try {
			Preference settingLiga1 = findPreference("SETTING_LIGA_1");
			if (settingLiga1 != null) {
				settingLiga1.setTitle(settingLiga1.getTitle().toString().toUpperCase());
			}
			Preference settingLiga1Goal = findPreference("SETTING_LIGA_1_GOAL");
			if (settingLiga1Goal != null) {
				settingLiga1Goal.setTitle(settingLiga1Goal.getTitle().toString().toUpperCase());
			}
			Preference settingLiga1StartStop = findPreference("SETTING_LIGA_1_START_STOP");
			if (settingLiga1StartStop != null) {
				settingLiga1StartStop.setTitle(settingLiga1StartStop.getTitle().toString().toUpperCase());
			}
			Preference settingLiga1Halftime = findPreference("SETTING_LIGA_1_HALFTIME");
			if (settingLiga1Halftime != null) {
				settingLiga1Halftime.setTitle(settingLiga1Halftime.getTitle().toString().toUpperCase());
			} 
			Preference settingLiga1FavoriteTeams = findPreference("SETTING_LIGA_1_FAVORITE_TEAMS");
			if (settingLiga1FavoriteTeams != null) {
				settingLiga1FavoriteTeams.setTitle(settingLiga1FavoriteTeams.getTitle().toString().toUpperCase());
			} 
			Preference settingLiga1Lineup = findPreference("SETTING_LIGA_1_LINEUP");
			if (settingLiga1Lineup != null) {
				settingLiga1Lineup.setTitle(settingLiga1Lineup.getTitle().toString().toUpperCase());
			} 
			Preference settingLiga2 = findPreference("SETTING_LIGA_2");
			if (settingLiga2 != null) {
				settingLiga2.setTitle(settingLiga2.getTitle().toString().toUpperCase());
			}
			Preference settingLiga2Goal = findPreference("SETTING_LIGA_2_GOAL");
			if (settingLiga2Goal != null) {
				settingLiga2Goal.setTitle(settingLiga2Goal.getTitle().toString().toUpperCase());
			}
			Preference settingLiga2StartStop = findPreference("SETTING_LIGA_2_START_STOP");
			if (settingLiga2StartStop != null) {
				settingLiga2StartStop.setTitle(settingLiga2StartStop.getTitle().toString().toUpperCase());
			}
			Preference settingLiga2Halftime = findPreference("SETTING_LIGA_2_HALFTIME");
			if (settingLiga2Halftime != null) {
				settingLiga2Halftime.setTitle(settingLiga2Halftime.getTitle().toString().toUpperCase());
			} 
			Preference settingLiga2FavoriteTeams = findPreference("SETTING_LIGA_2_FAVORITE_TEAMS");
			if (settingLiga2FavoriteTeams != null) {
				settingLiga2FavoriteTeams.setTitle(settingLiga2FavoriteTeams.getTitle().toString().toUpperCase());
			} 
			Preference settingLiga3 = findPreference("SETTING_LIGA_3");
			if (settingLiga3 != null) {
				settingLiga3.setTitle(settingLiga3.getTitle().toString().toUpperCase());
			}
			Preference settingLiga3Goal = findPreference("SETTING_LIGA_3_GOAL");
			if (settingLiga3Goal != null) {
				settingLiga3Goal.setTitle(settingLiga3Goal.getTitle().toString().toUpperCase());
			}
			Preference settingLiga3StartStop = findPreference("SETTING_LIGA_3_START_STOP");
			if (settingLiga3StartStop != null) {
				settingLiga3StartStop.setTitle(settingLiga3StartStop.getTitle().toString().toUpperCase());
			}
			Preference settingLiga3Halftime = findPreference("SETTING_LIGA_3_HALFTIME");
			if (settingLiga3Halftime != null) {
				settingLiga3Halftime.setTitle(settingLiga3Halftime.getTitle().toString().toUpperCase());
			} 
			Preference settingLiga3FavoriteTeams = findPreference("SETTING_LIGA_3_FAVORITE_TEAMS");
			if (settingLiga3FavoriteTeams != null) {
				settingLiga3FavoriteTeams.setTitle(settingLiga3FavoriteTeams.getTitle().toString().toUpperCase());
			} 
		} catch (Exception ignored) {
		}		
	}
	
	/**
	 * Every setup step sits in one try block. If a step throws, for example when a key such as
	 * settings_version is missing, the remaining steps are skipped and the exception is only
	 * logged. The screen then keeps whatever had been built up to that point.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			addPreferencesFromResource(R.layout.activity_settings);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { 
	    		// remove the sound preferences on Oreo and above
	        	Preference deprecatedPreferenceVibrate = findPreference("VIBRATE");
		    	getPreferenceScreen().removePreference(deprecatedPreferenceVibrate);
	        	Preference deprecatedPreferenceRingTone = findPreference("RING_TONE");
    	    	getPreferenceScreen().removePreference(deprecatedPreferenceRingTone);
	        	Preference deprecatedPreferencePlaySound = findPreference("PLAY_SOUND");
    	    	getPreferenceScreen().removePreference(deprecatedPreferencePlaySound);
	        	Preference deprecatedPreferenceDivider = findPreference("DIVIDER_1");
    	    	getPreferenceScreen().removePreference(deprecatedPreferenceDivider);
	    	}
			
			// android.R.id.list is the ListView that PreferenceActivity hosts. 0x00000000 is fully
			// transparent in ARGB, and together with a height of 0 this hides the built-in
			// separators, leaving spacing to the settings_divider entries.
			ListView listView = (ListView) findViewById(android.R.id.list);
		  	listView.setDivider(new ColorDrawable(0x00000000));
		  	listView.setDividerHeight(0);
	    
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    	setTheme(R.style.AppThemeSettings);
		  	} else {
		    	// Before Lollipop the list background is forced to white and the light
		    	// device-default theme is applied in place of AppThemeSettings.
		    	listView.setBackgroundColor(getResources().getColor(R.color.white));
	        	setTheme(android.R.style.Theme_DeviceDefault_Light);
		  	}
	  		
			PackageInfo pinfo = getPackageManager().getPackageInfo(this.getPackageName(),0);
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			// The dimension arrives in pixels, and dividing by the display density turns it back
			// into dp. For example, 600 px at density 2.0 gives 300.
			float dpWidth = this.getResources().getDimension(R.dimen.testWhichDimen) / displaymetrics.density;
			// The summary reads versionName, a dot, versionCode, then the truncated dp value in
			// parentheses, for example "2.1.45 (300)".
			findPreference("settings_version").setSummary(
					pinfo.versionName + "." + pinfo.versionCode + " (" + String.valueOf((int) dpWidth) + ")");
			
			// Divider entries carry only a custom layout, with no key, title or intent. Entries
			// added here follow everything from the XML resource.
			Preference divider = new Preference(this);
			divider.setLayoutResource(R.layout.settings_divider);
			getPreferenceScreen().addPreference(divider);
			
			Preference appSettings = new Preference(this);
			appSettings.setTitle(getText(R.string.menu_settings));
			appSettings.setSummary(getText(R.string.app_name) + " App...");
			// The inner try means a failure while building the intent still adds the entry, just
			// without anything to open. The intent targets the system details page for this
			// package and starts in a new task.
			try {
				String packageName = this.getPackageName();        
				Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", packageName, null));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appSettings.setIntent(intent);
			} catch (Exception ignored) {
			}
			getPreferenceScreen().addPreference(appSettings);
			
			Preference divider2 = new Preference(this);
			divider2.setLayoutResource(R.layout.settings_divider);
			getPreferenceScreen().addPreference(divider2);
			
			// Whether the privacy entry appears depends on shouldAskForAdConsent; tapping it opens
			// AdConsentActivity.
			if (shouldAskForAdConsent()) {
				Preference adSettings = new Preference(this);
				adSettings.setTitle(getText(R.string.cookie_lort_privacy));
				adSettings.setSummary(getText(R.string.cookie_lort_link));
				adSettings.setIntent(new Intent(this, AdConsentActivity.class));
				getPreferenceScreen().addPreference(adSettings);
			}
			
			String sCup = getString(R.string.menu_cup);
			// The cup entry's title is replaced at runtime with the menu_cup string.
			findPreference("SETTING_CUP").setTitle(sCup);
			
			// From here the league 1 lineup entry and all league 2 and league 3 entries, including
			// their dividers, are removed. Only league 1 and the generic entries remain.
			Preference settingLiga1Lineup = findPreference("SETTING_LIGA_1_LINEUP");
			getPreferenceScreen().removePreference(settingLiga1Lineup);

			Preference settingLiga2 = findPreference("SETTING_LIGA_2");
			getPreferenceScreen().removePreference(settingLiga2);
			Preference settingLiga2Goal = findPreference("SETTING_LIGA_2_GOAL");
			getPreferenceScreen().removePreference(settingLiga2Goal);
			Preference settingLiga2StartStop = findPreference("SETTING_LIGA_2_START_STOP");
			getPreferenceScreen().removePreference(settingLiga2StartStop);
			Preference settingLiga2Halftime = findPreference("SETTING_LIGA_2_HALFTIME");
			getPreferenceScreen().removePreference(settingLiga2Halftime);
			Preference settingLiga2FavoriteTeams = findPreference("SETTING_LIGA_2_FAVORITE_TEAMS");
			getPreferenceScreen().removePreference(settingLiga2FavoriteTeams);
			Preference settingLiga2Divider = findPreference("SETTING_LIGA_2_DIVIDER");
			getPreferenceScreen().removePreference(settingLiga2Divider);	
			Preference settingLiga3 = findPreference("SETTING_LIGA_3");
			getPreferenceScreen().removePreference(settingLiga3);
			Preference settingLiga3Goal = findPreference("SETTING_LIGA_3_GOAL");
			getPreferenceScreen().removePreference(settingLiga3Goal);
			Preference settingLiga3StartStop = findPreference("SETTING_LIGA_3_START_STOP");
			getPreferenceScreen().removePreference(settingLiga3StartStop);
			Preference settingLiga3Halftime = findPreference("SETTING_LIGA_3_HALFTIME");
			getPreferenceScreen().removePreference(settingLiga3Halftime);
			Preference settingLiga3FavoriteTeams = findPreference("SETTING_LIGA_3_FAVORITE_TEAMS");
			getPreferenceScreen().removePreference(settingLiga3FavoriteTeams);
			Preference settingLiga3Divider = findPreference("SETTING_LIGA_3_DIVIDER");
			getPreferenceScreen().removePreference(settingLiga3Divider);	
		
			// Only LIGA items are checked; every other navigation type is ignored. For each LIGA
			// item, the cache file named from its handler is read. If the content is null or
			// empty, a download is started, which runs in the background while onCreate continues
			// without waiting.
			NavigationAdapter myNavigationAdapter = GlobalsToOverride.getNavigationAdapter(this);
			for (int i=0; i < myNavigationAdapter.getCount(); i++)
			{
				NavigationItem listItem = myNavigationAdapter.getItem(i);
				if (listItem.getNavigationType() == NavigationAdapter.NavigationType.LIGA) {
					String currentCacheFile = Globals.getCurrentCacheStandingFromSpecificHandler(listItem.getHandler());
					String jsonString = Globals.readFromCacheFile(this, currentCacheFile); 
					if ((jsonString == null) || (jsonString.equals(""))) {
						new JSONAsyncTask(this, listItem, Globals.getCurrentCacheStandingFromSpecificHandler(listItem.getHandler())).execute();
					}
				}
			}
			// This must stay after the removals, because the removed league keys are no longer
			// found and are therefore skipped.
			uppercaseTitles();
		} catch (Exception ex) {
			Globals.log(ex); 
		}
	}
	
	/**
	 * Returns true for every consent status except NOT_REQUIRED. It returns false when reading the
	 * status throws, which hides the consent entry whenever the lookup fails.
	 */
	private boolean shouldAskForAdConsent() {
		try {
			if (UserMessagingPlatform.getConsentInformation(this).getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
				return false;
			}
			return true;
		}
		catch(Exception ex) {
			Globals.log(ex);
		}
		return false;
	}
	
	/**
	 * Fetches one navigation item's data off the UI thread and stores it under the given cache
	 * file. The varargs passed to execute are never read; the activity reference is kept only to
	 * write the cache.
	 */
	class JSONAsyncTask extends AsyncTask<String, Void, String> {
		private Activity _activity;
		private NavigationItem _navigationItem;
		private String _cacheFile;
		
		public JSONAsyncTask(final Activity activity, final NavigationItem navigationItem, final String cacheFile) {
			_activity = activity;
			_navigationItem = navigationItem;
			_cacheFile = cacheFile;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... urls) {
			try {
				// The argument "1" and the empty string are passed through as they stand. Any
				// exception is logged and turned into an empty string.
				return Globals.downloadDataFromSpecificHandler(_navigationItem.getHandler(), _navigationItem.getMyCheck(), "1", "");
			} catch (Exception ex) {
				Globals.log(ex);	
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// An empty result, which is also what a failed download returns, leaves the cache
				// untouched, so the next time the screen opens the fetch is tried again. A null
				// result throws, and the exception is caught and logged.
				if (!result.equals("")) {
					Globals.writeToCacheFile(_activity, _cacheFile, result);				
				}
			} catch (Exception ex) {
				Globals.log(ex);	
			}
		}
	}
	
}
