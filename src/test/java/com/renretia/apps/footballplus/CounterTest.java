/*
 * Tests the statistics view of the Superliga: its five tabs, the counter tabs that rank teams, the
 * player popup that a tapped row opens, and a refresh against an empty feed. openStatistics waits
 * for the team names before it opens drawer entry 3, because the counter rows name teams through
 * that list.
 */
package com.renretia.apps.footballplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renretia.apps.footballplus.activities.MainActivity;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.Team;

import org.junit.Test;

import java.util.List;

/** The counter tabs of the Superliga statistics: packages 14 to 17, a team's players of package 23. */
public class CounterTest extends DrawerTestBase {

	private static MainActivity openStatistics() {
		MainActivity activity = start("Denmark").get();
		// the Superliga's live download brings the team list, which names the teams
		waitFor(() -> Team.TeamNames != null && Team.TeamNames.containsKey("402"));
		tapDrawer(activity, 3);
		assertEquals(List.of("Top scorers", "Yellow cards", "Red cards", "Penalties", "Missed penalties"),
				texts(content(activity).getView().findViewById(R.id.tabs)));
		return activity;
	}

	@Test
	public void countersRankTeamsAndShowTheirPlayers() {
		MainActivity activity = openStatistics();
		tapTab(activity, 1);
		// Tab 1 is yellow cards, downloaded as package 14.
		waitFor(() -> rows(shown(activity)) == 4);
		assertTrue(feed.requests.contains("SuperligaHandler/14/"));
		assertEquals(List.of("1", "Brøndby IF", "41"), texts(row(activity, 0)));
		assertEquals(List.of("4", "AGF", "28"), texts(row(activity, 3)));

		row(activity, 0).findViewById(R.id.llTeamCounterItemRow).performClick();
		waitFor(() -> popup() != null && popup().isShowing());
		// The popup request names the tapped team and the tab's event types: team 402 with types
		// 14 and 15 here.
		assertTrue(feed.requests.contains("SuperligaHandler/23/idt=402&evt=14,15"));
		assertEquals(List.of("Mads Berg", "7", "Nikolaj Friis", "5"), texts(popup().getContentView()));

		PopupWindow first = popup();
		row(activity, 1).findViewById(R.id.llTeamCounterItemRow).performClick();
		waitFor(() -> popup() != first);
		// A team whose answer has no players still gets a popup, holding only the no-information
		// text.
		assertEquals(List.of(activity.getString(R.string.txtNoInformation)), texts(popup().getContentView()));

		// red cards: their event type; no answer shows no popup
		PopupWindow second = popup();
		tapTab(activity, 2);
		waitFor(() -> rows(shown(activity)) == 2);
		assertEquals(List.of("1", "FC Nordsjælland", "4"), texts(row(activity, 0)));
		View red = row(activity, 0);
		red.findViewById(R.id.llTeamCounterItemRow).performClick();
		// Waiting for the row's progress bar to hide makes sure the download has ended before the
		// popup is compared.
		waitFor(() -> feed.requests.contains("SuperligaHandler/23/idt=404&evt=16") && red.findViewById(R.id.pbTeamCounter).getVisibility() == View.GONE);
		assertSame(second, popup());
	}

	@Test
	public void emptyDownloadKeepsCountersAndCache() throws Exception {
		MainActivity activity = openStatistics();
		// Tab 4 is missed penalties, package 17, cached under TEAMCOUNTER-SuperligaHandler-17.
		tapTab(activity, 4);
		waitFor(() -> rows(shown(activity)) == 1);
		String cache = Globals.readFromCacheFile(activity, "TEAMCOUNTER-SuperligaHandler-17");
		assertEquals(List.of("1", "AGF", "2"), texts(row(activity, 0)));

		onEmptyFeed(empty -> {
			// The refresh runs against the empty feed. Waiting until the swipe stops refreshing
			// makes sure the failed download has been fully handled.
			shadowOf(activity).clickMenuItem(R.id.menu_refresh);
			waitFor(() -> empty.requests.contains("SuperligaHandler/17/")
					&& !((SwipeRefreshLayout) shown(activity).findViewById(R.id.swipe)).isRefreshing());
		});
		assertEquals(List.of("1", "AGF", "2"), texts(row(activity, 0)));
		// The cache text must be unchanged, so an empty answer does not overwrite the stored
		// counters.
		assertEquals(cache, Globals.readFromCacheFile(activity, "TEAMCOUNTER-SuperligaHandler-17"));
	}
}
