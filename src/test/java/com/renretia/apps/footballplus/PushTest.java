/*
 * Tests of push registration against the local feed server. Starting the main activity sends one
 * registration, a change in settings sends another, and a further start right after sends none.
 * The server's registrations map holds each token's JSON body: takeRegistration waits for exactly
 * one, waits until the app has saved that token as PUSH_URL, and removes it so the next wait
 * starts from an empty map. A failed registration must leave PUSH_URL and PUSH_APP_VERSION unset,
 * and a registration more than a week old is sent again.
 */
package com.renretia.apps.footballplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renretia.apps.footballplus.activities.MainActivity;
import com.renretia.apps.footballplus.activities.SettingsEndspielActivity;
import com.renretia.apps.footballplus.helpers.Notifier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.ConnectException;
import java.nio.file.Paths;

import feedserver.FeedServer;

/**
 * Push registration with the feed stand-in's push endpoint.
 */
public class PushTest extends FeedTestBase {

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Waits for one registration and takes it from the stand-in. */
	private static JsonObject takeRegistration() {
		// Exactly one is required; two registrations at once would not satisfy the wait.
		waitFor(() -> feed.registrations.size() == 1);
		String token = feed.registrations.keySet().iterator().next();
		// the answer 200 stores the token
		waitFor(() -> token.equals(prefs().getString("PUSH_URL", "")));
		// Removing the entry empties the map again for the next call.
		return JsonParser.parseString(feed.registrations.remove(token)).getAsJsonObject();
	}

	/** Lets the main looper and the background threads run for half a second. */
	private static void settle() throws InterruptedException {
		// Twenty rounds of idling plus a 25 ms sleep give about 500 ms for posted work and
		// background threads to finish.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}

	@Test
	public void startRegistersAndSettingsReRegisterTheUnselectedTeams() throws Exception {
		// Cleared first so that registrations left by earlier work are not counted.
		feed.registrations.clear();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		JsonObject first = takeRegistration();
		assertEquals("Endspiel", first.get("d").getAsString());
		assertEquals("1.0", first.get("c").getAsString());
		assertEquals("1", first.get("f").getAsString());
		assertEquals("0", first.get("j").getAsString());
		// v is empty while no team is deselected; after Scotland is unticked below it becomes 102.
		assertEquals("", first.get("v").getAsString());
		assertEquals("1.0", prefs().getString("PUSH_APP_VERSION", ""));
		long stored = prefs().getLong("PUSH_LAST_TIME", 0);
		// PUSH_LAST_TIME must fall between one minute ago and one day ahead.
		assertTrue(stored >= System.currentTimeMillis() - 60000 && stored < System.currentTimeMillis() + 24 * 3600000L);

		SettingsEndspielActivity settings = SettingsTest.openSettingsFromDrawer(main);
		// Scotland's group table must be cached before the favourite dialog can list it.
		waitFor(() -> SettingsTest.groupCache("A").contains("Scotland"));
		SettingsTest.tapRow(settings, "FAVOURITE TEAMS");
		SettingsTest.tapTeam("Scotland");
		SettingsTest.pressOk();
		// HALF TIME is also toggled; in the next registration j reads 1 instead of 0.
		SettingsTest.tapRow(settings, "HALF TIME");
		settings.finish();
		// Delivering the settings result to main, even as RESULT_CANCELED, leads to the second
		// registration.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		JsonObject second = takeRegistration();
		assertEquals("102", second.get("v").getAsString());
		assertEquals("1", second.get("j").getAsString());

		// A new start right after a registration sends nothing, which settle gives time to show.
		Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		assertEquals(0, feed.registrations.size());
	}

	@Test
	public void failedRegistrationStoresNothingAndAWeekOldOneIsRenewed() throws Exception {
		// Port 0 picks a free port; stopping the server at once leaves a port where connections
		// are refused.
		FeedServer gone = new FeedServer(0, Paths.get("stubs/data"));
		gone.stop();
		String server = System.getProperty("footballplus.server");
		// The app takes its server base URL from this property, so the registration goes to the
		// closed port.
		System.setProperty("footballplus.server", "http://127.0.0.1:" + gone.getPort() + "/");
		try {
			Notifier.registerPush(RuntimeEnvironment.getApplication());
			// The wait ends when the app logs a ConnectException under its tag, which shows the
			// attempt failed.
			waitFor(() -> ShadowLog.getLogsForTag("FootballPlus").stream().anyMatch(log -> log.throwable instanceof ConnectException));
			settle();
		} finally {
			// Restored in finally so that later tests use the working server again.
			System.setProperty("footballplus.server", server);
		}
		// Joining the two values checks that both are empty in a single assert.
		assertEquals("", prefs().getString("PUSH_URL", "") + prefs().getString("PUSH_APP_VERSION", ""));

		feed.registrations.clear();
		// Eight days back (8 × 24 × 3,600,000 ms), more than a week, with the current version and
		// a token already stored.
		prefs().edit().putString("PUSH_APP_VERSION", "1.0").putString("PUSH_URL", "old").putLong("PUSH_LAST_TIME", System.currentTimeMillis() - 8 * 24 * 3600000L).commit();
		Notifier.registerPush(RuntimeEnvironment.getApplication());
		// A registration still arrives even though the version and token are stored.
		takeRegistration();
	}
}
