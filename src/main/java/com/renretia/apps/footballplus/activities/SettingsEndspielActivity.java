/*
 * Builds a second settings screen from the activity_settings_endspiel resource and refills empty
 * live-table caches in the background. onCreate removes the sound entries on Oreo and above and
 * styles the list. It appends a divider and, when consent may apply, an ad-consent entry, then
 * fills in the version summary. For each LIVE_WITH_GROUP navigation item with an empty cache it
 * starts a JSONAsyncTask, which downloads with a group query and writes the result back.
 * uppercaseTitles runs last.
 */
package com.renretia.apps.footballplus.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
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

public class SettingsEndspielActivity extends PreferenceActivity {

	/**
	 * Upper-cases the SETTING_ALL title and the league 1 titles. Missing keys are skipped, and a
	 * null title silently stops the rest of the pass.
	 */
	private void uppercaseTitles() {
		try {
			Preference settingAll = findPreference("SETTING_ALL");
			if (settingAll != null) {
				settingAll.setTitle(settingAll.getTitle().toString().toUpperCase());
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
		} catch (Exception ignored) {
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A failure at any step logs the exception and skips all later steps, including the cache
		// prefetch and the title upper-casing.
		try {
			addPreferencesFromResource(R.layout.activity_settings_endspiel);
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
				
			ListView listView = (ListView) findViewById(android.R.id.list);
		  	listView.setDivider(new ColorDrawable(0x00000000));
		  	listView.setDividerHeight(0);
	    
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    	setTheme(R.style.AppThemeSettings);
		  	} else {
		    	listView.setBackgroundColor(getResources().getColor(R.color.white));
	        	setTheme(android.R.style.Theme_DeviceDefault_Light);
		  	}
	  		
			// Unlike the main settings screen, the consent entry follows directly after this
			// divider, and no app-details entry is added.
			Preference divider = new Preference(this);
			divider.setLayoutResource(R.layout.settings_divider);
			getPreferenceScreen().addPreference(divider);

			if (shouldAskForAdConsent()) {
				Preference adSettings = new Preference(this);
				adSettings.setTitle(getText(R.string.cookie_lort_privacy));
				adSettings.setSummary(getText(R.string.cookie_lort_link));
				adSettings.setIntent(new Intent(this, AdConsentActivity.class));
				getPreferenceScreen().addPreference(adSettings);
			}
			
			PackageInfo pinfo = getPackageManager().getPackageInfo(this.getPackageName(),0);
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			// This is the same pixel-to-dp conversion: 600 px at density 2.0 shows as "(300)"
			// after the version.
			float dpWidth = this.getResources().getDimension(R.dimen.testWhichDimen) / displaymetrics.density;
			findPreference("settings_version").setSummary(
					pinfo.versionName + "." + pinfo.versionCode + " (" + String.valueOf((int) dpWidth) + ")");
			
			// Only LIVE_WITH_GROUP items are checked. The cache name comes from the query
			// "gt=15&idg=" plus the item's league tag; a tag of 7, for example, gives
			// "gt=15&idg=7". If the cached content is null or empty, a download is started with
			// that file name.
			NavigationAdapter myNavigationAdapter = GlobalsToOverride.getNavigationAdapter(this);
			for (int i=0; i < myNavigationAdapter.getCount(); i++)
			{
				NavigationItem listItem = myNavigationAdapter.getItem(i);
				if (listItem.getNavigationType() == NavigationAdapter.NavigationType.LIVE_WITH_GROUP) {
					String currentCacheFile = Globals.getCurrentCacheStandingLiveTable("gt=15&idg=" + listItem.getLigaTag());
					String jsonString = Globals.readFromCacheFile(this, currentCacheFile); 
					if ((jsonString == null) || (jsonString.equals(""))) {
						new JSONAsyncTask(this, listItem, currentCacheFile).execute();
					}
				}
			}
			uppercaseTitles();
		} catch (Exception ex) {
			Globals.log(ex); 
		}
	}

	/**
	 * Hides the consent entry only when the status is NOT_REQUIRED or the lookup throws; any other
	 * status shows it.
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
	 * Downloads one group's live table in the background and stores it under the cache file name
	 * chosen in onCreate.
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
				// The query here must be built the same way as in onCreate, so that the downloaded
				// data matches the cache file it is written to. The argument "66" is passed
				// through as it stands, and any exception yields an empty string.
				return Globals.downloadDataFromSpecificHandler(_navigationItem.getHandler(), _navigationItem.getMyCheck(), "66", "gt=15&idg=" + _navigationItem.getLigaTag());
			} catch (Exception ex) {
				Globals.log(ex);	
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// An empty result leaves the cache empty, so the next time the screen opens the
				// download is retried.
				if (!result.equals("")) {
					Globals.writeToCacheFile(_activity, _cacheFile, result);
				}
			} catch (Exception ex) {
				Globals.log(ex);	
			}
		}
	}
}
