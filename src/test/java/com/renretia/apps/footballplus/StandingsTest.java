/*
 * Tests the standings tab of a league, its extended parts and an international group's table,
 * running the app under Robolectric. Each test starts MainActivity on a table, opens a drawer
 * entry and taps a tab through the base class, then waits for the list to fill before reading its
 * rows. divisionStandings is the shared path for the division tests: it can load the schedule tab
 * first, then opens standings and waits for all 14 rows. Some tests point the app at a temporary
 * data folder through useFeed, and the base class's @After points it back. feed.requests is filled
 * from the server's own threads, so the code locks it while reading it.
 */
package com.renretia.apps.footballplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renretia.apps.footballplus.helpers.Globals;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The standings tab of a league (the 2. division, the Denmark table's league with a plain
 * standings tab), its extended parts, and an Endspiel group's standings.
 */
public class StandingsTest extends StandingsTestBase {

	/** Opens the 2. division's standings tab, after its schedule tab when headToHead. */
	private ListView divisionStandings(boolean headToHead) {
		// The start waits until the first view shows this team, so the drawer and its entries
		// exist before entry 2 is tapped.
		start("Denmark", "FC København");
		openEntry(2);
		if (headToHead) {
			// The schedule tab is visited and waited on before standings are built;
			// withoutCachedScheduleEqualPointsKeepGoalDifferenceOrder shows that without it, teams
			// level on points stay in goal-difference order.
			Fragment schedule = tab(3);
			waitLong(() -> texts(schedule.getView()).contains("HIK"));
		}
		ListView list = tab(1).getView().findViewById(R.id.lvStandings);
		// Waiting for 14 children relies on the tall screen set by the base class's @Config, which
		// lays out every row at once.
		waitLong(() -> list.getChildCount() == 14);
		return list;
	}

	/**
	 * Joins each laid-out row's texts with spaces: place, name, optional info text, played, goal
	 * difference and points, e.g. "1 Hvidovre IF Promotion 11 7 23".
	 */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(String.join(" ", texts(list.getChildAt(i))));
		return rows;
	}

	/**
	 * Reads the resource behind the place number's background; resourceOf gives 0 when there is no
	 * drawable.
	 */
	private static int circle(ListView list, int index) {
		return resourceOf(list.getChildAt(index).findViewById(R.id.tvPosition).getBackground());
	}

	@Test
	public void leagueTableCountsNewerLiveMatchesAndHeadToHead() {
		ListView list = divisionStandings(true);

		// Hvidovre IF leads 2-1 live against Fremad Amager, newer than the table. Middelfart and
		// HIK are level on 12 points; HIK won their match, so it is placed above.
		// The info texts of the places' codes show under the names.
		assertEquals(List.of("1 Hvidovre IF Promotion 11 7 23", "2 Skive IK Promotion 10 9 22", "3 Brabrand IF M.SPIL 10 4 18",
				"4 Nykøbing FC M.SPIL 10 2 17", "5 Fremad Amager M.SPIL 11 2 17", "6 Næstved BK M.SPIL 10 0 15",
				"7 Thisted FC M.SPIL 10 -1 14", "8 HIK Relegation play-off 10 -3 12", "9 Middelfart 10 -1 12",
				"10 Kolding IF 10 -5 10", "11 Vanløse IF 10 -6 9", "12 Holbæk B&I 10 -8 8", "13 BK Frem Relegation 10 -10 6",
				"14 FC Roskilde Relegation 10 -15 4"), rows(list));
		// Against package 1's table: live and up, live and down; no arrow for rows not playing
		assertEquals(R.mipmap.ic_standing_up, arrow(list, 0));
		// Row 4, Fremad Amager, is playing live (11 played) and has dropped, so it gets the down
		// arrow.
		assertEquals(R.mipmap.ic_standing_down, arrow(list, 4));
		// Row 1, Skive IK, has 10 played and no live match, so it has no arrow image at all.
		assertEquals(0, arrow(list, 1));
		assertEquals(0, arrow(list, 7));
		// Circle by the info code of the place (head-to-head moves no code): 7 and 10 green, 6
		// green above 9th, none grey, 5 red; the divider below the 7th of 14
		assertEquals(R.drawable.circle_background_green, circle(list, 0));
		assertEquals(R.drawable.circle_background_green, circle(list, 6));
		assertEquals(R.drawable.circle_background_green, circle(list, 7));
		assertEquals(R.drawable.circle_background_grey, circle(list, 8));
		assertEquals(R.drawable.circle_background_red, circle(list, 12));
		// Only index 6, the 7th of 14 places, shows the info divider; every other row must keep it
		// GONE.
		for (int i = 0; i < 14; i++)
			assertEquals("row " + i, i == 6 ? View.VISIBLE : View.GONE, list.getChildAt(i).findViewById(R.id.vStandingInfoDivider).getVisibility());

		list.getChildAt(0).performClick();
		// The row click opens a PopupWindow, which the shadow application records as its latest.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The popup matches row 0: 7 won, 2 drawn and 2 lost make 11 played, 18 - 11 gives goal
		// difference 7, and 7 * 3 + 2 gives 23 points.
		assertEquals(List.of("Hvidovre IF", "Won", "7", "Drawn", "2", "Lost", "2", "Goals scored", "18", "Goals conceded", "11"), texts(popup.getContentView()));

		// the leader's row reused for Skive IK, second now without playing, loses the arrow
		View reused = list.getAdapter().getView(1, list.getChildAt(0), list);
		// Passing row 0's view as convertView checks that binding a row with no arrow clears the
		// image the leader's row had set.
		assertEquals(0, resourceOf(((ImageView) reused.findViewById(R.id.ivStandingUpDown)).getDrawable()));
	}

	@Test
	public void withoutCachedScheduleEqualPointsKeepGoalDifferenceOrder() {
		// With no schedule loaded, Middelfart (goal difference -1) stays above HIK (-3) on 12
		// points, and the play-off code belongs to place 8, which follows Middelfart.
		ListView list = divisionStandings(false);

		assertEquals("8 Middelfart Relegation play-off 10 -1 12", rows(list).get(7));
		assertEquals("9 HIK 10 -3 12", rows(list).get(8));
	}

	@Test
	public void liveMatchNoNewerThanTheTableIsNotCounted() throws IOException {
		start("Denmark", "FC København");
		openEntry(2);
		// Waits for the division's first view to show data from the usual feed before the feed is
		// switched.
		waitLong(() -> texts(content).contains("Hvidovre IF"));
		// Builds a temporary DivisionHandler folder: packages 1 and 8 are copied as they are, and
		// package 2 is copied with one time value replaced.
		Path division = Files.createDirectories(Files.createTempDirectory("olderlive").resolve("DivisionHandler"));
		Path data = Paths.get("stubs/data/DivisionHandler");
		Files.copy(data.resolve("1.json"), division.resolve("1.json"));
		Files.copy(data.resolve("8.json"), division.resolve("8.json"));
		// the live match gets the table's own time
		Files.writeString(division.resolve("2.json"), Files.readString(data.resolve("2.json")).replace("1767304800000", "1767225600000"));
		// Every later request goes to the temporary folder; finishActivity in the base class
		// points the app back at the usual feed.
		useFeed(division.getParent());
		ListView list = tab(1).getView().findViewById(R.id.lvStandings);
		waitLong(() -> list.getChildCount() == 14);

		// Without the live 2-1, Hvidovre IF has 10 played, goal difference 7 - 1 = 6 and points 23
		// - 3 = 20, so Skive IK with 22 leads.
		assertEquals(List.of("1 Skive IK Promotion 10 9 22", "2 Hvidovre IF Promotion 10 6 20"), rows(list).subList(0, 2));
		assertEquals(0, arrow(list, 1));
	}

	@Test
	public void extendedLeagueTabsAskTheirPartAndRefreshAsksTheSame() {
		start("Denmark", "FC København");
		openEntry(2);
		// Tabs 2, 4 and 5 each load their own part of package 8, asking se=MESTER, GRP1 and GRP2
		// in that order.
		Fragment mester = tab(2);
		waitLong(() -> texts(mester.getView()).contains("Brabrand IF"));
		Fragment group1 = tab(4);
		waitLong(() -> texts(group1.getView()).contains("HIK"));
		Fragment group2 = tab(5);
		waitLong(() -> texts(group2.getView()).contains("FC Roskilde"));

		// Returning to tab 2 makes it the shown page, so the refresh menu item asks for its part
		// again.
		tab(2);
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		// The requests arrive on the server's threads, so the test waits on the count before
		// refreshing a second time.
		waitLong(() -> tableRequests().size() == 4);
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		waitLong(() -> tableRequests().size() == 5);

		assertEquals(List.of("DivisionHandler/8/se=MESTER", "DivisionHandler/8/se=GRP1", "DivisionHandler/8/se=GRP2",
				"DivisionHandler/8/se=MESTER", "DivisionHandler/8/se=MESTER"), tableRequests());
		assertTrue(texts(mester.getView()).containsAll(List.of("Skive IK", "Hvidovre IF", "Brabrand IF")));
	}

	private static List<String> tableRequests() {
		// The server adds requests from its own threads; the lock keeps the list from changing
		// while it is streamed.
		synchronized (feed.requests) {
			return feed.requests.stream().filter(r -> r.startsWith("DivisionHandler/8/")).collect(Collectors.toList());
		}
	}

	@Test
	public void internationalGroupShowsItsTableAsSentWithTheOwnAdPanel() {
		// The Endspiel start waits for "Croatia", and entry 1 opens a group with a four-row table.
		start("Endspiel", "Croatia");
		openEntry(1);
		Fragment standings = tab(1);
		ListView list = standings.getView().findViewById(R.id.lvStandings);
		waitLong(() -> list.getChildCount() == 4);

		assertEquals(List.of("1 Germany 1 4 3", "2 Hungary 0 0 0", "3 Switzerland 0 0 0", "4 Scotland 1 -4 0"), rows(list));
		// The assert message lists every request; it fails if any request went to package 1 or 2
		// of EndspielHandler.
		assertFalse(feed.requests.toString(), feed.requests.stream().anyMatch(r -> r.matches("EndspielHandler/[12]/.*")));
		assertEquals(View.VISIBLE, standings.getView().findViewById(R.id.llOwnAd).getVisibility());

		while (shadowOf(activity).getNextStartedActivity() != null) ;
		standings.getView().findViewById(R.id.btnWorld).performClick();
		Intent world = shadowOf(activity).getNextStartedActivity();
		// The world button opens the app's own store page and targets the store app's package.
		assertEquals("market://details?id=com.renretia.apps.footballplus", world.getDataString());
		assertEquals("com.android.vending", world.getPackage());
		standings.getView().findViewById(R.id.btnMore).performClick();
		assertEquals("market://search?q=pub:renretia", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void emptyDownloadKeepsTableAndCaches() throws IOException {
		ListView list = divisionStandings(false);
		List<String> shown = rows(list);
		// Reads the three cache files before the refresh so they can be compared afterwards.
		List<String> caches = List.of(Globals.getCurrentCacheStandingLiveTable(""), Globals.getCurrentCacheStanding(), Globals.getCurrentCacheLive("2", ""));
		List<String> cached = caches.stream().map(c -> Globals.readFromCacheFile(activity, c)).collect(Collectors.toList());

		// The list's parent is the swipe layout; the helper waits until the empty feed was asked
		// for the table and the spinner has stopped.
		refreshWithEmptyFeed("DivisionHandler/8/", (SwipeRefreshLayout) list.getParent());

		assertEquals(shown, rows(list));
		assertEquals(cached, caches.stream().map(c -> Globals.readFromCacheFile(activity, c)).collect(Collectors.toList()));
		// The live-table cache holds real content, so the equality above does not hold merely
		// because both reads are empty.
		assertTrue(cached.get(0).contains("\"f\":\"230\""));
	}
}
