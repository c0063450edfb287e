/*
 * Tests of PushReceiverService. Each push is an Intent with a table name and a message, handed to
 * a service that Robolectric builds, and the notifications it posts are read from the shadow
 * NotificationManager in posting order. Match pushes carry a JSON object in Base64, while own-ad
 * and custom pushes pack their title and text into the table name, split by the ¤ sign. A tap is
 * simulated by starting MainActivity with the notification's saved content intent, whose extras
 * choose the league and tab. The last test sets favourites and preferences first and checks which
 * pushes get through.
 */
package com.renretia.apps.footballplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.renretia.apps.footballplus.activities.MainActivity;
import com.renretia.apps.footballplus.helpers.NotificationFavorites;
import com.renretia.apps.footballplus.helpers.PushReceiverService;
import com.renretia.apps.footballplus.helpers.Team;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pushes handed to the push receiver, the notifications they give and where a tap leads.
 */
public class NotificationTest extends FeedTestBase {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Hands a push to the receiver as the push service does. */
	private static void push(String table, String message) {
		// Both extras are strings; for own-ad and custom pushes the table also holds further
		// fields after ¤.
		Intent intent = new Intent().putExtra("table", table).putExtra("message", message);
		// create followed by startCommand runs the service's handling, so the tests read the
		// notification as soon as push returns.
		Robolectric.buildService(PushReceiverService.class, intent).create().startCommand(0, 1);
	}

	/** A match push: PushMessage JSON in Base64. */
	private static String match(String type, String idSchedule, String idHome, String idAway, String home, String away) {
		// The keys a, b, d, e, f and g take the type, schedule id, home id, away id, home name and
		// away name, in the order of the parameters.
		String json = String.format("{\"a\":\"%s\",\"b\":\"%s\",\"d\":\"%s\",\"e\":\"%s\",\"f\":\"%s\",\"g\":\"%s\"}", type, idSchedule, idHome, idAway, home, away);
		// Base64.DEFAULT wraps its output with newlines every 76 characters.
		return Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
	}

	private static List<Notification> notifications() {
		// Index 0 is the first push that produced a notification.
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static String shown(Notification notification) {
		// Title and text joined by ": ", the form the assertions use.
		return notification.extras.getString(Notification.EXTRA_TITLE) + ": " + notification.extras.getString(Notification.EXTRA_TEXT);
	}

	/** Taps the notification: starts the activity of its intent. */
	private static MainActivity tap(Notification notification) {
		// getSavedIntent gives the intent inside the PendingIntent; setup runs create, start and
		// resume, so the action bar subtitle has been set.
		return Robolectric.buildActivity(MainActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
	}

	@Test
	public void matchPushesShowTheirTypeAndOpenTheirLeague() {
		// DASH_ITEM picks the dashboard the app starts on; each push below must still open its own
		// league.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("DASH_ITEM", "Denmark").commit();

		// A liga2 goal push: its tap opens the second Danish league's screen.
		push("liga2", match("goal", "7001", "301", "302", "Vejle", "Hobro"));
		Notification goal = notifications().get(0);
		assertEquals("Goal!: Vejle - Hobro", shown(goal));
		// A goal uses the penalty mipmap as its small icon.
		assertEquals(R.mipmap.penalty, goal.getSmallIcon().getResId());
		assertEquals("NordicBet Liga", tap(goal).getSupportActionBar().getSubtitle());

		// A rel push is routed to liga1 and tab 3, as the intent extras checked below show.
		push("rel", match("start", "7002", "201", "303", "FC København", "Hvidovre"));
		Notification start = notifications().get(1);
		assertEquals("Kick-off: FC København - Hvidovre", shown(start));
		assertEquals(R.mipmap.ic_notification_whistle, start.getSmallIcon().getResId());
		Intent target = shadowOf(start.contentIntent).getSavedIntent();
		assertEquals("liga1", target.getStringExtra("GOTO_LIGA"));
		assertEquals(3, target.getIntExtra("GOTO_TAB", 0));
		assertEquals("Superliga", tap(start).getSupportActionBar().getSubtitle());
	}

	@Test
	public void ownAdPushOpensItsUrlAndCustomPushShowsItsText() {
		// The table splits on ¤ into kind, title and text; the message is the address the tap
		// opens.
		push("ownad¤New app¤Try it now", "https://example.com/app");
		Notification ownAd = notifications().get(0);
		assertEquals("New app: Try it now", shown(ownAd));
		// Passing null to startedActivity looks for an implicit intent, here the view intent the
		// tap fires.
		Intent view = SettingsTest.startedActivity(tap(ownAd), null);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/app", view.getDataString());

		push("custom¤News", "The final moves to 18:00");
		Notification custom = notifications().get(1);
		assertEquals("News: The final moves to 18:00", shown(custom));
		// A custom push names no league, so its tap opens the Live screen.
		assertEquals("Live", tap(custom).getSupportActionBar().getSubtitle());
	}

	@Test
	public void settingsExcludedMatchesFavouritesAndEuroMatchesFilterPushes() {
		Team.initWithoutTimer(app());
		NotificationFavorites favorites = new NotificationFavorites(app());
		// Match 5002 is set as excluded, so its push is dropped.
		favorites.toggleMatch("5002", true, true);
		// With both 301 and 302 excluded, 7001 (301 against 302) is dropped, while 7003 (301
		// against 304) is still shown.
		favorites.putInMapAndSave_ExcludedTeams("301", true);
		favorites.putInMapAndSave_ExcludedTeams("302", true);
		// With SETTING_LIGA_1_GOAL false, the int goal push for 5001 is dropped and its full-time
		// push is shown.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("SETTING_LIGA_1_GOAL", false).commit();

		push("int", match("goal", "5001", "101", "102", "Germany", "Scotland"));
		push("int", match("stop", "5001", "101", "102", "Germany", "Scotland"));
		push("int", match("stop", "5002", "105", "106", "Spain", "Croatia"));
		push("liga2", match("stop", "7001", "301", "302", "Vejle", "Hobro"));
		push("liga2", match("stop", "7003", "301", "304", "Vejle", "Horsens"));
		// Of the two cl1 pushes, only 8002, which has team 112, gets through, as the expected list
		// shows.
		push("cl1", match("stop", "8001", "901", "902", "Celtic", "Porto"));
		push("cl1", match("stop", "8002", "901", "112", "Celtic", "England"));
		// Once SETTING_ALL is false, both pushes after it are dropped, the custom one included.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("SETTING_ALL", false).commit();
		push("int", match("stop", "5003", "107", "108", "Italy", "Albania"));
		push("custom¤News", "Not shown");

		List<String> shown = new ArrayList<>();
		notifications().forEach(notification -> shown.add(shown(notification)));
		// Three of the nine pushes are left, in the order they were sent.
		assertEquals(List.of("Full time: Germany - Scotland", "Full time: Vejle - Horsens", "Full time: Celtic - England"), shown);
	}
}
