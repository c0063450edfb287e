package com.renretia.apps.footballplus.helpers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.renretia.apps.footballplus.models.NewSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * App-wide state of the shown navigation entry, the feed download, the file cache and small
 * helpers for times and texts.
 */
public class Globals {

    /**
     * Game types as the feed and the fragments send them ("gt"). Key 0 belongs to no constant, so
     * fromKey of an absent int argument gives null.
     */
    public enum GAME_TYPE {
        NOT_SET(-1), LIGA(1), CUP(2), RELEGATION(3), SUPERCUP(4), EL(5), CL(6), ELQ(7), CLQ(8),
        LIGAUEFAQUAL(9), CUP_WITH_GROUPS(11), CUP_TWO(12), INTERNATIONAL(15);

        private final int _intValue;

        GAME_TYPE(int intValue) {
            _intValue = intValue;
        }

        public int getIntValue() {
            return _intValue;
        }

        /**
         * Returns null for a key with no constant.
         */
        public static GAME_TYPE fromKey(int key) {
            for (GAME_TYPE element : GAME_TYPE.values()) {
                if (element.getIntValue() == key)
                    return element;
            }
            return null;
        }
    }

    /** The feed host of the app; the system property footballplus.server replaces it. */
    private static final String FEED_URL = "https://feed.example/";
    private static final String TAG = "FootballPlus";

    /** Set by MainActivity from the navigation entry shown. */
    public static String CurrentHandler = "";
    public static String CurrentMyCheck = "";
    public static int CurrentMatchesPerRound;
    public static int CurrentRoundCount;
    public static String CurrentTournamentPrefix = "";
    public static int CurrentGroupsCount;

    /** Defaults until Team.loadStored (at the app's start) or a download has set the settings. */
    public static NewSettings NEW_SETTINGS = new NewSettings();

    /** Time of the last interstitial request; 0 lets the first one through. */
    private static long _lastInterstitial = 0;

    public static void log(final Exception ex) {
        Log.e(TAG, String.valueOf(ex), ex);
    }

    public static void log(final String message) {
        Log.e(TAG, message);
    }

    /**
     * With the system property footballplus.server set (e.g. http://127.0.0.1:8089/), the scheme,
     * host and port of url are replaced by it: https://feed.example/A.ashx?p=1 becomes
     * http://127.0.0.1:8089/A.ashx?p=1. Without it url is returned unchanged.
     */
    public static String redirectToServer(final String url) {
        String server = System.getProperty("footballplus.server");
        if (server == null || server.equals(""))
            return url;
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server.replaceAll("/+$", "") + (path < 0 ? "/" : url.substring(path));
    }

    /**
     * Asks the current handler of the feed; see downloadDataFromSpecificHandler.
     */
    public static String downloadData(final String packageId, final String extras) {
        return downloadDataFromSpecificHandler(CurrentHandler, CurrentMyCheck, packageId, extras);
    }

    /**
     * GETs <feed>/<handler>.ashx?myCheck=..&p=<packageId>&<extras> and returns the body. Extras
     * may come with or without a leading "&". The body is trimmed (so "[]\n" reads as "[]"); any
     * failure or a status other than 200 gives "".
     */
    public static String downloadDataFromSpecificHandler(final String handler, final String myCheck, final String packageId, final String extras) {
        HttpURLConnection connection = null;
        try {
            String query = "myCheck=" + URLEncoder.encode(myCheck, "UTF-8") + "&p=" + URLEncoder.encode(packageId, "UTF-8");
            if (extras != null && !extras.equals(""))
                query += extras.startsWith("&") ? extras : "&" + extras;
            URL url = new URL(redirectToServer(FEED_URL + handler + ".ashx") + "?" + query);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return "";
            return readAll(connection.getInputStream()).trim();
        } catch (Exception ex) {
            log(ex);
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        return "";
    }

    private static String readAll(final InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Cache names are free text (e.g. "LIVE-EndspielHandler-66-gt=15&idg=A"); the file in the
     * app's files dir gets the URL-encoded name. Plain names such as "tv_12_.png" stay as they are.
     */
    private static File getCacheFile(final Context context, final String name) throws IOException {
        return new File(context.getFilesDir(), URLEncoder.encode(name, "UTF-8"));
    }

    /**
     * Returns "" for a missing file or a failed read.
     */
    public static String readFromCacheFile(final Context context, final String name) {
        try {
            File file = getCacheFile(context, name);
            if (file.exists())
                return readAll(new FileInputStream(file));
        } catch (Exception ex) {
            log(ex);
        }
        return "";
    }

    /**
     * An empty or null content (a failed download) leaves the file as it was.
     */
    public static void writeToCacheFile(final Context context, final String name, final String content) {
        if (content == null || content.equals(""))
            return;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(getCacheFile(context, name));
            out.write(content.getBytes("UTF-8"));
        } catch (Exception ex) {
            log(ex);
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (Exception ex) {
                log(ex);
            }
        }
    }

    public static boolean fileExists(final Context context, final String name) {
        try {
            return getCacheFile(context, name).exists();
        } catch (Exception ex) {
            log(ex);
        }
        return false;
    }

    /** Live matches of a package and its extras (packages 2, 6x, 72, 73, 122, ...). */
    public static String getCurrentCacheLiveFromSpecificHandler(final String handler, final String packageId, final String extras) {
        return "LIVE-" + handler + "-" + packageId + "-" + extras;
    }

    public static String getCurrentCacheLive(final String packageId, final String extras) {
        return getCurrentCacheLiveFromSpecificHandler(CurrentHandler, packageId, extras);
    }

    /** The standings of package 1 (the table before live recalculation). */
    public static String getCurrentCacheStandingFromSpecificHandler(final String handler) {
        return "STANDING-" + handler;
    }

    public static String getCurrentCacheStanding() {
        return getCurrentCacheStandingFromSpecificHandler(CurrentHandler);
    }

    /** The standings the view shows (package 8, or 66 with "gt=15&idg=<group>"), by extras. */
    public static String getCurrentCacheStandingLiveTable(final String extras) {
        return "STANDING-LIVETABLE-" + CurrentHandler + "-" + extras;
    }

    /** The schedule (package 3, or 123 for the Superliga handlers). */
    public static String getCurrentCacheScheduleFromSpecificHandler(final String handler) {
        return "SCHEDULE-" + handler;
    }

    public static String getCurrentCacheSchedule() {
        return getCurrentCacheScheduleFromSpecificHandler(CurrentHandler);
    }

    /** Group tables, by package id plus extras (e.g. "63gt=11&tbn=cupgroups", "121"). */
    public static String getCurrentCacheStandingGroups(final String packageIdAndExtras) {
        return "GROUPS-" + CurrentHandler + "-" + packageIdAndExtras;
    }

    /** Group tables without live recalculation (package 120 plus extras). */
    public static String getCurrentCacheStandingGroupsNonBlitz(final String packageIdAndExtras) {
        return "GROUPS-NONBLITZ-" + CurrentHandler + "-" + packageIdAndExtras;
    }

    /** Top scorers of package 4; the caller appends the game type. */
    public static String getCurrentCacheTopScorer() {
        return "TOPSCORER-" + CurrentHandler + "-";
    }

    /** Team counters of packages 14 to 17. */
    public static String getCurrentCacheTeamCounter(final String packageId) {
        return "TEAMCOUNTER-" + CurrentHandler + "-" + packageId;
    }

    /**
     * The key suffix of the settings and caches of a table: the world tables (names starting with
     * "W", e.g. "WEurope") have their own, every other table uses "". An empty name stands for
     * the current table.
     */
    public static String getKeyForWorldApp(final String pushTableName) {
        String table = (pushTableName == null || pushTableName.equals("")) ? GlobalsToOverride.Push_Table : pushTableName;
        return table != null && table.startsWith("W") ? table : "";
    }

    /** Feed times are milliseconds since 1970 as text. */
    public static Date convertStringToDate(final String timeSince1970) {
        return new Date(Long.parseLong(timeSince1970.trim()));
    }

    /** Seconds from the given time until now; negative before it. */
    public static long getTimeDiffInSeconds(final String timeSince1970) {
        return (System.currentTimeMillis() - convertStringToDate(timeSince1970).getTime()) / 1000;
    }

    /** Minutes from the given time until now; negative before it. */
    public static long getTimeDiffInMinutes(final String timeSince1970) {
        return (System.currentTimeMillis() - convertStringToDate(timeSince1970).getTime()) / 60000;
    }

    private static String formatInPhoneTimeZone(final String timeSince1970, final String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(convertStringToDate(timeSince1970));
        } catch (Exception ex) {
            log(ex);
        }
        return "";
    }

    /** E.g. "14.06.2024 21:00" in the phone's time zone; "" for a time that does not parse. */
    public static String convertUtcMatchTimeToPhoneTimeZone_Long(final String timeSince1970) {
        return formatInPhoneTimeZone(timeSince1970, "dd.MM.yyyy HH:mm");
    }

    /** E.g. "14.06.24" in the phone's time zone; "" for a time that does not parse. */
    public static String convertUtcMatchDateToPhoneTimeZone_Short(final String timeSince1970) {
        return formatInPhoneTimeZone(timeSince1970, "dd.MM.yy");
    }

    /** "GROUP" and "group" both give "Group". */
    public static String onlyFirstCharIsUpper(final String text) {
        if (text == null || text.length() == 0)
            return text;
        return text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();
    }

    /**
     * The versionName of the running app from the package manager, "" if it cannot be read.
     */
    public static String getAppVersion() {
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ex) {
            log(ex);
        }
        return "";
    }

    /** The phone's language, e.g. "da". */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** The phone's current offset from UTC in minutes, e.g. "120". */
    public static String getOffsetFromUTC() {
        return String.valueOf(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000);
    }

    /**
     * Requests an interstitial and shows it once loaded, at most once per
     * NEW_SETTINGS.showInterstitialPerMinute minutes and never when that is negative (-1).
     */
    public static void showInterstitial(final Activity activity) {
        try {
            int perMinute = NEW_SETTINGS.showInterstitialPerMinute();
            if (perMinute < 0 || System.currentTimeMillis() - _lastInterstitial < perMinute * 60000L)
                return;
            _lastInterstitial = System.currentTimeMillis();
            InterstitialAd.load(activity, "ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    interstitialAd.show(activity);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    log("Interstitial failed to load -> " + loadAdError);
                }
            });
        } catch (Exception ex) {
            log(ex);
        }
    }
}
