package com.renretia.apps.footballplus.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballplus.models.NewSettings;
import com.renretia.apps.footballplus.models.TeamItem;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's team list from the feed (TeamItem JSON), kept in the cache
 * "TEAM-SETTINGS-<key>", the app settings from the feed, and the team logos.
 */
public class Team {

    /** Team id to team. Loaded from the cache on first use, replaced after a download. */
    public static Map<String, TeamItem> TeamNames;

    /** Logo files the media server does not have; they are not requested again. */
    public static Map<String, String> TeamLogosFileNotFound = new ConcurrentHashMap<String, String>();

    private static final String SETTINGS_CACHE = "NEW-SETTINGS";
    private static boolean _settingsLoaded = false;

    private static String getTeamsCache() {
        return "TEAM-SETTINGS-" + Globals.getKeyForWorldApp("");
    }

    /**
     * Loads the stored team list and settings once, then, when the last complete download is
     * older than an hour, downloads TeamCLEL's names, the team list (package 132) and the settings
     * (package 133) of EndspielHandler. It downloads on the calling thread, so it must not run on
     * the main thread.
     */
    public static void initWithoutTimer(final Context context) {
        try {
            TeamCLEL.initTeamNames(context);
            loadStored(context);

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            String lastTimeKey = "TEAM_SETTINGS_LAST_TIME" + Globals.getKeyForWorldApp("");
            if (System.currentTimeMillis() - settings.getLong(lastTimeKey, 0) <= 3600000)
                return;

            // "[]" and failures ("") never replace a stored list.
            String teams = Globals.downloadDataFromSpecificHandler("EndspielHandler", "YOUR_HANDLER_KEY", "132", "");
            if (teams.length() > 2) {
                Globals.writeToCacheFile(context, getTeamsCache(), teams);
                putTeamNamesIntoGlobal(teams);
            }
            String newSettings = Globals.downloadDataFromSpecificHandler("EndspielHandler", "YOUR_HANDLER_KEY", "133", "");
            if (newSettings.startsWith("{")) {
                Globals.writeToCacheFile(context, SETTINGS_CACHE, newSettings);
                putSettingsIntoGlobal(newSettings);
            }
            if (teams.length() > 2 && newSettings.startsWith("{"))
                settings.edit().putLong(lastTimeKey, System.currentTimeMillis()).commit();
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Reads the stored team list and settings once; the app's start calls it before the first view.
     */
    public static void loadStored(final Context context) {
        loadTeamNames(context);
        if (!_settingsLoaded) {
            _settingsLoaded = true;
            putSettingsIntoGlobal(Globals.readFromCacheFile(context, SETTINGS_CACHE));
        }
    }

    private static void loadTeamNames(final Context context) {
        if (TeamNames == null)
            putTeamNamesIntoGlobal(Globals.readFromCacheFile(context, getTeamsCache()));
    }

    /**
     * Replaces TeamNames with a new map; the first entry of an id wins. An empty or malformed
     * list gives an empty map (or the entries read before the error).
     */
    private static void putTeamNamesIntoGlobal(final String json) {
        Map<String, TeamItem> teamNames = new HashMap<String, TeamItem>();
        try {
            if (!json.equals("")) {
                ArrayList<TeamItem> data = new Gson().fromJson(json, new TypeToken<ArrayList<TeamItem>>() {
                }.getType());
                for (TeamItem item : data) {
                    if (!teamNames.containsKey(item.getIdTeam()))
                        teamNames.put(item.getIdTeam(), item);
                }
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
        TeamNames = teamNames;
    }

    private static void putSettingsIntoGlobal(final String json) {
        try {
            if (!json.equals(""))
                Globals.NEW_SETTINGS = new Gson().fromJson(json, NewSettings.class);
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Never null: an unknown team gives a TeamItem with the id and empty names.
     */
    public static TeamItem getTeamItemFromOnlineCache(final Context context, final String idTeam) {
        loadTeamNames(context);
        TeamItem item = TeamNames.get(idTeam);
        return item != null ? item : new TeamItem(idTeam, "", "", "false");
    }

    /**
     * A user-set name, which wins over the names in the feeds; the app sets none, so "".
     */
    public static String getAlternativeTeamName(final Context context, final String idTeam) {
        return "";
    }

    /**
     * True when the team list holds either team.
     */
    public static boolean containsTeamHomeOrTeamAway(final Context context, final String teamHomeId, final String teamAwayId) {
        loadTeamNames(context);
        return TeamNames.containsKey(teamHomeId) || TeamNames.containsKey(teamAwayId);
    }

    /**
     * As TV.setTvLogo: a cached file (team_<guid>_.png) is decoded at once; otherwise the logo is
     * downloaded from <media>/Images/Teams/<guid>.png on a thread, stored, and then loaded through
     * a Handler, so the caller needs a looper. A failed decode leaves the ImageView unchanged.
     */
    public static void setTeamLogo(final Context context, final ImageView imageView, final String teamLogoGuid) {
        final String fileName = "team_" + teamLogoGuid + "_.png";
        try {
            if (Globals.fileExists(context.getApplicationContext(), fileName)) {
                loadLogo(context, imageView, fileName);
            } else {
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message message) {
                        loadLogo(context, imageView, fileName);
                    }
                };
                new Thread() {
                    public void run() {
                        if (TeamLogosFileNotFound == null) {
                            TeamLogosFileNotFound = new ConcurrentHashMap<String, String>();
                        }
                        if (TeamLogosFileNotFound.containsKey(fileName)) {
                            return;
                        }
                        FileOutputStream fos = null;
                        InputStream in = null;
                        try {
                            URL url = new URL(Globals.redirectToServer("http://media.example/Images/Teams/" + teamLogoGuid + ".png"));
                            URLConnection ucon = url.openConnection();
                            ucon.setConnectTimeout(5000);
                            in = ucon.getInputStream();

                            fos = context.getApplicationContext().openFileOutput(fileName, Context.MODE_PRIVATE);
                            int len;
                            byte[] buffer = new byte[1024];
                            while ((len = in.read(buffer)) != -1) {
                                fos.write(buffer, 0, len);
                            }
                            handler.sendEmptyMessage(0);
                        } catch (FileNotFoundException fe) {
                            // A 404: remember the missing logo so it is not requested again
                            TeamLogosFileNotFound.put(fileName, "");
                        } catch (Exception ex) {
                            // A partly written logo is dropped, so a later call downloads it again
                            context.getApplicationContext().deleteFile(fileName);
                            Globals.log(ex);
                        } finally {
                            try {
                                if (fos != null) {
                                    fos.close();
                                }
                                if (in != null) {
                                    in.close();
                                }
                            } catch (Exception ex) {
                                Globals.log(ex);
                            }
                        }
                    }
                }.start();
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    private static void loadLogo(final Context context, final ImageView imageView, final String fileName) {
        InputStream in = null;
        try {
            in = context.getApplicationContext().openFileInput(fileName);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        } catch (Exception ex) {
            Globals.log(ex);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ex) {
                Globals.log(ex);
            }
        }
    }
}
