/*
 * Tests of the settings screens: the Endspiel settings opened from the main drawer, the league
 * settings for the Denmark table, the world settings opened once on first start, and empty
 * downloads that must keep the cached group tables. The static helpers are also used by the push
 * tests: they open settings through the drawer, find a started activity's intent, read a
 * preference screen's rows as text, tap a row or a team in the favourite-teams dialog, and press
 * its OK button. Rows and dialog entries are read by building views from the adapters, so no
 * layout pass is needed. After a tap, the main looper is idled so that dialogs and saves have run
 * before the next step.
 */
package com.renretia.apps.footballplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.renretia.apps.footballplus.activities.MainActivity;
import com.renretia.apps.footballplus.activities.SettingsActivity;
import com.renretia.apps.footballplus.activities.SettingsEndspielActivity;
import com.renretia.apps.footballplus.activities.SettingsWorldActivity;
import com.renretia.apps.footballplus.helpers.FavoriteTeamsListPreference;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.GlobalsToOverride;
import com.renretia.apps.footballplus.helpers.NotificationFavorites;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import feedserver.FeedServer;

/**
 * Settings screens, favourite teams and the first start.
 */
public class SettingsTest extends FeedTestBase {

	/** Taps the drawer's settings entry (the last) and opens the screen it starts. */
	static SettingsEndspielActivity openSettingsFromDrawer(MainActivity main) {
		ListView drawer = main.findViewById(R.id.listDrawer);
		// The settings entry is the last item of the drawer adapter.
		int last = drawer.getAdapter().getCount() - 1;
		// Idling first lets queued drawer work run before the click.
		shadowOf(Looper.getMainLooper()).idle();
		// performItemClick is given the item view, built here from the adapter, along with its
		// position and id.
		drawer.performItemClick(drawer.getAdapter().getView(last, null, drawer), last, last);
		// Robolectric does not draw the drawer's slide: end it at once, as the animation would
		((DrawerLayout) main.findViewById(R.id.layoutDrawer)).closeDrawer(main.findViewById(R.id.linearDrawer), false);
		// The settings activity is built from the intent that main started, as the system would
		// build it.
		return Robolectric.buildActivity(SettingsEndspielActivity.class, startedActivity(main, SettingsEndspielActivity.class)).setup().get();
	}

	/** The intent of the activity of this class (null: an implicit intent) that main started, or null. */
	static Intent startedActivity(Activity main, Class<?> activityClass) {
		// getNextStartedActivity takes each intent out as it is read, so intents skipped here are
		// gone for later calls.
		for (Intent intent = shadowOf(main).getNextStartedActivity(); intent != null; intent = shadowOf(main).getNextStartedActivity()) {
			// A null class matches an intent with no component, which is how an implicit intent
			// such as a view of an address is recognised.
			if (activityClass == null ? intent.getComponent() == null : intent.getComponent() != null && intent.getComponent().getClassName().equals(activityClass.getName())) {
				return intent;
			}
		}
		return null;
	}

	/** The texts of the screen's rows, one string per row. */
	static List<String> rows(PreferenceActivity activity) {
		// The root adapter has one item per preference, categories included, in screen order.
		ListAdapter adapter = activity.getPreferenceScreen().getRootAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A row's texts are joined by " | ", for example "GOALS | Notify on every goal".
			rows.add(String.join(" | ", texts(adapter.getView(i, null, activity.getListView()))));
		}
		return rows;
	}

	/** Taps the row that starts with this text. */
	static void tapRow(PreferenceActivity activity, String title) {
		List<String> rows = rows(activity);
		for (int i = 0; i < rows.size(); i++) {
			// Matching on a prefix finds a row whatever its summary says.
			if (rows.get(i).startsWith(title)) {
				// The list's own click handling opens the preference, such as its dialog; a null
				// view is passed.
				activity.getListView().performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// The message lists every row, to show why the title was not found.
		throw new AssertionError(title + " not in " + rows);
	}

	/** The rows of the open favourite-teams dialog as "name+" (checked) or "name-". */
	static List<String> dialogTeams() {
		// The latest dialog is the one opened by the last tap.
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		List<String> teams = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			CheckBox box = list.getAdapter().getView(i, null, list).findViewById(R.id.check_box);
			// For example, a ticked Albania becomes "Albania+".
			teams.add(box.getText() + (box.isChecked() ? "+" : "-"));
		}
		return teams;
	}

	/** Taps the check box of the dialog row with this team. */
	static void tapTeam(String team) {
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			CheckBox box = list.getAdapter().getView(i, null, list).findViewById(R.id.check_box);
			if (box.getText().toString().equals(team)) {
				// performClick toggles only this row's box, as a user's tap would.
				box.performClick();
				return;
			}
		}
		throw new AssertionError(team + " not in " + dialogTeams());
	}

	static void pressOk() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work that OK posts, such as saving, before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String groupCache(String group) {
		// The cache key of one group's table; readFromCacheFile gives "" while that group has not
		// been downloaded.
		return Globals.readFromCacheFile(RuntimeEnvironment.getApplication(), "STANDING-LIVETABLE-EndspielHandler-gt=15&idg=" + group);
	}

	@Test
	public void drawerSettingsShowRowsFetchGroupTablesAndPickFavourites() {
		SettingsEndspielActivity settings = openSettingsFromDrawer(Robolectric.buildActivity(MainActivity.class).setup().get());

		List<String> rows = rows(settings);
		// Row 0 is a category with no summary.
		assertEquals("ALL NOTIFICATIONS", rows.get(0));
		assertTrue(rows.toString(), rows.containsAll(List.of("GOALS | Notify on every goal", "Version | 1.0.1 (320)", "Privacy and ads | Review your consent for ads")));
		// The sixth row starts with FAVOURITE TEAMS.
		assertTrue(rows.toString(), rows.get(5).startsWith("FAVOURITE TEAMS"));
		for (String group : new String[]{"A", "B", "C", "D", "E", "F"}) {
			// All six group tables must be cached before the dialog can list every team.
			waitFor(() -> groupCache(group).contains("\"f\""));
		}
		// The live feed with match 5001 must be cached as well, since the exclusions checked below
		// are of matches in it.
		waitFor(() -> Globals.readFromCacheFile(RuntimeEnvironment.getApplication(), "LIVE-EndspielHandler-67-").contains("5001"));

		tapRow(settings, "FAVOURITE TEAMS");
		List<String> teams = dialogTeams();
		// All 24 teams start ticked and are sorted by name.
		assertEquals(24, teams.size());
		assertEquals(List.of("Albania+", "Austria+", "Belgium+"), teams.subList(0, 3));
		// Unticks Germany (101) and Scotland (102).
		tapTeam("Germany");
		tapTeam("Scotland");
		pressOk();

		// The preference stores the ticked team ids, and parseStoredValueAsSet turns that stored
		// value into a set.
		Set<String> chosen = FavoriteTeamsListPreference.parseStoredValueAsSet(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("SETTING_LIGA_1_FAVORITE_TEAMS", null));
		// 24 teams minus the two unticked leaves 22.
		assertEquals(22, chosen.size());
		assertFalse(chosen.contains("101") || chosen.contains("102"));
		NotificationFavorites favorites = new NotificationFavorites(RuntimeEnvironment.getApplication());
		assertFalse(favorites.isFavoriteTeam("102"));
		assertTrue(favorites.isFavoriteTeam("105"));
		// Germany - Scotland has no favourite team left; Spain - Croatia keeps both
		assertTrue(favorites.isMatchExcluded("5001"));
		assertFalse(favorites.isMatchExcluded("5002"));
	}

	@Test
	public void leagueSettingsFetchStandingsAndListTheLeaguesTeams() {
		// Sets the table before the screen is built, so the screen shows the Danish leagues.
		GlobalsToOverride.Push_Table = "Denmark";
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

		List<String> rows = rows(settings);
		assertEquals("1ST LEAGUE | Notifications for this league", rows.get(0));
		assertTrue(rows.toString(), rows.containsAll(List.of("Cup", "Settings | Football Plus App...", "Privacy and ads | Review your consent for ads")));
		assertTrue(rows.toString(), rows.stream().anyMatch(row -> row.startsWith("Version | 1.0.1")));
		// The league standings are downloaded and cached while the screen opens, and the second
		// league's feed is also requested.
		waitFor(() -> Globals.readFromCacheFile(RuntimeEnvironment.getApplication(), "STANDING-SuperligaHandler").contains("Brøndby IF"));
		assertTrue(feed.requests.toString(), feed.requests.contains("NordicBetHandler/1/"));

		tapRow(settings, "FAVOURITE TEAMS");
		// The dialog lists the teams of the cached standings, sorted by name and all ticked.
		assertEquals(List.of("AGF+", "Brøndby IF+", "FC København+", "FC Midtjylland+", "FC Nordsjælland+", "Silkeborg IF+"), dialogTeams());
		tapRow(settings, "Settings");
		// The Settings row opens the system's app details screen.
		assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
	}

	@Test
	public void firstStartWithTheTeamListOpensWorldSettingsOnTheTeamDialogOnlyOnce() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the team list comes with the live view's download at start; the dialog waits for it
		assertNull(startedActivity(main, SettingsWorldActivity.class));
		waitFor(() -> Globals.readFromCacheFile(RuntimeEnvironment.getApplication(), "TEAM-SETTINGS-").contains("Denmark"));
		// A second start, once the list is cached, opens the world settings.
		Intent first = startedActivity(Robolectric.buildActivity(MainActivity.class).setup().get(), SettingsWorldActivity.class);
		SettingsWorldActivity world = Robolectric.buildActivity(SettingsWorldActivity.class, first).setup().get();

		List<String> teams = dialogTeams();
		String teamList = Globals.readFromCacheFile(RuntimeEnvironment.getApplication(), "TEAM-SETTINGS-");
		// One entry more than the cached list: the ALL / NONE row.
		assertEquals(new com.google.gson.Gson().fromJson(teamList, List.class).size() + 1, teams.size());
		// All / None first, then the teams sorted by name, all ticked
		List<String> sorted = new ArrayList<>(teams.subList(1, teams.size()));
		sorted.sort(null);
		assertEquals("ALL / NONE+", teams.get(0));
		assertEquals(sorted, teams.subList(1, teams.size()));
		// ALL / NONE unticks every team and then Denmark is ticked, so the first team in the list
		// shows as unticked.
		tapTeam("ALL / NONE");
		tapTeam("Denmark");
		assertEquals(List.of("ALL / NONE-", teams.get(1).replace('+', '-')), dialogTeams().subList(0, 2));
		pressOk();

		// OK also finishes the screen.
		assertTrue(world.isFinishing());
		// Only Denmark's id, 110, is stored.
		assertEquals("110", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("SETTING_LIGA_1_FAVORITE_TEAMS", null));
		assertFalse(new NotificationFavorites(RuntimeEnvironment.getApplication()).isFavoriteTeam("101"));
		List<String> rows = rows(world);
		assertTrue(rows.toString(), rows.containsAll(List.of("ALL NOTIFICATIONS", "Settings | App...", "Privacy and ads | Review your consent for ads")));
		assertTrue(rows.toString(), rows.get(rows.size() - 1).startsWith("1.0.1 ("));

		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A third start does not open world settings again.
		assertNull(startedActivity(again, SettingsWorldActivity.class));
	}

	@Test
	public void emptyDownloadsLeaveTheCachesAsTheyWere() throws Exception {
		// Group A has a cache before the screen opens, so the screen does not request A, as
		// asserted below.
		Globals.writeToCacheFile(RuntimeEnvironment.getApplication(), "STANDING-LIVETABLE-EndspielHandler-gt=15&idg=A", "[{\"f\":\"101\"}]");
		Globals.CurrentHandler = "EndspielHandler";
		// A new empty temporary folder, so every request gets no data.
		FeedServer empty = new FeedServer(0, Files.createTempDirectory("feed"));
		String server = System.getProperty("footballplus.server");
		System.setProperty("footballplus.server", "http://127.0.0.1:" + empty.getPort() + "/");
		try {
			Robolectric.buildActivity(SettingsEndspielActivity.class).setup();
			// Only groups B to F are expected to be requested.
			List<String> asked = List.of("B", "C", "D", "E", "F").stream().map(group -> "EndspielHandler/66/gt=15&idg=" + group).toList();
			// The check is made under the lock on requests, since the server's threads add to it
			// while the test reads.
			waitFor(() -> { synchronized (empty.requests) { return empty.requests.containsAll(asked); } });
			assertFalse(empty.requests.contains("EndspielHandler/66/gt=15&idg=A"));
			// Ten rounds of a 20 ms sleep and idling let the empty answers be handled before the
			// caches are read.
			for (int i = 0; i < 10; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
		} finally {
			System.setProperty("footballplus.server", server);
			empty.stop();
		}
		// A's cache is unchanged, and B and F stay empty because empty answers are not written to
		// the cache.
		assertEquals("[{\"f\":\"101\"}]", groupCache("A"));
		assertEquals("", groupCache("B") + groupCache("F"));
	}
}
