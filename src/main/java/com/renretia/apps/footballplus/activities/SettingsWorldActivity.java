/*
 * Builds the notification settings screen for one app variant at runtime. onCreate inflates a base
 * resource, then appends checkbox, ringtone and link preferences whose keys all end in the suffix
 * from Globals.getKeyForWorldApp(""), so each variant keeps its own stored values. The
 * notification options depend on the master "SETTING_ALL" checkbox, which is added before them so
 * their dependency lookups resolve. Once everything is added, uppercaseTitles rewrites the titles
 * of the entries it finds. When launched with the SHOW_FAVORITES_FIRST_TIME extra, the activity
 * hands itself to the favourite-teams picker as its callback, and callBackCall then finishes the
 * activity.
 */
package com.renretia.apps.footballplus.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.RingtonePreference;
import android.util.DisplayMetrics;
import android.widget.ListView;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.helpers.FavoriteTeamsListPreference;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.GlobalsToOverride;

/**
 * Implements IMyCallBack so the favourite-teams preference can close this screen through
 * callBackCall.
 */
public class SettingsWorldActivity extends PreferenceActivity implements FavoriteTeamsListPreference.IMyCallBack
{
    /**
     * Looks up six preferences by their suffixed keys and upper-cases each current title. An entry
     * that is not on screen returns null and is skipped; for example, the lineup entry exists only
     * for the WEurope and WFinals tables. This must run after every preference is added, or
     * findPreference cannot see the later ones.
     */
    private void uppercaseTitles()
    {
        try {
            Preference preferenceAll = findPreference("SETTING_ALL" + Globals.getKeyForWorldApp(""));
            if (preferenceAll != null) {
                String title = preferenceAll.getTitle().toString();
                preferenceAll.setTitle(title.toUpperCase());
            }
            Preference preferenceGoal = findPreference("SETTING_LIGA_1_GOAL" + Globals.getKeyForWorldApp(""));
            if (preferenceGoal != null) {
                String title = preferenceGoal.getTitle().toString();
                preferenceGoal.setTitle(title.toUpperCase());
            }
            Preference preferenceStartStop = findPreference("SETTING_LIGA_1_START_STOP" + Globals.getKeyForWorldApp(""));
            if (preferenceStartStop != null) {
                String title = preferenceStartStop.getTitle().toString();
                preferenceStartStop.setTitle(title.toUpperCase());
            }
            Preference preferenceHalfTime = findPreference("SETTING_LIGA_1_HALFTIME" + Globals.getKeyForWorldApp(""));
            if (preferenceHalfTime != null) {
                String title = preferenceHalfTime.getTitle().toString();
                preferenceHalfTime.setTitle(title.toUpperCase());
            }
            Preference preferenceFavs = findPreference("SETTING_LIGA_1_FAVORITE_TEAMS" + Globals.getKeyForWorldApp(""));
            if (preferenceFavs != null) {
                String title = preferenceFavs.getTitle().toString();
                preferenceFavs.setTitle(title.toUpperCase());
            }
            Preference preferenceLineup = findPreference("SETTING_LIGA_1_LINEUP" + Globals.getKeyForWorldApp(""));
            if (preferenceLineup != null) {
                String title = preferenceLineup.getTitle().toString();
                preferenceLineup.setTitle(title.toUpperCase());
            }
        }
        catch (Exception ex) {
            Globals.log(ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try
        {
            // The resource's entries come first; every preference created below is appended after
            // them.
            addPreferencesFromResource(R.layout.activity_settings_world);
            ListView list = findViewById(android.R.id.list);

            // A transparent divider with zero height hides the list's own separators, so only the
            // explicit settings_divider rows act as separators.
            list.setDivider(new ColorDrawable(0x00000000));
            list.setDividerHeight(0);

            // Lollipop and later use the app's settings theme; older devices get a white list
            // background and the light device-default theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setTheme(R.style.AppThemeSettings);
            } else {
                list.setBackgroundColor(getResources().getColor(R.color.white));
                setTheme(android.R.style.Theme_DeviceDefault_Light);
            }

            // Created early but added only after the three event checkboxes. It is final so the
            // first-start block at the end of onCreate can reach it.
            final FavoriteTeamsListPreference preferenceFavoriteTeams1 = new FavoriteTeamsListPreference(this);
            preferenceFavoriteTeams1.setPersistent(true);
            preferenceFavoriteTeams1.setKey("SETTING_LIGA_1_FAVORITE_TEAMS" + Globals.getKeyForWorldApp(""));
            preferenceFavoriteTeams1.setDialogTitle(R.string.txtPrefLiveMultiSum);
            final CheckBoxPreference preferenceAll = new CheckBoxPreference(this);
            preferenceAll.setKey("SETTING_ALL" + Globals.getKeyForWorldApp(""));
            // Defaults to checked, so all dependent notifications start enabled.
            preferenceAll.setDefaultValue(true);
            preferenceAll.setTitle(getText(R.string.txtNotificationAll));
            getPreferenceScreen().addPreference(preferenceAll);

            // A plain Preference with the divider layout serves only as a visual separator row.
            Preference pref = new Preference(this);
            pref.setLayoutResource(R.layout.settings_divider);
            getPreferenceScreen().addPreference(pref);

            // SETTING_LIGA_1_GOAL
            final CheckBoxPreference preference1 = new CheckBoxPreference(this);
            preference1.setKey("SETTING_LIGA_1_GOAL" + Globals.getKeyForWorldApp(""));
            preference1.setDefaultValue(true);
            preference1.setTitle(getText(R.string.txtPrefLiveNotifyGoalTit));
            preference1.setSummary(getText(R.string.txtPrefLiveNotifyGoalSum));
            getPreferenceScreen().addPreference(preference1);
            // The dependency is set after both preferences are on the screen, so the "SETTING_ALL"
            // key resolves at once; unchecking the master box then disables this entry. The same
            // pattern repeats for each notification option below.
            preference1.setDependency("SETTING_ALL" + Globals.getKeyForWorldApp(""));

            // SETTING_LIGA_1_START_STOP
            final CheckBoxPreference preference2 = new CheckBoxPreference(this);
            preference2.setKey("SETTING_LIGA_1_START_STOP" + Globals.getKeyForWorldApp(""));
            preference2.setDefaultValue(true);
            preference2.setTitle(getText(R.string.txtPrefLiveNotifyStartEndTit));
            preference2.setSummary(getText(R.string.txtPrefLiveNotifyStartEndSum));
            getPreferenceScreen().addPreference(preference2);
            preference2.setDependency("SETTING_ALL" + Globals.getKeyForWorldApp(""));

            // SETTING_LIGA_1_HALFTIME
            final CheckBoxPreference preference3 = new CheckBoxPreference(this);
            preference3.setKey("SETTING_LIGA_1_HALFTIME" + Globals.getKeyForWorldApp(""));
            // Half-time alerts default to off, unlike goals and start/stop.
            preference3.setDefaultValue(false);
            preference3.setTitle(getText(R.string.txtPrefLiveNotifyHalfTimeTit));
            preference3.setSummary(getText(R.string.txtPrefLiveNotifyHalfTimeSum));
            getPreferenceScreen().addPreference(preference3);
            preference3.setDependency("SETTING_ALL" + Globals.getKeyForWorldApp(""));

            // SETTING_LIGA_1_FAVORITE_TEAMS
            preferenceFavoriteTeams1.setTitle(getText(R.string.txtPrefLiveMultiTit));
            preferenceFavoriteTeams1.setSummary(getText(R.string.txtPrefLiveMultiSum));
            getPreferenceScreen().addPreference(preferenceFavoriteTeams1);
            preferenceFavoriteTeams1.setDependency("SETTING_ALL" + Globals.getKeyForWorldApp(""));

            // LINEUP
            if (GlobalsToOverride.Push_Table.equals("WEurope") || GlobalsToOverride.Push_Table.equals("WFinals")) {
                // SETTING_LIGA_1_LINEUP
                final CheckBoxPreference preference6 = new CheckBoxPreference(this);
                preference6.setKey("SETTING_LIGA_1_LINEUP" + Globals.getKeyForWorldApp(""));
                preference6.setDefaultValue(true);
                preference6.setTitle(getText(R.string.txtLiveLineupTitle));
                preference6.setSummary(getText(R.string.txtLiveLineupSummary));
                getPreferenceScreen().addPreference(preference6);
                preference6.setDependency("SETTING_ALL" + Globals.getKeyForWorldApp(""));
            }

            // Sound, ringtone and vibrate options appear only below Android O (API 26).
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                pref = new Preference(this);
                pref.setLayoutResource(R.layout.settings_divider);
                getPreferenceScreen().addPreference(pref);

                // Sound and vibrate
                // PLAY_SOUND
                final CheckBoxPreference preference4 = new CheckBoxPreference(this);
                preference4.setKey("PLAY_SOUND" + Globals.getKeyForWorldApp(""));
                preference4.setDefaultValue(true);
                preference4.setTitle(getText(R.string.txtPrefLivePlaySoundTit));
                preference4.setSummary(getText(R.string.txtPrefLivePlaySoundSum));
                getPreferenceScreen().addPreference(preference4);
                preference4.setDependency("SETTING_ALL" + Globals.getKeyForWorldApp(""));

                // RING_TONE
                final RingtonePreference preference5 = new RingtonePreference(this);
                preference5.setKey("RING_TONE" + Globals.getKeyForWorldApp(""));
                // The default is the system notification sound URI, stored as a string.
                preference5.setDefaultValue("content://settings/system/notification_sound");
                preference5.setTitle(getText(R.string.txtPrefLiveRingtoneTit));
                preference5.setSummary(getText(R.string.txtPrefLiveRingtoneSum));
                preference5.setRingtoneType(RingtoneManager.TYPE_NOTIFICATION);
                getPreferenceScreen().addPreference(preference5);
                // The ringtone chains on PLAY_SOUND rather than SETTING_ALL. Turning sound off
                // disables only the ringtone, while turning the master off disables PLAY_SOUND and
                // therefore the ringtone as well.
                preference5.setDependency("PLAY_SOUND" + Globals.getKeyForWorldApp(""));

                // VIBRATE
                final CheckBoxPreference preference7 = new CheckBoxPreference(this);
                preference7.setKey("VIBRATE" + Globals.getKeyForWorldApp(""));
                preference7.setDefaultValue(true);
                preference7.setTitle(getText(R.string.txtPrefLiveVibrateTit));
                preference7.setSummary(getText(R.string.txtPrefLiveVibrateSum));
                getPreferenceScreen().addPreference(preference7);
                preference7.setDependency("SETTING_ALL" + Globals.getKeyForWorldApp(""));
            }

            //*** APP VIEW ***
            pref = new Preference(this);
            pref.setLayoutResource(R.layout.settings_divider);
            getPreferenceScreen().addPreference(pref);

            Preference appViewPref = new Preference(this);
            appViewPref.setTitle(getText(R.string.menu_settings));
            appViewPref.setSummary("App...");
            try {
                String packageName = getPackageName();
                // Opens the system app-details page for this package. If building the intent
                // throws, the entry is still added, but it has no intent.
                Intent appDetailsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
                appDetailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                appViewPref.setIntent(appDetailsIntent);
            } catch (Exception ex2) {
            }
            getPreferenceScreen().addPreference(appViewPref);


            //*** AD PRIVACY VIEW ***
            pref = new Preference(this);
            pref.setLayoutResource(R.layout.settings_divider);
            getPreferenceScreen().addPreference(pref);

            // The consent entry is shown only when shouldAskForAdConsent is true, and tapping it
            // opens AdConsentActivity.
            if (shouldAskForAdConsent()) {
                final Preference preferenceMainMenuAdPrivacyForm = new Preference(this);
                preferenceMainMenuAdPrivacyForm.setTitle(getText(R.string.cookie_lort_privacy));
                preferenceMainMenuAdPrivacyForm.setSummary(getText(R.string.cookie_lort_link));
                preferenceMainMenuAdPrivacyForm.setIntent(new Intent(this, AdConsentActivity.class));
                getPreferenceScreen().addPreference(preferenceMainMenuAdPrivacyForm);
            }

            //*** VERSION ***
            pref = new Preference(this);
            pref.setLayoutResource(R.layout.settings_divider);
            getPreferenceScreen().addPreference(pref);

            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Converts the testWhichDimen dimension from pixels to dp; for example, 600 px at
            // density 2.0 gives 300. With versionName "1.2" and versionCode 34, the summary below
            // reads "1.2.34 (300)".
            float dpWidth = getResources().getDimension(R.dimen.testWhichDimen) / metrics.density;

            final Preference preference8 = new Preference(this);
            preference8.setSummary(pInfo.versionName + "." + pInfo.versionCode + " (" + String.valueOf((int)dpWidth) + ")");
            getPreferenceScreen().addPreference(preference8);

            // Runs last so that every titled preference already exists.
            uppercaseTitles();

            // Opened by MainActivity on the first start: the favourite teams first, then close.
            if (getIntent().getBooleanExtra("SHOW_FAVORITES_FIRST_TIME", false)) {
                // The callback is registered before the picker is shown so that closing the picker
                // can reach callBackCall.
                preferenceFavoriteTeams1.setMyCallBack(this);
                preferenceFavoriteTeams1.showMeFirstTime();
            }
        } catch (Exception ex) {
            // Any failure aborts the rest of the screen build; preferences that were already added
            // stay visible.
            Globals.log(ex);
        }
    }

    @Override
    public void callBackCall()
    {
        try {
            // Closes the settings screen, which ends the first-start flow started from onCreate.
            finish();
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Returns whether we should ask for consent forms.
     */
    private boolean shouldAskForAdConsent() {
        // Starts as false, so if the consent lookup throws, the consent entry is hidden; the
        // statuses UNKNOWN, REQUIRED and OBTAINED all lead to true.
        boolean should = false;
        try {
            ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(this);
            int consentStatus = consentInformation.getConsentStatus();

            // Ask unless consent is not required.
            should = consentStatus != ConsentInformation.ConsentStatus.NOT_REQUIRED;
        } catch (Exception ex) {
            Globals.log(ex);
        }
        return should;
    }
}
