/*
 * Registers this device's Firebase Cloud Messaging token, together with the user's notification
 * switches, on a push server, and turns incoming push payloads into Android notifications.
 * registerPush decides from the stored app version, token and timestamp whether sentToWanida must
 * run. That method fetches the token, posts a JSON body on a background thread and, on HTTP 200,
 * records what was sent so later calls can skip it. Notify parses a push by its table prefix and
 * drops it according to the same SETTING_ preference keys and the favorites. It then hands header,
 * text and icons to showNotification, which posts the notification with a tap intent back into
 * mainClass. All state lives in the default SharedPreferences shared by these methods.
 */
package com.renretia.apps.footballplus.helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.models.PushAndroid;
import com.renretia.apps.footballplus.models.PushMessage;
import com.renretia.apps.footballplus.models.Standings;
import com.renretia.apps.footballplus.navigation.NavigationAdapter;
import com.renretia.apps.footballplus.navigation.NavigationItem;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

public class Notifier {

    /**
     * Preference keys, each suffixed with Globals.getKeyForWorldApp(""), that hold the app
     * version, token and time of the last successful registration. registerPush reads them, and
     * sentToWanida writes them only after a 200 response.
     */
    private static final String PUSH_APP_VERSION = "PUSH_APP_VERSION";
    /**
     * Holds the token sent in the last successful registration; "not-found" is used as the default
     * when reading, and registerPush treats it as none stored.
     */
    private static final String PUSH_URL = "PUSH_URL";
    private static final String PUSH_LAST_TIME = "PUSH_LAST_TIME";

    // Notification types
    public static final String SETTING_ALL = "SETTING_ALL";
    /**
     * Preference keys for per-competition switches. They are read both when building the
     * registration body and when filtering incoming pushes in Notify, with the same defaults in
     * both places: true, except the halftime keys, which default to false. SETTING_ALL and the
     * SETTING_LIGA_1 keys are suffixed with Globals.getKeyForWorldApp(""); the others are read
     * without a suffix.
     */
    public static final String SETTING_LIGA_1 = "SETTING_LIGA_1";
    public static final String SETTING_LIGA_1_GOAL = "SETTING_LIGA_1_GOAL";
    public static final String SETTING_LIGA_1_LINEUP = "SETTING_LIGA_1_LINEUP";
    public static final String SETTING_LIGA_1_START_STOP = "SETTING_LIGA_1_START_STOP";
    public static final String SETTING_LIGA_1_HALFTIME = "SETTING_LIGA_1_HALFTIME";
    public static final String SETTING_LIGA_2 = "SETTING_LIGA_2";
    public static final String SETTING_LIGA_2_GOAL = "SETTING_LIGA_2_GOAL";
    public static final String SETTING_LIGA_2_START_STOP = "SETTING_LIGA_2_START_STOP";
    public static final String SETTING_LIGA_2_HALFTIME = "SETTING_LIGA_2_HALFTIME";
    public static final String SETTING_LIGA_3 = "SETTING_LIGA_3";
    public static final String SETTING_LIGA_3_GOAL = "SETTING_LIGA_3_GOAL";
    public static final String SETTING_LIGA_3_START_STOP = "SETTING_LIGA_3_START_STOP";
    public static final String SETTING_LIGA_3_HALFTIME = "SETTING_LIGA_3_HALFTIME";
    public static final String SETTING_CUP = "SETTING_CUP";
    public static final String SETTING_CL = "SETTING_CL";
    public static final String SETTING_EL = "SETTING_EL";

    /**
     * Calls sentToWanida only when registration looks stale: the stored app version differs from
     * the current one, no token is stored, or more than seven days have passed since the stored
     * time. Each check runs only if the earlier ones have not already decided, and any exception
     * is logged instead of thrown.
     */
    public static void registerPush(final Context context) {
        try {
            // An empty push table means this build receives no pushes, so nothing is registered.
            if (GlobalsToOverride.Push_Table.equals("")) {
                return; // No pushes
            }

            boolean pushes = false;
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            String appVersion = sharedPreferences.getString(PUSH_APP_VERSION + Globals.getKeyForWorldApp(""), "");
            // On a first run no version is stored, so the default "" differs from the current
            // version and registration is forced.
            if (!appVersion.equals(Globals.getAppVersion())) {
                pushes = true;
            }

            // Check if we already have given an url
            String pushUrl = "not-found";
            if (!pushes) {
                pushUrl = sharedPreferences.getString(PUSH_URL + Globals.getKeyForWorldApp(""), "not-found");
                if (pushUrl.equals("not-found")) {
                    pushes = true;
                }
            }

            // Register again when the last registration is older than 7 days
            if (!pushes) {
                long pushLastTime = sharedPreferences.getLong(PUSH_LAST_TIME + Globals.getKeyForWorldApp(""), 0);
                long currentTime = System.currentTimeMillis();
                // 7 * 24 * 60 * 60 * 1000 is 604,800,000 ms, which still fits in an int. The
                // stored time may lie up to a day ahead (see sentToWanida): with a stored time of
                // T + 0.5 day, registration repeats only once now passes T + 7.5 days. The default
                // of 0 makes the difference huge and forces registration.
                if (currentTime - pushLastTime > 7 * 24 * 60 * 60 * 1000) { // 7 days
                    pushes = true;
                }
            }

            if (pushes) {
                sentToWanida(context);
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Builds a comma-separated list of ids of cached teams that NotificationFavorites does not
     * mark as favorites. Standings are read for every navigation item of type LIVE_WITH_GROUP,
     * using a cache key built from its liga tag, and merged into one list. Example: cached teams
     * 5, 7 and 9, with only 7 a favorite, give "5,9". Missing or empty caches add nothing, and a
     * team cached under two tags is listed twice. Any exception is swallowed and the string built
     * so far is returned.
     */
    private static String getUnselectedTeamIdsFromLiga(final Context context, final String ligaToCheck) {
        String result = "";
        try {
            ArrayList<Standings> allTeamsInLiga = new ArrayList<Standings>();

            // Get all teams in ligas
            NavigationAdapter mNavigationAdapter = GlobalsToOverride.getNavigationAdapter(context);
            for (int i = 0; i < mNavigationAdapter.getCount(); i++) {
                NavigationItem mNavigationItem = mNavigationAdapter.getItem(i);
                if (mNavigationItem.getNavigationType() == NavigationAdapter.NavigationType.LIVE_WITH_GROUP) {
                    String standingsJSON = Globals.readFromCacheFile(context, Globals.getCurrentCacheStandingLiveTable("gt=15&idg=" + mNavigationItem.getLigaTag()));
                    if (standingsJSON != null && standingsJSON.length() > 0) {
                        ArrayList<Standings> liga = new Gson().fromJson(standingsJSON, new TypeToken<ArrayList<Standings>>() {
                        }.getType());
                        for (int j = 0; j < liga.size(); j++) {
                            allTeamsInLiga.add(liga.get(j).clone());
                        }
                    }
                }
            }

            // Remove all favorites
            NotificationFavorites mNotificationFavorites = new NotificationFavorites(context);
            for (int i = 0; i < allTeamsInLiga.size(); i++) {
                if (!mNotificationFavorites.isFavoriteTeam(allTeamsInLiga.get(i).getIdTeam())) {
                    result += allTeamsInLiga.get(i).getIdTeam() + ",";
                }
            }

            // Remove last comma
            if (result.endsWith(",")) {
                // Each id is appended with a trailing comma, so the last comma is cut off; an
                // empty result has no comma and stays "".
                result = result.substring(0, result.length() - 1);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Fetches the current FCM token asynchronously. When the task completes, it starts a plain
     * thread for the HTTP request, because network calls are not allowed on the main thread, where
     * Play Services task listeners run by default. The method returns at once; success shows only
     * later, through the PUSH_ preferences. Any failure is logged and leaves those preferences
     * unchanged, so registerPush retries on its next call. This includes a failed token task,
     * whose getResult throws.
     */
    public static void sentToWanida(final Context context) {
        try {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            try {
                                // Get new FCM registration token
                                final String token = task.getResult();

                                new Thread() {
                                    public void run() {
                                        try {
                                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                                            // Rechecked on the background thread; with an empty
                                            // token or no push table there is nothing to register.
                                            if (token.equals("") || GlobalsToOverride.Push_Table == null || GlobalsToOverride.Push_Table.equals("")) {
                                                return;
                                            }

                                            boolean result = false;

                                            // Request body: the token, a fixed "0" for the pro
                                            // flag, app version, push table suffix, language and
                                            // UTC offset, followed by every notification switch
                                            // and the unselected-team lists.
                                            PushAndroid pa = new PushAndroid();
                                            pa.setToken(token);
                                            pa.setIsPro("0");
                                            pa.setAppVersion(Globals.getAppVersion());
                                            pa.setPushTableSuffix(GlobalsToOverride.Push_Table);
                                            pa.setLanguage(Globals.getLanguage());
                                            pa.setTimeZone(Globals.getOffsetFromUTC());

                                            // General settings
                                            pa.setHasAll(sharedPreferences.getBoolean(SETTING_ALL + Globals.getKeyForWorldApp(""), true));
                                            // Each default here matches the one Notify uses for
                                            // the same key, so the body reports the same choices
                                            // the device applies when a push arrives.
                                            pa.setLiga1(sharedPreferences.getBoolean(SETTING_LIGA_1 + Globals.getKeyForWorldApp(""), true));
                                            pa.setLiga1Goal(sharedPreferences.getBoolean(SETTING_LIGA_1_GOAL + Globals.getKeyForWorldApp(""), true));
                                            pa.setLiga1StartStop(sharedPreferences.getBoolean(SETTING_LIGA_1_START_STOP + Globals.getKeyForWorldApp(""), true));
                                            pa.setLiga1Pause(sharedPreferences.getBoolean(SETTING_LIGA_1_HALFTIME + Globals.getKeyForWorldApp(""), false));
                                            pa.setLiga2(sharedPreferences.getBoolean(SETTING_LIGA_2, true));
                                            pa.setLiga2Goal(sharedPreferences.getBoolean(SETTING_LIGA_2_GOAL, true));
                                            pa.setLiga2StartStop(sharedPreferences.getBoolean(SETTING_LIGA_2_START_STOP, true));
                                            pa.setLiga2Pause(sharedPreferences.getBoolean(SETTING_LIGA_2_HALFTIME, false));
                                            pa.setLiga3(sharedPreferences.getBoolean(SETTING_LIGA_3, true));
                                            pa.setLiga3Goal(sharedPreferences.getBoolean(SETTING_LIGA_3_GOAL, true));
                                            pa.setLiga3StartStop(sharedPreferences.getBoolean(SETTING_LIGA_3_START_STOP, true));
                                            pa.setLiga3Pause(sharedPreferences.getBoolean(SETTING_LIGA_3_HALFTIME, false));
                                            pa.setCup(sharedPreferences.getBoolean(SETTING_CUP, true));
                                            pa.setCL(sharedPreferences.getBoolean(SETTING_CL, true));
                                            pa.setEL(sharedPreferences.getBoolean(SETTING_EL, true));
                                            pa.setLiga1Lineup(sharedPreferences.getBoolean(SETTING_LIGA_1_LINEUP + Globals.getKeyForWorldApp(""), true));

                                            // Find all teams not in our favorite list
                                            pa.setUnSelectedTeamIdsLiga1(getUnselectedTeamIdsFromLiga(context, "liga1"));
                                            pa.setUnSelectedTeamIdsLiga2(getUnselectedTeamIdsFromLiga(context, "liga2"));
                                            pa.setUnSelectedTeamIdsLiga3(getUnselectedTeamIdsFromLiga(context, "liga3"));

                                            Gson gson = new Gson();
                                            // Gson serializes the PushAndroid fields into the JSON
                                            // text posted below.
                                            String jsonAsString = gson.toJson(pa);

                                            // The endpoint address passes through
                                            // Globals.redirectToServer before it is opened.
                                            URL url = new URL(Globals.redirectToServer("https://pusher.example/Pusher/AndroidRegisterToken.ashx?myCheck=YOUR_CHECK_KEY"));
                                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                            // Only a 10-second connect timeout is set; the read
                                            // has no timeout set here.
                                            conn.setConnectTimeout(10000);
                                            conn.setRequestMethod("POST");
                                            conn.setRequestProperty("Accept", "application/json");
                                            conn.setRequestProperty("Content-type", "application/json");
                                            conn.setDoOutput(true);
                                            DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                                            os.writeBytes(jsonAsString);
                                            os.flush();
                                            os.close();
                                            // getResponseCode sends the request and waits for the
                                            // reply. Only 200 counts as success; any other code
                                            // leaves result false, so nothing is stored.
                                            int responseCode = conn.getResponseCode();
                                            if (responseCode == 200) {
                                                result = true;
                                            }
                                            conn.disconnect();

                                            if (result) {
                                                // Last time is shifted by a random amount of up to 1 day
                                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                                editor.putString(PUSH_APP_VERSION + Globals.getKeyForWorldApp(""), Globals.getAppVersion());
                                                editor.putString(PUSH_URL + Globals.getKeyForWorldApp(""), token);
                                                // nextInt(86,400,000) adds between 0 and just under
                                                // one day. For example, a jitter of 43,200,000 ms
                                                // (12 h) means registerPush repeats the registration
                                                // after 7.5 days instead of 7.
                                                editor.putLong(PUSH_LAST_TIME + Globals.getKeyForWorldApp(""), System.currentTimeMillis() + new Random().nextInt(1 * 24 * 60 * 60 * 1000));
                                                // commit writes synchronously on this background
                                                // thread, so the values are stored before the thread
                                                // ends.
                                                editor.commit();
                                            }
                                        } catch (Exception e) {
                                            Globals.log(e);
                                        }
                                    }
                                }.start();
                            } catch (Exception e) {
                                Globals.log(e);
                            }
                        }
                    });
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Turns one incoming push into a notification or silently drops it. fromTable selects one of
     * three formats. "ownad" and "custom" carry fields in fromTable split on "¤", with
     * messageBase64 holding a URL or plain text. Every other table carries a Base64-encoded JSON
     * PushMessage. Decoded pushes pass filters in turn, each able to return early: excluded match,
     * euro-match check, favorite teams, then per-table and per-message-type switches. Some tables
     * are then remapped to a target liga and tab before showNotification is called; errors are
     * logged, never thrown.
     */
    public static <T> void Notify(final Context context, String fromTable, String messageBase64, Class<T> mainClass) {
        try {
            // Without a table name or payload there is nothing to route or show.
            if (fromTable == null || fromTable.equals("")) {
                return;
            }
            if (messageBase64 == null || messageBase64.equals("")) {
                return;
            }

            String myMessage = "";
            int smallIcon = 0;
            String header = "";
            Bitmap bm = null;
            String url = "";
            String idScheduleToUse = "";

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            if ((fromTable.startsWith("ownad")) && sharedPreferences.getBoolean("LIVE_NOTIFY", true)) {
                String ownAdArray[] = fromTable.split("¤");
                // For an ad push, fromTable looks like "ownad¤Header¤Text": index 1 becomes the
                // header and index 2 the text. The payload is a URL, passed on as the URL_OWNAD
                // extra. Fewer than three fields throws, and the outer catch drops the push.
                header = ownAdArray[1];
                myMessage = ownAdArray[2];
                bm = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_new);
                url = messageBase64;
                smallIcon = R.mipmap.penalty;
            } else if (fromTable.startsWith("custom")) {
                // SETTING_ALL acts as the master switch; when off, custom and decoded match pushes
                // are dropped here.
                if (!sharedPreferences.getBoolean(SETTING_ALL + Globals.getKeyForWorldApp(""), true)) {
                    return;
                }
                String ownAdArray[] = fromTable.split("¤");
                header = ownAdArray[1];
                // Custom pushes open the first navigation item's liga, so fromTable is replaced by
                // that item's tag for the tap intent. The payload is shown as plain text, without
                // Base64 decoding.
                fromTable = GlobalsToOverride.getNavigationAdapter(context).getItem(0).getLigaTag();
                bm = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_new);
                myMessage = messageBase64;
                smallIcon = R.mipmap.penalty;
            } else {
                if (!sharedPreferences.getBoolean(SETTING_ALL + Globals.getKeyForWorldApp(""), true)) {
                    return;
                }

                // The payload decodes to JSON for a PushMessage; Gson yields null for an empty
                // document, hence the check below.
                String jsonString = new String(Base64.decode(messageBase64, Base64.DEFAULT));
                PushMessage mPushMessage = new Gson().fromJson(jsonString, new TypeToken<PushMessage>() {
                }.getType());
                if (mPushMessage == null) {
                    return;
                }
                idScheduleToUse = mPushMessage.getIdSchedule();

                NotificationFavorites mNotificationFavorites =  new NotificationFavorites(context);

                // If match is excluded, then return
                if (mNotificationFavorites.isMatchExcluded(idScheduleToUse)) {
                    return;
                }

                // Only use initiel euro matches
                if ((fromTable.startsWith("cl") || fromTable.startsWith("el"))) {
                    // Tables starting with "cl" or "el" pass only if the match is in
                    // NotificationFavorites' initial euro list, or if Team or TeamCup finds the
                    // home or away team. If all three fail, the push is dropped.
                    if (!mNotificationFavorites.containsInitielEuroMatches(mPushMessage.getIdSchedule()) &&
                            !Team.containsTeamHomeOrTeamAway(context, mPushMessage.getIdTeamHome(), mPushMessage.getIdTeamAway()) &&
                            !TeamCup.containsTeamHomeOrTeamAway(mPushMessage.getIdTeamHome(), mPushMessage.getIdTeamAway())) {
                        return;
                    }
                }

                // Only use the favorites
                if (fromTable.startsWith("liga")) {
                    // Any table starting with "liga" needs the home or away team to be a favorite;
                    // a match between two non-favorites is dropped.
                    if (!mNotificationFavorites.isFavoriteTeam(mPushMessage.getIdTeamHome()) &&
                            !mNotificationFavorites.isFavoriteTeam(mPushMessage.getIdTeamAway())) {
                        return;
                    }
                }

                // First check general vs. type of push
                if (fromTable.equals("liga1") || fromTable.equals("int")) {
                    // The league switch is checked first, then the switch for this message type;
                    // "int" shares the liga1 switches. Halftime messages ("pause" and "anden")
                    // default to false, so they show only after the user enables them. Other types
                    // default to true.
                    if (!sharedPreferences.getBoolean(SETTING_LIGA_1 + Globals.getKeyForWorldApp(""), true)) {
                        return;
                    } else if (mPushMessage.getMessageType().equals("lineup") && !sharedPreferences.getBoolean(SETTING_LIGA_1_LINEUP + Globals.getKeyForWorldApp(""), true)) {
                        return;
                    } else if (mPushMessage.getMessageType().equals("goal") && !sharedPreferences.getBoolean(SETTING_LIGA_1_GOAL + Globals.getKeyForWorldApp(""), true)) {
                        return;
                    } else if ((mPushMessage.getMessageType().equals("start") || mPushMessage.getMessageType().equals("stop")) && !sharedPreferences.getBoolean(SETTING_LIGA_1_START_STOP + Globals.getKeyForWorldApp(""), true)) {
                        return;
                    } else if ((mPushMessage.getMessageType().equals("pause") || mPushMessage.getMessageType().equals("anden")) && !sharedPreferences.getBoolean(SETTING_LIGA_1_HALFTIME + Globals.getKeyForWorldApp(""), false)) {
                        return;
                    }
                } else if (fromTable.equals("liga2")) {
                    // liga2 and liga3 have no lineup switch, so their lineup pushes pass whenever
                    // the league switch is on.
                    if (!sharedPreferences.getBoolean(SETTING_LIGA_2, true)) {
                        return;
                    } else if (mPushMessage.getMessageType().equals("goal") && !sharedPreferences.getBoolean(SETTING_LIGA_2_GOAL, true)) {
                        return;
                    } else if ((mPushMessage.getMessageType().equals("start") || mPushMessage.getMessageType().equals("stop")) && !sharedPreferences.getBoolean(SETTING_LIGA_2_START_STOP, true)) {
                        return;
                    } else if ((mPushMessage.getMessageType().equals("pause") || mPushMessage.getMessageType().equals("anden")) && !sharedPreferences.getBoolean(SETTING_LIGA_2_HALFTIME, false)) {
                        return;
                    }
                } else if (fromTable.equals("liga3")) {
                    if (!sharedPreferences.getBoolean(SETTING_LIGA_3, true)) {
                        return;
                    } else if (mPushMessage.getMessageType().equals("goal") && !sharedPreferences.getBoolean(SETTING_LIGA_3_GOAL, true)) {
                        return;
                    } else if ((mPushMessage.getMessageType().equals("start") || mPushMessage.getMessageType().equals("stop")) && !sharedPreferences.getBoolean(SETTING_LIGA_3_START_STOP, true)) {
                        return;
                    } else if ((mPushMessage.getMessageType().equals("pause") || mPushMessage.getMessageType().equals("anden")) && !sharedPreferences.getBoolean(SETTING_LIGA_3_HALFTIME, false)) {
                        return;
                    }
                } else if (fromTable.equals("cup") || fromTable.equals("cupwithgroups") || fromTable.equals("cuptwo")) {
                    // The cup tables, "sc", "usc" and "luq" all follow SETTING_CUP, and "rel"
                    // follows SETTING_LIGA_1. These check only the table switch, not the message
                    // type.
                    if (!sharedPreferences.getBoolean(SETTING_CUP, true)) {
                        return;
                    }
                } else if (fromTable.equals("sc")) {
                    if (!sharedPreferences.getBoolean(SETTING_CUP, true)) { return; }
                } else if (fromTable.equals("usc")) {
                    if (!sharedPreferences.getBoolean(SETTING_CUP, true)) { return; }
                } else if (fromTable.equals("rel")) {
                    if (!sharedPreferences.getBoolean(SETTING_LIGA_1, true)) { return; }
                } else if (fromTable.equals("luq")) {
                    if (!sharedPreferences.getBoolean(SETTING_CUP, true)) { return; }
                } else if (fromTable.startsWith("cl")) {
                    // These are prefix tests, so any table starting with "cl" or "el" that no
                    // earlier branch matched uses the CL or EL switch. A table matching no branch
                    // passes with no switch checked.
                    if (!sharedPreferences.getBoolean(SETTING_CL, true)) { return; }
                } else if (fromTable.startsWith("el")) {
                    if (!sharedPreferences.getBoolean(SETTING_EL, true)) { return; }
                }

                // Use alternative team name
                if (fromTable.equals("liga1")) {
                    // For liga1 only, Team may supply an alternative display name per team id; an
                    // empty result keeps the name from the push.
                    String tmpTeamHome = Team.getAlternativeTeamName(context, mPushMessage.getIdTeamHome());
                    String tmpTeamAway = Team.getAlternativeTeamName(context, mPushMessage.getIdTeamAway());
                    if (!tmpTeamHome.equals("")) {
                        mPushMessage.setNameTeamHome(tmpTeamHome);
                    }
                    if (!tmpTeamAway.equals("")) {
                        mPushMessage.setNameTeamAway(tmpTeamAway);
                    }
                }

                // The body text is always "Home - Away"; the message type only picks the header
                // and the small icon.
                myMessage = mPushMessage.getNameTeamHome() + " - " + mPushMessage.getNameTeamAway();

                if (mPushMessage.getMessageType().equals("goal")) {
                    header = context.getString(R.string.txtNotificationGoals);
                    smallIcon = R.mipmap.penalty;
                } else if (mPushMessage.getMessageType().equals("lineup")) {
                    header = context.getString(R.string.txtLiveLineupTitle);
                    smallIcon = R.mipmap.ic_live_lineup;
                } else if (mPushMessage.getMessageType().equals("start")) {
                    header = context.getString(R.string.txtNotificationStart);
                    smallIcon = R.mipmap.ic_notification_whistle;
                } else if (mPushMessage.getMessageType().equals("pause")) {
                    header = context.getString(R.string.statusId8);
                    smallIcon = R.mipmap.ic_notification_whistle;
                } else if (mPushMessage.getMessageType().equals("anden")) {
                    header = context.getString(R.string.statusId9);
                    smallIcon = R.mipmap.ic_notification_whistle;
                } else if (mPushMessage.getMessageType().equals("stop")) {
                    header = context.getString(R.string.txtNotificationEnd);
                    smallIcon = R.mipmap.ic_notification_whistle;
                } else if (mPushMessage.getMessageType().equals("yellow")) {
                    header = context.getString(R.string.txtNotificationYellow);
                    smallIcon = R.mipmap.yellowcard;
                } else if (mPushMessage.getMessageType().equals("twoyellow")) {
                    header = context.getString(R.string.txtNotificationTwoYellow);
                    smallIcon = R.mipmap.twoyellowcard;
                } else if (mPushMessage.getMessageType().equals("red")) {
                    header = context.getString(R.string.txtNotificationRed);
                    smallIcon = R.mipmap.redcard;
                } else {
                    // Unknown message types get an empty header and the launcher icon.
                    header = "";
                    smallIcon = R.mipmap.ic_launcher_new;
                }

                // The large icon is the launcher image for every decoded push; showNotification
                // recycles it after posting.
                bm = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_new);
            }

            // Which tab to open
            int gotoTab = 0;
            // Some tables open a liga page on tab 3: rel, luq and sc open liga1, reltwo opens
            // liga2 and relthree opens liga3. All others keep their table and tab 0. The remap
            // happens after filtering, so the original table name still chose the switches above.
            if (fromTable.equals("rel") || fromTable.equals("luq")) {
                fromTable = "liga1";
                gotoTab = 3;
            } else if (fromTable.equals("reltwo")) {
                fromTable = "liga2";
                gotoTab = 3;
            } else if (fromTable.equals("relthree")) {
                fromTable = "liga3";
                gotoTab = 3;
            } else if (fromTable.equals("sc")) {
                fromTable = "liga1";
                gotoTab = 3;
            }

            // The last argument is "", so showNotification reads the sound and vibrate keys with
            // getKeyForWorldApp("").
            showNotification(context, smallIcon, bm, header, myMessage, fromTable, gotoTab, mainClass, url, "");

        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Draws bm centred on a 130×130 transparent bitmap, over a filled circle of radius 65 in the
     * primary color. Offsets are integer halves of the spare space: a 100×90 bm lands at (15, 20),
     * and a bm wider than 130 gets a negative offset and is clipped. bm is recycled on success, so
     * callers must use only the returned bitmap. On an exception, the original bm is returned
     * unrecycled.
     */
    public static Bitmap padBitmap(final Context context, Bitmap bm) {
        try {
            Bitmap result = Bitmap.createBitmap(130, 130, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawARGB(0, 0, 0, 0);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(context.getResources().getColor(R.color.primary)); // Background color
            canvas.drawCircle(65, 65, 65, paint);
            canvas.drawBitmap(bm, (130 - bm.getWidth()) / 2, (130 - bm.getHeight()) / 2, new Paint(Paint.FILTER_BITMAP_FLAG)); // Filtered to avoid jaggies
            bm.recycle();
            return result;
        } catch (Exception e) {
            Globals.log(e);
            return bm;
        }
    }

    /**
     * Returns the next id from the stored counter. The first call finds the default 0 and returns
     * 1, and the call after 1000 returns 0, so ids cycle 1 to 1000, then 0, 1 and on.
     * showNotification uses the id as both notification id and PendingIntent request code, so 1001
     * notifications can coexist before an id repeats. Exceptions are swallowed and the value
     * computed so far is returned, 0 if reading failed.
     */
    private static int getNewNotificationId(final Context context) {
        // Ids count up to 1000 and then start over at 0
        int id = 0;
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            id = sharedPreferences.getInt("NOTIFICATION_ID", 0) + 1;
            if (id > 1000) { id = 0; }
            SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
            preferencesEditor.putInt("NOTIFICATION_ID", id);
            preferencesEditor.commit();
        } catch (Exception e) {
        }
        return id;
    }

    /**
     * Posts one notification whose tap reopens mainClass, with extras naming the liga, the tab
     * and, for ads, the URL. Sound, ringtone and vibration come from preference keys suffixed with
     * getKeyForWorldApp(fromPushTableName). On Android O and above, a channel named by the package
     * is created before each post. Older versions get high priority and public visibility on the
     * builder instead. bm and the wearable background are recycled after posting, so callers must
     * not reuse bm.
     */
    private static void showNotification(final Context context, int smallIcon, Bitmap bm, String header, String myMessage, String fromTable, int gotoTab, Class<?> mainClass, String url, String fromPushTableName) {
        try {
            int id = getNewNotificationId(context);

            Intent resultIntent = new Intent(context, mainClass);
            Bundle b = new Bundle();
            b.putBoolean("FROM_NOTIFICATION", true);
            b.putString("GOTO_LIGA", fromTable); // On what liga to go to
            b.putInt("GOTO_TAB", gotoTab); // On what tab
            b.putString("FROM_PUSH_TABLE_NAME", fromPushTableName);
            if (!url.equals("")) {
                b.putString("URL_OWNAD", url);
            }
            resultIntent.putExtras(b);
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing mainClass activity in the task and closes
            // the activities above it, instead of stacking a new copy.
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Using the fresh id as request code keeps each notification's PendingIntent separate,
            // so a tap delivers its own extras rather than those of an earlier notification.
            // FLAG_ONE_SHOT lets it fire once.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, id, resultIntent, PendingIntent.FLAG_ONE_SHOT);
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            Uri notificationUri = null;
            // Sound is on by default. A stored RING_TONE URI replaces the default notification
            // sound, while "" keeps the default.
            if (sharedPreferences.getBoolean("PLAY_SOUND" + Globals.getKeyForWorldApp(fromPushTableName), true)) {
                notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                // Notification tone is changed in settings
                String fromUserSettings = sharedPreferences.getString("RING_TONE" + Globals.getKeyForWorldApp(fromPushTableName), "");
                if (!fromUserSettings.equals("")) {
                    notificationUri = Uri.parse(fromUserSettings);
                }
            }
            long[] vibration = null;
            if (sharedPreferences.getBoolean("VIBRATE" + Globals.getKeyForWorldApp(fromPushTableName), true)) {
                // Values alternate between wait and vibrate: wait 300 ms, then vibrate 300 ms. If
                // the switch is off, vibration stays null and is not set.
                vibration = new long[]{300, 300};
            }

            // Shown as the notification background on wearables through the WearableExtender.
            Bitmap wearableBackground = BitmapFactory.decodeResource(context.getResources(), R.mipmap.wear_background);
            NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender()
                    .setBackground(wearableBackground);

            String channelId = context.getPackageName();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            builder.setVibrate(vibration)
                    .setSound(notificationUri)
                    .setSmallIcon(smallIcon)
                    .setContentIntent(resultPendingIntent)
                    .setLargeIcon(bm)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle(header)
                    .extend(wearableExtender)
                    .setContentText(myMessage);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                CharSequence name = context.getString(R.string.app_name);
                int importance = NotificationManager.IMPORTANCE_HIGH;
                // Calling createNotificationChannel with an existing id keeps that channel's
                // importance and user settings, so running it before every post leaves an existing
                // channel as it is.
                NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);

                mChannel.setLockscreenVisibility(android.app.Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(mChannel);
                notificationManager.notify(id, builder.build());
            } else {
                // Below O there is no channel, so priority and, from Lollipop on, lock-screen
                // visibility are set on the builder itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                }
                NotificationManagerCompat mNotificationManagerCompat = NotificationManagerCompat.from(context);
                mNotificationManagerCompat.notify(id, builder.build());
            }

            // Both bitmaps are recycled only after notify has been called; bm was handed over by
            // the caller and must not be used afterwards.
            if (bm != null) {
                bm.recycle();
            }
            if (wearableBackground != null) {
                wearableBackground.recycle();
            }

        } catch (Exception e) {
            Globals.log(e);
        }
    }

}
